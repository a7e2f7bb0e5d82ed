/*
 * Keeps the local session and three managers, filled through setters, and publishes one object
 * through a static field so code without container access can reach them. getInstance returns null
 * until init has run on some object, and afterwards returns whichever object ran init last.
 */
package com.brinovik.ftpos.domain;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.mail.manager.IMailManager;
import com.brinovik.ftpos.operacion.manager.IOperacionManager;

/**
 * Con ésta clase se logra tener acceso al contexto Spring
 * desde el cliente, a traves de una instancia estatica.
 */
public class SpringServiceProvider {

	/**
	 * Written only by init and read by getInstance.
	 */
	private static SpringServiceProvider instance = null;

    private ILocalSession localSession;

	// Managers
	private IPuestoVentaManager puestoVentaManager = null;
	private IMailManager mailManager = null;
	private IOperacionManager operacionManager = null;

	/**
	 * Must run before any static access through getInstance; the getters read the fields live, so
	 * setter calls made later are still seen.
	 */
	public void init() {
    	instance = this;
    }

    public static SpringServiceProvider getInstance() {
	   return instance;
    }

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public IPuestoVentaManager getPuestoVentaManager() {
		return puestoVentaManager;
	}

	public void setPuestoVentaManager(IPuestoVentaManager puestoVentaManager) {
		this.puestoVentaManager = puestoVentaManager;
	}

	public IMailManager getMailManager() {
		return mailManager;
	}

	public void setMailManager(IMailManager mailManager) {
		this.mailManager = mailManager;
	}

	public IOperacionManager getOperacionManager() {
		return operacionManager;
	}

	public void setOperacionManager(IOperacionManager operacionManager) {
		this.operacionManager = operacionManager;
	}
}
