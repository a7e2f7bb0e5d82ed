/*
 * Command handler for the inventory-adjustment menu: it passes the command's name, not its id, to
 * the StockController. It rethrows any failure as an ExecutionException that keeps the cause and
 * its message.
 */
package com.brinovik.ftpos.plugin.stock.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.stock.controllers.StockController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OperacionAjusteInventarioHandler extends FTPosAbstractHandler {

	/**
	 * Ejecuta el evento de menú de ajuste de inventario
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		
		try {
			StockController.getInstance().executeAjusteInventarioMenuEvent(event.getCommand().getName());
		} catch (Exception e) {
			throw new ExecutionException(e.getMessage(), e);
		}
		
		return null;
	}

}
