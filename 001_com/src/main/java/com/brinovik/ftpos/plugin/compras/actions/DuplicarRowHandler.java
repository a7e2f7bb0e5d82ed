/*
 * Sends a duplicate command to one of three helpers according to the active operation held by the
 * ItemValorComprasController singleton. Only the suggested-order case also needs the items view to
 * have focus. Replicating an order and repeating a claim run whichever part is active.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.OperacionCompras;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * Evento que dispara la acción de duplicar una fila.
 * Depende de la operación activa.
 * 
 */
public class DuplicarRowHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);

        // obtenemos la vista ACTIVA.
        IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
        String activePartId = activePart.getSite().getId();

        // pedido sugerido
        if (activePartId.equals("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview")) {
            // The comparison calls equals on the controller's returned value. A null active
            // operation therefore throws here, where the == checks in other handlers would simply
            // not match.
            if (ItemValorComprasController.getInstance().getOperacionActiva().equals(OperacionCompras.REPOSICION_SUGERIDA))
                ItemValorComprasController.getInstance().getPedidoSugeridoHelper().duplicarRow();
        }

        // replicar pedido
        if (ItemValorComprasController.getInstance().getOperacionActiva().equals(OperacionCompras.CONSULTA_MULTIPLE_DE_PEDIDOS))
            ItemValorComprasController.getInstance().getConsultaDePedidosHelper().fireReplicarPedido();

        // repetir devolucion
        if (ItemValorComprasController.getInstance().getOperacionActiva().equals(OperacionCompras.RECLAMOS_Y_DEVOLUCIONES_A_PROVEEDORES))
            ItemValorComprasController.getInstance().getDevolucionesHelper().repetirReclamo();

        return null;
    }

}
