/*
 * Base for clients that call the backend API with OAuth2 authentication. URL builders join the
 * server URL from RestTemplateUtils with the api-rest segment, an optional v2 segment and the
 * session node id. The post, get and put helpers first store the user through setup and then build
 * a new authenticated RestTemplate from the session's access token, the server and that user, so
 * the shared usuario field must be written before buildDynamicallyAuthenticatedRestTemplate reads
 * it. doPost wraps post with an input check and timestamped start and finish logs, and it turns
 * any failure into a null result.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.app.manager.BasicId;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.PuestoVenta;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.util.ThreadAwareLogger;
import com.brinovik.util.Util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public abstract class AbstractOAuth2WebServiceClient extends AbstractWebServiceClient {
	
	/**
	 * getClass() gives the runtime subclass, so log lines carry the concrete client's name.
	 */
	protected final Logger logger = Logger.getLogger(getClass());
	
	public static final int READ_TIMEOUT = 61000;
	
	/**
	 * Fixed positions 0 to 8, one per named parameter, so that subclasses can index parameter
	 * values by name.
	 */
	protected static final int PARAMETRO_SERVICIO = 0;
	protected static final int PARAMETRO_CODIGO_PROVEEDOR = 1;
	protected static final int PARAMETRO_NOMBRE_PROVEEDOR = 2;
	protected static final int PARAMETRO_COMANDO = 3;
	protected static final int PARAMETRO_FECHA_DESDE = 4;
	protected static final int PARAMETRO_FECHA_HASTA = 5;
	protected static final int PARAMETRO_CMP_LETRA = 6;
	protected static final int PARAMETRO_CMP_POS = 7;
	protected static final int PARAMETRO_CMP_NUMERO = 8;
	
	/**
	 * Holds the user that the next authenticated RestTemplate is built for; setup writes it and
	 * buildDynamicallyAuthenticatedRestTemplate reads it.
	 */
	private SegUsuario usuario;

	public AbstractOAuth2WebServiceClient(IBasicLocalSession localSession) {
		super(localSession);
	}
	
	protected void setup(SegUsuario usuario) {
		this.usuario = usuario;
	}

	/**
	 * Overrides the base default of CONCENTRADOR, so getUrlServer and the OAuth2 templates target
	 * LOCAL unless a subclass overrides this again.
	 */
	@Override
	protected Parametros.Server getServer() {
		return Parametros.Server.LOCAL;
	}

	protected String getUrlOAuth() {
		return RestTemplateUtils.getUrlOAuth(getServer(), getParametroProvider());
	}

	protected String getUrlApiRest() {
		return RestTemplateUtils.getUrlApiRest(getServer(), getParametroProvider());
	}
	
	protected String getUrlApiRestWithNode(IBasicLocalSession localSession) {
		return new StringBuilder(String.valueOf(getUrlServer())).append("api-rest/").append(getNodeId(localSession)).append("/").toString();
	}
	
	protected String getUrlApiRestV2() {
		return new StringBuilder(String.valueOf(getUrlServer())).append("api-rest/v2/").toString();
	}
	
	protected String getUrlApiRestV2WithNode(IBasicLocalSession localSession) {
		return new StringBuilder(String.valueOf(getUrlServer())).append("api-rest/v2/").append(getNodeId(localSession)).append("/").toString();
	}
	
	/**
	 * Takes the node id directly instead of reading it from a session; a null id is appended as
	 * the text "null".
	 */
	protected String getUrlApiRestV2WithNode(Long idNode) {
		return new StringBuilder(String.valueOf(getUrlServer())).append("api-rest/v2/").append(idNode).append("/").toString();
	}
	
	/**
	 * Returns an empty string, not null, when the session or its node is missing, so the URL
	 * builders never append "null" for a missing node.
	 */
	protected String getNodeId(IBasicLocalSession localSession) {
		return localSession != null && localSession.getNodoSesion() != null ? localSession.getNodoSesion().getId().toString() : "";
	}
	
	/**
	 * Chooses the homologation path when the URL contains "homologacion" in any letter case and
	 * the production path otherwise; both return null here unless a subclass overrides them.
	 */
	protected String getServicePathWithEnvironment(String nodoPorEntidadUrl) {
		if (isHomologacion(nodoPorEntidadUrl)) {
			return getServicePathHomologacion();
		}
		return getServicePathProduccion();
	}
	
	protected String getServicePathHomologacion() {
		return null;
	}
	
	protected String getServicePathProduccion() {
		return null;
	}
	
	/**
	 * Reads the access token and parameter provider from the session on each call, so localSession
	 * must not be null and usuario must already be set through setup.
	 */
	public RestTemplate buildDynamicallyAuthenticatedRestTemplate(IBasicLocalSession localSession) {
		return RestTemplateUtils.buildDynamicallyAuthenticatedRestTemplate(localSession.getApiBackendAccessToken(), getServer(), usuario, localSession.getParametroProvider());
	}
	
	protected <T> T doPost(SegUsuario usuario, String urlApi, String webServiceMethod, Object request, Class<T> responseType, IBasicLocalSession localSession) {
		String url = new StringBuilder(String.valueOf(urlApi)).append(webServiceMethod).toString();
		logger.debug(url);
		String urlParaLog = new StringBuilder("POST ").append(url).toString();
		String metodoParaLog = new StringBuilder("POST ").append(webServiceMethod).toString();
		// The input check runs before any session lookup or start log, so a null user never
		// produces a start entry.
		if (!datosEntradaValidos(usuario, urlParaLog)) {
			return null;
		}
		T response = null;
		// Because Exception is also caught, failures in the session lookups or in logging end as a
		// null result rather than propagating, and the finish log is written only when post
		// returns normally.
		try {
			Nodo nodoSesion = localSession.getNodoSesion();
			PuestoVenta puestoVenta = localSession.getPuestoVentaFull();
			logInfoParametrosEjecucionWithTimestamp(nodoSesion, usuario, puestoVenta, metodoParaLog);
			response = post(url, request, responseType, usuario);
			logInfoFinalizacionWithTimestamp(metodoParaLog);
		} catch (RestClientException e) {
			logErrorInvocacion(urlParaLog, null, e);
		} catch (Exception e) {
			logErrorInvocacion(urlParaLog, null, e);
		}
		if (response == null) {
			logger.error(new StringBuilder("No devolvió resultado para ").append(webServiceMethod).append(".").toString());
		} else {
			logger.debug(new StringBuilder("Se obtuvo respuesta para ").append(webServiceMethod).append(": ").append(response).toString());
		}
		return response;
	}
	
	/**
	 * Uses a case-insensitive substring test, so a blank or null URL counts as production.
	 */
	protected boolean isHomologacion(String url) {
		if (StringUtils.isNotBlank(url) && StringUtils.containsIgnoreCase(url, "homologacion")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Uses the usuario argument rather than the session's user and overwrites the shared field;
	 * the template is built from this client's own session. RestClientException from RestTemplate
	 * propagates to the caller.
	 */
	protected <T> T post(String url, Object request, Class<T> responseType, SegUsuario usuario) {
		setup(usuario);
		RestTemplate oAuth2RestTemplate = buildDynamicallyAuthenticatedRestTemplate(getLocalSession());
		return oAuth2RestTemplate.postForObject(url, request, responseType);
	}
	
	protected <T> T get(String url, Class<T> responseType, SegUsuario usuario) {
		setup(usuario);
		RestTemplate oAuth2RestTemplate = buildDynamicallyAuthenticatedRestTemplate(getLocalSession());
		return oAuth2RestTemplate.getForObject(url, responseType);
	}
	
	/**
	 * Returns nothing; a failed PUT is seen only as an exception thrown by RestTemplate.
	 */
	protected void put(String url, Object request, SegUsuario usuario) {
		setup(usuario);
		RestTemplate oAuth2RestTemplate = buildDynamicallyAuthenticatedRestTemplate(getLocalSession());
		oAuth2RestTemplate.put(url, request);
	}
	
	/**
	 * Its only check is that usuario is non-null. Messages are collected in a buffer so that
	 * further checks can append to it, and they are logged once together with the URL.
	 */
	protected boolean datosEntradaValidos(SegUsuario usuario, String urlParaLog) {
		StringBuffer sb = new StringBuffer();
		if (usuario == null) {
			sb.append("usuario es nulo. ");
		}
		if (!sb.toString().trim().isEmpty()) {
			logErrorInvocacion(urlParaLog, new StringBuilder(" Errores: ").append(sb.toString()).toString(), null);
			return false;
		}
		return true;
	}
	
	/**
	 * Only non-null parts are put into the map; getInfoParametrosEjecucion then passes null for
	 * every missing key. The node name is logged under the key aliasEmpresa.
	 */
	protected void logInfoParametrosEjecucionWithTimestamp(Nodo nodo, SegUsuario usuario, PuestoVenta puestoVenta, String metodoParaLog) {
		Map<String, String> params = new HashMap<>();
		if(nodo != null) {
			params.put("idNodo", nodo.getId().toString());
			params.put("aliasEmpresa", nodo.getNombre());
		}
		if(usuario != null) {
			params.put("idUsuario", usuario.getId().toString());
			params.put("aliasUsuario", usuario.getAlias());
		}
		if(puestoVenta != null) {
			params.put("puestoVenta", puestoVenta.getNombre());
		}
		ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, metodoParaLog));
	}
	
	protected void logInfoFinalizacionWithTimestamp(String metodoParaLog) {
		ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));
	}
	
	protected void logErrorInvocacion(String urlParaLog, String msjAdicional, Exception e) {
		// The extra message is placed on its own line under the URL, and a null message adds
		// nothing.
		msjAdicional = msjAdicional == null ? "" : new StringBuilder("\n").append(msjAdicional).toString();
		String msj = new StringBuilder("Error invocando el método del WS con la siguiente URL utilizada: ")
				.append(urlParaLog).append(msjAdicional).toString();
		// A stack trace is logged only when an exception is given; validation errors pass null.
		if (e != null) {
			logger.error(msj, e);
		} else {
			logger.error(msj);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected <E extends BasicId> List<Long> getIds(Collection<E> entities){
		// Returns an empty immutable list for null or empty input; otherwise it streams the result
		// of Util.basicToINvec over the entities into a new list.
		if(CollectionUtils.isEmpty(entities)){
			return Collections.emptyList();
		}
		return Util.basicToINvec(entities.iterator()).stream().collect(Collectors.toList());
	}

}
