/*
 * Implements the shared marker interface and only holds an INodoManager through its getter and
 * setter.
 */
package com.brinovik.ftpos.commons.facturasPendientes;

import com.brinovik.ftweb.domain.gestion.INodoManager;

public class FacturasPendientesWsManager implements IFacturasPendientesWsManager {

  private INodoManager nodoManager;

  public INodoManager getNodoManager() {
    return nodoManager;
  }

  public void setNodoManager(INodoManager nodoManager) {
    this.nodoManager = nodoManager;
  }

}
