/*
 * Base for web service managers whose subclasses supply a certificate alias, a service and an
 * environment; it also holds an injected ICoreManager through a plain getter and setter.
 */
package com.brinovik.ftpos.commons.ws;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftweb.ws.model.AbstractAFipWS;

public abstract class AbstractAfipWSManager {
	
	private ICoreManager coreManager;
	
	/** Devuelve el nombre del certificado para usar en este WS */
	protected abstract String getAliasCertificado();
	
	protected abstract AbstractAFipWS.ServicioEnum getServicio();
	
	protected abstract AbstractAFipWS.AmbienteEnum getAmbiente();

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

}
