/*
 * Handles a toolbar command: it reads the pressed button's name from the event's parameter and
 * forwards it to the active view's fireToolbarEvent.
 */
package com.brinovik.ftpos.commons.controls;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.commons.views.WebView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ToolbarHandler extends FTPosAbstractHandler
{

  //--------------------------------------------------------------------------------------------
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    trace(event);
    
    String buttonName = event.getParameter("com.brinovik.ftpos.plugin.ventas.button");
    
    // The active view must be a WebView, since the cast fails for any other view type. A missing
    // parameter is forwarded as null.
    WebView webView = (WebView) RCPUtils.getActiveView();
    webView.fireToolbarEvent(buttonName);
    
    return null;
  }

}
