/*
 * Carries what the user did in the help view: the source, the command id of the chosen control,
 * and the typed character and key code. A field a constructor doesn't set stays null for the
 * command id or 0 for the numbers. HelpController reads these as no command and a key that isn't
 * Escape.
 */
package com.brinovik.ftpos.help;

public class HelpEvent {
	private Object source;
	private String commandId;
	private int character;
	private int keyCode;

	public HelpEvent(Object source, String commandId) {
		this.source = source;
		this.commandId = commandId;
	}

	public HelpEvent(Object source, String commandId, int character) {
		this.source = source;
		this.commandId = commandId;
		this.character = character;
	}

	public HelpEvent(Object source, String commandId, int character, int keyCode) {
		this.source = source;
		this.commandId = commandId;
		this.character = character;
		this.keyCode = keyCode;
	}

	public HelpEvent(Object source, int character, int keyCode) {
		this.source = source;
		this.character = character;
		this.keyCode = keyCode;
	}

	public HelpEvent(Object source, int character) {
		this.source = source;
		this.character = character;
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

	public int getKeyCode() {
		return keyCode;
	}
}
