/*
 * Maps a single delete command onto five helper actions, chosen first by the id of the focused
 * workbench part and then by the active operation in the ItemValorComprasController singleton. In
 * the items view the command removes a line. In the orders view it removes a received order, an
 * active order or a claim. Any other view or operation leaves the command doing nothing beyond
 * tracing.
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
 * Evento que dispara la alternativa de eliminar un item de la lista.
 * 
 */
public class DeleteLineItemHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);

        // obtenemos la vista ACTIVA.
        IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
        String activePartId = activePart.getSite().getId();

        // pedido sugerido
        if (activePartId.equals("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview")) {
            // This branch has no braces, so only the single statement that follows depends on the
            // condition.
            if (ItemValorComprasController.getInstance().getOperacionActiva() == OperacionCompras.REPOSICION_SUGERIDA)
                ItemValorComprasController.getInstance().getPedidoSugeridoHelper().eliminarItem();
            if (ItemValorComprasController.getInstance().getOperacionActiva() == OperacionCompras.PEDIDOS_ACTIVOS) {
                ItemValorComprasController.getInstance().getPedidoActivoHelper().eliminarItem();
            }
        }

        // This test is independent of the first view test. Because a part has only one id, at most
        // one of the two view blocks runs.
        if (activePartId.equals("com.brinovik.ftpos.plugin.compras.views.pedidoview")) {
            if (ItemValorComprasController.getInstance().getOperacionActiva() == OperacionCompras.RECIBIR_PEDIDO_PENDIENTE) {
                ItemValorComprasController.getInstance().getRecepcionPedidoHelper().eliminarPedidoRecibido();
            }
            // PEDIDOS_ACTIVOS appears in both view blocks. The focused view decides whether
            // eliminarItem or eliminarPedidoActivo runs for the same operation.
            if (ItemValorComprasController.getInstance().getOperacionActiva() == OperacionCompras.PEDIDOS_ACTIVOS) {
                ItemValorComprasController.getInstance().getPedidoActivoHelper().eliminarPedidoActivo();
            }
            if (ItemValorComprasController.getInstance().getOperacionActiva() == OperacionCompras.RECLAMOS_Y_DEVOLUCIONES_A_PROVEEDORES) {
                ItemValorComprasController.getInstance().getDevolucionesHelper().eliminarReclamo();
            }
        }

        return null;
    }
}
