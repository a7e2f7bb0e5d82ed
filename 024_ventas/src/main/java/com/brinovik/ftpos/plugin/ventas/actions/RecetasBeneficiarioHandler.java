/*
 * Traces the command and publishes an argument-less RecetasElectronicasBeneficiarioRequest through
 * Publisher. Answering that request is left to its subscribers, and this handler always returns
 * null.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.ventas.totales.event.RecetasElectronicasBeneficiarioRequest;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class RecetasBeneficiarioHandler extends FTPosAbstractHandler {
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		Publisher.pushEvent(new RecetasElectronicasBeneficiarioRequest());
		return null;
	}
	
}
