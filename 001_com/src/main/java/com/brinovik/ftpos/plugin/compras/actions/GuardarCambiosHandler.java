/*
 * Command handler that passes a save request to whichever helper the ItemValorComprasController
 * singleton reports as active.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Evento que dispara la operación de registrar los cambios al pedido
 * 
 */
public class GuardarCambiosHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);
        // This command always passes false. Any difference in how saving behaves comes from the
        // active helper's own guardarCambios.
        ItemValorComprasController.getInstance().getActiveHelper().guardarCambios(false);
        return null;
    }

}
