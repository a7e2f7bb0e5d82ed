/*
 * Queries PAMI electronic prescriptions through an OAuth2 web-service POST.
 * consultarRecetaElectronica builds the request body from the validating node's settings, takes
 * the user and API URL from the session, and derives the method path from the node URL. It then
 * posts and normalizes the reply so the caller gets a response object with a message set.
 */
package com.brinovik.ftpos.commons.ws.pami.impl;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.commons.ws.pami.IPamiWsClient;
import com.brinovik.ftpos.web.service.client.impl.AbstractOAuth2WebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.ws.model.pami.RequestPamiWS;
import com.brinovik.ftweb.ws.model.pami.ResponsePamiWS;
import com.brinovik.seguridadHiber.model.SegUsuario;

public class PamiWsClient extends AbstractOAuth2WebServiceClient implements IPamiWsClient {
	
	/**
	 * These three values are sent instead of the node's own user, password and code when
	 * isHomologacion accepts the node URL.
	 */
	public static final String USUARIO_PRUEBA = "USUARIO_PRUEBA_PLACEHOLDER";
	public static final String PASSWORD_PRUEBA = "PASSWORD_PRUEBA_PLACEHOLDER";
	public static final String ID_ORGANIZACION_PRUEBA = "ID_ORGANIZACION_PLACEHOLDER";
	/**
	 * Sent as the organization type in every request, whatever the environment.
	 */
	public static final String ID_TIPO_ORGANIZACION_FIJO = "FAR";
	
	public PamiWsClient(IBasicLocalSession localSession) {
		super(localSession);
	}
	
	@Override
	public ResponsePamiWS consultarRecetaElectronica(String mensaje, IBasicLocalSession localSession, NodoPorEntidad nodoPorEntidadValidadora) {
		
		String nodoPorEntidadUrl = nodoPorEntidadValidadora.getUrl();
		
		RequestPamiWS request = crearRequestPamiWS(nodoPorEntidadValidadora, mensaje);
		
		SegUsuario usuario = localSession.getUsuarioSesion();
		String urlApi = this.getUrlApiRestWithNode(localSession);
		String webServiceMethod = this.getWebServiceMethodConsultaRecetaElectronica(nodoPorEntidadUrl);
		// The node URL chooses the method path, while the session chooses the base API URL.
		ResponsePamiWS response = this.doPost(usuario, urlApi, webServiceMethod, request, ResponsePamiWS.class, localSession);
		
		// A missing reply becomes a response built with false, and a missing message defaults to
		// Mensaje.ERROR, so the caller does not have to check for null.
		if (response == null){
			response = new ResponsePamiWS(false);
		}
		if (response.getMensaje() == null){
			response.setMensaje(Mensaje.ERROR);
		}
		
		return response;
	}
	
	@Override
	protected String getServicePathHomologacion() {
		return "pami-homologacion";
	}

	@Override
	protected String getServicePathProduccion() {
		return "pami";
	}
	
	/**
	 * Appends /prescription to the environment path that getServicePathWithEnvironment picks from
	 * the node URL.
	 */
	protected String getWebServiceMethodConsultaRecetaElectronica(String nodoPorEntidadUrl) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(getServicePathWithEnvironment(nodoPorEntidadUrl));
		sb.append("/prescription");
		
		return sb.toString();
	}
	
	/**
	 * Returns null; consultarRecetaElectronica builds its own method path and passes it to doPost.
	 */
	@Override
	protected String getWebServiceMethod() {
		return null;
	}
	
	private RequestPamiWS crearRequestPamiWS(NodoPorEntidad nodoPorEntidadValidadora, String mensaje){
		// Each field runs the same isHomologacion check on the same URL. So user, password and
		// organization id all come from one source: either the fixed constants or the node's
		// usuario, clave and codigo.
		String user = isHomologacion(nodoPorEntidadValidadora.getUrl()) ? USUARIO_PRUEBA :  nodoPorEntidadValidadora.getUsuario();
		String password = isHomologacion(nodoPorEntidadValidadora.getUrl()) ? PASSWORD_PRUEBA : nodoPorEntidadValidadora.getClave();
		String idOrganizacion = isHomologacion(nodoPorEntidadValidadora.getUrl()) ? ID_ORGANIZACION_PRUEBA : nodoPorEntidadValidadora.getCodigo();
		RequestPamiWS request = new RequestPamiWS(user, password, idOrganizacion,  ID_TIPO_ORGANIZACION_FIJO, mensaje);
		
		// Se loguea sin credenciales
		logger.info("RequestPamiWS idOrganizacion=" + idOrganizacion + " mensaje=" + mensaje);
		
		return request;
	}
}
