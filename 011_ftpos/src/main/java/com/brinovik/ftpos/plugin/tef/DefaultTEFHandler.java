/*
 * Handles an Eclipse command by publishing an AbrirTEFEvent, which the handler that TEFController
 * registers turns into a call to open the TEF administrative panel.
 */
package com.brinovik.ftpos.plugin.tef;

import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.tef.evento.AbrirTEFEvent;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DefaultTEFHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		Publisher.pushEvent(new AbrirTEFEvent());

		return null;
	}

}
