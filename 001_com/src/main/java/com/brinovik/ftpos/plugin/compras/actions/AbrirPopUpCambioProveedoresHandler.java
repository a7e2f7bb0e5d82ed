/*
 * Command handler that, on execution, reads the active purchase operation from the shared
 * ItemValorComprasController singleton and forwards the supplier-change request to the helper that
 * belongs to that operation.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.OperacionCompras;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class AbrirPopUpCambioProveedoresHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);

        // Only REPOSICION_SUGERIDA and PEDIDOS_ACTIVOS route anywhere. Under any other operation
        // the command only traces the event and returns null.
        if (ItemValorComprasController.getInstance().getOperacionActiva() == OperacionCompras.REPOSICION_SUGERIDA) {
            ItemValorComprasController.getInstance().getPedidoSugeridoHelper().cambiarProveedorDialog();
        }
        if (ItemValorComprasController.getInstance().getOperacionActiva() == OperacionCompras.PEDIDOS_ACTIVOS) {
            ItemValorComprasController.getInstance().getPedidoActivoHelper().cambiarProveedorDialog();
        }

        return null;
    }

}
