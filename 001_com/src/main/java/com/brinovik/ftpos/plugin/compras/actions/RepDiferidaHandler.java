/*
 * Opens the deferred replenishment window by tracing the event and delegating to the
 * suggested-order helper of the purchases controller singleton. It always returns null.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler del comando para abrir la ventana de la reposicion diferida.
 * 
 */
public class RepDiferidaHandler extends FTPosAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
	    trace(event);
		// No event data is passed to the helper.
		ItemValorComprasController.getInstance().getPedidoSugeridoHelper().abrirReposicionDiferida();
		return null;
	}
}
