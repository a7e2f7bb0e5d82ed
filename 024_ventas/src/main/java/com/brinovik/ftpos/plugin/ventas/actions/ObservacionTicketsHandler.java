/*
 * Traces the command and publishes an ObservacionTickets event built from the ExecutionEvent. The
 * event's subscribers do the handling, and this handler keeps no state and returns null.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.ventas.cliente.event.ObservacionTickets;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ObservacionTicketsHandler  extends FTPosAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		Publisher.pushEvent(new ObservacionTickets(event));
		
		return null;
	}

}
