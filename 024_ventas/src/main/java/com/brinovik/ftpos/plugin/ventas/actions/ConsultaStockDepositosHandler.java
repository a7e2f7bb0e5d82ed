/*
 * Traces the command and publishes a ConsultaStockDepositosEvent that wraps the ExecutionEvent
 * itself, so subscribers receive the command's context. The handler does no lookup of its own and
 * returns null.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.ventas.producto.event.ConsultaStockDepositosEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Consulta de disponibilidad de un producto desde el lugar de venta.
 */
public class ConsultaStockDepositosHandler extends FTPosAbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		Publisher.pushEvent(new ConsultaStockDepositosEvent(event));
		return null;
	}

}
