/*
 * Implements the digital-invoice manager interface, which declares no methods; its only state is a
 * node manager set through its setter.
 */
package com.brinovik.ftpos.commons.facturaDigital;

import com.brinovik.ftweb.domain.gestion.INodoManager;

public class FacturaDigitalWsManager implements IFacturaDigitalWsManager {

	private INodoManager nodoManager;

	public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

}
