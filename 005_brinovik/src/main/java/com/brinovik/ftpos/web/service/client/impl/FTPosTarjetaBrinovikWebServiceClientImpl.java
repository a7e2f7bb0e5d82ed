/*
 * Adapts a WSDL-based card service client to the point-of-sale card interface. Every business
 * method forwards its arguments unchanged to the ws field through getWs. On first use, getWs
 * builds a client against the default URL. setUrlAndReconnect can instead rebuild ws against any
 * WSDL URL with the configured timeout, and later calls then go to that endpoint. useTySZwebURL
 * and tarjetaBrinovikWebServiceClient are the two public ways to trigger that rebuild.
 */
package com.brinovik.ftpos.web.service.client.impl;

import com.brinovik.ftpos.identify.AddressHelper;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.web.service.client.FTPosTarjetaBrinovikWebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.ws.tarjeta.cliente.AccionesDelClienteTarjetaBrinovikWebService;
import com.brinovik.ftweb.ws.tarjeta.cliente.AnularRecibo;
import com.brinovik.ftweb.ws.tarjeta.cliente.AnularVentaConTarjeta;
import com.brinovik.ftweb.ws.tarjeta.cliente.ConsultaDeSaldo;
import com.brinovik.ftweb.ws.tarjeta.cliente.NotaDeCredito;
import com.brinovik.ftweb.ws.tarjeta.cliente.Recibo;
import com.brinovik.ftweb.ws.tarjeta.cliente.TarjetaBrinovikWebServiceClient;
import com.brinovik.ftweb.ws.tarjeta.cliente.TarjetaBrinovikWebServiceClientImpl;
import com.brinovik.ftweb.ws.tarjeta.cliente.VentaConTarjeta;

import java.math.BigDecimal;

public class FTPosTarjetaBrinovikWebServiceClientImpl extends AbstractWebServiceClient implements FTPosTarjetaBrinovikWebServiceClient {

	private TarjetaBrinovikWebServiceClient ws;

	public FTPosTarjetaBrinovikWebServiceClientImpl(IBasicLocalSession localSession) {
		super(localSession);
	}
	
	@Override
	protected String getWebServiceMethod() {
		// A relative path that getUrl appends to the ft-web base URL.
		return "tarjetaws/ValidarTarjeta?wsdl";
	}

	
	@Override
	public String getUrl() {
		return getUrlFtWeb() + getWebServiceMethod();
	}
	
	/**
	 * Creates the client only when ws is null. After a successful setUrlAndReconnect, the existing
	 * client is reused and the default URL is not consulted.
	 */
	private TarjetaBrinovikWebServiceClient getWs() throws Exception {
		try {
			if(ws == null) {
				ws = new TarjetaBrinovikWebServiceClientImpl(getUrl());
			}
		} catch (Throwable t) {
			logger.error("Error creando cliente de Tarjeta Brinovik Web Service.", t);
			throw new Exception(t);
		}
		return ws;
	}

	
	private TarjetaBrinovikWebServiceClient setUrlAndReconnect(String wsdlURL) throws Exception {
		try {
			
			
			System.out.println("usando url: " + wsdlURL);
			
			// The setting is unboxed with intValue. A null value would raise a
			// NullPointerException, which is logged and rethrown wrapped by the catch below.
			Long timeoutParam = Parametro.getManagerInstance().getCCorrienteWSTimeOut();
			// The current ws is passed along with the URL, timeout, a fixed client name and the
			// version, and the returned client replaces the field. If this call throws, ws keeps
			// its previous value.
			ws = TarjetaBrinovikWebServiceClientImpl.tarjetaBrinovikWebServiceClient(wsdlURL, ws, timeoutParam.intValue(), "TOUCHANDSALE", AddressHelper.getTysVersion());
						
		} catch (Throwable t) {
			logger.error("Error creando cliente de Tarjeta Brinovik Web Service.", t);
			throw new Exception(t);
		}
		return ws;
	}

	
	@Override
	public void useTySZwebURL() throws Exception {
		// Rebuilds the client against the default URL from getUrl, even when one already exists.
		setUrlAndReconnect(getUrl());
	}

	/**
	 * Unlike useTySZwebURL, failures are only logged here. The method returns this either way, so
	 * ws may stay null and is then created lazily on the next business call.
	 */
	public FTPosTarjetaBrinovikWebServiceClient tarjetaBrinovikWebServiceClient(String wsldUrl) {
		try {
			setUrlAndReconnect(wsldUrl);
		} catch (Exception e) {
			logger.error("Error", e);
		}
		
		return this;
	}

	@Override
	public ConsultaDeSaldo consultarSaldo(String tarjetaComoEntidadRelacionCodigo, String nodoCodigo)
			throws Exception {
		// Each forwarding method calls getWs first, so the first operation on a fresh instance may
		// throw the wrapped creation exception.
		return getWs().consultarSaldo(tarjetaComoEntidadRelacionCodigo, nodoCodigo);
	}

	public VentaConTarjeta ventaConTarjeta(String tarjetaComoEntidadRelacionCodigo, String nodoCodigoJerarquico,
			String monto, String cuotas) throws Exception {
		return getWs().ventaConTarjeta(tarjetaComoEntidadRelacionCodigo, nodoCodigoJerarquico, monto, cuotas);
	}

	/**
	 * The String and BigDecimal/Short overloads map to the same-named overloads on the client,
	 * with no conversion done here.
	 */
	public VentaConTarjeta ventaConTarjeta(String tarjetaComoEntidadRelacionCodigo, String nodoCodigoJerarquico,
			BigDecimal monto, Short cuotas) throws Exception {
		return getWs().ventaConTarjeta(tarjetaComoEntidadRelacionCodigo, nodoCodigoJerarquico, monto, cuotas);
	}

	@Override
	public VentaConTarjeta imputarFaltanteCaja(String tarjetaComoEntidadRelacionCodigo, String nodoCodJer,
			BigDecimal monto, String observacionEntrada) throws Exception {
		return getWs().imputarFaltanteCaja(tarjetaComoEntidadRelacionCodigo, nodoCodJer, monto, observacionEntrada);
	}

	public AnularVentaConTarjeta anularVentaConTarjeta(String tarjetaComoEntidadRelacionCodigo, String nodoCodJer,
			String nroDeReferenciaATicket) throws Exception {
		return getWs().anularVentaConTarjeta(tarjetaComoEntidadRelacionCodigo, nodoCodJer, nroDeReferenciaATicket);
	}

	public NotaDeCredito notaDeCredito(String tarjetaComoEntidadRelacionCodigo, String nodoCodJer, String monto)
			throws Exception {
		return getWs().notaDeCredito(tarjetaComoEntidadRelacionCodigo, nodoCodJer, monto);
	}

	public NotaDeCredito notaDeCredito(String tarjetaComoEntidadRelacionCodigo, String nodoCodJer, BigDecimal monto)
			throws Exception {
		return getWs().notaDeCredito(tarjetaComoEntidadRelacionCodigo, nodoCodJer, monto);
	}

	@Override
	public Recibo reciboConObservacion(String tarjetaComoEntidadRelacionCodigo, String nodoCodJer, String monto,
			String observacionEntrada) throws Exception {
		return getWs().reciboConObservacion(tarjetaComoEntidadRelacionCodigo, nodoCodJer, monto, observacionEntrada);
	}

	@Override
	public Recibo recibo(String tarjetaComoEntidadRelacionCodigo, String nodoCodJer, String monto)
			throws Exception {
		return getWs().recibo(tarjetaComoEntidadRelacionCodigo, nodoCodJer, monto);
	}

	@Override
	public Recibo reciboConObservacion(String tarjetaComoEntidadRelacionCodigo, String nodoCodJer, BigDecimal monto,
			String observacionEntrada) throws Exception {
		return getWs().reciboConObservacion(tarjetaComoEntidadRelacionCodigo, nodoCodJer, monto, observacionEntrada);
	}

	@Override
	public Recibo recibo(String tarjetaComoEntidadRelacionCodigo, String nodoCodJer, BigDecimal monto)
			throws Exception {
		return getWs().recibo(tarjetaComoEntidadRelacionCodigo, nodoCodJer, monto);
	}

	@Override
	public AnularRecibo anularRecibo(String tarjetaComoEntidadRelacionCodigo, String nodoCodJer,
			String nroDeRefenciaATicket) throws Exception {
		return getWs().anularRecibo(tarjetaComoEntidadRelacionCodigo, nodoCodJer, nroDeRefenciaATicket);
	}

	public VentaConTarjeta ventaConTarjeta(String codigoDeMontoExcedido, String tarjetaComoEntidadRelacionCodigo,
			String codigoDeCliente, String nodoCodigoJerarquico, BigDecimal monto, Short cuotas) throws Exception {
		return getWs().ventaConTarjeta(codigoDeMontoExcedido, tarjetaComoEntidadRelacionCodigo, codigoDeCliente, nodoCodigoJerarquico, monto, cuotas);
	}

	/**
	 * This method and the seven-argument ventaConTarjeta return the broader
	 * AccionesDelClienteTarjetaBrinovikWebService type from the client.
	 */
	public AccionesDelClienteTarjetaBrinovikWebService recibo(String tarjetaComoEntidadRelacionCodigo,
			String codigoJerarquico, BigDecimal monto, String idMensaje) throws Exception {
		return getWs().recibo(tarjetaComoEntidadRelacionCodigo, codigoJerarquico, monto, idMensaje);
	}

	public AccionesDelClienteTarjetaBrinovikWebService ventaConTarjeta(String codigoDeMontoExcedido,
			String tarjetaComoEntidadRelacionCodigo, String codigo, String codigoJerarquico, BigDecimal monto,
			Short cuotas, String idMensaje) throws Exception {
		return getWs().ventaConTarjeta(codigoDeMontoExcedido, tarjetaComoEntidadRelacionCodigo, codigo, codigoJerarquico, monto, cuotas, idMensaje);
	}

	public AnularVentaConTarjeta anularVentaConTarjeta(String tarjetaComoEntidadRelacionCodigo, String codigoJerarquico,
			String nroDeReferenciaATicket, String idMensaje) throws Exception {
		// The message-id variants of the cancellations keep their specific result types and
		// forward the id unchanged.
		return getWs().anularVentaConTarjeta(tarjetaComoEntidadRelacionCodigo, codigoJerarquico, nroDeReferenciaATicket, idMensaje);
	}

	public AnularRecibo anularRecibo(String tarjetaComoEntidadRelacionCodigo, String nodoCodJer,
			String nroDeRefenciaATicket, String idMsj) throws Exception {
		return getWs().anularRecibo(tarjetaComoEntidadRelacionCodigo, nodoCodJer, nroDeRefenciaATicket, idMsj);
	}


}
