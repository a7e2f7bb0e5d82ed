/*
 * Sends an email as a multipart form POST through an OAuth2-authenticated REST endpoint. The
 * constructor resolves the node-specific API base URL once. Each send first sets up authentication
 * with the session's secondary user. It then validates the arguments, builds the multipart body,
 * logs the call and exchanges the request through a dynamically authenticated RestTemplate. HTTP
 * and transport failures come back as a ResponseEntity with an error status, but validation errors
 * are thrown. The target server is chosen per instance and exposed to the base class through
 * getServer.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftpos.web.service.client.IEmailsWebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.util.ThreadAwareLogger;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

public class EmailsWebServiceClient extends AbstractOAuth2WebServiceClient implements IEmailsWebServiceClient {

	public static final String EMAIL_FROM_FOR_TESTING = "apps@mailer.example";

	/**
	 * Both constructors overwrite this default with their server argument.
	 */
	Parametros.Server server = Parametros.Server.CONCENTRADOR;

	private String urlApi;

	public EmailsWebServiceClient(IBasicLocalSession localSession, Parametros.Server server) {
		// Delegates with the id of the session's current node, so the session must already have a
		// node.
		this(localSession, localSession.getNodoSesion().getId(), server);
	}

	public EmailsWebServiceClient(IBasicLocalSession localSession, Long idNode, Parametros.Server server) {
		super(localSession);
		this.server = server;
		// Computed once at construction. Send always posts to the node given here, while its
		// logged parameters use the session's node.
		urlApi = getUrlApiRestV2WithNode(idNode);
	}

	@Override
	protected String getWebServiceMethod() {
		// Appended as-is to urlApi in send, including its query string.
		return "emails/send?include_html=false";
	}

	@Override
	public ResponseEntity<String> send(String from, List<String> to, List<String> cc, List<String> bcc, String subject, String body,
	        List<File> files) {
		// Runs first, before the request is built or the authenticated template is created.
		setup(getLocalSession().getUsuarioSecundario());

		// Validation happens here, outside the try. A blank sender, subject or body, or an empty
		// recipient list, therefore throws IllegalArgumentException to the caller instead of
		// returning an error status.
		HttpEntity requestEntity = createRequestHttpEntity(from, to, cc, bcc, subject, body, files);

		if (requestEntity != null) {
			String sRequestEntity = "Input para envío de email vía endpoint: "
					+ requestEntity.toString();
			ThreadAwareLogger.logInfoMsgWithTimestamp(sRequestEntity);
		}

		// These values only feed the log line built by getInfoParametrosEjecucion. They are not
		// sent with the request.
		Map<String, String> params = new HashMap<String, String>();
		params.put("idNodo", getLocalSession().getNodoSesion().getId().toString());
		params.put("aliasEmpresa", getLocalSession().getNodoSesion().getNombre());
		params.put("idUsuario", getLocalSession().getUsuarioSecundario().getId().toString());
		params.put("aliasUsuario", getLocalSession().getUsuarioSecundario().getAlias());
		String webServiceMethod = getWebServiceMethod();
		String urlSend = urlApi + webServiceMethod;
		String metodoParaLog = "POST " + urlSend;
		try {
			ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, metodoParaLog));
			RestTemplate oAuth2RestTemplate = buildDynamicallyAuthenticatedRestTemplate(getLocalSession());
			ResponseEntity<String> response = oAuth2RestTemplate.exchange(urlSend, HttpMethod.POST, requestEntity,
			        String.class);
			ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));
			// A response that arrives is returned as received. A null response falls through to
			// the generic 500 result below.
			if (response != null) {
				String sResponse = "Input para envío de email vía endpoint: " + response.toString();
				ThreadAwareLogger.logInfoMsgWithTimestamp(sResponse);
				return response;
			}
		} catch (HttpServerErrorException ex) {
			StringBuffer sb = new StringBuffer();
			sb.append(ex.getMessage());
			sb.append("Status code: " + ex.getStatusCode());
			sb.append("Response body: " + ex.getResponseBodyAsString());
			sb.append("Headers: " + ex.getResponseHeaders());
			ThreadAwareLogger.logErrorMsgWithTimestampAndThread(sb.toString());
         return new ResponseEntity<String>(ex.getStatusCode());
		} catch (Exception e) {
			ThreadAwareLogger.logErrorMsgWithTimestampAndThread(
			        "Error al consumir endpoint de envío de email.");
		}
      return new ResponseEntity<String>(HttpStatus.INTERNAL_SERVER_ERROR);
	}

	/**
	 * Checks run in the order from, to, subject, body, and the first failure's message becomes the
	 * exception text. The cc, bcc and file lists are optional.
	 */
	private void validateRequiredParameters(String from, List<String> to, String subject, String body)
	        throws IllegalArgumentException {
		validateRequiredParameter(from, "El remitente es obligatorio para el envio de mail");
		validateRequiredParameterList(to, "El destinatario es obligatorio para el envio de mail");
		validateRequiredParameter(subject, "El asunto del mensaje es obligatorio para el envio de mail");
		validateRequiredParameter(body, "El cuerpo del mensaje es obligatorio para el envio de mail");
	}

	private void validateRequiredParameter(String param, String msg) throws IllegalArgumentException {
		// isBlank rejects whitespace-only strings such as "  " as well as null and empty ones.
		if (StringUtils.isBlank(param)) {
			throw new IllegalArgumentException(msg);
		}
	}

	private void validateRequiredParameterList(List<String> list, String msg) throws IllegalArgumentException {
		// Null and empty lists are both rejected.
		if (CollectionUtils.isEmpty(list)) {
			throw new IllegalArgumentException(msg);
		}
	}

	private HttpEntity createRequestHttpEntity(String from, List<String> toList, List<String> ccList,
	        List<String> bccList, String subject, String body, List<File> fileList) {

		validateRequiredParameters(from, toList, subject, body);

		MultiValueMap<String, Object> requestBody = new LinkedMultiValueMap<String, Object>();
		requestBody.add("from", from);

		if (CollectionUtils.isNotEmpty(toList)) {
			// Every address is added under the same key. The multi-value map then yields one form
			// part per address, so two recipients give two "to" parts.
			for (String to : toList) {
				requestBody.add("to", to);
			}
		}

		requestBody.add("subject", subject);
		requestBody.add("body", body);

		if (CollectionUtils.isNotEmpty(ccList)) {
			for (String cc : ccList) {
				requestBody.add("cc", cc);
			}
		}

		if (CollectionUtils.isNotEmpty(bccList)) {
			for (String bcc : bccList) {
				requestBody.add("bcc", bcc);
			}
		}

		if (CollectionUtils.isNotEmpty(fileList)) {
			// Each file is wrapped as a FileSystemResource so its contents go out as a file part.
			// Existence is not checked here.
			fileList.stream().forEach(f -> requestBody.add("files", new FileSystemResource(f)));
		}

		HttpHeaders headers = new HttpHeaders();
		// The multipart content type makes RestTemplate's form converter encode the map as
		// separate parts rather than URL-encoded fields.
		headers.setContentType(MediaType.MULTIPART_FORM_DATA);
		HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(
		        requestBody, headers);

		return requestEntity;
	}

	@Override
	protected Parametros.Server getServer() {
		// Returns the server chosen in the constructor to the base class hook.
		return server;
	}

	// ===========================================================================================================
	// ==**************** Testing
	// *****************************************************************
	// ===========================================================================================================
	public void testSendEmailWithAttachments() {
		// A manual check that calls send with a fixed message and three local files attached. The
		// returned response is not inspected.
		System.out.println("Inicio de prueba de envío de email con dos archivos adjuntos.");
		String from = EMAIL_FROM_FOR_TESTING;
		List<String> to = Arrays.asList("user@mailer.example");
		String subject = "Testing from T&S";
		String body = "Envío de archivos adjuntos.";
		List<String> cc = Collections.emptyList();
		List<String> bcc = Collections.emptyList();
		File file1 = new File(
		        "/home/user/workspace/git/tys-ecosystem-para-pasar-beta/commons/ftpos-domain/src/main/java/com/brinovik/ftpos/web/service/client/impl/EmailsWebServiceClient.java");
		File file2 = new File(
		        "/home/user/workspace/git/tys-ecosystem-para-pasar-beta/commons/ftpos-domain/src/main/java/com/brinovik/ftpos/web/service/client/IEmailsWebServiceClient.java");
		File file3 = new File(
		        "/home/user/workspace/git/tys-ecosystem-para-pasar-beta/commons/ft-domain/src/main/resources/Codigo_limpio_-_Robert_C_Martin.pdf");
		List<File> files = Arrays.asList(file1, file2, file3);
		this.send(from, to, cc, bcc, subject, body, files);
		System.out.println("La prueba de envío de email con dos archivos adjuntos finalizó satisfactoriamente.");
	}

}
