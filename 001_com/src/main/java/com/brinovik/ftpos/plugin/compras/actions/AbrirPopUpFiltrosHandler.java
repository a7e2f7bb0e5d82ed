/*
 * Routes one command to a different helper action based on two pieces of shared state: the id of
 * the workbench part that has focus and the active purchase operation held by the
 * ItemValorComprasController singleton. The part id picks the view, then the operation picks which
 * helper method runs. Combinations not listed fall through, and the handler just returns null.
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
 * Evento para abrir el pop up de filtros.
 * 
 */
public class AbrirPopUpFiltrosHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);

        // obtenemos la vista ACTIVA.
        IWorkbenchPart activePart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
        // The id is compared against literal view ids below. A view registered under any other id
        // matches no branch, so the command does nothing there.
        String activePartId = activePart.getSite().getId();

        // pedido sugerido
        if (activePartId.equals("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview")) {
            if (ItemValorComprasController.getInstance().getOperacionActiva() == OperacionCompras.REPOSICION_SUGERIDA) {
                ItemValorComprasController.getInstance().getPedidoSugeridoHelper().openItemFilterDialog();
            }
            if (ItemValorComprasController.getInstance().getOperacionActiva() == OperacionCompras.PEDIDOS_ACTIVOS) {
                // In the items view under PEDIDOS_ACTIVOS, this same command calls
                // abrirEdicionPedido rather than opening a filter dialog.
                ItemValorComprasController.getInstance().getPedidoActivoHelper().abrirEdicionPedido();
            }
        }

        // vista de pedidos
        if (activePartId.equals("com.brinovik.ftpos.plugin.compras.views.pedidoview")) {
            if (ItemValorComprasController.getInstance().getOperacionActiva() == OperacionCompras.CONSULTA_MULTIPLE_DE_PEDIDOS) {
                ItemValorComprasController.getInstance().getConsultaDePedidosHelper().fireConsultaMultiplePedidos();
            }
            if (ItemValorComprasController.getInstance().getOperacionActiva() == OperacionCompras.RECLAMOS_Y_DEVOLUCIONES_A_PROVEEDORES) {
                ItemValorComprasController.getInstance().getDevolucionesHelper().openConsultaReclamosDialog();
            }

        }

        return null;
    }

}
