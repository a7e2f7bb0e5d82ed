/*
 * Base for REST clients of the purchase web services: it joins a base URL with a method name,
 * builds a Basic authentication header that asks for XML, and formats a run-information log line
 * from session values held in a map.
 */
package com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.client;

import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;

import java.util.Base64;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

public abstract class AbstractWebServiceComprasClient {

	protected final Logger logger = Logger.getLogger(getClass());

	protected String getUrl() {
		return new StringBuilder().append(getWebServicesURL()).append(getWebServiceMethod()).toString();
	}

	protected abstract String getWebServiceMethod();

	protected abstract String getWebServicesURL();

	protected RestTemplate getRestTemplate() {
		return new RestTemplate();
	}

	protected String getInfoParametrosEjecucion(Map<String, String> params, String metodo) {

		// Keys missing from the map yield null values, which are passed on unchanged.
		String idNodoStr = params.get("idNodo");
		String aliasEmpresa = params.get("aliasEmpresa");
		String idUsuario = params.get("idUsuario");
		String aliasUsuario = params.get("aliasUsuario");
		String puestoVenta = params.get("puestoVenta");

		return WebServicesMarshalHelper.getInfoEjecucion(metodo, idNodoStr, aliasEmpresa, idUsuario, aliasUsuario,
				puestoVenta);
	}

	protected HttpHeaders createHttpHeaders(String user, String password) {
		// For user 'a' and password 'b' the header becomes 'Basic YTpi'; the bytes use the
		// platform default charset.
		String notEncoded = user + ":" + password;
		byte[] encodedBytes = notEncoded.getBytes();
		byte[] base64CredsBytes = Base64.getEncoder().encode(encodedBytes);
		String base64Creds = new String(base64CredsBytes);

		HttpHeaders headers = new HttpHeaders();
		headers.add("Authorization", "Basic " + base64Creds);
		headers.add("Accept", "application/xml");
		return headers;
	}

}
