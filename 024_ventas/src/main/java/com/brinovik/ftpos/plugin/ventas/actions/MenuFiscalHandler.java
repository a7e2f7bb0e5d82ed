/*
 * Traces the command, then delegates to a freshly created EnConstruccionHandler with the same
 * ExecutionEvent, discarding its result and returning null.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.EnConstruccionHandler;
import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class MenuFiscalHandler   extends FTPosAbstractHandler {
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		new EnConstruccionHandler().execute(event);
		return null;
	}
	
}
