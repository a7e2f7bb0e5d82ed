/*
 * Posts an interbranch-operation request to a web service and returns the parsed response, or null
 * when the call throws a RestClientException. execute gathers node, user and sales-post details
 * from the session into a parameter map. That map is only used for the start-of-call log line in
 * doPostForObject; the request object itself is what gets posted. The URL, RestTemplate and logger
 * come from AbstractWebServiceClient, and getWebServiceMethod supplies the method name used in the
 * log messages.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftpos.web.service.client.OpCruzadaEmitirValorNoCreadoWebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.ws.model.operacionintersucursal.impl.OperacionIntersucursalWSRequest;
import com.brinovik.ftweb.ws.model.operacionintersucursal.impl.OperacionIntersucursalWSResponse;
import com.brinovik.util.ThreadAwareLogger;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestClientException;

@Deprecated
public class OpCruzadaEmitirValorNoCreadoWebServiceClientImpl extends
		AbstractWebServiceClient implements
		OpCruzadaEmitirValorNoCreadoWebServiceClient {

	/**
	 * Spring injects this after construction, so execute depends on the bean being fully wired; it
	 * supplies the session node whose id and name are logged.
	 */
	@Autowired
	private INodoManager nodoManager;
	
	public OpCruzadaEmitirValorNoCreadoWebServiceClientImpl(
			IBasicLocalSession localSession) {
		super(localSession);
	}

	@Deprecated
	@Override
	public OperacionIntersucursalWSResponse execute(OperacionIntersucursalWSRequest pedido) {	
		Map<String, String> params = new HashMap<String, String>();
		// These lookups read session objects directly, so a missing node or user surfaces as an
		// exception here, before any request is sent.
		params.put("idNodo", nodoManager.getNodoSesion().getId().toString());
		params.put("aliasEmpresa", nodoManager.getNodoSesion().getNombre());
		params.put("idUsuario", getLocalSession().getUsuarioSesion().getId().toString());
		params.put("aliasUsuario", getLocalSession().getUsuarioSesion().getAlias());
		params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());
		
		String webServiceMethod = getWebServiceMethod();
		String url = getUrl();
		OperacionIntersucursalWSResponse res = null;
		try{
			res = doPostForObject(url, webServiceMethod, pedido, params);
		}catch(RestClientException rce){
			logger.error("Fallo al invocar el método "+webServiceMethod+" del WS que Genera Transferencia o Presupuesto - URL utilizada: "+url, rce);
		}
		return res;
	}
	
	@Deprecated
	private OperacionIntersucursalWSResponse doPostForObject(String url, String webServiceMethod, OperacionIntersucursalWSRequest pedido, Map<String, String> params) throws RestClientException{
		ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, webServiceMethod));
		logger.debug(url);
		// Both timeout arguments passed to the inherited getRestTemplate are 300000, and the
		// response body is converted to OperacionIntersucursalWSResponse.
		OperacionIntersucursalWSResponse res = getRestTemplate(300000, 300000).postForObject(url, pedido, OperacionIntersucursalWSResponse.class);
		ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(webServiceMethod));
		logger.debug(res);
		return res;
	}

	@Override
	protected String getWebServiceMethod() {
		// Relative method name that execute passes to the start and finish log messages.
		return "interbranch-operations/issue-non-created-state-value";
	}
}
