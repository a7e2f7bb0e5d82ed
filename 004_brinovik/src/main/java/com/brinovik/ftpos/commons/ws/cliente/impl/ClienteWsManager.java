/*
 * Creates and updates clients on a REST service, using an OAuth2-authenticated RestTemplate built
 * for each session. Each public call first stores the node id in an instance field, and on update
 * the client id too. The path builders read those fields, so they must be set before a URL is
 * built. Failures become user notifications. Bodies of 4xx answers go through mensajeErrorWS,
 * which hands back text only for a 409 and shows any other code itself. The caller gets a
 * ResultadoABMCliente with the returned client or that conflict text.
 */
package com.brinovik.ftpos.commons.ws.cliente.impl;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.ws.cliente.IClienteWsManager;
import com.brinovik.ftpos.commons.ws.cliente.ResultadoABMCliente;
import com.brinovik.ftpos.json.ClienteJS;
import com.brinovik.ftpos.web.service.client.impl.AbstractOAuth2WebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.util.ThreadAwareLogger;
import com.brinovik.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.security.oauth2.common.exceptions.InvalidGrantException;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class ClienteWsManager extends AbstractOAuth2WebServiceClient implements IClienteWsManager {
	
	public ClienteWsManager(IBasicLocalSession session) {
		super(session);
	}
	
	@Override
	protected Parametros.Server getServer() {
		return Parametros.Server.CONCENTRADOR;
	}
	
	/**
	 * Parsed from the client's creation-node id at the start of each public call and read by both
	 * path builders, so it holds the latest call's value.
	 */
	private Long idNodoCliente;
	private Long idCliente;
	public static final int READ_TIMEOUT = 25000; //25 segundos timeout para la respuesta

	/**
	 * Crear un cliente.
	 * 
	 * @param clienteJS
	 * @param session
	 * @param ignoreConflicts Indica si se deben ignorar los posibles errores de validaciones o no.
	 * @return el resultado del alta
	 */
	@Override
	public ResultadoABMCliente crearCliente(ClienteJS clienteJS, IBasicLocalSession session, boolean ignoreConflicts) {
		ResultadoABMCliente resultado = new ResultadoABMCliente();
        super.setup(session.getUsuarioSecundario());
		
		// Must be set before the URL below is built, because getWebServiceMethodAlta reads it; a
		// null here would throw outside the try.
		idNodoCliente = Util.stringToLong(clienteJS.getIdNodoCreacion());
		
		// se completan los parámetros utilizados para el log de los POST
		Map<String, String> params = new HashMap<String, String>();
        // These session lookups run outside the try, so a missing node, secondary user or sale
        // point ends the call with an exception instead of a notification.
        params.put("idNodo", session.getNodoSesion().getId().toString());
        params.put("aliasEmpresa", session.getNodoSesion().getNombre());
        params.put("idUsuario", session.getUsuarioSecundario().getId().toString());
        params.put("aliasUsuario", session.getUsuarioSecundario().getAlias());
        params.put("puestoVenta", session.getPuestoVentaFull().getNombre());
		
        // With node 7 and ignoreConflicts true, this appends "7/customers?ignoreConflicts=true" to
        // the base REST address.
        String url = getUrlApiRest() + getWebServiceMethodAlta(ignoreConflicts);
        logger.debug(url);
        
        ClienteJS clienteCreado = null;
        boolean validacion = false;
        
        //Para las trazas
    	String urlParaLog = "POST " + url;
    	String metodoParaLog = "POST " + getWebServiceMethodAlta(ignoreConflicts);
    	
		try {
			ThreadAwareLogger.logInfoMsgWithTimestamp(this.getInfoParametrosEjecucion(params, metodoParaLog));
			
			// Usa OAuth2 y una plantilla de REST autenticada para la sesión
			RestTemplate oAuth2RestTemplate = this.buildDynamicallyAuthenticatedRestTemplate(session);
			// The service answers with the stored client, whose id the check after the try uses to
			// tell success.
			clienteCreado = oAuth2RestTemplate.postForObject(url, clienteJS, ClienteJS.class);
			
			ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));	
			logger.debug(clienteCreado);
			resultado.setClienteJS(clienteCreado);
			
		} catch (HttpClientErrorException e4xx) {
				validacion = true;
				// mensajeErrorWS yields the conflict text for a 409; for any other 4xx it notifies
				// the user itself and yields null.
				resultado.setMensajesConflictos(mensajeErrorWS(e4xx));
				logger.error("Posible error de datos al invocar el método " + metodoParaLog + " del WS de Clientes con la url - URL utilizada: " + urlParaLog + " método: " + metodoParaLog, e4xx);
		} catch (RestClientException e5xx) {
			logger.error("Error del servidor al invocar el método " + metodoParaLog + " del WS de Clientes con la url - URL utilizada: " + urlParaLog + " método: " + metodoParaLog, e5xx);
		}catch (Exception e) {
			logger.error("Excepción al invocar el método " + metodoParaLog + " del WS de Clientes con la url - URL utilizada: " + urlParaLog + " método: " + metodoParaLog, e);
			// Takes the cause's message when there is one, otherwise the exception's own, and
			// searches it for 401 or 403 to pick a token notice.
			String error = e.getCause() != null ? e.getCause().getLocalizedMessage() : e.getMessage();
			if (StringUtils.containsIgnoreCase (error, "401")){
				NotifierDialog.notify("@@CustomerModification", "@@ErrorRequestingAccessToken", NotificationType.ERROR);				
			}		
			if (StringUtils.containsIgnoreCase (error, "403")){
				NotifierDialog.notify("@@CustomerModification", "@@ErrorForbiddenAccessToken", NotificationType.ERROR);				
			}
		}
		
		// Reached when no client came back or it has no id. The generic notice is skipped only
		// when conflict text was stored, so a 409 is left to the caller. A non-409 4xx, a 5xx or a
		// 401/403 also gets this notice.
		if ((validacion == false && clienteCreado == null) || clienteCreado == null || clienteCreado.getId() == null) {
			if (StringUtils.isBlank(resultado.getMensajesConflictos())){
				NotifierDialog.notify("@@CustomerRegistration", "@@AnErrorOccurredWhenCreatingTheClient", NotificationType.ERROR);				
			}
		}

		// Holds the client only on success and conflict text only after a 409; otherwise both are
		// null.
		return resultado;
	}

	/**
	 * Modificar un cliente.
	 * 
	 * @param clienteJS
	 * @param session
	 * @param ignoreConflicts Indica si se deben ignorar los posibles errores de validaciones o no.
	 * @return el resultado de la modificación
	 */
	@Override
	public ResultadoABMCliente modificarCliente(ClienteJS clienteJS, IBasicLocalSession session, boolean ignoreConflicts) {
		ResultadoABMCliente resultado = new ResultadoABMCliente();
        super.setup(session.getUsuarioSecundario());
		
		// Both ids feed getWebServiceMethodModificacion, so they must be set before the URL is
		// built.
		idNodoCliente = Util.stringToLong(clienteJS.getIdNodoCreacion());
		idCliente = clienteJS.getIdLong();

		// se completan los parámetros utilizados para el log de los POST
		Map<String, String> params = new HashMap<String, String>();
        params.put("idNodo", session.getNodoSesion().getId().toString());
        params.put("aliasEmpresa", session.getNodoSesion().getNombre());
        params.put("idUsuario", session.getUsuarioSecundario().getId().toString());
        params.put("aliasUsuario", session.getUsuarioSecundario().getAlias());
        params.put("puestoVenta", session.getPuestoVentaFull().getNombre());
		
        // With node 7, client 42 and no ignoreConflicts the path is "7/customers/42"; the PUT and
        // the later GET both use it.
        String url = getUrlApiRest() + getWebServiceMethodModificacion(ignoreConflicts);
        logger.debug(url);

        ClienteJS clienteEditado = null;
       
    	//Para las trazas
    	String urlParaLog = "PUT " +  url;
    	String metodoParaLog = "PUT " +  getWebServiceMethodModificacion(ignoreConflicts);
    	
		try {
			ThreadAwareLogger.logInfoMsgWithTimestamp(this.getInfoParametrosEjecucion(params, metodoParaLog));

			// Usa OAuth2 y una plantilla de REST autenticada para la sesión
			RestTemplate oAuth2RestTemplate = this.buildDynamicallyAuthenticatedRestTemplate(session);
			// put returns no body, so the edited client is read back below with a GET on the same
			// URL, query included.
			oAuth2RestTemplate.put(url, clienteJS, ClienteJS.class);

			ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));
			
			//volver a buscar
			urlParaLog = "GET " +  url;
	    	// Together with urlParaLog above, this relabels the logs as GET, so an error from here
	    	// on names the read-back step rather than the PUT.
	    	metodoParaLog = "GET " +  getWebServiceMethodModificacion(ignoreConflicts);
			ThreadAwareLogger.logInfoMsgWithTimestamp(this.getInfoParametrosEjecucion(params, metodoParaLog));
			clienteEditado = oAuth2RestTemplate.getForObject(url, ClienteJS.class);
			ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));		
			
			resultado.setClienteJS(clienteEditado);

		} catch (HttpClientErrorException e4xx) {
				// Unlike crearCliente, no generic notice follows. A 409 leaves its text to the
				// caller, and any other 4xx was already shown by mensajeErrorWS.
				resultado.setMensajesConflictos(mensajeErrorWS(e4xx));
				logger.error("Posible error de datos al invocar el método " + metodoParaLog + " del WS de Clientes con la url - URL utilizada: " + urlParaLog + " método: " + metodoParaLog, e4xx);
		} catch (HttpServerErrorException e5xx) {
				logger.error("Error del servidor al invocar el método " + metodoParaLog + " del WS de Clientes con la url - URL utilizada: " + urlParaLog + " método: " + metodoParaLog + "error " + e5xx.getResponseBodyAsString(), e5xx);
				String error = e5xx.getMessage();
				// A null message adds nothing. "500" after trimming becomes "Internal Server Error
				// : 500", and any other message follows "Error: ". Each non-null case starts on a
				// new line.
				error = error == null ? "" : error.trim().equals("500") ? "\nInternal Server Error : 500" : "\nError: " + error;
				NotifierDialog.notify("@@CustomerModification", MessagesManager.tra("@@AnErrorOccurredWhenModifyingTheClient") + error, NotificationType.ERROR);
		} catch (RestClientException e2) {
				logger.error("Error de Cliente REST al invocar el método " + metodoParaLog + " del WS de Clientes con la url - URL utilizada: " + urlParaLog + " método: " + metodoParaLog, e2);
				NotifierDialog.notify("@@CustomerModification", "@@AnErrorOccurredWhenModifyingTheClient", NotificationType.ERROR);
		} catch (IllegalStateException e3){
			logger.error("Excepción al invocar el método " + metodoParaLog + " del WS de Clientes con la url - URL utilizada: " + urlParaLog + " método: " + metodoParaLog, e3);
			NotifierDialog.notify("@@CustomerModification", MessagesManager.tra("@@AnErrorOccurredWhenModifyingTheClient") + "\nError: Illegal State Exception", NotificationType.ERROR);
		} catch (InvalidGrantException errorAutenticacion) {
				logger.error("Excepción al invocar el método " + metodoParaLog + " del WS de Clientes con la url - URL utilizada: " + urlParaLog + " método: " + metodoParaLog, errorAutenticacion);
				NotifierDialog.notify("@@CustomerModification", "@@ErrorRequestingAccessToken", NotificationType.ERROR);
		} catch (Exception e) {
				logger.error("Excepción al invocar el método " + metodoParaLog + " del WS de Clientes con la url - URL utilizada: " + urlParaLog + " método: " + metodoParaLog, e);
				String error = e.getCause() != null ? e.getCause().getLocalizedMessage() : e.getMessage();
				// A 401 or "Bad credentials" gives the token notice and a 403 the forbidden
				// notice. Anything else shows the message appended, and only one notice is given.
				if (StringUtils.containsIgnoreCase(error, "401") || StringUtils.containsIgnoreCase(error, "Bad credentials")){
					NotifierDialog.notify("@@CustomerModification", "@@ErrorRequestingAccessToken", NotificationType.ERROR);				
				}
				else
				if (StringUtils.containsIgnoreCase(error, "403")){
					NotifierDialog.notify("@@CustomerModification", "@@ErrorForbiddenAccessToken", NotificationType.ERROR);				
				}
				else{
					NotifierDialog.notify("@@CustomerModification", MessagesManager.tra("@@AnErrorOccurredWhenModifyingTheClient") + "\n" + error, NotificationType.ERROR);
				}
		}

		// Holds the re-read client on success, conflict text after a 409, and nothing otherwise.
		return resultado;
	}
	
	
	/**
	 * Turns a 4xx body into display text, one line per "|"-separated piece. A body containing
	 * "message" is read from just after that key. Any other body is read between its last <div>
	 * and </div> and HTML-unescaped. The text is returned only for 409 Conflict; for other codes
	 * it is shown and null is returned.
	 */
	private String mensajeErrorWS(HttpClientErrorException e1){
		logger.error(e1.getResponseBodyAsString());
		String msj = e1.getResponseBodyAsString();
		String mensaje = "";
		if(msj.contains("message")){
			int beginIndex = msj.indexOf("message");
			// This skips "message" plus three more characters, such as the ":" of a JSON field.
			// Without a "|", the rest is kept whole.
			msj = msj.substring(beginIndex + "message".length() + 3);
			// For {"message":"Dato A|Dato B|"}, the skip above starts the text at "Dato". Cutting
			// at the last "|" drops the closing quote and brace, and the loop gives "Dato A\nDato
			// B\n".
			int endIndex = msj.lastIndexOf("|");
			mensaje = endIndex != -1 ? msj.substring(0,endIndex) : msj;
			String[]mensajesError = mensaje.split("\\|");
			mensaje = "";
			for (String msjError : mensajesError) {
				// A piece over 200 characters keeps its first and last 100 joined by " ..........
				// ", so a 250-character piece loses its middle 50.
				int caracteres = 100;
				if(msjError.length()> 2*caracteres){
					String aux = msjError.subSequence(0, caracteres).toString();
					aux += " .......... ";
					aux += msjError.subSequence(msjError.length()-caracteres, msjError.length()).toString(); 
					mensaje += aux + "\n";
				}else
					mensaje += msjError + "\n";
			}
		}else{
			int beginIndex=msj.lastIndexOf("<div>");
			int endIndex=msj.lastIndexOf("</div>");
			// If either tag is missing, mensaje stays empty and the loop yields only a newline.
			// That counts as blank, so the notice shows the raw body instead.
			if (beginIndex!=(-1)&&endIndex!=(-1)){
				mensaje=StringEscapeUtils.unescapeHtml(msj.substring(beginIndex+"<div>".length(),endIndex));
			}
			String[]mensajesError = mensaje.split("\\|");
			mensaje = "";
			for (String msjError : mensajesError) {
				mensaje+=msjError+"\n";				
			}			
		}
		if(e1.getStatusCode() == HttpStatus.CONFLICT){
			return mensaje;
		}else{
			NotifierDialog.notify("@@CustomerRegistration", StringUtils.isNotBlank(mensaje) ? mensaje : msj , NotificationType.ERROR);
			return null;
		}
	}

    /**
     * Needs idNodoCliente set by the caller; ignoreConflicts adds "?ignoreConflicts=true", e.g.
     * "7/customers?ignoreConflicts=true".
     */
    protected String getWebServiceMethodAlta(boolean ignoreConflicts) {
		String method = idNodoCliente.toString().trim() + "/customers";
		if(ignoreConflicts) {
			method += "?ignoreConflicts=true";
		}
		return method;
    }

	/**
	 * Builds "{node}/customers/{client}" from both fields, which modificarCliente sets first, with
	 * the same optional query.
	 */
	protected String getWebServiceMethodModificacion(boolean ignoreConflicts) {
		String method = idNodoCliente.toString().trim() + "/customers/" + idCliente.toString().trim();
		if(ignoreConflicts) {
			method += "?ignoreConflicts=true";
		}
		return method;
	}

	/**
	 * Returns null; this class builds its paths with the two methods above.
	 */
	@Override
	protected String getWebServiceMethod() {
		return null;
	}

}
