/*
 * Handles the history-preload command by tracing the event and then telling the purchases
 * controller's active helper to preload history. It does this only when an active helper exists,
 * and otherwise does nothing.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler del comando para precargar el histórico.
 * 
 */
public class PrecargarHistoricoHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        trace(event);
        // With no active helper the command does nothing and still returns null.
        if (ItemValorComprasController.getInstance().getActiveHelper() != null) {
            ItemValorComprasController.getInstance().getActiveHelper().firePrecargarHistorico();
        }
        return null;
    }

}
