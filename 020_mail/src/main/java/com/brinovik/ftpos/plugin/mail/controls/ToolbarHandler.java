/*
 * Base for the toolbar command handlers. Each execution traces the event, takes the action name
 * from the subclass and passes it to the active view if that view implements IToolbarListener;
 * otherwise nothing happens. The method always returns null.
 */
package com.brinovik.ftpos.plugin.mail.controls;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;

public abstract class ToolbarHandler extends FTPosAbstractHandler 
{

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException 
    {
        trace(event);
        String buttonName = getParameter();
        IWorkbenchPart view = RCPUtils.getActiveView();
        if (view instanceof IToolbarListener)
        {
            IToolbarListener listener = (IToolbarListener)view;
            listener.fireToolbarEvent(buttonName);
        }
        return null;
    }

    protected abstract String getParameter();
}
