package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler encargado de fusionar los pedidos.
 * Se delega la responsabilidad a la vista activa.
 * 
 */
public class FusionarPedidosHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);
        // What merging means is up to the active helper's fireCtrlF. No view or operation check
        // happens here.
        ItemValorComprasController.getInstance().getActiveHelper().fireCtrlF();
        return null;
    }
}
