/*
 * Command handler that traces the event, asks the shared StockController singleton to change the
 * current operation, and returns null as the command result.
 */
package com.brinovik.ftpos.plugin.stock.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.stock.controllers.StockController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class CambiarOperacionHandler extends FTPosAbstractHandler {

	/**
	 * Cambia la operación en curso
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		
		StockController.getInstance().cambiarOperacion();
				
		return null;
	}

}
