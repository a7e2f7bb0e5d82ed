/*
 * Handles escape by passing the same event on to the active view, but only when that view
 * implements IHandler and is zoomed.
 */
package com.brinovik.ftpos.commons.actions;

import com.brinovik.ftpos.commons.RCPUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IWorkbenchPart;

public class EscapeHandler extends FTPosAbstractHandler {
	public Object execute(final ExecutionEvent event)throws ExecutionException {
		trace (event);
		IWorkbenchPart activePart = RCPUtils.getActiveView();
		if (activePart instanceof IHandler) {
			// In every other case the key press is only traced.
			if (RCPUtils.isZoomed(activePart)){
				IHandler view = (IHandler) activePart;
				view.execute (event);
			}
		}
		return null;
	}
}
