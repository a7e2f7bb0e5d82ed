/*
 * Handles the suggested-order patch command by tracing the event and reaching the suggested-order
 * manager through the controller singleton's helper, which then runs the patch and returns null.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler del comando para la creación de parches de pedidos sugeridos.
 * 
 */
public class ParchePSHandler extends FTPosAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
	    trace(event);
		// Nothing from the event is passed on, because the patch call takes no arguments.
		ItemValorComprasController.getInstance().getPedidoSugeridoHelper().getPedidoSugeridoManager().parcharPedidoSugerido();
		return null;
	}
}
