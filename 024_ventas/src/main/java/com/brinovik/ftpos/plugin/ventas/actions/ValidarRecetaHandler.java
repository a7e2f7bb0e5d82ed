/*
 * Command handler that traces the execution event and then publishes a new
 * ConsultaRecetaElectronicaRequest through Publisher; the request carries no data from the event,
 * and the handler returns null.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.ventas.totales.event.ConsultaRecetaElectronicaRequest;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ValidarRecetaHandler extends FTPosAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		
		Publisher.pushEvent(new ConsultaRecetaElectronicaRequest());
		
		return null;
	}

}
