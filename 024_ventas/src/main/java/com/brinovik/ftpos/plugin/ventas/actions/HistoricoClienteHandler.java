/*
 * Returns SHOW_CLIENT_HISTORY from getAction, but also overrides execute without calling super.
 * Its execute traces the command and publishes a HistoricoClienteEvent that wraps the
 * ExecutionEvent, so the inherited execute never runs.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.ventas.cliente.event.HistoricoClienteEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class HistoricoClienteHandler extends ActionHandler<ActionVenta> {
	@Override
	public ActionVenta getAction() {
		return ActionVenta.SHOW_CLIENT_HISTORY;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		Publisher.pushEvent(new HistoricoClienteEvent(event));
		return null;
	}
}
