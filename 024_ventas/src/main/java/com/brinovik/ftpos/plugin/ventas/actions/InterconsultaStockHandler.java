/*
 * Traces the command and publishes an InterconsultaStockEvent that receives the ExecutionEvent.
 * The stock query is left to the subscribers of that event, and execute returns null.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.ventas.producto.event.InterconsultaStockEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class InterconsultaStockHandler extends FTPosAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		Publisher.pushEvent(new InterconsultaStockEvent(event));
		return null;
	}

}
