/*
 * Lists the branch nodes of a node by asking the remote branch client for that node's branches and
 * then loading the matching local Nodo records through the node manager. Both collaborators are
 * injected by setters and must be set before any lookup; the no-argument variant uses the session
 * node from the manager.
 */
package com.brinovik.ftpos.web.service.delegate.impl;

import com.brinovik.ftpos.app.manager.FTPosLocalSession;
import com.brinovik.ftpos.web.service.client.SucursalWebServiceClient;
import com.brinovik.ftpos.web.service.client.impl.SucursalWebServiceClientImpl;
import com.brinovik.ftpos.web.service.delegate.ISucursalWebServiceDelegate;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.ws.model.Sucursal;

import java.util.ArrayList;
import java.util.List;

public class SucursalWebServiceDelegate implements ISucursalWebServiceDelegate {

	private INodoManager nodoManager;
	private SucursalWebServiceClient sucursalWebServiceClient;

	@Override
	public List<Nodo> getSucursales() {
		return getSucursales(getNodoActual());
	}

	@Override
	public List<Nodo> getSucursales(Nodo nodo) {
		List<Sucursal> sucursales = sucursalWebServiceClient.execute(nodo.getId());
		// A null client result is returned as null; an empty list still reaches findByIds with no
		// ids.
		if (sucursales == null) {
			return null;
		}
		List<Long> ids = new ArrayList<Long>();
		for (Sucursal sucursal : sucursales) {
			// Converts each remote branch id to Long for the local lookup.
			ids.add(Long.valueOf(sucursal.getId()));
		}
		return nodoManager.findByIds(ids);
	}

	public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

	protected Nodo getNodoActual() {
		return nodoManager.getNodoSesion();
	}

	public SucursalWebServiceClient getSucursalWebServiceClient() {
		return sucursalWebServiceClient;
	}

	public void setSucursalWebServiceClient(SucursalWebServiceClient sucursalWebServiceClient) {
		this.sucursalWebServiceClient = sucursalWebServiceClient;
	}

	/**
	 * Manual entry point that wires only the web service client and queries one fixed node,
	 * discarding the result.
	 */
	public static void main(String[] args) {
		Nodo nodo = new Nodo();
		nodo.setId(188969L);
		SucursalWebServiceDelegate sucursalWebServiceDelegate = new SucursalWebServiceDelegate();
		sucursalWebServiceDelegate.setSucursalWebServiceClient(new SucursalWebServiceClientImpl(new FTPosLocalSession()));
		sucursalWebServiceDelegate.getSucursales(nodo);
	}

}
