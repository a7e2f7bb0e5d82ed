/*
 * Base for web service clients: it holds the session, derives URLs and builds RestTemplates.
 * Old-style URLs join the ftweb base URL, taken from a parameter or a localhost default, with
 * "zws/" and the subclass's method name, and they are cached after the first build. Newer URLs
 * come from RestTemplateUtils for the server chosen by getServer. Each getRestTemplate call
 * returns a new template, optionally with HttpComponents timeouts.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.parametro.manager.IParametroProvider;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public abstract class AbstractWebServiceClient {

	protected final Logger logger = Logger.getLogger(getClass());

	public static final String GET_HTTP_METHOD = "GET";
	public static final String POST_HTTP_METHOD = "POST";
	public static final String PUT_HTTP_METHOD = "PUT";

	public static final String Z_BASE_URL = "http://localhost:8080/ftweb/";
	public static final String Z_WEB_SERVICES_PATH = "zws/";
	
	/**
	 * Both values are in milliseconds when they are passed to the factory setters; 300000 is five
	 * minutes.
	 */
	public static final int READ_TIMEOUT = 300000;
	public static final int CONNECT_TIMEOUT = 300000;

	/**
	 * Cache for getOldWebServicesURL; once set, it is not rebuilt even if the ftweb parameter
	 * later changes.
	 */
	private String webServicesURL;
	private IBasicLocalSession localSession;
	
	public AbstractWebServiceClient(IBasicLocalSession localSession) {
		this.localSession = localSession;
	}
	
	public IBasicLocalSession getLocalSession() {
		return localSession;
	}
	
	public IParametroProvider getParametroProvider() {
		// Returns null when the client was built without a session.
		return localSession != null ? localSession.getParametroProvider() : null;
	}

	protected String getUrl() {
		return new StringBuilder(String.valueOf(getOldWebServicesURL())).append(getWebServiceMethod()).toString();
	}

	/**
	 * Devuelve el método del WS a consumir
	 */
	protected abstract String getWebServiceMethod();

	/**
	 * Devuelve la URL de los servicios web antiguos
	 */
	protected String getOldWebServicesURL() {
		if (webServicesURL == null) {
			webServicesURL = new StringBuilder(String.valueOf(getUrlFtWeb())).append(Z_WEB_SERVICES_PATH).toString();
		}
		return webServicesURL;
	}
	
	protected String nonNull(Object data) {
		if (data == null) {
			return "";
		}
		return data.toString();
	}

	@SuppressWarnings("unchecked")
	protected Object getLinkObject(Object invoice, String clave) {
		// The argument must be a LinkedHashMap, or the cast throws ClassCastException; a missing
		// key gives null.
		LinkedHashMap<Object, Object> oitem = (LinkedHashMap<Object, Object>) invoice;
		return oitem.get(clave);
	}
	
	protected String getUrlServer() {
		return getUrlServer(getServer());
	}
	
	protected String getUrlServer(Parametros.Server server) {
		return RestTemplateUtils.getUrlServer(server, getParametroProvider());
	}
	
	protected Parametros.Server getServer() {
		return Parametros.Server.CONCENTRADOR;
	}
	
	protected String getUrlFtWeb() {
		String urlFtweb = getParametroProvider().getUrlFtweb();
		// An empty or null parameter falls back to Z_BASE_URL, but a value made only of spaces is
		// not empty and is kept.
		if(StringUtils.isEmpty(urlFtweb)) {
			urlFtweb = Z_BASE_URL;
		}
		return urlFtweb;
	}
	
	protected RestTemplate getRestTemplate() {
		return new RestTemplate();
	}
	
	protected RestTemplate getRestTemplate(int connectTimeout, int readTimeout) {
		return new RestTemplate(getClientHttpRequestFactory(connectTimeout, readTimeout));
	}
	
	/**
	 * Sets the connect and read timeouts in milliseconds on an Apache HttpComponents request
	 * factory.
	 */
	private HttpComponentsClientHttpRequestFactory getClientHttpRequestFactory(int connectTimeout, int readTimeout) {
		HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory();
		clientHttpRequestFactory.setConnectTimeout(connectTimeout);
		clientHttpRequestFactory.setReadTimeout(readTimeout);
		return clientHttpRequestFactory;
	}

	public String getUrlForTest() {
		return new StringBuilder(String.valueOf(getOldWebServicesURL())).append(getWebServiceMethod()).toString();
	}
	
	/**
	 * A key missing from params is passed on as null.
	 */
	protected String getInfoParametrosEjecucion(Map<String, String> params, String method){
		String idNodoStr = params.get("idNodo");
		String aliasEmpresa = params.get("aliasEmpresa");
		String idUsuario = params.get("idUsuario");
		String aliasUsuario = params.get("aliasUsuario");
		String puestoVenta = params.get("puestoVenta");
		return WebServicesMarshalHelper.getInfoEjecucion(method, idNodoStr, aliasEmpresa, idUsuario, aliasUsuario, puestoVenta);
	}

}
