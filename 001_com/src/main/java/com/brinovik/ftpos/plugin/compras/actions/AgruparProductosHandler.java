/*
 * Command handler that forwards the grouping shortcut to whichever helper the
 * ItemValorComprasController singleton reports as active. The behaviour depends entirely on that
 * helper's fireCtrlA.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Disparador para la agrupación de items, proxy el valor activo
 * 
 */
public class AgruparProductosHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);
        ItemValorComprasController.getInstance().getActiveHelper().fireCtrlA();
        return null;
    }
}
