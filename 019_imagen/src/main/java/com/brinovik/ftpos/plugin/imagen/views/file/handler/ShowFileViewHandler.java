/*
 * Opens the image file view, by its view id, when the command runs, after tracing the event.
 */
package com.brinovik.ftpos.plugin.imagen.views.file.handler;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.imagen.views.file.FileImagenFinderView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PartInitException;

/**
 * Entry point hacia Imagen / Fileview
 */
public class ShowFileViewHandler extends FTPosAbstractHandler {


@Override
public Object execute(ExecutionEvent event) throws ExecutionException {
	trace(event);
	try {
		RCPUtils.showView(FileImagenFinderView.ID);
	} catch (PartInitException e) {
		// A view that fails to initialise is reported to the command framework as an
		// ExecutionException that keeps the original cause.
		throw new ExecutionException("Could not open the file view", e);
	}
	return null;
}





}
