/*
 * Command handler that calls procesarAjusteDeFaltas on the reception helper, but only when the
 * focused workbench part is the orders view.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Evento que dispara el ajuste de faltas de los productos recibidos
 * 
 */
public class AjusteDeFaltasHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);

        // obtenemos la vista ACTIVA.
        IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
        String activePartId = activePart.getSite().getId();

        // No active operation is checked here. The view id alone gates the call, and when any
        // other part has focus the command only traces and returns.
        if (activePartId.equals("com.brinovik.ftpos.plugin.compras.views.pedidoview")) {
            ItemValorComprasController.getInstance().getRecepcionPedidoHelper().procesarAjusteDeFaltas();
        }

        return null;
    }
}
