/*
 * Command handler with no branching. It traces the event and passes the transmission-mode change
 * to the helper that the ItemValorComprasController singleton reports as active, and that helper
 * decides what the change does.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Cambio de modo de transmisión, delegado al helper activo.
 * 
 */
public class CambiarModoTransmisionHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);
        ItemValorComprasController.getInstance().getActiveHelper().fireCambiarModoTransmision();
        return null;
    }

}
