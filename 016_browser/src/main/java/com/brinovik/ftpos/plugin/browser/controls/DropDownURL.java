/*
 * Toolbar combo that lists the descriptions of the allowed URLs from BrowserController's model
 * and, on selection, sends the matching URL to the active WebView. The model and its URL map must
 * be set before the control is created.
 */
package com.brinovik.ftpos.plugin.browser.controls;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.plugin.browser.controllers.BrowserController;
import com.brinovik.ftpos.plugin.browser.views.WebView;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

public class DropDownURL extends WorkbenchWindowControlContribution implements SelectionListener {

  private final Logger logger = Logger.getLogger(getClass());

  public static final String ID = "com.brinovik.ftpos.plugin.browser.controls.DropDownURL"; //$NON-NLS-1$

  @Override
  protected Control createControl(Composite parent) {
    Combo dropDown = new Combo(parent, SWT.READ_ONLY);

    for (String url : BrowserController.getBrowserModel().getMapUrlDescripcion().keySet()) {
      String descripcion = BrowserController.getBrowserModel().getMapUrlDescripcion().get(url);
      dropDown.add(descripcion);
      // Each description is the data key for its URL, so two entries with the same description
      // both resolve to whichever URL was stored last.
      dropDown.setData(descripcion, url);
    }
    dropDown.addSelectionListener(this);

    return dropDown;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    Combo dropDown = (Combo) e.getSource();
    final String URL = (String) dropDown.getData(dropDown.getText()); // obtengo el dato seleccionado
    logger
        .trace("Se seleccionó URL en el navegador: " + dropDown.getText() + " -> " + URL);

    // Navigation is queued on the display and reads the active view only when it runs; URL is
    // captured first, so deselectAll clearing the text does not affect it.
    Display.getCurrent().asyncExec(new Runnable() {
      @Override
      public void run() {
        WebView webView = (WebView) RCPUtils.getActiveView();
        if (webView != null) {
          webView.fireToolbarEvent(URL);
        }
      }
    });

    dropDown.deselectAll();
  }

  @Override
  public void widgetDefaultSelected(SelectionEvent e) {
    widgetSelected(e);
  }

}
