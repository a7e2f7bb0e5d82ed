/*
 * Sends ADESFA 2.0 prescription messages to Farmalink through its web-service client instead of
 * through files. Authorization, declaration and query all go through validacion, which follows one
 * path. That path resolves the validating node, stores the validator on the convenio, and builds
 * the message. It then serializes the message to XML without its declaration line, calls the
 * matching client method, converts the reply, and post-processes it. reverso follows the same
 * steps with a cancellation message.
 */
package com.brinovik.ftpos.commons.adesfa;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelper;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.commons.ws.farmalink.IFarmalinkWsClient;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.ws.model.farmalink.ResponseFarmalinkWS;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implementación de IValidacionRecetasManager para transacciones on-line mediante el cliente de WS de Farmalink.<br>
 */
public class AdesfaFarmalinkWsClientManager extends ValidacionRecetasTySManager  implements IValidacionRecetasManager {

	/**
	 * Timeout de lectura a 25 segundos.
	 */
	public static final int READ_TIMEOUT = 25 * 1000;

	@Autowired
	private IFarmalinkWsClient farmalinkWsClient;

	@Override
	public Long getIdTipoFormato() {
		return TipoFormato.FARMALINK_ADESFA_20;
	}

	protected String getVersion() {
		return "2.0";
	}

	@Override
	public Mensaje autorizacion(OperacionValorAdapterConvenio ovaConvenio) throws Exception {
		return validacion(ovaConvenio, TipoMensaje.AUTORIZACION);
	}

	@Override
	public Mensaje declaracion(OperacionValorAdapterConvenio ovaConvenio) throws Exception {
		return validacion(ovaConvenio, TipoMensaje.DECLARACION);
	}

	@Override
	public Mensaje consulta(OperacionValorAdapterConvenio ovaConvenio) throws Exception {
		return validacion(ovaConvenio, TipoMensaje.CONSULTA );
	}

	@Override
	public Mensaje reverso(OperacionValorAdapterConvenio ovaConvenio) throws Exception {
		// With no configured ADESFA node, EMPTY is returned and nothing is sent.
		NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenio);
		if (nodoPorEntidadValidadora == null) {
			logger.warn("ADESFA no configurado");
			return Mensaje.EMPTY;
		}
		// The validator is stored on the convenio before the message is built.
		ValidadorHelper.guardarEnteValidadorEnConvenio(ovaConvenio.getValorUnico(), (EnteValidador) nodoPorEntidadValidadora.getEntidad());
		Mensaje mensaje = crearMensajeCancelacion(ovaConvenio, nodoPorEntidadValidadora);
		logger.debug("Se creo el mensaje de CANCELACION: " + mensaje.toString());



		ResponseFarmalinkWS responseWS = farmalinkWsClient.cancelacionRecetaVenta(mensajeToXmlString(mensaje), localSession, nodoPorEntidadValidadora);

		logger.debug("- Respuesta de WS Farmalink: ");
		logger.debug(responseWS.toString());

		// A reply without a message body becomes Mensaje.EMPTY. Otherwise the XML is parsed with
		// toMensaje.
		Mensaje response = (responseWS.getMensaje() == null) ? Mensaje.EMPTY : toMensaje(responseWS.getMensaje());
		// The cancellation reply is post-processed with the AUTORIZACION type, not a type of its
		// own.
		postProcesoRespuesta(ovaConvenio, response, nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje.AUTORIZACION);

		return response;  
	}

	/**
	 * The shared path for the three validation types. tipoMensaje only selects which client method
	 * receives the XML, and the same value is passed on to message creation and post-processing.
	 */
	private Mensaje validacion(OperacionValorAdapterConvenio ovaConvenio, TipoMensaje tipoMensaje) throws Exception {
		NodoPorEntidad nodoPorEntidadValidadora = super.getNodoPorEntidadAdesfa(ovaConvenio);
		if (nodoPorEntidadValidadora == null) {
			logger.warn("ADESFA no configurado");
			return Mensaje.EMPTY;
		}
		ValidadorHelper.guardarEnteValidadorEnConvenio(ovaConvenio.getValorUnico(), (EnteValidador) nodoPorEntidadValidadora.getEntidad());
		Mensaje mensaje = crearMensajeValidacion(ovaConvenio, nodoPorEntidadValidadora, tipoMensaje);
		logger.debug("Se creo el mensaje de " + tipoMensaje.name() + ": " + mensaje.toString());

		ResponseFarmalinkWS responseWS = null;
		if(TipoMensaje.AUTORIZACION.equals(tipoMensaje)){
			responseWS = farmalinkWsClient.autorizacionRecetaVenta(mensajeToXmlString(mensaje), localSession, nodoPorEntidadValidadora);
		}else if(TipoMensaje.DECLARACION.equals(tipoMensaje)){
			responseWS = farmalinkWsClient.declaracionRecetaVenta(mensajeToXmlString(mensaje), localSession, nodoPorEntidadValidadora);
		}else if(TipoMensaje.CONSULTA.equals(tipoMensaje)){
			responseWS = farmalinkWsClient.consultaRecetaVenta(mensajeToXmlString(mensaje), localSession, nodoPorEntidadValidadora);
		}
		logger.debug("- Respuesta de WS Farmalink: ");
		logger.debug(responseWS.toString());


		Mensaje response = (responseWS.getMensaje() == null) ? Mensaje.EMPTY : toMensaje(responseWS.getMensaje());
		postProcesoRespuesta(ovaConvenio, response, nodoPorEntidadValidadora, tipoMensaje);

		return response;  
	}

	/**
	 * Convierte el objeto Mensaje modelo ADESFA y lo retorna como xml String.
	 * @param mensaje
	 * @return String
	 */
	public static String mensajeToXmlString(Mensaje mensaje) {
		// The serialized XML has its leading declaration removed. Only that exact text, with the
		// ISO-8859-1 encoding and a trailing "\n", is stripped, and a null result is returned
		// unchanged.
		String xml = ValidadorFileSystemHelper.mensajeToXmlString(mensaje);
		if(xml != null){
			xml = xml.replace("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n", "");
		}
		return xml;
	}
}
