/*
 * Command handler for the inventory-difference menu that passes the command's name to the
 * StockController. It wraps any failure in an ExecutionException with a fixed Spanish message,
 * keeping the original exception as the cause.
 */
package com.brinovik.ftpos.plugin.stock.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.stock.controllers.StockController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OperacionDiferenciaInventarioHandler extends FTPosAbstractHandler {

	/**
	 * Ejecuta el evento de menú de diferencia de inventario
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		
		try {
			StockController.getInstance().executeDiferenciaInventarioMenuEvent(event.getCommand().getName());
		} catch (Exception e) {
			throw new ExecutionException("Error al ejecutar la diferencia de inventario", e);
		}
		
		return null;
	}

}
