/*
 * Fetches the stores (sucursales) of a node from REST API v2 with an OAuth2-authenticated
 * RestTemplate built from the local session. The constructor keeps the session user and
 * precomputes a base URL and the relative method path. consultaSucursales builds its own URL from
 * getUrlApiRestV2, the session's creation node id, the method path and the requested id, logs the
 * request, runs a GET and returns the decoded list. Caught failures only produce console and log
 * output, plus a notifier dialog for 401 or 403 responses, and leave the empty list created before
 * the call as the result.
 */
package com.brinovik.ftpos.commons.consultaSucursales;

import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.json.dto.SimpleNodeDTO;
import com.brinovik.ftpos.web.service.client.impl.AbstractOAuth2WebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.util.ThreadAwareLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.security.oauth2.common.exceptions.InvalidGrantException;
import org.springframework.web.client.RestTemplate;

public class ConsultaSucursalesWsClient extends AbstractOAuth2WebServiceClient implements IConsultaSucursalesWsManager {
	private final Logger logger = Logger.getLogger(this.getClass());
	private INodoManager nodoManager;
	private SegUsuario usuario;
	private String urlApi;
	private String webService;

	/**
	 * super(localSession) must run first, because the following calls read the session back
	 * through getLocalSession and the overridden URL builders.
	 */
	public ConsultaSucursalesWsClient(IBasicLocalSession localSession) {
		super(localSession);
		setUsuario(localSession.getUsuarioSesion());
		setUrlApi(getUrlApiRestWithNode(getLocalSession()));
		setWebService(getWebServiceMethod());
	}

	/**
	 * The trailing slash lets the requested id be appended directly, giving "nodes/stores/<id>".
	 */
	protected String getWebServiceMethod() {
		return "nodes/stores/";
	}

	@Override
	protected String getUrlServer() { // Quita el contexto /ftweb de la url del servidor
		// replace strips every occurrence of "/ftweb", so a server URL ending in "/ftweb/" keeps
		// only its trailing slash.
		String server = super.getUrlServer();
		server = server.replace("/ftweb", "");
		return server;
	}
	
	@Override
	protected String getUrlApiRestWithNode(IBasicLocalSession localSession) {
		// Nothing is inserted between the server URL and "api-rest/v2/", so getUrlServer must
		// already end with a slash.
		return new StringBuilder(getUrlServer())
				.append("api-rest/v2/")
				.append(localSession.getNodoSesion().getNodoCreacion().getId())
				.append("/").toString();
	}	

	public List<SimpleNodeDTO> consultaSucursales(Long idNodoSesion) {
		Nodo nodoCreacion = getLocalSession().getNodoSesion().getNodoCreacion();
		// For a creation node 7 and idNodoSesion 42 this yields getUrlApiRestV2() +
		// "7/nodes/stores/42"; a null idNodoSesion throws at toString before any request is sent.
		String url = new StringBuilder(getUrlApiRestV2())
				.append(nodoCreacion.getId())
				.append("/")
				.append(getWebServiceMethod()).append(idNodoSesion.toString())
				.toString();

		List<SimpleNodeDTO> simpleNodoDto = new ArrayList<SimpleNodeDTO>();
		// The secondary session user is configured here, before the authenticated template is
		// built below.
		setup(getLocalSession().getUsuarioSecundario());
		// These values only feed the execution log line written inside the try block; they are not
		// sent with the request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("idNodo", 		getLocalSession().getNodoSesion().getId().toString());
		params.put("aliasEmpresa", 	getLocalSession().getNodoSesion().getNombre());
		params.put("idUsuario", 	getLocalSession().getUsuarioSecundario().getId().toString());
		params.put("aliasUsuario", 	getLocalSession().getUsuarioSecundario().getAlias());
		params.put("puestoVenta", 	getLocalSession().getPuestoVentaFull().getNombre());
		System.out.println("Consulta de Sucursales con API enviada a la url " + url + "\n   ConsultaSucursalesWsClient(109)");
		logger.debug("Consulta de Sucursales con API enviada a la url " + url);
		// For the same example this reads "GET /7/nodes/stores/42", and it is used only in log and
		// error messages.
		String metodoParaLog = new StringBuilder("GET")
				.append(" /").append(nodoCreacion.getId())
				.append("/").append(getWebServiceMethod()).append(idNodoSesion.toString()).toString();
		System.out.println("Método " + metodoParaLog);
		logger.debug("Método " + metodoParaLog);
		try {
			ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, metodoParaLog));
			RestTemplate oAuth2RestTemplate = buildDynamicallyAuthenticatedRestTemplate(getLocalSession());
			// The raw ArrayList class is passed as the response type, so the conversion is not
			// told that the elements are SimpleNodeDTO.
			simpleNodoDto = oAuth2RestTemplate.getForObject(url, simpleNodoDto.getClass());
			ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));
		} catch (InvalidGrantException e) {
			String error ="Consulta de Sucursales con API\n"
					+ "Excepción al invocar el método " + metodoParaLog + 
					" del WS de Proveedores con la url - URL utilizada: " + url;
			System.out.println(error);
			logger.error(error + " método: " + metodoParaLog, e);
		} catch (Exception e) {

			// The cause's message is used when one exists, since it usually carries the HTTP
			// status text.
			String error = (e.getCause() != null ? e.getCause().getLocalizedMessage() : e.getMessage());
			String mensaje = "Consulta de Sucursales con API" + "\n";
			// This is a substring match, so "401" anywhere in the text counts as an authentication
			// failure.
			if (StringUtils.containsIgnoreCase(error, "401") // Unauthorized
					||  StringUtils.containsIgnoreCase(error, "Bad credentials")) {
				mensaje += "@@ErrorRequestingAccessToken";
				NotifierDialog.notify("", "@@ErrorRequestingAccessToken", NotificationType.ERROR);
			} else if (StringUtils.containsIgnoreCase(error, "403")) { // Forbidden
				mensaje += "@@ErrorForbiddenAccessToken";
				NotifierDialog.notify("", "@@ErrorForbiddenAccessToken", NotificationType.ERROR);
			} else {
				mensaje += "@@NoSePudoRealizarConsultaSucursales";
			}
			System.out.println("Mensaje " + mensaje);
			System.out.println(e.getMessage());
		}
		return simpleNodoDto;
	}

	public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

	public SegUsuario getUsuario() {
		return usuario;
	}

	public void setUsuario(SegUsuario usuario) {
		this.usuario = usuario;
	}

	public String getUrlApi() {
		return urlApi;
	}

	public void setUrlApi(String urlApi) {
		this.urlApi = urlApi;
	}

	public String getWebService() {
		return webService;
	}

	public void setWebService(String webService) {
		this.webService = webService;
	}
	
	/**
	 * Returns Parametros.Server.CONCENTRADOR as this client's server.
	 */
	protected com.brinovik.ftweb.app.manager.Parametros.Server getServer() {
		return Parametros.Server.CONCENTRADOR;
	}


}
