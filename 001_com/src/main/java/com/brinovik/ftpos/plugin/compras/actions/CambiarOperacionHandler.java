/*
 * Command handler that traces the event and asks the ItemValorComprasController singleton to
 * switch operation. The controller owns the active operation that the other handlers here read to
 * choose their helper.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Evento que dispara el cambio de operación
 * 
 */
public class CambiarOperacionHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);

        ItemValorComprasController.getInstance().cambiarOperacion();

        return null;
    }
}
