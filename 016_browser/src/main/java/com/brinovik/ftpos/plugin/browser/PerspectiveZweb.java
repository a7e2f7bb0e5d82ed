/*
 * Perspective for the zweb web view: it hands ID_VIEW to the shared layout, and setId rewrites the
 * static ID that BrowserController compares on perspective activation.
 */
package com.brinovik.ftpos.plugin.browser;

public class PerspectiveZweb extends PerspectiveBrowser {

  public static String ID = "com.brinovik.ftpos.plugin.browser.PerspectiveZweb"; //$NON-NLS-1$
  public static String ID_VIEW = "com.brinovik.ftpos.plugin.browser.views.zwebView"; //$NON-NLS-1$

  public PerspectiveZweb() {
  }

  public String getId() {
    return ID;
  }

  public void setId(String id) {
    ID = id;
  }

  @Override
  protected String getViewId() {
    return ID_VIEW;
  }

}
