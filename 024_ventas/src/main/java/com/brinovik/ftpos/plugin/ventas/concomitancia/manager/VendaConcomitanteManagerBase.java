/*
 * Holds the six collaborators of the concomitant sale manager as protected fields with plain
 * getters and setters. No constructor fills them, so each field stays null until its setter is
 * called. The subclass reads coreManager, localSession, productoManager and tipoOperacionProvider
 * directly, and a missing injection only surfaces as a NullPointerException when a method uses
 * that field.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.manager;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.spool.manager.ISessaoManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

public class VendaConcomitanteManagerBase {
	
	protected OperacionModel model;
	/**
	 * Entry point to most data access, including operation, document, state and client managers.
	 */
	protected ICoreManager coreManager;
	protected ISessaoManager sessaoManager;
	/**
	 * Supplies the node of the current session for the pending-entry queries.
	 */
	protected ILocalSession localSession;
	protected IProductoManager productoManager;
	protected TipoOperacionVentaProvider tipoOperacionProvider;

	public OperacionModel getModel() {
		return model;
	}

	public void setModel(OperacionModel model) {
		this.model = model;
	}

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}
	
	public ISessaoManager getSessaoManager() {
		return sessaoManager;
	}

	public void setSessaoManager(ISessaoManager sessaoManager) {
		this.sessaoManager = sessaoManager;
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public IProductoManager getProductoManager() {
		return productoManager;
	}

	public void setProductoManager(IProductoManager productoManager) {
		this.productoManager = productoManager;
	}

	public TipoOperacionVentaProvider getTipoOperacionProvider() {
		return tipoOperacionProvider;
	}

	public void setTipoOperacionProvider(
			TipoOperacionVentaProvider tipoOperacionProvider) {
		this.tipoOperacionProvider = tipoOperacionProvider;
	}
	
}
