/*
 * Traces the execution event and, unlike the handlers here that publish an argument-free event,
 * passes that same ExecutionEvent into the new CambiarSeleccion1NEvent it publishes through
 * Publisher; returns null.
 */
package com.brinovik.ftpos.plugin.caja.handler;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.caja.events.CambiarSeleccion1NEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class CajaCambiarSeleccion1NHandler extends FTPosAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		Publisher.pushEvent(new CambiarSeleccion1NEvent(event));
		return null;
	}

}
