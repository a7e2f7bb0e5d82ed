/*
 * Fetches one invoice document from a REST API on the CONCENTRADOR server, using an
 * OAuth2-authenticated RestTemplate built from the local session. The request URL joins the base
 * URL, the node id, the "adesfa/documents/" path and an "FC-letter-number" document identifier.
 * searchInvoiceAdesfaDocumentOne catches every failure and returns null, recording the details in
 * the two-slot retError array, which callers read through getRetError after the call. The
 * deprecated variant sends no custom header, keeps its errors to the log and console only, and
 * wraps the untyped response map in a one-element list.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.json.dto.apipr.AdesfaInvoiceDTO;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.util.ThreadAwareLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class AdesfaDocumentsWSClient extends AbstractOAuth2WebServiceClient {
	private SegUsuario usuario;
	private String urlApi;
	private String webService;
	/**
	 * Slot 0 gets the failure text that names the URL and slot 1 the cause message with a
	 * translated suffix; both are reset to empty strings at the start of each
	 * searchInvoiceAdesfaDocumentOne call, so they only describe the latest call.
	 */
	private String[] retError = new String[2];
	
	public AdesfaDocumentsWSClient(IBasicLocalSession localSession) {
		super(localSession);
		setUsuario(localSession.getUsuarioSesion());
		setUrlApi(getUrlApiRest());
		setWebService("");
	}
	
	/**
	 * With node id 7 the stored urlApi is the base REST URL followed directly by "7", with no
	 * separator added.
	 */
	public AdesfaDocumentsWSClient(IBasicLocalSession localSession, Long idNode) {
		super(localSession);
		setUsuario(localSession.getUsuarioSesion());
		setUrlApi(getUrlApiRest()+idNode.toString());
	}
	
	@Override
	protected String getWebServiceMethod() {
		// The trailing slash lets the document identifier be appended directly when the URL is
		// built.
		return "adesfa/documents/";
	}

	/**
	 * Returns the deserialized body, or null when any exception occurs; in that case getRetError
	 * holds the cause.
	 */
	public AdesfaInvoiceDTO searchInvoiceAdesfaDocumentOne(String letra, String nroCompWS, Long idNodo, String idEntidad) {
		// For letra "A" and nroCompWS "0001-5" this gives "FC-A-0001-5", so the URL ends in
		// "/adesfa/documents/FC-A-0001-5".
		String comprobante = "FC-"+letra+"-"+nroCompWS;
		String url = getUrlApiRest() + idNodo.toString() + "/" + getWebServiceMethod() + comprobante;
		
		// Setup runs with the session's secondary user, the same user whose id and alias go into
		// the log parameters below.
		setup(getLocalSession().getUsuarioSecundario());

		// These values only feed the execution log line; none of them is sent with the request.
		Map<String, String> params = new HashMap<>();
		params.put("idNodo", idNodo.toString());
		params.put("aliasEmpresa", getLocalSession().getNodoSesion().getNombre());
		params.put("idUsuario", getLocalSession().getUsuarioSecundario().getId().toString());
		params.put("aliasUsuario", getLocalSession().getUsuarioSecundario().getAlias());
		params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());
		
		String metodoParaLog = "GET /" + idNodo.toString() + "/" + getWebServiceMethod();
		
		System.out.println("Método " + metodoParaLog);
		logger.debug("Método " + metodoParaLog);
		System.out.println("Invocando WS: " + url);
		logger.debug("Invocando WS: " + url);

		AdesfaInvoiceDTO adesfaInvoiceDTO = null;
		// Preset to the failure text and cleared only once the exchange and the finish log
		// succeed, so a non-null value afterwards means the try block did not complete.
		String error = "Fallo al invocar el WS con la url - URL utilizada: " + url;
		String mensaje = null;

		this.retError[0] = "";
		this.retError[1] = "";

		try {
			ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, metodoParaLog));
			
			// Invocamos al WS de Adesfa
			RestTemplate oAuth2RestTemplate = buildDynamicallyAuthenticatedRestTemplate(getLocalSession());
			
			HttpHeaders headers = new HttpHeaders();
			// idEntidad travels as the "idEmpresa" header, the only custom header on the request.
			headers.set("idEmpresa", idEntidad);

			HttpEntity<String> entity = new HttpEntity<String>(headers);
			String log = "** Cargar factura pendientes con método GET en " + url + "\n" +
				   "   headers idEmpresa=" + headers.get("idEmpresa") + "\n" +
				   "   AdesfaDocumentsWSClient(146)";
			System.out.println(log);
			logger.debug(log);
			
			// Esta versión permite cambiar los headers
			ResponseEntity<AdesfaInvoiceDTO> response = oAuth2RestTemplate.exchange(url, HttpMethod.GET, entity, AdesfaInvoiceDTO.class);
			adesfaInvoiceDTO = response.getBody();
			
			ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));
			error = null;
		} catch (RestClientException e) {
			// Prefers the cause's message over the wrapper's; the text is then classified by
			// substring, so "401 Unauthorized" or "Bad credentials" gets the access-token message
			// key appended. A null message matches none of the checks and falls through to the
			// generic text.
			mensaje = (e.getCause()!=null)?e.getCause().getLocalizedMessage():e.getMessage();
			if (StringUtils.containsIgnoreCase(mensaje, "401") || StringUtils.containsIgnoreCase(mensaje, "Bad credentials"))
				mensaje += MessagesManager.tra("@@ErrorRequestingAccessToken");
			else if (StringUtils.containsIgnoreCase(mensaje, "403") )
				mensaje += MessagesManager.tra("@@ErrorForbiddenAccessToken");
			else if (StringUtils.containsIgnoreCase(mensaje, "404") )
				mensaje += MessagesManager.tra("@@ErrorHttpNotFound");
			else
				mensaje += MessagesManager.tra("No se pudo realizar la Consulta");
		} catch (Exception e) {
			mensaje = (e.getCause()!=null)?e.getCause().getLocalizedMessage():e.getMessage();
			if (StringUtils.containsIgnoreCase(mensaje, "401") || StringUtils.containsIgnoreCase(mensaje, "Bad credentials"))
				mensaje += MessagesManager.tra("@@ErrorRequestingAccessToken");
			else if (StringUtils.containsIgnoreCase(mensaje, "403") )
				mensaje += MessagesManager.tra("@@ErrorForbiddenAccessToken");
			else if (StringUtils.containsIgnoreCase(mensaje, "404") )
				mensaje += MessagesManager.tra("@@ErrorHttpNotFound");
			else
				mensaje += MessagesManager.tra("No se pudo realizar la Consulta");
		}

		// On failure both texts are stored for getRetError, then joined with a newline only for
		// the log and console output.
		if (error != null) {
			this.retError[0] = error;
			this.retError[1] = mensaje;
			error += "\n" + mensaje ;
			logger.debug(error);
			System.out.println(error);
		}

		// The body is logged only when present and isEmpty reports false.
		if (adesfaInvoiceDTO != null && !adesfaInvoiceDTO.isEmpty()) {
			logger.debug(adesfaInvoiceDTO);
		}

		return adesfaInvoiceDTO;
	}
	
	@Deprecated
	public List<LinkedHashMap> searchInvoiceAdesfaDocument(String letra, String nroCompWS, Long idNodo) {
		List<LinkedHashMap> listRet = null;

		String comprobante = "FC-"+letra+"-"+nroCompWS;
		String url = getUrlApiRest() + idNodo.toString() + "/" + getWebServiceMethod() + comprobante;
		setup(getLocalSession().getUsuarioSecundario());

		Map<String, String> params = new HashMap<>();
		params.put("idNodo", idNodo.toString());
		params.put("aliasEmpresa", getLocalSession().getNodoSesion().getNombre());
		params.put("idUsuario", getLocalSession().getUsuarioSecundario().getId().toString());
		params.put("aliasUsuario", getLocalSession().getUsuarioSecundario().getAlias());
		params.put("puestoVenta", getLocalSession().getPuestoVentaFull().getNombre());
		
		String metodoParaLog = "GET /" + idNodo.toString() + "/" + getWebServiceMethod()+"\n"+
							   "   AdesfaDocumentsWSClient(251)";
		System.out.println("Método " + metodoParaLog);
		logger.debug("Método " + metodoParaLog);
		
		logger.debug("Invocando WS: " + url);

		LinkedHashMap response = null;
		String error = "Fallo al invocar el WS con la url - URL utilizada: " + url;

		try {
			ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, metodoParaLog));
			RestTemplate oAuth2RestTemplate = buildDynamicallyAuthenticatedRestTemplate(getLocalSession());
			// Uses getForObject, so no idEmpresa header is sent and the JSON is read into an
			// untyped map.
			response = oAuth2RestTemplate.getForObject(url, LinkedHashMap.class);
			ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));
			error = null;
			
		} catch (RestClientException e) {
			// The exception is logged with its stack trace and its message is appended to the text
			// that is printed below; retError is not touched here.
			logger.error(error, e);
			error += ": " + e.getMessage();
		} catch (Exception e) {
			logger.error(error, e);
			error += ": " + e.getMessage();
		}

		if (error != null) {
			System.out.println(error);
		}

		if (response == null) {
			LinkedHashMap retForComp = new LinkedHashMap();
			return Arrays.asList(retForComp);
		}
		logger.debug(response);
		listRet = Arrays.asList(response);

		return listRet;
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
	 * Returns the instance's own array, so later calls overwrite what a caller holds.
	 */
	public String[] getRetError() {
		return retError;
	}
	@Override
	protected Parametros.Server getServer() {
		return Parametros.Server.CONCENTRADOR;
	}

}
