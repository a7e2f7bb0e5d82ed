/*
 * Command handler that always calls buscarComprobantesLocales on the reception helper.
 * FacturasDigitalesHandler makes the same call, so both commands share that path and any change to
 * the method affects both.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Evento que dispara la visualización de comprobantes digitales
 * 
 */
public class ComprobantesDigitalesHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);

        ItemValorComprasController.getInstance().getRecepcionPedidoHelper().buscarComprobantesLocales();

        return null;
    }

}
