/*
 * Command handler that always calls buscarComprobantesLocales on the reception helper, exactly as
 * ComprobantesDigitalesHandler does. The invoice and voucher listing commands therefore share one
 * code path in that helper.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Evento que dispara la visualización de facturas digitales
 * 
 */
public class FacturasDigitalesHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);

        ItemValorComprasController.getInstance().getRecepcionPedidoHelper().buscarComprobantesLocales();

        return null;
    }

}
