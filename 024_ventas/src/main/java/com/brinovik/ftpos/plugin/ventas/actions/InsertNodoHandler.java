/*
 * Traces the command and publishes a ClienteActionEvent carrying ActionCliente.INSERTNODE. It
 * differs from InsertClienteHandler and DeleteClienteHandler only in that constant, and it returns
 * null.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.ventas.cliente.event.ClienteActionEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class InsertNodoHandler extends FTPosAbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		Publisher.pushEvent(new ClienteActionEvent(ActionCliente.INSERTNODE));
		return null;
	}
}
