package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Impresión de la ventana activa.
 * Este subprograma solo proxea el mensaje al helper activo.
 * 
 */
public class ImpresionHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);
        // What gets printed is decided by the active helper. This handler checks neither view nor
        // operation.
        ItemValorComprasController.getInstance().getActiveHelper().fireImpresion();
        return null;
    }

}
