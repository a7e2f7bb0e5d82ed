/*
 * Sends a stock-query request to the interconsultaStock REST endpoint and returns the response
 * object. execute first logs the session node, company alias, user and sales point, then posts the
 * request to getUrl() through getRestTemplate(). nodoManager must be set through setNodoManager
 * before execute, because those log parameters are read from it.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftpos.web.service.client.InterconsultaStockWebServiceClientRest;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.ws.model.InterconsultaStockRequestWS;
import com.brinovik.ftweb.ws.model.InterconsultaStockResponseWS;
import com.brinovik.util.ThreadAwareLogger;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.RestClientException;

public class InterConsultaStockWebServiceClientRestImpl extends AbstractWebServiceClient implements InterconsultaStockWebServiceClientRest {
	
	private INodoManager nodoManager;

	public InterConsultaStockWebServiceClientRestImpl (IBasicLocalSession localSession) {
		super(localSession);
	}
	
    public InterconsultaStockResponseWS execute(InterconsultaStockRequestWS interconsultaStockRequestWS) {
    	
    	// These parameters only go to the log; the request body is the object passed in.
    	Map<String, String> params = new HashMap<String, String>();
        params.put("idNodo",          nodoManager.getNodoSesion().getId().toString());
        params.put("aliasEmpresa",    nodoManager.getNodoSesion().getNombre());
        params.put("idUsuario",       getLocalSession().getUsuarioSesion().getId().toString());
        params.put("aliasUsuario",    getLocalSession().getUsuarioSesion().getAlias());
        params.put("puestoVenta",     getLocalSession().getPuestoVentaFull().getNombre());
    	
    	ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, getWebServiceMethod()));
    	
        String url = getUrl();
        
        logger.debug(url);
        
        // Stays null when the post throws RestClientException, so the caller gets null instead of
        // an exception; other runtime exceptions still propagate.
        InterconsultaStockResponseWS res = null;
        try {
			res = getRestTemplate().postForObject(url, interconsultaStockRequestWS, InterconsultaStockResponseWS.class);
			ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(getWebServiceMethod()));
			logger.debug(res);
		} catch (RestClientException e) {
			logger.error("Fallo al invocar el método " + getWebServiceMethod() + " del WS InterConsultaStock con la url - URL utilizada: " + url, e);
		}

        return res;
    }

	@Override
	protected String getWebServiceMethod() {
		return  "interconsultaStock";
	}
	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

}
