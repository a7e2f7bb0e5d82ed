/*
 * Immutable event passed from the tools view to its listeners. It carries a source, an optional
 * command id and an optional character code.
 */
package com.brinovik.ftpos.herramientas;

public class HerramientasEvent {
	
	private Object source;
	private String commandId;
	private int character;
	
	/**
	 * The character field keeps its default of 0 here.
	 */
	public HerramientasEvent(Object source, String commandId) {
		this.source = source;
		this.commandId = commandId;
	}
	
	public HerramientasEvent(Object source, String commandId, int character) {
		this.source = source;
		this.commandId = commandId;
		this.character = character;
	}
	
	/**
	 * commandId stays null here, so the controller runs no command for this event.
	 */
	public HerramientasEvent(Object source, int character) {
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
}
