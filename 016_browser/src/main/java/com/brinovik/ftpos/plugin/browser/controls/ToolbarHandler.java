/*
 * Command handler for the browser toolbar: it reads the button parameter and passes it to the
 * active WebView's fireToolbarEvent, which acts on back, forward, refresh, home or a value
 * starting with http.
 */
package com.brinovik.ftpos.plugin.browser.controls;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.FTPosAbstractHandler;
import com.brinovik.ftpos.plugin.browser.views.WebView;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class ToolbarHandler extends FTPosAbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    trace(event);

    String buttonName = event.getParameter("com.brinovik.ftpos.plugin.browser.button");

    WebView webView = ((WebView) RCPUtils.getActiveView());
    webView.fireToolbarEvent(buttonName);
    return null;
  }

}
