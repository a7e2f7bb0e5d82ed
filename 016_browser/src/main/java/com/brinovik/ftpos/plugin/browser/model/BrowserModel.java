/*
 * Holds the browser's URL settings: the allowed URL-to-description map and the URL arrays the web
 * views start from and may visit. The zweb and fallback arrays hold one built-in entry until a
 * setter replaces them.
 */
package com.brinovik.ftpos.plugin.browser.model;

import java.util.HashMap;

public class BrowserModel {

  private HashMap<String, String> mapUrlDescripcion;

  private String[] WWW;

  private String[] ZWEB = { "http://www.portal.example" };

  private String[] NULL = { "http://www.company.example" };

  public String[] getWWW() {
    return WWW;
  }

  public void setWWW(String[] wWW) {
    WWW = trimCRLF(wWW);
  }

  public String[] getZWEB() {
    return ZWEB;
  }

  public void setZWEB(String[] zWEB) {
    ZWEB = trimCRLF(zWEB);
  }

  public String[] getNULL() {
    return NULL;
  }

  public void setNULL(String[] nULL) {
    NULL = nULL;
  }

  private String[] trimCRLF(String[] list) {
    String[] newList = new String[list.length];

    for (int i = 0; i < list.length; i++) {
      newList[i] = list[i].replaceAll("\r", "").replaceAll("\n", "");
    }

    return newList;
  }

  public HashMap<String, String> getMapUrlDescripcion() {
    return mapUrlDescripcion;
  }

  public void setMapUrlDescripcion(HashMap<String, String> mapUrlDescripcion) {
    this.mapUrlDescripcion = mapUrlDescripcion;
  }
}
