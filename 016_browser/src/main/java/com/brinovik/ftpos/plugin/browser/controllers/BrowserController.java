/*
 * Loads browser settings from Parametro into the shared BrowserModel and registers a perspective
 * listener that brings up the matching web view when a browser perspective is activated. The model
 * sits in a static field so DropDownURL can read it through getBrowserModel without a controller
 * instance. setBrowserModel must therefore run before init, which writes into the model, and
 * before any control reads it.
 */
package com.brinovik.ftpos.plugin.browser.controllers;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.perspective.PerspectiveSupport;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.browser.PerspectiveWww;
import com.brinovik.ftpos.plugin.browser.PerspectiveZweb;
import com.brinovik.ftpos.plugin.browser.model.BrowserModel;
import com.brinovik.ftpos.plugin.browser.views.WebView;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PerspectiveAdapter;

public class BrowserController {

  private WebView zwebView;
  private WebView wwwView;

  /**
   * Static even though an instance setter assigns it, so every controller instance and every
   * static reader share one model.
   */
  private static BrowserModel browserModel;

  private final Logger logger = Logger.getLogger(BrowserController.class);

  // -----------------------------------------------------------------------------------------------
  // Get-Set
  // -----------------------------------------------------------------------------------------------
  public WebView getZwebView() {
    return zwebView;
  }

  public void setZwebView(WebView zwebView) {
    this.zwebView = zwebView;
  }

  public WebView getWwwView() {
    return wwwView;
  }

  public void setWwwView(WebView wwwView) {
    this.wwwView = wwwView;
  }

  public static BrowserModel getBrowserModel() {
    return browserModel;
  }

  public void setBrowserModel(BrowserModel browserModel) {
    BrowserController.browserModel = browserModel;
  }

  // -----------------------------------------------------------------------------------------------
  // Interno
  // -----------------------------------------------------------------------------------------------
  public void init() {
    HashMap<String, String> mapUrlsDescripcion = Parametro.getManagerInstance()
        .getUrlsPermitidas("\n");

    String urlZWEB = Parametro.getManagerInstance().getUrlFtweb();

    List<String> urlDefault = Parametro.getManagerInstance().getUrlDefault("\n");
    // Each setting replaces the model value only when Parametro returned one. A null leaves
    // BrowserModel's built-in array in place, or leaves the URL map null.
    if (mapUrlsDescripcion != null) {
      browserModel.setMapUrlDescripcion(mapUrlsDescripcion);
    }
    if (urlZWEB != null) {
      browserModel.setZWEB(new String[] { urlZWEB });
    }
    if (urlDefault != null) {
      browserModel.setNULL(urlDefault.toArray(new String[] {}));
    }

    // Only the ids of the two browser perspectives are acted on; any other perspective is ignored,
    // and a view that fails to initialise is only logged.
    PerspectiveSupport.getInstance().addPerspectiveListener(new PerspectiveAdapter() {

      @Override
      public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
        try {

          if (perspective.getId().equals(PerspectiveWww.ID)) {
            RCPUtils.showViewIfLoaded(PerspectiveWww.ID_VIEW);
          } else if (perspective.getId().equals(PerspectiveZweb.ID)) {
            RCPUtils.showViewIfLoaded(PerspectiveZweb.ID_VIEW);
          }

        } catch (PartInitException e) {
          logger.error(e.getMessage(), e);
        }

      }

    }, "*");
  }

}
