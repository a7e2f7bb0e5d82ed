package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Disparador para el caso de ordenar una grilla por más de una columna
 * 
 */
public class OrdenMultipleColumnasHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);
        // Which grid gets sorted is up to the active helper. This handler does no view or
        // operation check.
        ItemValorComprasController.getInstance().getActiveHelper().fireOrdenarMultiplesColumnas();
        return null;
    }

}
