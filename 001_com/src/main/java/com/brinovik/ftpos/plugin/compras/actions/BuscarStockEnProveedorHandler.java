/*
 * Command handler that asks the suggested-order helper to look up stock at the supplier. It is
 * gated only on the active operation held by the ItemValorComprasController singleton.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.OperacionCompras;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class BuscarStockEnProveedorHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);

        // Under any operation other than REPOSICION_SUGERIDA, the command only traces and returns.
        if (ItemValorComprasController.getInstance().getOperacionActiva() == OperacionCompras.REPOSICION_SUGERIDA) {
            ItemValorComprasController.getInstance().getPedidoSugeridoHelper().buscarStockEnProveedor();
        }

        return null;
    }

}
