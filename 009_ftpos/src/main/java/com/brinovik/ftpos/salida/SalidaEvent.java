/*
 * Describes one selection in the exit view: its source and key code. The constructor leaves
 * commandId null.
 */
package com.brinovik.ftpos.salida;

public class SalidaEvent {

	private Object source;
	private String commandId;
	private int character;
	
	public SalidaEvent(Object object, int keyCode) {
		source = object;
		character = keyCode;
	}

	public Object getSource() {
		return source;
	}

	public String getCommandId() {
		return commandId;
	}

	public int getCharacter() {
		return character;
	}

}
