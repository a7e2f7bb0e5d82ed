/*
 * Handles the concomitance command by tracing the event and publishing a new
 * OpenConcomitanciaButtonEvent through Publisher. Subscribers of that event do the actual work.
 * The handler always returns null.
 */
package com.brinovik.ftpos.plugin.menufiscal.handlers;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.menufiscal.listener.OpenConcomitanciaButtonEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class AbrirConcomitanciaHandller extends FTPosAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		OpenConcomitanciaButtonEvent concomitanciaEvent = new OpenConcomitanciaButtonEvent();
		Publisher.pushEvent(concomitanciaEvent);
		return null;
	}

}
