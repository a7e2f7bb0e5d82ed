/*
 * Event whose source is a newly entered value string, paired with the grid row it was entered
 * into, for handlers to resolve as a command.
 */
package com.brinovik.ftpos.plugin.ventas.operacion.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorGridRow;

@SuppressWarnings("javadoc")
public class ResolveCommand extends Event<Object> {

	private final ItemValorGridRow row;
	/**
	 * Starts false and stays false unless a handler calls setValidCommand(true); whoever publishes
	 * the event can read it afterwards.
	 */
	private boolean validCommand;
	
	public ResolveCommand(String newValue, ItemValorGridRow itemValor) {
		super(newValue);
		this.row = itemValor;
	}

	public ItemValorGridRow getRow() {
		return row;
	}
	
	public void setValidCommand(boolean validCommand) {
		this.validCommand = validCommand;
	}
	
	public boolean isValidCommand() {
		return  validCommand;
	}
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + 
				(getSource()!=null? "(source=" + getSource() + ")" : "") +
				(row != null ? " row= "+row.toString() : "") +
				", Id = "+getIdEvento();
	}
}
