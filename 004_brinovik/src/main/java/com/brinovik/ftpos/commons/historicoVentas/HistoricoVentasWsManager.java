/*
 * Implements the empty IHistoricoVentasWsManager interface and only stores an INodoManager through
 * its getter and setter.
 */
package com.brinovik.ftpos.commons.historicoVentas;

import com.brinovik.ftweb.domain.gestion.INodoManager;

public class HistoricoVentasWsManager implements IHistoricoVentasWsManager{
	
	//Atributos
	private INodoManager nodoManager;

	public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

}
