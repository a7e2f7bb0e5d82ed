/*
 * Command handler that traces the execution event and publishes a new CierreRendicionEvent through
 * Publisher, returning null; all handling of the event happens in its subscribers.
 */
package com.brinovik.ftpos.plugin.caja.handler;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.caja.events.CierreRendicionEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class CierreRendicionCajaHandler extends FTPosAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		Publisher.pushEvent(new CierreRendicionEvent());
		return null;
	}

}
