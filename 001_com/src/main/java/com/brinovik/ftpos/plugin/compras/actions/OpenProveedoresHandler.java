/*
 * Command handler that always calls mostrarProveedores on the suggested-order helper. It skips
 * both the active-helper lookup and the view and operation checks that sibling handlers use.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class OpenProveedoresHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);
        ItemValorComprasController.getInstance().getPedidoSugeridoHelper().mostrarProveedores();
        return null;
    }
}
