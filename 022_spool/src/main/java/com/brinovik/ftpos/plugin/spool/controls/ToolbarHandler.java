/*
 * Routes a toolbar command to a view, passing the button parameter's value when that view
 * implements IToolbarListener; otherwise the command does nothing and returns null.
 */
package com.brinovik.ftpos.plugin.spool.controls;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ToolbarHandler extends FTPosAbstractHandler{
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		trace(event);

		String name = event.getParameter("com.brinovik.ftpos.plugin.spool.button");
		String viewId = event.getParameter("com.brinovik.ftpos.plugin.spool.view");
		
		// A missing view parameter targets the active view; otherwise the view is looked up by its
		// id.
		Object o = viewId==null?RCPUtils.getActiveView():RCPUtils.findView(viewId);
		if(o instanceof IToolbarListener){
			IToolbarListener listener = (IToolbarListener) o;
			listener.fireToolbarEvent(name);
		}
		
		return null;
	}

}
