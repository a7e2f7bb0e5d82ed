/*
 * Command handler that sends the command's id to the same StockController inventory-menu method
 * that OperacionInventarioHandler uses. Any exception is logged through log4j and swallowed, so
 * the caller always receives null.
 */
package com.brinovik.ftpos.plugin.stock.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.stock.controllers.StockController;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OperacionConsultaStockDepositosHandler extends FTPosAbstractHandler {

	/**
	 * Ejecuta el evento de menú de inventario según el id del comando
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		
		try {
			StockController.getInstance().executeInventarioMenuEvent(event.getCommand().getId());
		} catch (Exception ex) {
			Logger.getLogger(OperacionConsultaStockDepositosHandler.class).error(ex);
		}
		
		return null;
	}

}
