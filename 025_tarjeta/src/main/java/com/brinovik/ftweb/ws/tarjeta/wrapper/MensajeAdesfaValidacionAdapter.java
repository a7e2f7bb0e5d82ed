/*
 * Wraps one Mensaje and exposes flat getters and setters over two nested parts: the message header
 * (EncabezadoMensaje, holding the id, action code, node, reference and response) and the recipe
 * header (Receta, holding the card credential, financier, beneficiary, preauthorization and
 * payment data). Static factories build sale, annulment, receipt, credit-note, balance-query and
 * cash-shortfall messages by creating an adapter, setting an AccionCodigo action and filling card,
 * node, amount, installments and observation. Several factories chain: they build another message,
 * rewrap its Mensaje in a new adapter and overwrite the action. Most setters, and some getters,
 * create missing intermediate objects, so reading can change the wrapped message.
 */
package com.brinovik.ftweb.ws.tarjeta.wrapper;

import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.Respuesta;
import com.brinovik.ft.adesfa.modelo.Beneficiario;
import com.brinovik.ft.adesfa.modelo.Credencial;
import com.brinovik.ft.adesfa.modelo.Financiador;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.Linea;
import com.brinovik.ft.adesfa.modelo.MedioPago;
import com.brinovik.ft.adesfa.modelo.Preautorizacion;
import com.brinovik.ft.adesfa.modelo.Prestador;
import com.brinovik.ft.adesfa.modelo.Software;
import com.brinovik.ftweb.ws.tarjeta.basic.AccionCodigo;
import com.brinovik.ftweb.ws.tarjeta.cliente.CodigoRtaAdicional;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Holds a single Mensaje reference and every accessor goes through it, so adapters built on the
 * same Mensaje, as the chained factories do, see each other's changes.
 */
public class MensajeAdesfaValidacionAdapter {

	private static final String saldoDisponibleCodigo = "saldoDsp";

	/**
	 * Codigo de financiador que se setea por defecto en los mensajes nuevos.
	 */
	private static final String CODIGO = "A0032";

	/**
	 * Metodo Helper que crea un mensaje de Anulación de un recibo.
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeAnularRecibo(String tarjetaComoEntidadRelacion, String nodoCodJer, String nroDeReferenciaATicket,String observacionEntrada) {
		// The delegate sets ACCION_ANULAR, so the action must be overwritten afterwards; the
		// message keeps the delegate's random id and default financier code.
		MensajeAdesfaValidacionAdapter wrp = crearMensajeAnularVentaConTarjeta(tarjetaComoEntidadRelacion, nodoCodJer, nroDeReferenciaATicket, observacionEntrada);
		wrp.setAccionID(AccionCodigo.ACCION_ANULAR_RECIBO.toString());
		return wrp;
	}
	
	/**
	 * Metodo Helper que crea un mensaje de Anulación de un recibo con el id de mensaje indicado.
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeAnularReciboConIdMsj(String tarjetaComoEntidadRelacion, String nodoCodJer, String nroDeReferenciaATicket,String idMsj,String observacionEntrada) {
		// Same overwrite as the receipt annulment above, but the delegate uses the id constructor,
		// so no financier code is set here.
		MensajeAdesfaValidacionAdapter wrp = crearMensajeAnularVentaConTarjetaConIdMsj(tarjetaComoEntidadRelacion, nodoCodJer, nroDeReferenciaATicket,idMsj,observacionEntrada);
		wrp.setAccionID(AccionCodigo.ACCION_ANULAR_RECIBO.toString());
		return wrp;
	}
	
	/**
	 * Metodo Helper que crea un mensaje de anulación de a entidad de relación
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeAnularVentaConTarjeta(String codigoTarjeta, String nodoCodJer,String nroDeReferenciaATicket,  String observacionEntrada) {
		// The no-arg constructor supplies the random id and the CODIGO financier before the
		// annulment fields are filled; no amount or installments are set, and the ticket reference
		// goes to the header's nroReferencia.
		MensajeAdesfaValidacionAdapter wrp = new MensajeAdesfaValidacionAdapter();
		wrp.setAccionID(AccionCodigo.ACCION_ANULAR.toString());
		wrp.setTarjetaNumero(codigoTarjeta);
		wrp.setNodoCodigo(nodoCodJer);
		wrp.setNumeroDeReferencia(nroDeReferenciaATicket);
		wrp.setObservacionEntrada(observacionEntrada);
		return wrp;
	}

	/**
	 * Metodo helper que crea un mensaje de anulación de a entidad de relación con el id de mensaje indicado.
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeAnularVentaConTarjetaConIdMsj(String codigoTarjeta, String nodoCodJer,String nroDeReferenciaATicket,String idMsj,  String observacionEntrada) {
		// The String constructor skips setTarjetaCodigo, so unlike
		// crearMensajeAnularVentaConTarjeta this message has no Financiador unless one is set
		// later.
		MensajeAdesfaValidacionAdapter wrp = new MensajeAdesfaValidacionAdapter(idMsj);
		wrp.setAccionID(AccionCodigo.ACCION_ANULAR.toString());
		wrp.setTarjetaNumero(codigoTarjeta);
		wrp.setNodoCodigo(nodoCodJer);
		wrp.setNumeroDeReferencia(nroDeReferenciaATicket);
		wrp.setObservacionEntrada(observacionEntrada);
		return wrp;
	}
	
	/**
	 * Método Helper que crea un mensaje de Consulta de saldo.
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeConsultaDeSaldo(String entidadRelacionCodigo, String nodoCodigo) {
		// Only card, node and action are set, so a later getMontoPedido on this message reports
		// "0".
		MensajeAdesfaValidacionAdapter wrp = new MensajeAdesfaValidacionAdapter();
		wrp.setTarjetaNumero(entidadRelacionCodigo);
		wrp.setNodoCodigo(nodoCodigo);
		wrp.setAccionID(AccionCodigo.ACCION_CONSULTAR_SALDO.toString());
		return wrp;
	}
	
	/**
	 * Método Helper que crea un mensaje de Devolución.
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeNotaDeCreditoPorMonto(String tarjetaComoEntidadRelacion, String nodoCodJer, String monto, String observacionEntrada) {
		// Builds a one-installment sale and keeps only its Mensaje; overwriting the action leaves
		// the sale's id, card, node, amount and installments "1" with ACCION_ANULAR_DIRECTA.
		MensajeAdesfaValidacionAdapter wrp = new MensajeAdesfaValidacionAdapter(crearMensajeVentaConTarjeta(tarjetaComoEntidadRelacion, nodoCodJer, monto, "1", observacionEntrada).getMensaje());
		wrp.setAccionID(AccionCodigo.ACCION_ANULAR_DIRECTA.toString());
		return wrp;
	}
	
	/**
	 * Método Helper que crea un mensaje de Devolución con el id de mensaje indicado.
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeNotaDeCreditoPorMontoConIdMsj(String tarjetaComoEntidadRelacion, String nodoCodJer, String monto,String idMsj, String observacionEntrada) {
		// Same as the credit note above, but the sale is built with the given idMsj instead of a
		// random one.
		MensajeAdesfaValidacionAdapter wrp = new MensajeAdesfaValidacionAdapter(crearMensajeVentaConTarjetaConIdMsj(tarjetaComoEntidadRelacion, nodoCodJer, monto, "1",idMsj, observacionEntrada).getMensaje());
		wrp.setAccionID(AccionCodigo.ACCION_ANULAR_DIRECTA.toString());
		return wrp;
	}
	
	/**
	 * Método Helper que crea un mensaje de Recibo.
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeReciboPorMonto(String tarjetaComoEntidadRelacion, String nodoJerCodigo, String monto, String observacionEntrada) {
		// Chains sale, then credit note, then receipt over one Mensaje; each level overwrites the
		// action, so only ACCION_RECIBO remains.
		MensajeAdesfaValidacionAdapter wrp = new MensajeAdesfaValidacionAdapter(crearMensajeNotaDeCreditoPorMonto(tarjetaComoEntidadRelacion, nodoJerCodigo, monto, observacionEntrada).getMensaje());
		wrp.setAccionID(AccionCodigo.ACCION_RECIBO.toString());
		return wrp;
	}

	/**
	 * Crea un mensaje de devolucion a la entidad de relacion.
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeNotaDeCreditoPorMonto(String entidadRelacionCodigo, String codigoCliente, String nodoCodJer,String monto, String observacionEntrada) {
		// Client code is the second parameter here, unlike the four-argument overload; the action
		// stays ACCION_ANULAR_DIRECTA and the code is stored as the beneficiary's document number.
		MensajeAdesfaValidacionAdapter wrp = new MensajeAdesfaValidacionAdapter(crearMensajeNotaDeCreditoPorMonto(entidadRelacionCodigo, nodoCodJer, monto, observacionEntrada).getMensaje());
		wrp.setClienteCodigo(codigoCliente);
		return wrp;
	}

	/**
	 * Método Helper que crea un mensaje de Recibo con el id de mensaje indicado.
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeReciboPorMontoConIdMsj(String tarjetaComoEntidadRelacion, String nodoCodJer, String monto, String idMsj, String observacionEntrada) {
		// Rewraps the credit note's Mensaje, so the given idMsj and the installments "1" carry
		// through while the action becomes ACCION_RECIBO.
		MensajeAdesfaValidacionAdapter wrp = new MensajeAdesfaValidacionAdapter(crearMensajeNotaDeCreditoPorMontoConIdMsj(tarjetaComoEntidadRelacion, nodoCodJer, monto,idMsj, observacionEntrada).getMensaje());
		wrp.setAccionID(AccionCodigo.ACCION_RECIBO.toString());
		return wrp;
	}

	/**
	 * Metodo helper que Arma el mensaje a enviar a adesfa, a fin de imputar el Faltante de caja.
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeImputarFaltanteCaja(String tarjetaComoEntidadRelacion, String nodoCodJer, String monto,String observacionEntrada) {
		MensajeAdesfaValidacionAdapter wrp = new MensajeAdesfaValidacionAdapter();
		wrp.setAccionID(AccionCodigo.ACCION_IMPUTAR_FALTANTE_CAJA.toString());
		wrp.setTarjetaNumero(tarjetaComoEntidadRelacion);
		wrp.setNodoCodigo(nodoCodJer);
		wrp.setMontoPedido(monto);
		wrp.setCuotas("1");
		// A null observation becomes "" here, while the other factories pass it through unchanged;
		// installments are fixed at "1".
		wrp.setObservacionEntrada(observacionEntrada!=null?observacionEntrada:"");
		return wrp;
	}
	/**
	 * Método Helper que crea un mensaje de compra/venta.
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeVentaConTarjeta(String tarjetaComoEntidadRelacion, String nodoCodJer, String monto, String cuotas, String observacionEntrada) {
		MensajeAdesfaValidacionAdapter wrp = new MensajeAdesfaValidacionAdapter();
		// Base for the sale, credit-note and receipt factories that take no id; amount and
		// installments are stored as given, without parsing.
		wrp.setAccionID(AccionCodigo.ACCION_COMPRA_VENTA.toString());
		wrp.setTarjetaNumero(tarjetaComoEntidadRelacion);
		wrp.setNodoCodigo(nodoCodJer);
		wrp.setMontoPedido(monto);
		wrp.setCuotas(cuotas);
		wrp.setObservacionEntrada(observacionEntrada);
		return wrp;
	}

	/**
	 * Método Helper que crea un mensaje de compra/venta para un cliente.
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeVentaConTarjeta(String tarjetaComoentidadRelacionCodigo, String clienteCodigo, String nodoCodJer, String monto, String cuotas,String observacionEntrada) {
		// Adds the client as beneficiary on top of the plain sale; the intermediate adapter is
		// discarded.
		MensajeAdesfaValidacionAdapter wrp = new MensajeAdesfaValidacionAdapter(crearMensajeVentaConTarjeta(tarjetaComoentidadRelacionCodigo, nodoCodJer, monto, cuotas, observacionEntrada).getMensaje());
		wrp.setClienteCodigo(clienteCodigo);
		return wrp;
	}
	/**
	 * Método Helper que crea un mensaje de compra/venta con autorización de monto.
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeVentaConTarjetaConAutorizacionDeMontoExcedidoPorMonto(String nroDeAutorizacionDeMontoExcedido, String tarjetaComoEntidadRelacion, String nodoCodJer, String monto,String cuotas, String observacionEntrada) {
		MensajeAdesfaValidacionAdapter wrp = crearMensajeVentaConTarjeta(tarjetaComoEntidadRelacion, nodoCodJer, monto, cuotas, observacionEntrada);
		// The authorization code is stored in the Receta's Preautorizacion even when null or
		// blank, which still creates the Preautorizacion.
		wrp.setNroDeAutorizacion(nroDeAutorizacionDeMontoExcedido);
		return wrp;
	}
	
	/**
	 * Unlike the six-argument overload, blank authorization and client codes are skipped, so
	 * passing "" for both yields a plain sale message with no Preautorizacion or Beneficiario.
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeVentaConTarjetaConAutorizacionDeMontoExcedidoPorMonto(String nroDeAutorizacionDeMontoExcedido, String tarjetaComoEntidadRelacion, String codigoCliente, String nodoCodJer, String monto,String cuotas, String observacionEntrada) {
		MensajeAdesfaValidacionAdapter wrp = crearMensajeVentaConTarjeta(tarjetaComoEntidadRelacion, nodoCodJer, monto, cuotas, observacionEntrada);
		
		if(StringUtils.isNotBlank(nroDeAutorizacionDeMontoExcedido)){
			wrp.setNroDeAutorizacion(nroDeAutorizacionDeMontoExcedido);
		}
		
		if(StringUtils.isNotBlank(codigoCliente)){
			wrp.setClienteCodigo(codigoCliente);
		}
		
		return wrp;
	}

	/**
	 * Método Helper que crea un mensaje de compra/venta con autorización de monto y el id de mensaje indicado.
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeVentaConTarjetaConAutorizacionDeMontoExcedidoPorMontoConIdMsj(String autorizacionDeMontoExcedido, String entidadRelacionCodigo, String nodoCodJer, String monto,String cuotas,String idMsj, String observacionEntrada) {
		MensajeAdesfaValidacionAdapter wrp = crearMensajeVentaConTarjetaConIdMsj(entidadRelacionCodigo, nodoCodJer, monto, cuotas,idMsj, observacionEntrada);
		// As in the overload without an id, the authorization code is stored even when blank.
		wrp.setNroDeAutorizacion(autorizacionDeMontoExcedido);
		return wrp;
	}
	/**
	 * Id variant of the client overload; blank authorization and client codes are skipped in the
	 * same way.
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeVentaConTarjetaConAutorizacionDeMontoExcedidoPorMontoConIdMsj(String autorizacionDeMontoExcedido, String entidadRelacionCodigo,String codigoCliente, String nodoCodJer, String monto,String cuotas,String idMsj, String observacionEntrada) {
		MensajeAdesfaValidacionAdapter wrp = crearMensajeVentaConTarjetaConIdMsj(entidadRelacionCodigo, nodoCodJer, monto, cuotas,idMsj, observacionEntrada);
		if(StringUtils.isNotBlank(autorizacionDeMontoExcedido)){
			wrp.setNroDeAutorizacion(autorizacionDeMontoExcedido);
		}

		if(StringUtils.isNotBlank(codigoCliente)){
			wrp.setClienteCodigo(codigoCliente);
		}

		return wrp;
	}

	/**
	 * Método Helper que crea un mensaje de compra/venta con el id de mensaje indicado.
	 */
	public static MensajeAdesfaValidacionAdapter crearMensajeVentaConTarjetaConIdMsj(String entidadRelacionCodigo, String nodoCodJer, String monto, String cuotas, String idMsj, String observacionEntrada) {
		// Base for every factory that takes an id; unlike crearMensajeVentaConTarjeta it sets no
		// financier code.
		MensajeAdesfaValidacionAdapter wrp = new MensajeAdesfaValidacionAdapter(idMsj);
		wrp.setAccionID(AccionCodigo.ACCION_COMPRA_VENTA.toString());
		wrp.setTarjetaNumero(entidadRelacionCodigo);
		wrp.setNodoCodigo(nodoCodJer);
		wrp.setMontoPedido(monto);
		wrp.setCuotas(cuotas);
		wrp.setObservacionEntrada(observacionEntrada);
		return wrp;
	}
	/**
	 * The wrapped message; setMensaje replaces it, and every accessor dereferences it without a
	 * null check, so it must not be null.
	 */
	private Mensaje mensaje;

	public MensajeAdesfaValidacionAdapter() {
		this.mensaje = new Mensaje();
		// setTarjetaCodigo creates the Receta and Financiador, so messages from this constructor
		// start with a recipe header.
		setTarjetaCodigo(CODIGO);
		// Seteo un IdMsj random de hasta 6 digitos.
		Integer idMsj = (int) Math.floor(Math.random() * 1000000);
		// Math.random() lies in [0,1), so the id above is 0 to 999999; a draw of 0.0421 gives
		// 42100, stored as "42100" with no zero padding.
		EncabezadoMensaje encMsj = new EncabezadoMensaje();
		encMsj.setIdMsj(idMsj.toString());
		this.mensaje.setEncabezadoMensaje(encMsj);
	}

	/**
	 * Keeps the given Mensaje itself, without setting id, action or codes; the chained factories
	 * rely on this to reuse a built message.
	 */
	public MensajeAdesfaValidacionAdapter(Mensaje mensaje) {
		this.mensaje = mensaje;
	}

	public MensajeAdesfaValidacionAdapter(Mensaje mensaje, String accionConsultarSaldo) {
		this.mensaje = mensaje;
		// Stores whatever action code is passed as the second argument, overwriting any action
		// already in the message.
		this.setAccionID(accionConsultarSaldo);
	}
	public MensajeAdesfaValidacionAdapter(String idMsj) {
		// Creates only a header carrying the given id; there is no Receta or financier code until
		// a setter adds them.
		this.mensaje = new Mensaje();
		EncabezadoMensaje encMsj = new EncabezadoMensaje();
		encMsj.setIdMsj(idMsj);
		this.mensaje.setEncabezadoMensaje(encMsj);
	}
	public void agregarMensajesAdicionales(Map<CodigoRtaAdicional, String> mensajesAdicionales) {
		// Appends to the list stored in the Receta, so the message changes in place; entries are
		// added in the map's iteration order, and codes already present are added again rather
		// than replaced.
		List<Linea> rtaAdicional = getRtaAdicional();
		for (Map.Entry<CodigoRtaAdicional, String> e:mensajesAdicionales.entrySet()) {
			rtaAdicional.add(new Linea(e.getKey().toString(),e.getValue()));
		}
	}
	public String getObservacionEntrada() {
		EncabezadoMensaje encMsj = this.mensaje.getEncabezadoMensaje();
		// The observation is kept in the header's setCaracteres field; "" is returned when the
		// header or the field is missing.
		if(encMsj == null) return "";
		return encMsj.getSetCaracteres() != null? encMsj.getSetCaracteres() : "";
	}

	public void setObservacionEntrada(String observacionEntrada) {
		if(this.mensaje.getEncabezadoMensaje() == null){
			this.mensaje.setEncabezadoMensaje(new EncabezadoMensaje());
		}
		this.mensaje.getEncabezadoMensaje().setSetCaracteres(observacionEntrada);
	}

	/**
	 * Obtener las observaciones de la operacion
	 */
	public String obtenerObservaciones() {
		EncabezadoMensaje encMsj=null;
		Respuesta rta =null;
		// Returns "" only when the header or the Respuesta is missing; an existing Respuesta with
		// no text yields null.
		if ((encMsj = this.mensaje.getEncabezadoMensaje()) == null)return "";
		if ((rta = encMsj.getRta()) == null ) return "";
		return rta.getMensaje();
	}

	/**
	 * Agregar las observaciones de la operacion
	 * @param texto
	 */
	public void agregarObservaciones(String texto){
		EncabezadoMensaje encMsj=null;
		Respuesta rta =null;
		String msj=null;
		if ((encMsj = this.mensaje.getEncabezadoMensaje()) == null) {
			encMsj = new EncabezadoMensaje();
			this.mensaje.setEncabezadoMensaje(encMsj);
		};
		if ((rta = encMsj.getRta()) == null ) {
			rta = new Respuesta();
			encMsj.setRta(rta);
		}

		// Text is appended with no separator: existing "A" plus "B" gives "AB"; texto must not be
		// null, since String.concat throws on null.
		if ((msj = rta.getMensaje()) == null) {
			msj = new String();
		}
		rta.setMensaje(msj.concat(texto));
	}



	/**
	 * Autoriza cada ItemReceta con la cantidad solicitada.
	 */
	public void autorizarItems() {
		// Items are only touched when a detalleReceta exists; each gets codRta "0", the same code
		// isRespuestaOk treats as success.
		if(mensaje.getDetalleReceta()!=null){
			List<ItemReceta> obtenerItemsReceta = mensaje.obtenerItemsReceta();
			for (ItemReceta it : obtenerItemsReceta) {
				it.setCodRta("0");
				it.setCantidadAprobada(it.getCantidadSolicitada());
			}
		}
	}

	public void autorizarItemsYMonto(BigDecimal monto) {
		// monto must not be null; the authorized amount is stored before the items are approved.
		setMontoAutorizado(monto.toString());
		autorizarItems();
	}
	
	public String getAccionID() {
		EncabezadoMensaje encMsj = this.mensaje.getEncabezadoMensaje(); 
		// Creates the header as a side effect, and maps a missing action code to "".
		if(encMsj == null) {
			encMsj= new EncabezadoMensaje();
			this.mensaje.setEncabezadoMensaje(encMsj);
		}
		return encMsj.getCodAccion() == null ? "" : encMsj.getCodAccion();
	}	
	public Integer getAccionIDAsInteger() {
		// Requires a header with a numeric action code; a null or non-numeric code makes the
		// Integer constructor throw NumberFormatException.
		return new Integer(this.mensaje.getEncabezadoMensaje().getCodAccion());
	}
	public String getClienteCodigo() {
		// The client code is the beneficiary's document number; null when the Receta or
		// Beneficiario is missing.
		if ((this.mensaje.getEncabezadoReceta() != null) &&
				(this.mensaje.getEncabezadoReceta().getBeneficiario() != null)) {
			return this.mensaje.getEncabezadoReceta().getBeneficiario().getNroDoc();
		}
		return null;
	}
	public String getCodigoDePedido() {
		// The order code is the header's message id, the one set by the constructors; "" when
		// either is missing.
		EncabezadoMensaje encMsj = this.mensaje.getEncabezadoMensaje();
		if(encMsj == null) {
			return "";
		}
		return (encMsj.getIdMsj() != null)? encMsj.getIdMsj():"";
	}

	public String getCodRespuesta() {
		Respuesta rta =null;
		// Null when the header or the Respuesta is missing, which isRespuestaOk counts as failure.
		if (this.mensaje.getEncabezadoMensaje()!= null && (rta = this.mensaje.getEncabezadoMensaje().getRta()) != null) {
			return rta.getCodRtaGeneral();
		}
		return null;
	}

	public Short getCuotas() {
		String cantidadCuotas = null;
		Short res = null;
		MedioPago mp = getMedioPago();
		// getMedioPago never returns null, so cantidadCuotas is always set here and a missing
		// value becomes "".
		if (mp != null) {
			cantidadCuotas = (mp.getCantidadCuotas()==null ? "" : mp.getCantidadCuotas());
		}
		try {
			// Commas become dots, but Short accepts only whole numbers: "3" gives 3, while "",
			// "2,0" (as "2.0") or anything above 32767 fall to 0.
			res = new Short(cantidadCuotas.replace(",", "."));
		}catch(NumberFormatException e) {
			res = 0;
		}
		return res;
	}

	public String getDescripcionRespuesta() {
		Respuesta rta=null;
		// Null when the header or the Respuesta is missing.
		if (this.mensaje.getEncabezadoMensaje()!= null && (rta = this.mensaje.getEncabezadoMensaje().getRta())!= null) {
			return rta.getDescripcion();
		}
		return null;
	}
	private MedioPago getMedioPago() {
		// Creates and attaches the Receta and MedioPago when missing, so getCuotas and
		// getMontoPedido modify the message they read.
		Receta receta = this.mensaje.getEncabezadoReceta();
		if (receta==null) {
			receta = new Receta();
			this.mensaje.setEncabezadoReceta(receta);
		}
		MedioPago mp = receta.getMedioPago();
		if (mp == null) {
			mp = new MedioPago();
			receta.setMedioPago(mp);
		}
		return mp;
	}



	public Mensaje getMensaje() {
		return this.mensaje;
	}

	public String getMontoPedido(){
		String res=null;
		MedioPago mp = getMedioPago();
		res = mp.getMontoTrx();
		// An unset amount reads as "0".
		return (res==null)?"0":res;
	}

	public BigDecimal getMontoPedidoAsBigDecimal(){
		BigDecimal res = BigDecimal.ZERO;
		String montoStr = getMontoPedido();
		// getMontoPedido never returns null, so this always parses: "12,50" becomes 12.50, while
		// non-numeric text throws NumberFormatException.
		if (montoStr!=null){
			res = new BigDecimal(montoStr.replace(",", "."));
		}
		return res;
	}
	public String getNodoCodigo() {
		// The node code is the header's Prestador code; null when either is missing.
		if ((this.mensaje.getEncabezadoMensaje()!= null) && (this.mensaje.getEncabezadoMensaje().getPrestador()!=null)) {
			return this.mensaje.getEncabezadoMensaje().getPrestador().getCodigo();
		}
		return null;
	}
	public String getNroDeAutorizacion() {
		Receta receta=this.mensaje.getEncabezadoReceta();
		Preautorizacion preaut = null;
		if (receta != null) {
			preaut = receta.getPreautorizacion();
		}
		if (preaut==null ) {
			preaut = new Preautorizacion();
		}
		return preaut.getCodigo() == null ? "" : preaut.getCodigo();
	}


	/**
	 * Obtengo el numero de ticket; si no existe devuelve un string vacio.
	 */
	public String getNroDeTicketTemporal() {
		// Any exception in the chain, such as a missing Receta or Formulario, yields ""; a present
		// form with no number still returns null.
		try {
			return this.mensaje.getEncabezadoReceta().getFormulario().getNumero();
		}catch(Exception e) {
			return new String();
		}

	}
	public String getNumeroDeReferencia() {
		EncabezadoMensaje encMsj = this.mensaje.getEncabezadoMensaje();
		// Returns null when the header is missing, unlike the getters that return "".
		if (encMsj==null) {
			return null;
		}
		return encMsj.getNroReferencia();
	}
	public List<Linea> getRtaAdicional(){
		Receta encabezadoReceta = this.mensaje.getEncabezadoReceta();
		// Creates the Receta and the list when missing, so callers always get the live list stored
		// in the message.
		if(encabezadoReceta == null){
			encabezadoReceta = new Receta();
			this.mensaje.setEncabezadoReceta(encabezadoReceta);
		}
		List<Linea> rtaAdicional = encabezadoReceta.getRtaAdicional();
		if(rtaAdicional == null){
			rtaAdicional = new LinkedList<Linea>();
			encabezadoReceta.setRtaAdicional(rtaAdicional);
		}

		return this.mensaje.getEncabezadoReceta().getRtaAdicional();
	}

	public Map<CodigoRtaAdicional, String> getRtaAdicionalMap() {
		Map<CodigoRtaAdicional, String> rtaAdicionales = new HashMap<CodigoRtaAdicional, String>();
		for (Linea l:getRtaAdicional()) {
			// Each line's code must be the exact name of a CodigoRtaAdicional constant, or valueOf
			// throws; with duplicate codes the last line wins.
			rtaAdicionales.put(CodigoRtaAdicional.valueOf(l.getCodigo()), l.getMensaje());
		}
		return rtaAdicionales;
	}

	public List<String> getRtaAdicionalStrings() {
		List<String> res = new LinkedList<String>();
		// Keeps only the texts, in list order, dropping the codes.
		for (Linea l:getRtaAdicional()) {
			res.add(l.getMensaje());
		}
		return res;
	}
	
	public String getSaldoDisponible() {
		// Does not create missing objects; "" when there is no Receta or MedioPago, and null when
		// the MedioPago has no balance.
		if ((this.mensaje.getEncabezadoReceta() != null &&
				(this.mensaje.getEncabezadoReceta().getMedioPago() != null ))) {
			return this.mensaje.getEncabezadoReceta().getMedioPago().getSaldo();
		}
		return "";
	}
	
	public String getSaldoDisponibleAsCurrency(){
		// Uses the default locale's currency format; it needs a parseable balance, because
		// formatting the null returned for an unparseable one throws IllegalArgumentException.
		return DecimalFormat.getCurrencyInstance().format(getSaldoDisponibleAsBigDecimal()); 
	}
	
	public BigDecimal getSaldoDisponibleAsBigDecimal() {
		String saldoStr = getSaldoDisponible();
		try {
			// Commas are not replaced here, unlike in getMontoPedidoAsBigDecimal: "150.5" parses,
			// but "150,5", "" or null fall into the catch and give null.
			return new BigDecimal(saldoStr);
		}catch(Exception e) {
			return null;
		}
	}
	
	
	
	/**
	 * Parsea el SALDO_DISPONIBLE_MENSUAL de la respuesta adicional, que viene en formato currency a partir del caracter '$'.
	 * @throws ParseException
	 */
	public BigDecimal getSaldoDisponibleMensualAsBigDecimal() throws ParseException{
		// Takes the SALDO_DISPONIBLE_MENSUAL line; a missing entry or one without '$' throws
		// ParseException at offset 0.
		String saldoAnterior = getRtaAdicionalMap().get(CodigoRtaAdicional.SALDO_DISPONIBLE_MENSUAL);
		if (saldoAnterior == null || saldoAnterior.indexOf('$') < 0) {
			throw new ParseException(String.valueOf(saldoAnterior), 0);
		}
		// Text before the first '$' is dropped, so "Saldo $150" passes "$150" to the
		// default-locale currency parser, which throws ParseException if the start does not parse.
		Number numero = NumberFormat.getCurrencyInstance().parse(saldoAnterior.substring(saldoAnterior.indexOf('$')));
		// The parsed Number may be a Long or a Double; its toString, such as "150" or "150.5",
		// becomes the BigDecimal.
		return new BigDecimal(numero.toString());
	}


	public String getTarjetaCodigo() {
		// The no-arg constructor stores CODIGO here; null when no Receta or Financiador exists.
		if ((this.mensaje.getEncabezadoReceta() != null) && (this.mensaje.getEncabezadoReceta().getFinanciador() != null)) {
			return this.mensaje.getEncabezadoReceta().getFinanciador().getCodigo();
		}
		return null;
	}

	public String getTarjetaNumero() {
		// The card number is the credential number; null when the Receta or Credencial is missing.
		if ((this.mensaje.getEncabezadoReceta()!=null) && (this.mensaje.getEncabezadoReceta().getCredencial() != null)) {
			return this.mensaje.getEncabezadoReceta().getCredencial().getNumero();
		}
		return null;
	}
	public String getTipoTarjetaNombre() {
		// The card-type name is the credential's plan; "" when any part is missing.
		if ((this.mensaje.getEncabezadoReceta()!=null) && (this.mensaje.getEncabezadoReceta().getCredencial() != null) && (this.mensaje.getEncabezadoReceta().getCredencial().getPlan()) != null ) {
			return this.mensaje.getEncabezadoReceta().getCredencial().getPlan();
		}
		return "";
	}

	public boolean isRespuestaOk() {
		// Only the exact code "0" counts as success; a missing Respuesta or any other code gives
		// false.
		if (getCodRespuesta()!= null && getCodRespuesta().equals("0")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Agrega montoAutorizado y coloca en cada item el campo cantidadAprobada=cantidadSolicitada
	 */
	public void responderMontoEItemsAutorizados(){
		// The parse runs first, so a non-numeric requested amount throws before anything is set;
		// otherwise the requested amount string is copied as the authorized amount.
		if (getMontoPedidoAsBigDecimal()!=null) {
			setMontoAutorizado(getMontoPedido());
			autorizarItems();
		}
	}

	public void setAccionID(String id) {
		// Creates the header when missing, so the action can be set on a fresh Mensaje.
		if (this.mensaje.getEncabezadoMensaje() == null) {
			this.mensaje.setEncabezadoMensaje(new EncabezadoMensaje());
		}
		this.mensaje.getEncabezadoMensaje().setCodAccion(id);
	}

	public void setClienteCodigo(String codigo) {
		Receta receta =this.mensaje.getEncabezadoReceta();
		Beneficiario bene;
		// Reuses an existing Receta and Beneficiario, so other recipe data is kept.
		if(receta!=null){
			bene = receta.getBeneficiario();
			if(bene == null){
				bene = new Beneficiario();
			}
		}else{
			receta = new Receta();
			bene= new Beneficiario();
		}
		bene.setNroDoc(codigo);
		receta.setBeneficiario(bene);
		this.mensaje.setEncabezadoReceta(receta);
	}
	public void setCuotas(Integer cuotas) {
		MedioPago mp = getMedioPago();
		// cuotas must not be null; it is stored as its decimal string.
		mp.setCantidadCuotas(cuotas.toString());
	}
	
	public void setCuotas(String cuotas) {
		MedioPago mp = getMedioPago();
		// Stored as given, without checks; getCuotas later parses it.
		mp.setCantidadCuotas(cuotas);
	}
	
	private void setMedioPago(MedioPago mp) {
		Receta receta = this.mensaje.getEncabezadoReceta();
		if (receta != null) {
			receta = new Receta();
			this.mensaje.setEncabezadoReceta(receta);
		}
		receta.setMedioPago(mp);
	}
	public void setMensaje(Mensaje mensaje) {
		this.mensaje = mensaje;
	}

	private void setMontoAutorizado(BigDecimal monto) {
		setMontoAutorizado(monto.toString());
	}
	/**
	 * The authorized amount is a separate MedioPago field from montoTrx, which holds the requested
	 * amount.
	 */
	private void setMontoAutorizado(String monto) {
		MedioPago mp;
		if ((mp=getMedioPago()) ==null){
			mp = new MedioPago();
			setMedioPago(mp);
		}
		mp.setMontoAutorizado(monto);
	}
	public void setMontoPedido(BigDecimal monto) {
		MedioPago mp = getMedioPago();
		// monto must not be null; it is stored as its toString form, such as "12.50".
		mp.setMontoTrx(monto.toString());
	}
	public void setMontoPedido(String monto) {
		MedioPago mp = getMedioPago();
		mp.setMontoTrx(monto);
	}
	public void setNodoCodigo(String codigo) {
		EncabezadoMensaje enMsj = this.mensaje.getEncabezadoMensaje();
		Prestador pres;
		// Reuses an existing header and Prestador, so the id, action and response already set are
		// kept.
		if(enMsj != null){
			pres = enMsj.getPrestador();
			if(pres == null){
				pres =new Prestador();
			}
		}else{
			enMsj = new EncabezadoMensaje();
			pres = new Prestador(); 
		}

		pres.setCodigo(codigo);
		enMsj.setPrestador(pres);
		this.mensaje.setEncabezadoMensaje(enMsj);
	}
	/**
	 * Returns this so calls can be chained.
	 */
	public MensajeAdesfaValidacionAdapter setNroDeAutorizacion(String nroDeAutorizacion) {
		Receta receta = this.mensaje.getEncabezadoReceta();
		if (receta == null) {
			receta = new Receta();
			this.mensaje.setEncabezadoReceta(receta);
		}
		Preautorizacion preaut = (receta.getPreautorizacion());
		if (preaut == null) {
			preaut = new Preautorizacion();
			receta.setPreautorizacion(preaut);
		}
		preaut.setCodigo(nroDeAutorizacion);
		return this;
	}	
	/**
	 * Setea el numero de referencia a cancelar.
	 * @param nroDeReferenciaCancell
	 */
	public void setNumeroDeReferenciaCancell(String nroDeReferenciaCancell) {
		// Fills nroReferenciaCancel, which is separate from the nroReferencia written by
		// setNumeroDeReferencia.
		EncabezadoMensaje encMsj = this.mensaje.getEncabezadoMensaje() == null ? new EncabezadoMensaje():this.mensaje.getEncabezadoMensaje();
		encMsj.setNroReferenciaCancel(nroDeReferenciaCancell);
		this.mensaje.setEncabezadoMensaje(encMsj);
	}

	public void setNumeroDeReferencia(BigDecimal nro) {
		// nro must not be null; it is stored as its toString form.
		setNumeroDeReferencia(nro.toString());
	}
	
	public void setNumeroDeReferencia(String nro) {
		EncabezadoMensaje encMsj = this.mensaje.getEncabezadoMensaje();
		if (encMsj == null) {
			encMsj = new EncabezadoMensaje();
			this.mensaje.setEncabezadoMensaje(encMsj);
		}
		// A null reference is stored as "".
		encMsj.setNroReferencia(nro != null ? nro :"");
	}

	public void setRespuesta(String codigo, String descripcion) {
		EncabezadoMensaje encMsj = null;
		if ((encMsj =this.mensaje.getEncabezadoMensaje())==null) {
			encMsj = new EncabezadoMensaje();
			this.mensaje.setEncabezadoMensaje(encMsj);
		}
		// Replaces any existing Respuesta, discarding text added by agregarObservaciones, so
		// observations must be added after this call.
		encMsj.setRta(new Respuesta());
		encMsj.getRta().setCodRtaGeneral(codigo);
		encMsj.getRta().setDescripcion(descripcion);
		// Clears the reference number to "" each time a response is set.
		setNumeroDeReferencia("");
	}

	/**
	 * Setear el saldo que poseia el cliente.
	 * @param saldoStr
	 */
	public void setSaldoDisponible(String saldoStr) {
		if (this.mensaje.getEncabezadoReceta()==null) {
			this.mensaje.setEncabezadoReceta(new Receta());
		}
		if (this.mensaje.getEncabezadoReceta().getMedioPago()==null) {
			this.mensaje.getEncabezadoReceta().setMedioPago(new MedioPago());
		}
		// Stored raw, so getSaldoDisponibleAsBigDecimal only parses balances written with a dot as
		// decimal separator.
		this.mensaje.getEncabezadoReceta().getMedioPago().setSaldo(saldoStr);
	}
	
	public void setTarjetaCodigo(String codigo) {
		Receta receta = this.mensaje.getEncabezadoReceta();
		Financiador finan;
		// Reuses an existing Receta and Financiador; the no-arg constructor calls this to store
		// CODIGO.
		if(receta!= null){
			finan = receta.getFinanciador(); 
			if(finan == null){
				finan = new Financiador();
			}
		}else{
			receta = new Receta();
			finan = new Financiador();
		}

		this.mensaje.setEncabezadoReceta(receta);
		receta.setFinanciador(finan);
		finan.setCodigo(codigo);
	}

	public void setTarjetaNumero(String numero) {
		Receta receta = this.mensaje.getEncabezadoReceta();
		Credencial cred;
		// Reuses an existing Receta and Credencial, so a plan already set by setTipoTarjetaNombre
		// is kept.
		if(receta!= null){
			cred = receta.getCredencial(); 

			if(cred == null){
				cred = new Credencial();
			}
		}else{
			receta = new Receta();
			cred = new Credencial();
		}
		this.mensaje.setEncabezadoReceta(receta);
		receta.setCredencial(cred);
		cred.setNumero(numero);
	}

	/**
	 * Setea el plan de la credencial.
	 * @param tipoTarjetaNombre
	 */
	public void setTipoTarjetaNombre(String tipoTarjetaNombre) {
		// Creates the Receta and Credencial when missing, keeping any card number already stored.
		if (this.mensaje.getEncabezadoReceta()==null) {
			this.mensaje.setEncabezadoReceta(new Receta());
		}
		if (this.mensaje.getEncabezadoReceta().getCredencial()==null) {
			this.mensaje.getEncabezadoReceta().setCredencial(new Credencial());
		}
		this.mensaje.getEncabezadoReceta().getCredencial().setPlan(tipoTarjetaNombre);
	}



	@Override
	public String toString() {
		// Requires a header, which the no-arg and id constructors create but the Mensaje
		// constructors do not guarantee; a missing Respuesta prints null.
		StringBuilder sb = new StringBuilder("MensajeAdesfaWrapper [");
		sb.append("(id=").append(this.mensaje.getEncabezadoMensaje().getIdMsj()).append(" )");
		sb.append(",(accion=").append(getAccionID()).append(")");
		sb.append(", (codigo respuesta=").append(getCodRespuesta());
		sb.append(", descripcion respuesta=").append(getDescripcionRespuesta()).append(")");
		sb.append(", (mensaje rta=").append(this.mensaje.getEncabezadoMensaje().getRta() != null ? this.mensaje.getEncabezadoMensaje().getRta().getMensaje() : null).append(")");
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Setea nombre y version del software.
	 */
	public void setSoftware(String software,String version) {
		// Reuses the existing header and Software when present, overwriting only the name and
		// version.
		EncabezadoMensaje em = this.mensaje.getEncabezadoMensaje();
		if(em == null){
			em = new EncabezadoMensaje();
		}

		Software sw = em.getSoftware();
		if(sw == null){
			sw = new Software();
		}
		
		sw.setNombre(software);
		sw.setVersion(version);
		em.setSoftware(sw);
		this.mensaje.setEncabezadoMensaje(em);
	}

}
