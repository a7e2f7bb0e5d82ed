/*
 * Shared base for REST clients of the purchases web service. Subclasses supply the base URL and
 * the method path, which getUrl joins. getRestTemplate hands out a RestTemplate,
 * getInfoParametrosEjecucion builds the execution-info string from a parameter map, and
 * createHttpHeaders builds Basic-auth headers that ask for XML replies.
 */
package com.brinovik.ftpos.plugin.compras.webservice.brinovik.webservice.client;

import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;

import java.util.Base64;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

public abstract class AbstractWebServiceComprasClient {

	protected final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Plain concatenation with no separator, so the subclasses must supply any slash between the
	 * base URL and the method path.
	 */
	protected String getUrl() {
		return getWebServicesURL() + getWebServiceMethod();
	}

	protected abstract String getWebServiceMethod();

	protected abstract String getWebServicesURL();

	/**
	 * A new template is built on each call; subclasses can override this to share or configure
	 * one.
	 */
	protected RestTemplate getRestTemplate() {
		return new RestTemplate();
	}

	/**
	 * Missing keys come back from the map as null and are passed on unchanged.
	 */
	protected String getInfoParametrosEjecucion(Map<String, String> params, String method) {

		String idNodoStr = params.get("idNodo");
		String aliasEmpresa = params.get("aliasEmpresa");
		String idUsuario = params.get("idUsuario");
		String aliasUsuario = params.get("aliasUsuario");
		String puestoVenta = params.get("puestoVenta");

		return WebServicesMarshalHelper.getInfoEjecucion(method, idNodoStr, aliasEmpresa, idUsuario, aliasUsuario,
				puestoVenta);

	}

	/**
	 * Follows HTTP Basic auth: for user "a" and password "b" the joined text "a:b" encodes to
	 * "YTpi", giving "Basic YTpi".
	 */
	protected HttpHeaders createHttpHeaders(String user, String password) {

		String plainCreds = user + ":" + password;
		byte[] plainCredsBytes = plainCreds.getBytes();
		byte[] base64CredsBytes = Base64.getEncoder().encode(plainCredsBytes);
		String base64Creds = new String(base64CredsBytes);

		HttpHeaders headers = new HttpHeaders();
		headers.add(HttpHeaders.AUTHORIZATION, "Basic " + base64Creds);
		headers.add(HttpHeaders.ACCEPT, "application/xml");

		return headers;
	}

}
