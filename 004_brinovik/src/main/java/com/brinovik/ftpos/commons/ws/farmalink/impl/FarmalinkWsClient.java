/*
 * Calls six prescription-sale endpoints through an OAuth2-based REST client. Every operation takes
 * the same path: the validator node-entity's URL selects an environment-specific service path plus
 * a fixed suffix. Its credentials, or fixed test ones in homologation, are wrapped with the
 * message into a RequestFarmalinkWS. The request is then posted to the session node's API URL as
 * the session user. A null reply is replaced, so callers always receive a response object.
 */
package com.brinovik.ftpos.commons.ws.farmalink.impl;

import com.brinovik.ftpos.commons.ws.farmalink.IFarmalinkWsClient;
import com.brinovik.ftpos.web.service.client.impl.AbstractOAuth2WebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.ws.model.farmalink.RequestFarmalinkWS;
import com.brinovik.ftweb.ws.model.farmalink.ResponseFarmalinkWS;
import com.brinovik.seguridadHiber.model.SegUsuario;

public class FarmalinkWsClient extends AbstractOAuth2WebServiceClient implements IFarmalinkWsClient {

	/**
	 * Fixed test credentials and organization id, used only when the node-entity URL counts as
	 * homologation.
	 */
	public final static String
		USUARIO_PRUEBA = "TEST_USER_PLACEHOLDER",
		PASSWORD_PRUEBA = "TEST_PASSWORD_PLACEHOLDER",
		ID_ORGANIZACION_PRUEBA = "19913",
		ID_TIPO_ORGANIZACION_FIJO = "FAR";

	/**
	 * The session given here goes to the superclass; the operations below take their user and API
	 * URL from the session passed on each call instead.
	 */
	public FarmalinkWsClient(IBasicLocalSession localSession) {
		super(localSession);
	}

	@Override
	public ResponseFarmalinkWS consultaRecetaVenta(String mensaje, IBasicLocalSession localSession, NodoPorEntidad nodoPorEntidadValidadora) {
		// A null validator throws here, before any request is built.
		String nodoPorEntidadUrl = nodoPorEntidadValidadora.getUrl();
		RequestFarmalinkWS request = crearRequestFarmalinkWS(nodoPorEntidadValidadora, mensaje);

		SegUsuario usuario = localSession.getUsuarioSesion();
		// The API base comes from the session's node, while the path appended to it depends on the
		// validator's URL.
		String urlApi = getUrlApiRestWithNode(localSession);
		String webServiceMethod = getWebServiceMethodConsultaRecetaVenta(nodoPorEntidadUrl);
		// Posts the request under urlApi plus this path as usuario, decoding the reply as
		// ResponseFarmalinkWS.
		ResponseFarmalinkWS response = doPost(usuario, urlApi, webServiceMethod, request, ResponseFarmalinkWS.class, localSession);
		// A null reply becomes ResponseFarmalinkWS(false), so neither this method nor the five
		// below ever return null.
		if(response==null) {
			response = new ResponseFarmalinkWS(false);
		}
		return response;
	}

	@Override
	public ResponseFarmalinkWS autorizacionRecetaVenta(String mensaje, IBasicLocalSession localSession, NodoPorEntidad nodoPorEntidadValidadora) {
		String nodoPorEntidadUrl = nodoPorEntidadValidadora.getUrl();
		RequestFarmalinkWS request = crearRequestFarmalinkWS(nodoPorEntidadValidadora, mensaje);

		SegUsuario usuario = localSession.getUsuarioSesion();
		String urlApi = getUrlApiRestWithNode(localSession);
		String webServiceMethod = getWebServiceMethodAutorizacionRecetaVenta(nodoPorEntidadUrl);
		ResponseFarmalinkWS response = doPost(usuario, urlApi, webServiceMethod, request, ResponseFarmalinkWS.class, localSession);
		if(response==null) {
			response = new ResponseFarmalinkWS(false);
		}
		return response;
	}

	@Override
	public ResponseFarmalinkWS cancelacionRecetaVenta(String mensaje, IBasicLocalSession localSession, NodoPorEntidad nodoPorEntidadValidadora) {
		String nodoPorEntidadUrl = nodoPorEntidadValidadora.getUrl();
		RequestFarmalinkWS request = crearRequestFarmalinkWS(nodoPorEntidadValidadora, mensaje);

		SegUsuario usuario = localSession.getUsuarioSesion();
		String urlApi = getUrlApiRestWithNode(localSession);
		String webServiceMethod = getWebServiceMethodCancelacionRecetaVenta(nodoPorEntidadUrl);
		ResponseFarmalinkWS response = doPost(usuario, urlApi, webServiceMethod, request, ResponseFarmalinkWS.class, localSession);
		if(response==null) {
			response = new ResponseFarmalinkWS(false);
		}
		return response;
	}

	@Override
	public ResponseFarmalinkWS reversaRecetaVenta(String mensaje, IBasicLocalSession localSession, NodoPorEntidad nodoPorEntidadValidadora) {
		String nodoPorEntidadUrl = nodoPorEntidadValidadora.getUrl();
		RequestFarmalinkWS request = crearRequestFarmalinkWS(nodoPorEntidadValidadora, mensaje);

		SegUsuario usuario = localSession.getUsuarioSesion();
		String urlApi = getUrlApiRestWithNode(localSession);
		String webServiceMethod = getWebServiceMethodReversaRecetaVenta(nodoPorEntidadUrl);
		ResponseFarmalinkWS response = doPost(usuario, urlApi, webServiceMethod, request, ResponseFarmalinkWS.class, localSession);
		if(response==null) {
			response = new ResponseFarmalinkWS(false);
		}
		return response;
	}

	@Override
	public ResponseFarmalinkWS declaracionRecetaVenta(String mensaje, IBasicLocalSession localSession, NodoPorEntidad nodoPorEntidadValidadora) {
		String nodoPorEntidadUrl = nodoPorEntidadValidadora.getUrl();
		RequestFarmalinkWS request = crearRequestFarmalinkWS(nodoPorEntidadValidadora, mensaje);

		SegUsuario usuario = localSession.getUsuarioSesion();
		String urlApi = getUrlApiRestWithNode(localSession);
		String webServiceMethod = getWebServiceMethodDeclaracionRecetaVenta(nodoPorEntidadUrl);
		ResponseFarmalinkWS response = doPost(usuario, urlApi, webServiceMethod, request, ResponseFarmalinkWS.class, localSession);
		if(response==null) {
			response = new ResponseFarmalinkWS(false);
		}
		return response;
	}

	@Override
	public ResponseFarmalinkWS datosAdicionalesRecetaVenta(String mensaje, IBasicLocalSession localSession, NodoPorEntidad nodoPorEntidadValidadora) {
		String nodoPorEntidadUrl = nodoPorEntidadValidadora.getUrl();
		RequestFarmalinkWS request = crearRequestFarmalinkWS(nodoPorEntidadValidadora, mensaje);

		SegUsuario usuario = localSession.getUsuarioSesion();
		String urlApi = getUrlApiRestWithNode(localSession);
		String webServiceMethod = getWebServiceMethodDatosAdicionalesRecetaVenta(nodoPorEntidadUrl);
		ResponseFarmalinkWS response = doPost(usuario, urlApi, webServiceMethod, request, ResponseFarmalinkWS.class, localSession);
		if(response==null) {
			response = new ResponseFarmalinkWS(false);
		}
		return response;
	}

	/**
	 * Path prefixes for the two environments; nothing in this class calls them, so any use comes
	 * from inherited code.
	 */
	protected String getServicePathHomologacion() {
		return "farmalink-homologacion";
	}
	protected String getServicePathProduccion() {
		return "farmalink";
	}

	protected String getWebServiceMethodConsultaRecetaVenta(String nodoPorEntidadUrl) {
		// Example: if getServicePathWithEnvironment returns "farmalink" for a production URL, the
		// result is "farmalink/consulta-receta-venta".
		return getServicePathWithEnvironment(nodoPorEntidadUrl)+"/consulta-receta-venta";
	}

	protected String getWebServiceMethodAutorizacionRecetaVenta(String nodoPorEntidadUrl) {
		return getServicePathWithEnvironment(nodoPorEntidadUrl)+"/autorizacion-receta-venta";
	}

	protected String getWebServiceMethodCancelacionRecetaVenta(String nodoPorEntidadUrl) {
		return getServicePathWithEnvironment(nodoPorEntidadUrl)+"/cancelacion-receta-venta";
	}

	protected String getWebServiceMethodReversaRecetaVenta(String nodoPorEntidadUrl) {
		return getServicePathWithEnvironment(nodoPorEntidadUrl)+"/reversa-receta-venta";
	}

	protected String getWebServiceMethodDeclaracionRecetaVenta(String nodoPorEntidadUrl) {
		return getServicePathWithEnvironment(nodoPorEntidadUrl)+"/declaracion-receta-venta";
	}

	protected String getWebServiceMethodDatosAdicionalesRecetaVenta(String nodoPorEntidadUrl) {
		return getServicePathWithEnvironment(nodoPorEntidadUrl)+"/datos-adicionales-receta-venta";
	}

	/**
	 * Returns null because each operation builds its own path through the per-operation methods
	 * above rather than one shared method.
	 */
	protected String getWebServiceMethod() {
		return null;
	}

	// En homologacion se usan las credenciales fijas de prueba en lugar de las del nodo
	private RequestFarmalinkWS crearRequestFarmalinkWS(NodoPorEntidad nodoPorEntidadValidadora, String mensaje) {
		// All three fields ask isHomologacion about the same URL, so they always come from one
		// source. In homologation, the user, password and organization id are USUARIO_PRUEBA,
		// PASSWORD_PRUEBA and "19913"; otherwise they are the node-entity's usuario, clave and
		// codigo.
		String user = isHomologacion(nodoPorEntidadValidadora.getUrl())?USUARIO_PRUEBA:nodoPorEntidadValidadora.getUsuario();
		String password = isHomologacion(nodoPorEntidadValidadora.getUrl())?PASSWORD_PRUEBA:nodoPorEntidadValidadora.getClave();
		String idOrganizacion = isHomologacion(nodoPorEntidadValidadora.getUrl())?ID_ORGANIZACION_PRUEBA:nodoPorEntidadValidadora.getCodigo();
		// The organization type is always ID_TIPO_ORGANIZACION_FIJO, whatever the environment.
		RequestFarmalinkWS request = new RequestFarmalinkWS(user, password, idOrganizacion, ID_TIPO_ORGANIZACION_FIJO, mensaje);
		// The organization id and the full message are written both to standard output and to the
		// inherited logger.
		System.out.println("idOrganizacion=" + idOrganizacion + ", mensaje=" + mensaje);
		logger.info("idOrganizacion=" + idOrganizacion + ", mensaje=" + mensaje);
		return request;
	}
}
