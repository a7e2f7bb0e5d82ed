/*
 * Command handler that calls mostrarTxPendientesTZDesdeWS on the reception helper from the
 * ItemValorComprasController singleton, regardless of the focused view or the active operation.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler encargado de mostrar las TX pendientes TZ obtenidas desde el WS
 * 
 */
public class MostrarTxTZHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);

        ItemValorComprasController.getInstance().getRecepcionPedidoHelper().mostrarTxPendientesTZDesdeWS();

        return null;
    }

}
