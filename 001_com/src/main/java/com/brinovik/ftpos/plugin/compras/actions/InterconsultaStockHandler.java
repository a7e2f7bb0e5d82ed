/*
 * Command handler that only publishes an InterconsultaStockEvent through Publisher, with the
 * ExecutionEvent as source. Whatever subscribes to that event type performs the stock query.
 */
package com.brinovik.ftpos.plugin.compras.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class InterconsultaStockHandler extends FTPosAbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        this.trace(event);
        Publisher.pushEvent(new InterconsultaStockEvent(event));
        return null;
    }

}
