package com.brinovik.ftweb.ws.tarjeta.cliente;

import com.brinovik.ftweb.ws.tarjeta.cliente.wsimport.TarjetaBrinovikSOAPService;
import com.brinovik.ftweb.ws.tarjeta.wrapper.MensajeAdesfaValidacionAdapter;

import java.math.BigDecimal;

/**
 * Solicitud de contra recibo o nota de crédito asumiendo que todos los
 * parametros del ticket ya han sido indicados de acuerdo a lo requerido por
 * Adesfa.
 * 
 */
public class NotaDeCredito extends AccionesDelClienteTarjetaBrinovikWebService {
	protected NotaDeCredito( String tarjetaCodigo, String nodoCodJer,
			BigDecimal monto, TarjetaBrinovikSOAPService conexion,
			String observacion) {
		// monto is sent as BigDecimal.toString(), so its scale carries over: 10.50 is sent as
		// "10.50". A null monto fails before any message is built.
		super(MensajeAdesfaValidacionAdapter.crearMensajeNotaDeCreditoPorMonto(
				tarjetaCodigo, nodoCodJer, monto.toString(), observacion)
				.getMensaje(), conexion);
	}
}
