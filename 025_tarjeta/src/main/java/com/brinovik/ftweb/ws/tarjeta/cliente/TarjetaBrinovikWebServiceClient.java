/*
 * Declares the operations of a card web-service client. Apart from the last two methods, each
 * returns one of the action subclasses (AnularVentaConTarjeta, AnularRecibo, VentaConTarjeta,
 * NotaDeCredito, Recibo, ConsultaDeSaldo) or their base class, built around a prepared Adesfa
 * message. Most operations are overloaded, taking amounts and instalment counts either as
 * BigDecimal and Short or as Strings, with an optional message id and observation. The action base
 * class sends its message when enviarMensaje or a response getter such as isRespuestaOk first
 * runs, then keeps that response for later calls.
 */
package com.brinovik.ftweb.ws.tarjeta.cliente;

import com.brinovik.ftweb.ws.tarjeta.cliente.exceptions.ConnectionException;

import java.math.BigDecimal;
import java.net.MalformedURLException;

/**
 * Cliente del servicio web de tarjeta.
 */
public interface TarjetaBrinovikWebServiceClient {

	/**
	 * AnularVentaConTarjeta's constructors are protected, so code outside its package and
	 * subclasses cannot build one directly and obtains it through methods such as this.
	 */
	AnularVentaConTarjeta anularVentaConTarjetaConObservacion (
			String tarjetaCodigo, String nodoCodJer,
			String nroReferenciaTicket, String obs);

	/**
	 * Takes an explicit idMensaje, which the matching AnularVentaConTarjeta constructor passes to
	 * crearMensajeAnularVentaConTarjetaConIdMsj.
	 */
	AnularVentaConTarjeta anularVentaConTarjetaConObservacion (
			String tarjetaCodigo, String nodoCodJer,
			String nroReferenciaTicket, String idMensaje, String obs);

	/**
	 * AnularRecibo also has only protected constructors, so outside code gets one through this
	 * method or anularRecibo.
	 */
	AnularRecibo anularReciboConObservacion(String tarjetaCodigo,
			String nodoCodJer, String nroReferenciaTicket, String obs);

	AnularRecibo anularReciboConObservacion(String tarjetaCodigo,
			String nodoCodJer, String nroReferenciaTicket, String idMensaje,
			String obs);

	/**
	 * Amount and instalments come as BigDecimal and Short here, while the next overload takes both
	 * as Strings.
	 */
	VentaConTarjeta ventaConTarjetaConObservacion(String tarjetaCodigo,
			String nodoCodJer, BigDecimal montoTransaccion, Short cantidadCuotas, String obs );

	VentaConTarjeta ventaConTarjetaConObservacion(String tarjetaCodigo,
			String nodoCodJer, String montoTransaccion, String cantidadCuotas,
			String obs );

	VentaConTarjeta ventaConTarjetaConObservacion(String tarjetaCodigo,
			String nodoCodJer, String nroDeReferenciaATicket, String idMensaje,
			BigDecimal montoTransaccion, Short cantidadCuotas, String obs );

	/**
	 * The declared return type is the base class, so without a cast callers reach only inherited
	 * methods such as isRespuestaOk and saldoDisponible.
	 */
	public AccionesDelClienteTarjetaBrinovikWebService ventaConTarjetaConObservacion(
			String relacionTarjetaClienteCodigo, 
			String nodoCodigo , 
			String codigoAutorización , 
			String idMsj , 
			BigDecimal montoTransaccion , 
			Short cantidadCuotas , String mensaje,
			String mensajeDeVerificacion);

	public VentaConTarjeta ventaConTarjetaConAutorizacionDeMontoExcedidoPorMontoConObservacion(
			String relacionTarjetaClienteCodigo, 
			String nodoCodigo , 
			String idMsj , 
			BigDecimal monto , 
			Short cuotas , 
			String mensaje);

	VentaConTarjeta ventaConTarjetaConAutorizacionDeMontoExcedidoPorMontoConObservacion(
			String relacionTarjetaClienteCodigo, 
			String nodoCodigo , 
			String idMensaje, 
			String monto, 
			String cuotas , 
			String mensaje );

	NotaDeCredito notaDeCreditoConObservacion(String relacionTarjetaClienteCodigo , 
			String nodoCodigo , 
			BigDecimal monto,
			String mensaje );

	NotaDeCredito notaDeCreditoConObservacion(String relacionTarjetaClienteCodigo , 
			String nodoCodigo , 
			String monto, String mensaje );

	Recibo reciboConObservacion(String relacionTarjetaClienteCodigo , String nodoCodigo , 
			BigDecimal monto, String obs );
	
	/**
	 * Unlike the other reciboConObservacion overloads, this one declares the base class as its
	 * return type, so Recibo.nroDeTicket is not reachable without a cast.
	 */
	AccionesDelClienteTarjetaBrinovikWebService reciboConObservacion(String relacionTarjetaClienteCodigo , 
			String nodoCodigo , BigDecimal monto, String idMensaje, String obs);

	Recibo reciboConObservacion(String relacionTarjetaClienteCodigo , String nodoCodigo , 
			String monto, String obs );

	AnularVentaConTarjeta anularVentaConTarjeta (String tarjetaCodigo,
			String nodoCodJer, String nroReferenciaTicket );

	AnularVentaConTarjeta anularVentaConTarjeta (String tarjetaCodigo,
			String nodoCodJer, String nroReferenciaTicket, String obs);

	AnularRecibo anularRecibo(String tarjetaCodigo, String nodoCodJer,
			String nroReferenciaTicket);

	AnularRecibo anularRecibo(String tarjetaCodigo, String nodoCodJer,
			String nroReferenciaTicket, String obs);

	VentaConTarjeta ventaConTarjeta(String tarjetaCodigo, String nodoCodJer,
			BigDecimal montoTransaccion, Short cantidadCuotas );

	VentaConTarjeta ventaConTarjeta(String tarjetaCodigo, String nodoCodJer,
			String montoTransaccion, String cantidadCuotas );

	VentaConTarjeta ventaConTarjeta(String tarjetaCodigo, String nodoCodJer,
			String nroDeReferenciaATicket, String idMensaje,
			BigDecimal montoTransaccion, Short cantidadCuotas );

	public AccionesDelClienteTarjetaBrinovikWebService ventaConTarjeta( String relacionTarjetaClienteCodigo , 
																  String nodoCodigo , 
																  String codigoAutorización , 
																  String idMsj , 
																  BigDecimal montoTransaccion , 
																  Short cantidadCuotas ,
																  String mensajeDeVerificacion);

	public VentaConTarjeta ventaConTarjetaConAutorizacionDeMontoExcedidoPorMonto(String relacionTarjetaClienteCodigo, String nodoCodigo , String idMsj , BigDecimal monto , Short cuotas	);

	VentaConTarjeta ventaConTarjetaConAutorizacionDeMontoExcedidoPorMonto(
			String relacionTarjetaClienteCodigo, String nodoCodigo,
			String idMensaje, String monto, String cuotas);

	/**
	 * ConsultaDeSaldo adds stringView, which stays empty unless the trimmed response code equals
	 * "0", so a code of " 0" still counts as OK.
	 */
	ConsultaDeSaldo consultarSaldo(String relacionTarjetaClienteCodigo, String nodoCodigo);

	/**
	 * The result is typed as VentaConTarjeta, the same type the sale methods return.
	 */
	VentaConTarjeta imputarFaltanteCaja(String relacionTarjetaClienteCodigo,
			String nodoCodigo , BigDecimal monto, String obs );

	NotaDeCredito notaDeCredito(String relacionTarjetaClienteCodigo , String nodoCodigo , BigDecimal monto );

	NotaDeCredito notaDeCredito(String relacionTarjetaClienteCodigo , String nodoCodigo , String monto );

	Recibo recibo(String relacionTarjetaClienteCodigo , 
			String nodoCodigo , 
			BigDecimal monto );

	/**
	 * As with the matching reciboConObservacion overload, the base-class return type hides
	 * Recibo.nroDeTicket.
	 */
	AccionesDelClienteTarjetaBrinovikWebService recibo(String relacionTarjetaClienteCodigo , 
									  String nodoCodigo , 
									  BigDecimal monto,
									  String idMensaje);

	Recibo recibo(String relacionTarjetaClienteCodigo , String nodoCodigo , 
			String monto );

	/**
	 * Callers must handle or declare MalformedURLException, a checked exception, which is declared
	 * here along with ConnectionException.
	 */
	TarjetaBrinovikWebServiceClient tarjetaBrinovikWebServiceClient( String serviceURL ) throws MalformedURLException, ConnectionException;

	String getWsdlUrl();

}
