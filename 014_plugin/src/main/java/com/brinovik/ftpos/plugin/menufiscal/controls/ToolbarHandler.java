/*
 * Eclipse command handler that reads a button id and optional view id from the command parameters,
 * resolves the target view, and passes the button id to it when it implements IToolbarListener.
 */
package com.brinovik.ftpos.plugin.menufiscal.controls;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.spool.controls.IToolbarListener;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ToolbarHandler extends FTPosAbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		 
		trace(event);
		String button = event.getParameter("com.brinovik.ftpos.plugin.menufiscal.button");
		String viewName = event.getParameter("com.brinovik.ftpos.plugin.menufiscal.view");
		// Without a view parameter the currently active view is targeted, otherwise the view
		// looked up by that id.
		Object view = viewName == null ? RCPUtils.getActiveView() : RCPUtils.findView(viewName);

		// A null lookup result fails instanceof, so a missing or non-listening view makes the
		// command do nothing.
		if( view instanceof IToolbarListener) {
			IToolbarListener l = (IToolbarListener)view;
			l.fireToolbarEvent(button);
		}
		
		return null;
	}
}
