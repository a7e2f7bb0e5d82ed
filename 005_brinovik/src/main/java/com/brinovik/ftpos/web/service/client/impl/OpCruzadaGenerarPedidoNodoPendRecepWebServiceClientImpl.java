/*
 * Posts a pending-receipt order to a remote REST endpoint and returns the parsed
 * ResultadoPedidoPendienteWS, or null when the call fails with a RestClientException. execute
 * collects the session node, user and sales point into a map that is used only for the timestamped
 * log line, then hands off to doPostForObject, which builds a RestTemplate with the two 300000
 * values and posts the order as the body. The target URL comes from the inherited getUrl, while
 * getWebServiceMethod supplies the path text used in the log and error messages. nodoManager is
 * field-injected after construction, so execute relies on that injection having happened.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftpos.web.service.client.OpCruzadaGenerarPedidoNodoPendRecepWebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.ws.model.pedidoPendiente.PedidoPendienteDeRecepcionWS;
import com.brinovik.ftweb.ws.model.pedidoPendiente.ResultadoPedidoPendienteWS;
import com.brinovik.util.ThreadAwareLogger;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class OpCruzadaGenerarPedidoNodoPendRecepWebServiceClientImpl extends AbstractWebServiceClient implements OpCruzadaGenerarPedidoNodoPendRecepWebServiceClient {

	public OpCruzadaGenerarPedidoNodoPendRecepWebServiceClientImpl(
			IBasicLocalSession localSession) {
		super(localSession);
	}

	/**
	 * Filled in by Spring after the constructor runs; an instance created with new outside the
	 * container keeps it null, and execute dereferences it immediately.
	 */
	@Autowired
	private INodoManager nodoManager;
	
	@Override
	public ResultadoPedidoPendienteWS execute(PedidoPendienteDeRecepcionWS pedido){
		// Stays null when the post throws RestClientException, so callers get null both for a
		// failed call and for an empty response body.
		ResultadoPedidoPendienteWS res = null;
		// These values go only into the log message; they are never sent with the request.
		Map<String,String> params = new HashMap<String, String>();
		params.put("idNodo", nodoManager.getNodoSesion().getId().toString());
		params.put("aliasEmpresa", nodoManager.getNodoSesion().getNombre());
		params.put("idUsuario", getLocalSession().getUsuarioSesion().getId().toString());
		params.put("aliasUsuario", getLocalSession().getUsuarioSesion().getAlias());
		params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());
		
		String webServiceMethod = getWebServiceMethod();
		String url = getUrl();
		try{
			res =  doPostForObject(url,webServiceMethod,pedido,params);
		}catch (RestClientException rce) {
			logger.error("Fallo al invocar el método "+webServiceMethod+" del WS que Genera Pedido a Nodo Pendiente de Recepción con la url - URL utilizada: "+url, rce);
		}
		return res;
	}
	
	private ResultadoPedidoPendienteWS doPostForObject(String url, String webServiceMethod, PedidoPendienteDeRecepcionWS pedido, Map<String,String> params) throws RestClientException{
		ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params,webServiceMethod));
		logger.debug(url);
		RestTemplate restTemplate = getRestTemplate(300000, 300000);
		// The order is serialized as the request body and the response is mapped to
		// ResultadoPedidoPendienteWS; an empty body gives null.
		ResultadoPedidoPendienteWS res = restTemplate.postForObject(url, pedido, ResultadoPedidoPendienteWS.class);
		ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(webServiceMethod));
		logger.debug(res);
		return res;
	}

	@Override
	protected String getWebServiceMethod() {
		return "interbranch-operations/confirm-active-order-to-branch";
	}
}
