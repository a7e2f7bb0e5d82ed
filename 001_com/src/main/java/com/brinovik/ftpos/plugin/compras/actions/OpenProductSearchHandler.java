package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Evento que dispara la búsqueda de productos
 * Proxea el evento al helper activo
 * 
 */
public class OpenProductSearchHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);
        // The scope of the search depends on the active helper. This handler adds no view or
        // operation check.
        ItemValorComprasController.getInstance().getActiveHelper().fireBuscarProductos();
        return null;
    }

}
