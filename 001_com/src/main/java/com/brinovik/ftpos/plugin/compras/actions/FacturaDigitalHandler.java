/*
 * Command handler that calls cargarFacturaDigital on the reception helper from the
 * ItemValorComprasController singleton, with no view or operation check. ComprobanteDigitalHandler
 * is the counterpart that goes through getDevolucionesHelper instead.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Evento que dispara la carga de una factura digital.
 * 
 */
public class FacturaDigitalHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);

        ItemValorComprasController.getInstance().getRecepcionPedidoHelper().cargarFacturaDigital();

        return null;
    }
}
