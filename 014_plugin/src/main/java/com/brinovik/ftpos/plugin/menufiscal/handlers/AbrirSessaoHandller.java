/*
 * Handles the open-session command by tracing the event and publishing a new AbrirSessaoEvent
 * through Publisher for its subscribers. The handler returns null.
 */
package com.brinovik.ftpos.plugin.menufiscal.handlers;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.menufiscal.listener.AbrirSessaoEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class AbrirSessaoHandller extends FTPosAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		AbrirSessaoEvent sessaoEvent = new AbrirSessaoEvent();
		Publisher.pushEvent(sessaoEvent);
		return null;
	}

}
