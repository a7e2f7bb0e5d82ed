/*
 * Command handler that traces the execution event and then publishes a SumaTicketsEvent wrapping
 * that same event, unless the Datamatrix key listener is active; it returns null on both paths.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.trazabilidad.DatamatrixKeyListener;
import com.brinovik.ftpos.plugin.ventas.cliente.event.SumaTicketsEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class SumarTicketsHandler extends FTPosAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		
		// While DatamatrixKeyListener reports itself active, the command is dropped after tracing
		// and no event is published.
		if(DatamatrixKeyListener.isActive()){
			return null;
		}

		Publisher.pushEvent(new SumaTicketsEvent(event));
		return null;
	}

}
