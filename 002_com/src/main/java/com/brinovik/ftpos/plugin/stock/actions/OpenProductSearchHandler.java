/*
 * Command handler that traces the event, prints a console line naming itself and the F4 key, and
 * then opens the product search dialog through the StockController helper; it returns null.
 */
package com.brinovik.ftpos.plugin.stock.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.stock.controllers.StockController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenProductSearchHandler extends FTPosAbstractHandler {


	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		
		System.out.println("stock.actions.OpenProductSearchHandler (F4)");
		
		/* Muestra el diálogo para la búsqueda de producto*/
		StockController.getInstance().getHelper().openProductSearchDialog();
		
		return null;
	}

}
