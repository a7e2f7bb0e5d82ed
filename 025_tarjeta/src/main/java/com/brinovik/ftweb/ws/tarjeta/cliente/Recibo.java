package com.brinovik.ftweb.ws.tarjeta.cliente;

import com.brinovik.ftweb.ws.tarjeta.cliente.wsimport.TarjetaBrinovikSOAPService;
import com.brinovik.ftweb.ws.tarjeta.wrapper.MensajeAdesfaValidacionAdapter;

import java.math.BigDecimal;

/**
 * Solicitud de Recibo asumiendo que todos los parametros del ticket ya han
 * sido indicados de acuerdo a lo requerido por Adesfa.
 * 
 * El mensaje es construido con un identificador de mensaje que se genera de modo
 * automático. Si se conoce se puede usar el constructor que acepta un String con
 * el identificador.
 * 
 */
public class Recibo extends AccionesDelClienteTarjetaBrinovikWebService {

	/**
	 * Constructor que genera un identificador de mensaje de manera automática
	 * 
	 * @param nroTarjeta
	 *            Código de la tarjeta
	 * @param nodoCodJer
	 *            Código jerárquico del nodo
	 * @param monto
	 *            Monto del recibo
	 * @param conexion
	 *            Conexión al servicio web
	 * @param obs
	 *            Observación
	 */
	protected Recibo( String nroTarjeta, String nodoCodJer, BigDecimal monto, 
								TarjetaBrinovikSOAPService conexion, String obs ) {
		// monto is sent as BigDecimal.toString(), so its scale carries over: 10.50 is sent as
		// "10.50". A null monto fails before the message is built.
		super(MensajeAdesfaValidacionAdapter.crearMensajeReciboPorMonto(
				nroTarjeta,nodoCodJer, monto.toString(), obs).getMensaje(), conexion);
	}

	/**
	 * Constructor con el identificador de mensaje suministrado
	 * 
	 * @param tarjetaCodigo
	 *            Código de la tarjeta
	 * @param nodoCodJer
	 *            Código jerárquico del nodo
	 * @param monto
	 *            Monto del recibo
	 * @param idMensaje
	 *            Identificador del mensaje
	 * @param conexion
	 *            Conexión al servicio web
	 * @param obs
	 *            Observación
	 */
	protected Recibo(String tarjetaCodigo, String nodoCodJer, BigDecimal monto, String idMensaje,
			TarjetaBrinovikSOAPService conexion, String obs) {
		// Same as the other constructor, except that the caller supplies the message id.
		super(MensajeAdesfaValidacionAdapter.crearMensajeReciboPorMontoConIdMsj(
				tarjetaCodigo, nodoCodJer, monto.toString(), idMensaje, obs)
				.getMensaje(), conexion);
	}

	/**
	 * Devuelve el numero del ticket.
	 * 
	 * @return Número del ticket.
	 */
	public String nroDeTicket() {
		// Reading the ticket number sends the request if it has not been sent yet.
		return getWrapperRespuesta().getNumeroDeReferencia();
	}
	
}
