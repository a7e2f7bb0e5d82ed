/*
 * Fetches the branches of a node over REST. execute logs the session's node, user and sales point,
 * then sends a GET to the service URL with the node id appended, reads the reply into Sucursales
 * and returns its list. The node manager is supplied through setNodoManager and must be set before
 * execute runs, because execute reads the session node from it.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftpos.web.service.client.SucursalWebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.ws.model.Sucursal;
import com.brinovik.ftweb.ws.model.Sucursales;
import com.brinovik.util.ThreadAwareLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.client.RestClientException;

/**
 * Obtiene las sucursales para un nodo determinado
 */
public class SucursalWebServiceClientImpl extends AbstractOAuth2WebServiceClient
		implements SucursalWebServiceClient {

	private INodoManager nodoManager;

	public SucursalWebServiceClientImpl(IBasicLocalSession localSession) {
		super(localSession);
	}

	@Override
	public List<Sucursal> execute(final Long nodoId) {
		// These values feed only the log line below; the request itself carries just nodoId, in
		// its path.
		Map<String, String> params = new HashMap<String, String>();
		params.put("idNodo", this.nodoManager.getNodoSesion().getId().toString());
		params.put("aliasEmpresa", this.nodoManager.getNodoSesion().getNombre());
		params.put("idUsuario", getLocalSession().getUsuarioSesion().getId().toString());
		params.put("aliasUsuario", getLocalSession().getUsuarioSesion().getAlias());
		params.put("puestoVenta", this.getLocalSession().getPuestoVentaFull().getNombre());

		ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, "sucursal"));

		// RestTemplate expands the {nodoId} placeholder from the nodoId argument, so 42 gives a
		// path ending in "/42".
		String url = new StringBuilder(String.valueOf(getUrl())).append("/{nodoId}").toString();
		Sucursales res = null;
		try {
			res = getRestTemplate().getForObject(url, Sucursales.class, nodoId);
			ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(getWebServiceMethod()));
			logger.debug(res);
		} catch (RestClientException e) {
			logger.error("Fallo al invocar el método " + getWebServiceMethod() + " del WS Sucursales con la url "
				+ "- URL utilizada: " + url, e);
		}
		// A caught RestClientException and an empty reply both end here as null.
		return res != null ? res.getSucursales() : null;

	}

	@Override
	protected String getWebServiceMethod() {
		return "sucursal";
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}
}
