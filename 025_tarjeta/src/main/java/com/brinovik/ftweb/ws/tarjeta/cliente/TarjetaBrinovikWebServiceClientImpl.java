/*
 * Wraps one JAX-WS service proxy and turns each card operation into an action object built around
 * it. Each operation creates the action, sets this client's timeout, copies the software/version
 * pair into the outgoing wrapper when one was given, and in most cases sends it at once. Overloads
 * without an observation pass an empty string to their ...ConObservacion twin. String-amount
 * overloads parse the amount (and installments) before building the same action. The constructor
 * resolves the WSDL address and builds the proxy, so a client exists only if that step succeeds.
 * The static factories and the instance tarjetaBrinovikWebServiceClient keep a client when its
 * stored WSDL address equals the trimmed requested one, and build a new one otherwise.
 */
package com.brinovik.ftweb.ws.tarjeta.cliente;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftweb.ws.tarjeta.cliente.exceptions.ConnectionException;
import com.brinovik.ftweb.ws.tarjeta.cliente.wsimport.TarjetaBrinovikSOAPService;
import com.brinovik.ftweb.ws.tarjeta.wrapper.MensajeAdesfaValidacionAdapter;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client for the TarjetaBrinovik SOAP service. Every operation builds its action object on the one
 * shared service proxy, applies this client's timeout and software/version, and returns the action
 * so the caller can read the reply.
 */
public class TarjetaBrinovikWebServiceClientImpl implements TarjetaBrinovikWebServiceClient {
	
	
	/**
	 * Used only by logInfoMsgWithTimestampAndThread, which writes at debug level.
	 */
	private static final Logger logger = LoggerFactory.getLogger(TarjetaBrinovikWebServiceClientImpl.class);


	/**
	 * The single proxy built in the constructor; every action object this client creates receives
	 * it, so all operations share the same service endpoint.
	 */
	private final TarjetaBrinovikSOAPService conexion; 
	/**
	 * Kept exactly as passed, without trimming; getWsdlUrl and the reuse checks compare against
	 * this value.
	 */
	private final String wsdlUrl;
	/**
	 * software and version stay null unless the four-argument constructor sets them; while both
	 * are null, fillSoftwareAndVersion leaves the outgoing wrapper untouched.
	 */
	private String software;
	private String version;
	/**
	 * Milliseconds, handed to every action through setTimeOut; 25000 whenever a constructor
	 * without a timeout argument is used.
	 */
	private final Integer timeoutms;

	/**
	 * Goes through the one-argument constructor, so this client gets the 25000 ms default timeout
	 * and no software/version.
	 */
	public TarjetaBrinovikWebServiceClientImpl() throws MalformedURLException, ConnectionException {
		this("http://localhost:8080/ftweb/tarjetaws/ValidarTarjeta?wsdl");
	}

	/**
	 * The this(...) call must come first, so the proxy is built and logged before software and
	 * version are assigned; if building fails, the exception leaves before either is set.
	 */
	public TarjetaBrinovikWebServiceClientImpl(final String wsdlUrl, final int timeoutms, final String software, final String version) throws MalformedURLException, ConnectionException {
		this(wsdlUrl, timeoutms);
		this.software = software;
		this.version = version;
	}

	public TarjetaBrinovikWebServiceClientImpl(String wsdlUrl, int timeoutms) throws MalformedURLException, ConnectionException {
		// The log prefix names the calling frame, which here is this constructor.
		logInfoMsgWithTimestampAndThread("- Creando conexión a Servicio Web TarjetaBrinovik...");
		this.timeoutms = timeoutms;
		this.wsdlUrl = wsdlUrl;
		URL baseUrl;
		// The service class's own directory is the base for resolving wsdlUrl: a relative value
		// resolves next to that class, while an absolute value such as the default http address
		// replaces the base entirely. A malformed value throws MalformedURLException here, before
		// any connection is tried.
		baseUrl = TarjetaBrinovikSOAPService.class.getResource(".");
		URL url = new URL(baseUrl, wsdlUrl);
		TarjetaBrinovikSOAPService tarjetaBrinovikSOAPService;
		URL wsdlLocation = url;
		// The namespace and local part must match the service element declared in the WSDL, or the
		// proxy cannot be built from it.
		QName qname = new QName("validartarjetans", "TarjetaBrinovikSOAPService");
		// Any exception from building the proxy, for example an unreachable WSDL or a name
		// mismatch, is wrapped in ConnectionException, so callers handle one checked type for
		// connection failures.
		try {
			tarjetaBrinovikSOAPService = new TarjetaBrinovikSOAPService(wsdlLocation, qname);
		} catch (Exception e) {
			throw new ConnectionException(e);
		}
		this.conexion = tarjetaBrinovikSOAPService;
		// Logged after assignment, so the message shows the WSDL location the proxy reports.
		logInfoMsgWithTimestampAndThread("- Conexión establecida: " + this.conexion.getWSDLDocumentLocation().toString());
	}

	public TarjetaBrinovikWebServiceClientImpl(String wsdlUrl) throws MalformedURLException, ConnectionException {
		this(wsdlUrl, 25000);
	}
	
	/**
	 * With no client, this builds one with the default timeout. Otherwise it defers to that
	 * client's tarjetaBrinovikWebServiceClient, which keeps it when the trimmed URL matches. A
	 * newly built client never carries software/version; only a kept client keeps its own.
	 */
	public static TarjetaBrinovikWebServiceClient tarjetaBrinovikWebServiceClient(String wsdlUrl, TarjetaBrinovikWebServiceClient client) throws MalformedURLException, ConnectionException {
		if (client == null) {
			return new TarjetaBrinovikWebServiceClientImpl(wsdlUrl);
		} else {
			return client.tarjetaBrinovikWebServiceClient(wsdlUrl);
		}
	}
	
	public static TarjetaBrinovikWebServiceClient tarjetaBrinovikWebServiceClient(
			final String wsdlUrl,
			final TarjetaBrinovikWebServiceClient ws, 
			final int timeoutms,
			final String software, 
			final String version) throws MalformedURLException, ConnectionException {
		if (ws == null || (!wsdlUrl.trim().equals(ws.getWsdlUrl()))) {
			return new TarjetaBrinovikWebServiceClientImpl(wsdlUrl, timeoutms, software, version);
		} else {
			return ws;
		}
	}
	
	@Override
	public TarjetaBrinovikWebServiceClient tarjetaBrinovikWebServiceClient(String wsdlUrl) throws MalformedURLException, ConnectionException {
		// A client built in the else branch uses the default 25000 ms timeout and no
		// software/version, whatever this client's settings are.
		if (wsdlUrl.trim().equals(this.wsdlUrl)) {
			return this; // - No crear nuevo objeto
		} else {
			return new TarjetaBrinovikWebServiceClientImpl(wsdlUrl);
		}
	}
	
	private void fillSoftwareAndVersion(MensajeAdesfaValidacionAdapter acc) {
		// Nothing is written only when both are null. If just one was given, setSoftware still
		// runs with the other as null; for example, software "POS" with version null passes
		// ("POS", null).
		if (this.software == null && this.version == null) {
			return;
		} else {
			acc.setSoftware(this.software, this.version);
		}
	}
	@Override
	public AnularVentaConTarjeta anularVentaConTarjeta(
			final String tarjetaComoEntidadRelacionCodigo,
			final String nodoCodJer, 
			final String nroDeReferenciaATicket) {
		// An empty string rather than null is passed, so on this path the action always receives a
		// non-null observation.
		final String observacionEntrada = "";
		return anularVentaConTarjetaConObservacion(tarjetaComoEntidadRelacionCodigo, nodoCodJer, nroDeReferenciaATicket,
				observacionEntrada);
	}

	@Override
	public AnularVentaConTarjeta anularVentaConTarjetaConObservacion(
			final String tarjetaComoEntidadRelacionCodigo,
			final String nodoCodJer, 
			final String nroDeReferenciaATicket,
			final String observacionEntrada) {
		AnularVentaConTarjeta anularVentaConTarjeta = new AnularVentaConTarjeta(tarjetaComoEntidadRelacionCodigo, nodoCodJer,
				nroDeReferenciaATicket, this.conexion, observacionEntrada);
		// Timeout and software/version go onto the action before enviarMensaje is called, so they
		// are already in place when the request is sent. The returned action carries the reply for
		// the caller to read.
		anularVentaConTarjeta.setTimeOut(this.timeoutms);
		fillSoftwareAndVersion(anularVentaConTarjeta.wrapperIda);
		anularVentaConTarjeta.enviarMensaje();
		return anularVentaConTarjeta;
	}

	@Override
	public AnularRecibo anularRecibo(
			final String tarjetaComoEntidadRelacionCodigo,
			final String nodoCodJer, 
			final String nroDeRefenciaATicket) {
		final String observacionEntrada = "";
		return anularReciboConObservacion(tarjetaComoEntidadRelacionCodigo, nodoCodJer, nroDeRefenciaATicket,
				observacionEntrada);
	}

	@Override
	public AnularRecibo anularReciboConObservacion(
			final String tarjetaComoEntidadRelacionCodigo,
			final String nodoCodJer, 
			final String nroDeRefenciaATicket,
			final String observacionEntrada) {
		AnularRecibo anularRecibo = new AnularRecibo(tarjetaComoEntidadRelacionCodigo, nodoCodJer, nroDeRefenciaATicket,
				this.conexion, observacionEntrada);
		// Same order as the other operations: timeout, then software/version, then the send.
		anularRecibo.setTimeOut(this.timeoutms);
		fillSoftwareAndVersion(anularRecibo.wrapperIda);
		anularRecibo.enviarMensaje();
		return anularRecibo;
	}

	@Override
	public VentaConTarjeta ventaConTarjeta( 
			final String tarjetaComoEntidadRelacionCodigo,
			final String nodoCodigoJerarquico,
			final BigDecimal monto,
			final Short cuotas) {
		final String observacionEntrada = "";
		return ventaConTarjetaConObservacion(tarjetaComoEntidadRelacionCodigo, nodoCodigoJerarquico, monto, cuotas,
				observacionEntrada);
	}
	
	@Override
	public VentaConTarjeta ventaConTarjetaConObservacion( 
			final String tarjetaComoEntidadRelacionCodigo,
			final String nodoCodigoJerarquico,
			final BigDecimal monto,
			final Short cuotas,
			final String observacionEntrada) {
		// Unlike most operations here, this returns the action without calling enviarMensaje, so
		// this method sends nothing; the caller receives the configured action.
		VentaConTarjeta ventaConTarjeta = new VentaConTarjeta(tarjetaComoEntidadRelacionCodigo, nodoCodigoJerarquico, monto,
				cuotas, this.conexion, observacionEntrada);
		ventaConTarjeta.setTimeOut(this.timeoutms);
		fillSoftwareAndVersion(ventaConTarjeta.wrapperIda);
		return ventaConTarjeta;
	}

	@Override
	public VentaConTarjeta ventaConTarjeta( 
			final String tarjetaComoEntidadRelacionCodigo,
			final String nodoCodigoJerarquico,
			final String monto,
			final String cuotas) {
		final String observacionEntrada = "";
		return ventaConTarjetaConObservacion(tarjetaComoEntidadRelacionCodigo, nodoCodigoJerarquico, monto, cuotas,
				observacionEntrada);
	}
	
	@Override
	public VentaConTarjeta ventaConTarjetaConObservacion( 
			final String tarjetaComoEntidadRelacionCodigo,
			final String nodoCodigoJerarquico,
			final String monto,
			final String cuotas,
			final String observacionEntrada) {
		// new BigDecimal throws NumberFormatException for text it cannot parse, such as "12,50".
		// new Short throws the same for values outside -32768..32767, for example "40000". Either
		// failure happens before any action is built.
		VentaConTarjeta ventaConTarjeta = new VentaConTarjeta(tarjetaComoEntidadRelacionCodigo, nodoCodigoJerarquico, new BigDecimal(monto),
				new Short(cuotas), this.conexion, observacionEntrada);
		ventaConTarjeta.setTimeOut(this.timeoutms);
		fillSoftwareAndVersion(ventaConTarjeta.wrapperIda);
		// As in the BigDecimal overload, the action is returned without enviarMensaje being
		// called.
		return ventaConTarjeta;
	}

	@Override
	public VentaConTarjeta ventaConTarjetaConAutorizacionDeMontoExcedidoPorMonto(
			final String nroDeAutorizacionDeMontoExcedido,
			final String tarjetaComoEntidadRelacionCodigo,
			final String nodoCodJer, 
			final BigDecimal monto, 
			final Short cuotas) {
		final String observacionEntrada = "";
		return ventaConTarjetaConAutorizacionDeMontoExcedidoPorMontoConObservacion(
				nroDeAutorizacionDeMontoExcedido, tarjetaComoEntidadRelacionCodigo, nodoCodJer, monto, cuotas, observacionEntrada);
	}
	
	@Override
	public VentaConTarjeta ventaConTarjetaConAutorizacionDeMontoExcedidoPorMontoConObservacion(
			final String nroDeAutorizacionDeMontoExcedido,
			final String tarjetaComoEntidadRelacionCodigo,
			final String nodoCodJer, 
			final BigDecimal monto, 
			final Short cuotas,
			final String observacionEntrada) {
		// This constructor takes the authorization number first. The remaining steps match the
		// other operations, and this variant sends immediately.
		VentaConTarjeta ventaConTarjeta = new VentaConTarjeta(nroDeAutorizacionDeMontoExcedido,
				tarjetaComoEntidadRelacionCodigo, nodoCodJer, monto, cuotas, conexion,
				observacionEntrada);
		ventaConTarjeta.setTimeOut(this.timeoutms);
		fillSoftwareAndVersion(ventaConTarjeta.wrapperIda);
		ventaConTarjeta.enviarMensaje();
		return ventaConTarjeta;
	}

	@Override
	public VentaConTarjeta ventaConTarjetaConAutorizacionDeMontoExcedidoPorMonto(
			final String nroDeAutorizacionDeMontoExcedido,
			final String tarjetaComoEntidadRelacionCodigo,
			final String nodoCodJer, 
			final String monto, 
			final String cuotas) {
		final String observacionEntrada = "";
		return ventaConTarjetaConAutorizacionDeMontoExcedidoPorMontoConObservacion(
				nroDeAutorizacionDeMontoExcedido, tarjetaComoEntidadRelacionCodigo, nodoCodJer, monto, cuotas, observacionEntrada);
	}
	
	@Override
	public VentaConTarjeta ventaConTarjetaConAutorizacionDeMontoExcedidoPorMontoConObservacion(
			final String nroDeAutorizacionDeMontoExcedido,
			final String tarjetaComoEntidadRelacionCodigo, 
			final String nodoCodJer,
			final String monto, 
			final String cuotas,
			final String observacionEntrada) {
		// Parsing fails with NumberFormatException before the action exists, as in the other
		// String overloads.
		VentaConTarjeta ventaConTarjeta = new VentaConTarjeta(nroDeAutorizacionDeMontoExcedido,
				tarjetaComoEntidadRelacionCodigo, nodoCodJer, new BigDecimal(monto), 
				new Short(cuotas), conexion, observacionEntrada);
		ventaConTarjeta.setTimeOut(this.timeoutms);
		fillSoftwareAndVersion(ventaConTarjeta.wrapperIda);
		ventaConTarjeta.enviarMensaje();
		return ventaConTarjeta;
	}

	@Override
	public VentaConTarjeta imputarFaltanteCaja(
			final String tarjetaComoEntidadRelacionCodigo, 
			final String nodoCodJer,
			final BigDecimal monto, 
			final String observacionEntrada) {
		// Built without installments; configured and sent the same way as the sale operations that
		// send immediately.
		VentaConTarjeta ventaConTarjeta = new VentaConTarjeta(tarjetaComoEntidadRelacionCodigo, 
				nodoCodJer, monto, this.conexion, observacionEntrada);
		ventaConTarjeta.setTimeOut(this.timeoutms);
		fillSoftwareAndVersion(ventaConTarjeta.wrapperIda);
		ventaConTarjeta.enviarMensaje();
		return ventaConTarjeta;
	}

	@Override
	public ConsultaDeSaldo consultarSaldo(
			final String tarjetaComoEntidadRelacionCodigo, 
			final String nodoCodigo) {
		// The only operation here built without an observation; the timeout, software and send
		// steps are unchanged.
		ConsultaDeSaldo consultaDeSaldo = new ConsultaDeSaldo(tarjetaComoEntidadRelacionCodigo, nodoCodigo, this.conexion);
		consultaDeSaldo.setTimeOut(this.timeoutms);
		fillSoftwareAndVersion(consultaDeSaldo.wrapperIda);
		consultaDeSaldo.enviarMensaje();
		return consultaDeSaldo;
	}

	/**
	 * Envía el mensaje tal como se definió en su POJO Mensaje y devuelve la respuesta.
	 */
	public Mensaje enviarMensaje(Mensaje request) {
		// An anonymous subclass whose instance initializer calls enviarMensaje, so the send runs
		// during construction, right after the superclass constructor has run with request and
		// conexion. getMensajeRespuesta is then read from the finished object. This path applies
		// no timeout and no software/version.
		return (new AccionesDelClienteTarjetaBrinovikWebService(request, this.conexion) {
			{
				enviarMensaje();
			}
		}).getMensajeRespuesta();
	}

	@Override
	public NotaDeCredito notaDeCredito(
			final String tarjetaComoEntidadRelacionCodigo,
			final String nodoCodJer,
			final BigDecimal monto) {
		final String observacionEntrada = "";
		return notaDeCreditoConObservacion(tarjetaComoEntidadRelacionCodigo, nodoCodJer, 
				monto, observacionEntrada);
	}
	
	@Override
	public NotaDeCredito notaDeCreditoConObservacion(
			final String tarjetaComoEntidadRelacionCodigo,
			final String nodoCodJer,
			final BigDecimal monto,
			final String observacionEntrada) {
		NotaDeCredito notaDeCredito = new NotaDeCredito(tarjetaComoEntidadRelacionCodigo,
				nodoCodJer, monto, conexion, observacionEntrada);
		// Timeout and software/version are set before the send, as elsewhere.
		notaDeCredito.setTimeOut(this.timeoutms);
		fillSoftwareAndVersion(notaDeCredito.wrapperIda);
		notaDeCredito.enviarMensaje();
		return notaDeCredito;
	}
	
	@Override
	public NotaDeCredito notaDeCredito(
			final String tarjetaComoEntidadRelacionCodigo,
			final String nodoCodJer,
			final String monto) {
		final String observacionEntrada = "";
		return notaDeCreditoConObservacion(tarjetaComoEntidadRelacionCodigo, nodoCodJer, 
				monto, observacionEntrada);
	}
	
	@Override
	public NotaDeCredito notaDeCreditoConObservacion(
			final String tarjetaComoEntidadRelacionCodigo,
			final String nodoCodJer,
			final String monto,
			final String observacionEntrada) {
		// A non-numeric monto throws NumberFormatException before the action is built.
		NotaDeCredito notaDeCredito = new NotaDeCredito(tarjetaComoEntidadRelacionCodigo,
				nodoCodJer, new BigDecimal(monto), conexion, observacionEntrada);
		notaDeCredito.setTimeOut(this.timeoutms);
		fillSoftwareAndVersion(notaDeCredito.wrapperIda);
		notaDeCredito.enviarMensaje();
		return notaDeCredito;
	}

	@Override
	public Recibo recibo(
			final String tarjetaComoEntidadRelacionCodigo, 
			final String nodoCodJer, 
			final BigDecimal monto) {
		final String observacionEntrada = "";
		return reciboConObservacion(tarjetaComoEntidadRelacionCodigo, nodoCodJer, monto, observacionEntrada);
	}

	@Override
	public Recibo reciboConObservacion(
			final String tarjetaComoEntidadRelacionCodigo, 
			final String nodoCodJer, 
			final BigDecimal monto,
			final String observacionEntrada) {
		Recibo recibo = new Recibo(tarjetaComoEntidadRelacionCodigo, nodoCodJer, 
				monto, conexion, observacionEntrada);
		// Configured and sent in the same order as the other operations.
		recibo.setTimeOut(this.timeoutms);
		fillSoftwareAndVersion(recibo.wrapperIda);
		recibo.enviarMensaje();
		return recibo;
	}
	
	@Override
	public Recibo recibo(
			final String tarjetaComoEntidadRelacionCodigo, 
			final String nodoCodJer, 
			final String monto) {
		final String observacionEntrada = "";
		return reciboConObservacion(tarjetaComoEntidadRelacionCodigo, nodoCodJer, 
				monto, observacionEntrada);
	}

	@Override
	public Recibo reciboConObservacion(
			final String tarjetaComoEntidadRelacionCodigo, 
			final String nodoCodJer, 
			final String monto,
			final String observacionEntrada) {
		// The amount is parsed here; text that does not parse throws NumberFormatException before
		// any request exists.
		Recibo recibo = new Recibo(tarjetaComoEntidadRelacionCodigo, nodoCodJer, 
				new BigDecimal(monto), conexion, observacionEntrada);
		recibo.setTimeOut(this.timeoutms);
		fillSoftwareAndVersion(recibo.wrapperIda);
		recibo.enviarMensaje();
		return recibo;
	}

	@Override
	public VentaConTarjeta ventaConTarjeta(
			final String nroDeAutorizacionDeMontoExcedido, 
			final String tarjetaComoEntidadRelacionCodigo, 
			final String codigoDeCliente, 
			final String codigoJerarquico,
			final BigDecimal monto, 
			final Short cuotas) {
		final String observacionEntrada = "";
		return ventaConTarjetaConObservacion(
				nroDeAutorizacionDeMontoExcedido, tarjetaComoEntidadRelacionCodigo, 
				codigoDeCliente, codigoJerarquico, monto, cuotas, observacionEntrada);
	}
	
	@Override
	public VentaConTarjeta ventaConTarjetaConObservacion(
			final String nroDeAutorizacionDeMontoExcedido, 
			final String tarjetaComoEntidadRelacionCodigo, 
			final String codigoDeCliente, 
			final String codigoJerarquico,
			final BigDecimal monto, 
			final Short cuotas,
			final String observacionEntrada) {
		// Variant that takes the authorization number, a client code and a hierarchy code; it
		// sends immediately.
		VentaConTarjeta ventaConTarjeta = new VentaConTarjeta(nroDeAutorizacionDeMontoExcedido, 
				tarjetaComoEntidadRelacionCodigo, codigoDeCliente, codigoJerarquico, monto, cuotas, 
				conexion, observacionEntrada);
		ventaConTarjeta.setTimeOut(this.timeoutms);
		fillSoftwareAndVersion(ventaConTarjeta.wrapperIda);
		ventaConTarjeta.enviarMensaje();
		return ventaConTarjeta;
	}

	@Override
	public AccionesDelClienteTarjetaBrinovikWebService recibo(
			final String tarjetaComoEntidadRelacionCodigo, 
			final String codigoJerarquico, 
			final BigDecimal monto,
			final String idMensaje) {
		final String observacionEntrada = "";
		return reciboConObservacion(tarjetaComoEntidadRelacionCodigo, codigoJerarquico, monto, 
				idMensaje, observacionEntrada);
	}

	@Override
	public AccionesDelClienteTarjetaBrinovikWebService reciboConObservacion(
			final String tarjetaComoEntidadRelacionCodigo, 
			final String codigoJerarquico, 
			final BigDecimal monto,
			final String idMensaje, 
			final String observacionEntrada) {
		// The idMensaje variant is returned as the general action type, but it is a Recibo and has
		// already been sent.
		Recibo recibo = new Recibo(tarjetaComoEntidadRelacionCodigo,
				codigoJerarquico, monto, idMensaje, conexion, observacionEntrada);
		recibo.setTimeOut(this.timeoutms);
		fillSoftwareAndVersion(recibo.wrapperIda);
		recibo.enviarMensaje();
		return recibo;
	}

	@Override
	public AccionesDelClienteTarjetaBrinovikWebService ventaConTarjeta(
			final String codigoDeMontoExcedido, 
			final String tarjetaComoEntidadRelacionCodigo,
			final String codigo, 
			final String codigoJerarquico, 
			final BigDecimal monto, 
			final Short cuotas, 
			final String idMensaje) {
		final String observacionEntrada = "";
		return ventaConTarjetaConObservacion(codigoDeMontoExcedido, 
				tarjetaComoEntidadRelacionCodigo, codigo, codigoJerarquico, monto,
				cuotas, idMensaje, observacionEntrada);
	}
	
	@Override
	public AccionesDelClienteTarjetaBrinovikWebService ventaConTarjetaConObservacion(
			final String codigoDeMontoExcedido, 
			final String tarjetaComoEntidadRelacionCodigo,
			final String codigo, 
			final String codigoJerarquico, 
			final BigDecimal monto, 
			final Short cuotas, 
			final String idMensaje,
			final String observacionEntrada) {
		// Like the other ventaConTarjetaConObservacion forms without an authorization-only
		// signature, this returns the action without calling enviarMensaje.
		VentaConTarjeta ventaConTarjeta = new VentaConTarjeta(codigoDeMontoExcedido, 
				tarjetaComoEntidadRelacionCodigo,
				codigo, codigoJerarquico, monto, cuotas,
				idMensaje, conexion, observacionEntrada);
		ventaConTarjeta.setTimeOut(this.timeoutms);
		fillSoftwareAndVersion(ventaConTarjeta.wrapperIda);
		return ventaConTarjeta;
	}

	@Override
	public AnularVentaConTarjeta anularVentaConTarjeta(
			final String tarjetaComoEntidadRelacionCodigo,
			final String codigoJerarquico, 
			final String nroDeReferenciaATicket,
			final String idMensaje) {
		final String observacionEntrada = "";
		return anularVentaConTarjetaConObservacion(tarjetaComoEntidadRelacionCodigo, codigoJerarquico, 
				nroDeReferenciaATicket, idMensaje, observacionEntrada);
	}

	@Override
	public AnularVentaConTarjeta anularVentaConTarjetaConObservacion(
			final String tarjetaComoEntidadRelacionCodigo,
			final String codigoJerarquico, 
			final String nroDeReferenciaATicket,
			final String idMensaje, 
			final String observacionEntrada) {
		// idMensaje variant; it is configured and sent before returning, like the shorter form.
		AnularVentaConTarjeta anularVentaConTarjeta = new AnularVentaConTarjeta(
				tarjetaComoEntidadRelacionCodigo, codigoJerarquico,
				nroDeReferenciaATicket, idMensaje, conexion, observacionEntrada);
		anularVentaConTarjeta.setTimeOut(this.timeoutms);
		fillSoftwareAndVersion(anularVentaConTarjeta.wrapperIda);
		anularVentaConTarjeta.enviarMensaje();
		return anularVentaConTarjeta;
	}

	@Override
	public AnularRecibo anularRecibo(
			final String tarjetaComoEntidadRelacionCodigo, 
			final String nodoCodJer,
			final String nroDeRefenciaATicket, 
			final String idMsj) {
		final String observacionEntrada = "";
		return anularReciboConObservacion(tarjetaComoEntidadRelacionCodigo, nodoCodJer, 
				nroDeRefenciaATicket, idMsj, observacionEntrada);
	}

	@Override
	public AnularRecibo anularReciboConObservacion(
			final String tarjetaComoEntidadRelacionCodigo, 
			final String nodoCodJer,
			final String nroDeRefenciaATicket, 
			final String idMsj, 
			final String observacionEntrada) {
		// idMsj variant; it follows the same timeout, software and send sequence.
		AnularRecibo anularRecibo = new AnularRecibo(tarjetaComoEntidadRelacionCodigo, 
				nodoCodJer, nroDeRefenciaATicket, idMsj, conexion, observacionEntrada);
		anularRecibo.setTimeOut(this.timeoutms);
		fillSoftwareAndVersion(anularRecibo.wrapperIda);
		anularRecibo.enviarMensaje();
		return anularRecibo;
	}

	@Override
	public String getWsdlUrl() {
		// Returns a new String with the same characters, so callers must compare with equals, as
		// the reuse checks do.
		return new String(wsdlUrl);
	}

	private void logInfoMsgWithTimestampAndThread (final String message) {
		// Index 0 is getStackTrace itself and 1 is this method, so 2 is the frame that called it;
		// for the constructor the method name reads "<init>".
		StackTraceElement lastTraceElement = Thread.currentThread().getStackTrace()[2];
		String classname = lastTraceElement.getClassName();
		// This keeps only the simple class name, for example "com.brinovik.A" becomes "A".
		if (classname.contains(".")) {
			classname = classname.substring(classname.lastIndexOf(".") + 1); 
		}
		// The prefix holds the thread id, the current Date, and the caller's simple class and
		// method, together with the position reported by that frame.
		String msg = "[ thr: " + Thread.currentThread().getId() + " - " + new Date() +
				" - " + classname + "." + lastTraceElement.getMethodName() + ":" + lastTraceElement.getLineNumber() + " ] : " + 
				message;
		// Written at debug level, despite the method's name, so it appears only when debug is
		// enabled for this class's logger.
		logger.debug(msg);
	}
	
}
