/*
 * Command handler that calls cargarComprobanteDigital on the helper from getDevolucionesHelper,
 * with no check of the focused view or the active operation, and then returns null.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ComprobanteDigitalHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);
        ItemValorComprasController.getInstance().getDevolucionesHelper().cargarComprobanteDigital();
        return null;
    }
}
