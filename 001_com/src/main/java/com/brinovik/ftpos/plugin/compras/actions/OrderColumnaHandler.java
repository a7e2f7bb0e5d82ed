/*
 * Runs the column-ordering command by tracing the event and asking the purchases controller
 * singleton's active helper to fire its column ordering; it always returns null.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler del comando para ordenar las columnas.
 * 
 */
public class OrderColumnaHandler extends FTPosAbstractHandler {

    public OrderColumnaHandler() {
        super();
    }

    public Object execute(ExecutionEvent event) throws ExecutionException {
        trace(event);
        // Which helper does the ordering depends on the controller's current active helper, not on
        // the event.
        ItemValorComprasController.getInstance().getActiveHelper().fireOrdenarColumna();
        return null;
    }

}
