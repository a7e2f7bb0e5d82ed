/*
 * Command handler that traces the triggering event, then publishes a payload-less
 * ReportePreciosEvent through the static Publisher and returns null; subscribers do the work.
 */
package com.brinovik.ftpos.plugin.productos.actions;

import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.plugin.productos.events.ReportePreciosEvent;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ReportePreciosHandler extends FTPosAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		Publisher.pushEvent(new ReportePreciosEvent());
		return null;
	}

}
