/*
 * Fetches a customer's purchase history for a node from the ZWeb service, passing a day window
 * read from the shared parameters. The one-argument execute takes the node from the injected node
 * manager's session node, so setNodoManager must be called before it.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.web.service.client.HistoricoClienteWebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.webservices.HistoricoCompraCliente;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoricoClienteWebServiceClientImpl extends AbstractZWebWebServiceClient implements HistoricoClienteWebServiceClient {

	private INodoManager nodoManager;
	
	public HistoricoClienteWebServiceClientImpl(IBasicLocalSession localSession) {
		super(localSession);
	}
	
	@Override
	public List<HistoricoCompraCliente> execute(Long idCliente) {
		return execute(getNodoActual(), idCliente);
	}

	private Nodo getNodoActual() {
		return nodoManager.getNodoSesion();
	}

	@Override
	public List<HistoricoCompraCliente> execute(Nodo nodo, Long idCliente) {

		Map<String, String> params = new HashMap<String, String>();
		// Every value is sent as a string, so a null node id, customer id or day count would throw
		// NullPointerException here. For example, node 7, customer 42 and 30 days give idNodo "7",
		// idCliente "42" and cantidadDias "30".
		params.put("idNodo", nodo.getId().toString());
		params.put("idCliente", idCliente.toString());
		Integer diasMostrar = Parametro.getManagerInstance().getDiasMostrarHistoricoCliente();
		params.put("cantidadDias", diasMostrar.toString());

		@SuppressWarnings("unchecked")
		List<HistoricoCompraCliente> wsResult = (List<HistoricoCompraCliente>) getZWebClient().callMethod("historicoCliente", params);

		return wsResult;
	}

	public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

	@Override
	protected String getWebServiceMethod() {
		return "historicoCliente";
	}
}
