/*
 * Traces the command, then publishes an argument-less OperacionSelection event through Publisher
 * so that listeners for that event can react. Nothing is computed here and null is returned.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionSelection;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ChangeOperationHandler extends FTPosAbstractHandler {
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		Publisher.pushEvent(new OperacionSelection());
		
		return null;
	}
}
