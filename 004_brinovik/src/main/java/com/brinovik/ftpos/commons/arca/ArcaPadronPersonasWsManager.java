/*
 * Looks up a taxpayer in the ARCA padron with a REST GET and reports problems through Swing
 * notification dialogs. obtenerPersonaPadronArca prepares the client with the session's secondary
 * user and builds the URL from the API base, the session node id and the service path. It logs
 * start and end, then fetches with an OAuth2 RestTemplate built for the session. Any caught
 * failure yields null after a notification, while a blank or null answer is still returned with a
 * not-found notice.
 */
package com.brinovik.ftpos.commons.arca;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.web.service.client.impl.AbstractOAuth2WebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.app.webservices.WebServicesMarshalHelper;
import com.brinovik.ftweb.ws.model.afip.padron.PadronA13PersonaWS;
import com.brinovik.util.ThreadAwareLogger;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class ArcaPadronPersonasWsManager extends AbstractOAuth2WebServiceClient implements IArcaPadronPersonasWsManager {
	
	
	public ArcaPadronPersonasWsManager(IBasicLocalSession basicSession) {
		super(basicSession);
	}

	@Override
	protected Parametros.Server getServer() {
		return Parametros.Server.CONCENTRADOR;
	}
	
	@Override
	public PadronA13PersonaWS obtenerPersonaPadronArca(String cuit, IBasicLocalSession session) {
		PadronA13PersonaWS resultado = new PadronA13PersonaWS();

		// Runs before the template is built, using the same secondary user that supplies the log
		// parameters below.
		setup(session.getUsuarioSecundario());

		// Armar los parámetros para el log.
		String idNodoCliente = session.getNodoSesion().getId().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("idNodo", idNodoCliente);
		params.put("aliasEmpresa", session.getNodoSesion().getNombre());
		params.put("idUsuario", session.getUsuarioSecundario().getId().toString());
		params.put("aliasUsuario", session.getUsuarioSecundario().getAlias());
		params.put("puestoVenta", session.getPuestoVentaFull().getNombre());
		
		// For node id 42 this is the base address, then 42, then /afip/ws/person-registered.
		String url = getUrlApiRest() + idNodoCliente + getWebServiceMethod();
		
		logger.debug(url);
		
		// Tengo que dejar la url para el logger
		String urlParaLog = "GET " + url;
		// Both log labels are captured before the query is appended, so the CUIT never reaches
		// them or the error messages.
		String metodoParaLog = "GET " + getWebServiceMethod();
		
		// Agrego los datos a enviar (sin exponerlos en el logger)
		url += "?cuit=" + cuit.replace("-", "");

		StringBuilder notificacion = new StringBuilder();
		try {
			ThreadAwareLogger.logInfoMsgWithTimestamp(getInfoParametrosEjecucion(params, metodoParaLog));
			RestTemplate oAuth2RestTemplate = buildDynamicallyAuthenticatedRestTemplate(session);

			resultado = oAuth2RestTemplate.getForObject(url, PadronA13PersonaWS.class);
		
			ThreadAwareLogger.logInfoMsgWithTimestamp(WebServicesMarshalHelper.getInfoFinalizacion(metodoParaLog));
			logger.debug(resultado);
		} catch (HttpClientErrorException clientError) {
			logger.error("Posible error de datos al invocar el método " + metodoParaLog + " del WS de ARCA con la url - URL utilizada: " +
				urlParaLog + " método: " + metodoParaLog, clientError);
			notificacion.append("Posible error de datos al invocar al servicio " + metodoParaLog + " del ws de la ARCA");
		} catch (RestClientException serverError) {
			logger.error("Error del servidor al invocar el método " + metodoParaLog + " del WS de ARCA con la url - URL utilizada: " +
					urlParaLog + " método: " + metodoParaLog, serverError);
			notificacion.append("Error del servidor al invocar al servicio " + metodoParaLog + " del ws de la ARCA");
		} catch (Exception exception) {
			logger.error("Excepción al invocar el método " + metodoParaLog + " del WS de ARCA con la url - URL utilizada: " +
					urlParaLog + " método: " + metodoParaLog, exception);
			notificacion.append("Excepción al invocar al servicio " + metodoParaLog + " del ws de la ARCA" + "\n");
			if (exception.getCause() != null && StringUtils.containsIgnoreCase(exception.getCause().getLocalizedMessage(), "401")) {
				notificacion.append("Error 401 " + MessagesManager.tra( "@@ErrorRequestingAccessToken" ));
			}
			if (exception.getCause() != null && StringUtils.containsIgnoreCase(exception.getCause().getLocalizedMessage(), "403")) {
				notificacion.append("Error 403 " + MessagesManager.tra( "@@ErrorForbiddenAccessToken" ));
			}
			if (exception.getCause() != null && StringUtils.containsIgnoreCase(exception.getCause().getLocalizedMessage(), "500")) {
				notificacion.append("Error 500 " + MessagesManager.tra( "@@InternalServerError" ));
			}
		}

		// Every caught failure leaves text here; the dialog is queued on the Swing event thread
		// and null is returned instead of a partial result.
		if (notificacion.length() > 0) {
			SwingUtilities.invokeLater(() -> {
				NotifierDialog.notify(MessagesManager.tra("@@TaxpayerRegistration"), notificacion.toString(), NotificationType.ERROR);
			});
			return null;
		} 
		// No surname, no business name and no document type description count as not found; the
		// notice is shown but the same object is returned.
		if (resultado == null || 
				(StringUtils.isEmpty(resultado.getApellido()) && StringUtils.isEmpty(resultado.getRazonSocial()) && (resultado.getTipoDocumento() == null || StringUtils.isEmpty(resultado.getTipoDocumento().getDescripcion())))) {
			SwingUtilities.invokeLater(() -> {
				NotifierDialog.notify(MessagesManager.tra("@@TaxpayerRegistration"), MessagesManager.tra("@@TaxpayerNotFound"), NotificationType.ERROR);
			});
		}
		return resultado;
	}

	/**
	 * Pulls readable text from a 4xx body. With a message key it skips the key plus three
	 * characters and keeps the text up to the last pipe. Otherwise it takes the last div's
	 * unescaped contents; either way the text is split on pipes.
	 */
	private String mensajeErrorWS(HttpClientErrorException clientError) {
		logger.error(clientError.getResponseBodyAsString());
		String msj = clientError.getResponseBodyAsString();
		String mensaje = "";
		if(msj.contains("message")) {
			int beginIndex = msj.indexOf("message");
			msj = msj.substring(beginIndex+10);
			int endIndex = msj.lastIndexOf("|");
			mensaje = msj.substring(0,endIndex);
			
			String[] mensajesError = mensaje.split("\\|");
			mensaje = "";
			for(String msjError:mensajesError){
				// Segments over 200 characters are shortened: one of 250 keeps its first 100 and
				// last 100 around a dotted gap.
				int caracteres = 100; 
				if(msjError.length()>caracteres*2){
					String aux = msjError.subSequence(0, caracteres).toString();
					aux += " .......... ";
					aux = aux + msjError.subSequence(msjError.length()-caracteres, msjError.length()).toString();
					mensaje = mensaje + aux + "\n";
				}else{
					mensaje = mensaje + msjError+ "\n";
				}
			}
		}else{
			int beginIndex = msj.lastIndexOf("<div>");
			int endIndex = msj.lastIndexOf("</div>");
			
			if(beginIndex!=-1 && endIndex!=-1){
				mensaje = StringEscapeUtils.unescapeHtml(msj.substring(beginIndex+5, endIndex));
			}
			
			String[] mensajesError = mensaje.split("\\|");
			mensaje = "";
			for(String msjError:mensajesError){
				mensaje = mensaje + msjError+ "\n";
			}
		}
		
		// A 409 conflict hands the text back to the caller; any other status shows it in a dialog
		// and returns null.
		if(clientError.getStatusCode() == HttpStatus.CONFLICT ){
			return mensaje;
		}else{
			NotifierDialog.notify(MessagesManager.tra("@@CustomerRegistration"), mensaje!="" ? mensaje : msj, NotificationType.ERROR );
		}
		return null;
	}
	
	@Override	
	protected String getWebServiceMethod() {
		return "/afip/ws/person-registered";
	}

}
