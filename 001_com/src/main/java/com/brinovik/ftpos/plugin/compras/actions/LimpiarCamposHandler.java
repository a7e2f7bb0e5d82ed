/*
 * Command handler that clears the suggested-order fields. It is gated on which workbench part has
 * focus, not on the active operation.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Handler encargado de disparar la limpieza de los campos del Pedido sugerido
 * 
 */
public class LimpiarCamposHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);

        // obtenemos la vista ACTIVA.
        IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
        String activePartId = activePart.getSite().getId();

        // Only the items view triggers the call. When it does, the suggested-order helper is used
        // whatever the controller's active operation is, including PEDIDOS_ACTIVOS.
        if (activePartId.equals("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview"))
            ItemValorComprasController.getInstance().getPedidoSugeridoHelper().limpiarCampos();

        return null;
    }
}
