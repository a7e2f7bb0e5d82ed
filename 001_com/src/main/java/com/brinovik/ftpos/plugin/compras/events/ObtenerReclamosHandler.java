/*
 * Turns an Eclipse command execution into an ObtenerReclamosEvent pushed through Publisher, so the
 * event's listeners do the actual work.
 */
package com.brinovik.ftpos.plugin.compras.events;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler de obtener reclamos
 */
public class ObtenerReclamosHandler extends FTPosAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		// The event has no payload, and execute returns null every time.
		Publisher.pushEvent(new ObtenerReclamosEvent());
		return null;
	}
}
