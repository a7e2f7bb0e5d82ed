/*
 * Marker event published by ConsultaStockDepositosHandler, carrying the triggering ExecutionEvent
 * as its source.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Evento de consulta stock depósitos.
 * 
 */
public class ConsultaStockDepositosEvent extends Event<Object> {

    public ConsultaStockDepositosEvent(Object source) {
        super(source);
    }

}
