/*
 * Traces the command and publishes a ClienteActionEvent carrying ActionCliente.INSERT. It differs
 * from InsertNodoHandler and DeleteClienteHandler only in that constant, and it returns null.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.ventas.cliente.event.ClienteActionEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class InsertClienteHandler extends FTPosAbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		Publisher.pushEvent(new ClienteActionEvent(ActionCliente.INSERT));
		return null;
	}
}
