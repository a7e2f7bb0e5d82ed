/*
 * Builds the message for a card sale, or for charging a till shortfall, and hands it with the SOAP
 * port to the superclass. Each constructor calls a different factory on
 * MensajeAdesfaValidacionAdapter, depending on which optional values the caller supplies: a
 * message id, an exceeded-amount authorization number, or an entity code. Amount and instalments
 * are turned into strings first. The superclass holds the message and port, and nroDeTicket reads
 * the reference number from the response wrapper it exposes.
 */
package com.brinovik.ftweb.ws.tarjeta.cliente;

import com.brinovik.ftweb.ws.tarjeta.cliente.wsimport.TarjetaBrinovikSOAPService;
import com.brinovik.ftweb.ws.tarjeta.wrapper.MensajeAdesfaValidacionAdapter;

import java.math.BigDecimal;

public class VentaConTarjeta extends AccionesDelClienteTarjetaBrinovikWebService {

	/**
	 * Plain sale. A null monto or cuotas throws NullPointerException before the superclass is
	 * reached, and BigDecimal.toString can give exponent form, for example "1E+3" for a value
	 * built from "1E+3".
	 */
	protected VentaConTarjeta(String tarjetaComoEntidadRelacion,
			String codigoCliente, BigDecimal monto, Short cuotas, TarjetaBrinovikSOAPService port, String numeroDeCarga) {
		super(MensajeAdesfaValidacionAdapter.crearMensajeVentaConTarjeta(tarjetaComoEntidadRelacion, codigoCliente, monto.toString(), cuotas.toString(), numeroDeCarga).getMensaje(), port);
	}
	
	/**
	 * Same as the plain sale, but the caller fixes the message id.
	 */
	protected VentaConTarjeta(String tarjetaComoEntidadRelacion,
			String codigoCliente, BigDecimal monto, Short cuotas, String idMensaje, TarjetaBrinovikSOAPService port, String numeroDeCarga) {
		super(MensajeAdesfaValidacionAdapter.crearMensajeVentaConTarjetaConIdMsj(tarjetaComoEntidadRelacion, codigoCliente, monto.toString(), cuotas.toString(), idMensaje, numeroDeCarga).getMensaje(), port);
	}
	
	/**
	 * The leading authorization number lets the sale go past the amount limit. It is told apart
	 * from the plain sale only by having one more String parameter.
	 */
	protected VentaConTarjeta(String nroDeAutorizacionDeMontoExcedido, String tarjetaComoEntidadRelacion,
			String codigoCliente, BigDecimal monto, Short cuotas, TarjetaBrinovikSOAPService port, String numeroDeCarga) {
		super(MensajeAdesfaValidacionAdapter.crearMensajeVentaConTarjetaConAutorizacionDeMontoExcedidoPorMonto(nroDeAutorizacionDeMontoExcedido, tarjetaComoEntidadRelacion, codigoCliente, monto.toString(), cuotas.toString(), numeroDeCarga).getMensaje(), port);
	}
	
	protected VentaConTarjeta(String nroDeAutorizacionDeMontoExcedido, String tarjetaComoEntidadRelacion,
			String codigoCliente, BigDecimal monto, Short cuotas, String idMensaje, TarjetaBrinovikSOAPService port, String numeroDeCarga) {
		super(MensajeAdesfaValidacionAdapter.crearMensajeVentaConTarjetaConAutorizacionDeMontoExcedidoPorMontoConIdMsj(nroDeAutorizacionDeMontoExcedido, tarjetaComoEntidadRelacion, codigoCliente, monto.toString(), cuotas.toString(), idMensaje, numeroDeCarga).getMensaje(), port);
	}

	/**
	 * Adds an entity code between the card relation and the client code, so the parameter order
	 * must match the factory exactly.
	 */
	protected VentaConTarjeta(String nroDeAutorizacionDeMontoExcedido, String tarjetaComoEntidadRelacion, String codigoEntidad, 
			String codigoCliente, BigDecimal monto, Short cuotas, TarjetaBrinovikSOAPService port, String numeroDeCarga) {
		super(MensajeAdesfaValidacionAdapter.crearMensajeVentaConTarjetaConAutorizacionDeMontoExcedidoPorMonto(nroDeAutorizacionDeMontoExcedido, 
				tarjetaComoEntidadRelacion, codigoEntidad, codigoCliente, monto.toString(), cuotas.toString(), numeroDeCarga).getMensaje(), port);
	}
	
	protected VentaConTarjeta(String nroDeAutorizacionDeMontoExcedido, String tarjetaComoEntidadRelacion, String codigoEntidad, 
			String codigoCliente, BigDecimal monto, Short cuotas, String idMsj, TarjetaBrinovikSOAPService port, String numeroDeCarga) {
		super(MensajeAdesfaValidacionAdapter.crearMensajeVentaConTarjetaConAutorizacionDeMontoExcedidoPorMontoConIdMsj(nroDeAutorizacionDeMontoExcedido,
				tarjetaComoEntidadRelacion, codigoEntidad, codigoCliente, monto.toString(), cuotas.toString(), idMsj, numeroDeCarga).getMensaje(), port);
	}
	
	/**
	 * Without cuotas this overload builds a till-shortfall charge instead of a sale.
	 */
	protected VentaConTarjeta(String tarjetaComoEntidadRelacion, String codigoCliente, BigDecimal monto, TarjetaBrinovikSOAPService port, String numeroDeCarga) {
		super(MensajeAdesfaValidacionAdapter.crearMensajeImputarFaltanteCaja(tarjetaComoEntidadRelacion, codigoCliente, monto.toString(), numeroDeCarga).getMensaje(), port);
	}

	/**
	 * The reference number of the response serves as the ticket number.
	 */
	public String nroDeTicket() {
		return this.getWrapperRespuesta().getNumeroDeReferencia();
	}
}
