package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Evento usado para disparar la interconsulta de stock de productos.
 * 
 */
public class InterconsultaStockEvent extends Event<Object> {

    /**
     * InterconsultaStockHandler passes the command's ExecutionEvent as the source.
     */
    public InterconsultaStockEvent(Object source) {
        super(source);
    }

}
