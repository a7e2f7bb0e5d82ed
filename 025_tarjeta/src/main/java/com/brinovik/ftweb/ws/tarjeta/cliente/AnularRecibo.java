package com.brinovik.ftweb.ws.tarjeta.cliente;

import com.brinovik.ftweb.ws.tarjeta.cliente.wsimport.TarjetaBrinovikSOAPService;
import com.brinovik.ftweb.ws.tarjeta.wrapper.MensajeAdesfaValidacionAdapter;

/**
 * Solicitud de anulación de Recibo asumiendo que todos los parametros del ticket
 * ya han sido indicados de acuerdo a lo requerido por Adesfa.
 * 
 * El mensaje es construido con un identificador de mensaje que se genera de modo
 * automático. Si se conoce se puede usar el constructor que acepta un String con
 * el identificador.
 * 
 */
public class AnularRecibo extends AccionesDelClienteTarjetaBrinovikWebService {

	/**
	 * Constructor que coloca como identificador de mensaje uno generado
	 * automaticamente
	 * 
	 * @param tarjetaCodigo
	 *            Código de la tarjeta
	 * @param nodoCodJer
	 *            Código jerárquico del nodo
	 * @param nroReferenciaTicket
	 *            Número de referencia del ticket a anular
	 * @param conexion
	 *            Conexión al servicio web
	 * @param obs
	 *            Observación
	 */
	protected AnularRecibo( String tarjetaCodigo, String nodoCodJer, 
				String nroReferenciaTicket, TarjetaBrinovikSOAPService conexion,
				String obs ) {
		// Only the message is built here. The service is called later, by enviarMensaje or by the
		// first response getter.
		super(MensajeAdesfaValidacionAdapter
				.crearMensajeAnularRecibo(tarjetaCodigo, nodoCodJer,
						nroReferenciaTicket,obs)
				.getMensaje(), conexion );
	}

	/**
	 * Constructor con el identificador de mensaje suministrado
	 * 
	 * @param tarjetaCodigo
	 *            Código de la tarjeta
	 * @param nodoCodJer
	 *            Código jerárquico del nodo
	 * @param nroReferenciaTicket
	 *            Número de referencia del ticket a anular
	 * @param idMsj
	 *            Identificador del mensaje
	 * @param conexion
	 *            Conexión al servicio web
	 * @param obs
	 *            Observación
	 */
	protected AnularRecibo( String tarjetaCodigo, String nodoCodJer, String nroReferenciaTicket,
			String idMsj, TarjetaBrinovikSOAPService conexion, String obs ) {
		// Same as the other constructor, except that the caller supplies the message id instead of
		// having one generated.
		super(MensajeAdesfaValidacionAdapter
				.crearMensajeAnularReciboConIdMsj(tarjetaCodigo, nodoCodJer,
						nroReferenciaTicket, idMsj, obs)
				.getMensaje(), conexion );
	}

}
