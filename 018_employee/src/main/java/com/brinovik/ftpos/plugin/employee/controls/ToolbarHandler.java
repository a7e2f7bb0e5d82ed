package com.brinovik.ftpos.plugin.employee.controls;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;

public class ToolbarHandler extends FTPosAbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
    	trace(event);
        // The parameter takes precedence. For example, command id
        // "com.brinovik.ftpos.plugin.employee.toolBar.save" gives "save" when the parameter is
        // absent. Otherwise null is passed on.
        String buttonName = event.getParameter("com.brinovik.ftpos.plugin.employee.button");
        if (buttonName == null) {
        	// Fall back to the suffix of the command id
        	String inicio = "com.brinovik.ftpos.plugin.employee.toolBar.";
			if (event.getCommand().getId().startsWith(inicio)) {
				buttonName = event.getCommand().getId().substring(inicio.length());
			}
            
        }
        
        IWorkbenchPart view = RCPUtils.getActiveView();
        // If the active view does not implement IToolbarListener, the event is ignored.
        if (view instanceof IToolbarListener) {
        	IToolbarListener listener = (IToolbarListener) view;
        	listener.fireToolbarEvent(buttonName);
        }
        return null;
    }
}
