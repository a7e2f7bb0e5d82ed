/*
 * Command handler that traces the triggering event, opens the database image finder view through
 * RCPUtils and returns null as the command result.
 */
package com.brinovik.ftpos.plugin.imagen.views.database.handler;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.imagen.views.database.DatabaseImagenFinderView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PartInitException;

public class ShowDatabaseViewHandler extends FTPosAbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);
		try {
			
			RCPUtils.showView(DatabaseImagenFinderView.ID);
			
		} catch (PartInitException e) {
			// A view that fails to initialise is rethrown as an ExecutionException that keeps the
			// PartInitException as its cause.
			throw new ExecutionException("Could not open the database view", e);
		}
		return null;
	}

}
