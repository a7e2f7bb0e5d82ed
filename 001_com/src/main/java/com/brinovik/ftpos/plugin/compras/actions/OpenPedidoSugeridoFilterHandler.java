/*
 * Command handler that forwards the filter shortcut to the active helper's fireCtrlG. Which helper
 * responds depends on what the ItemValorComprasController singleton reports as active, not on the
 * class name.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Apertura del filtro, delegada al helper activo.
 * 
 */
public class OpenPedidoSugeridoFilterHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);
        ItemValorComprasController.getInstance().getActiveHelper().fireCtrlG();
        return null;
    }
}
