/*
 * Models an imported sales invoice whose fields differ from FacturaVentaCafabo's. It holds the
 * issuer entity, voucher number, letter and point of sale, and a set of amounts: taxed total,
 * exempt total, IVA, IVA perception, IIBB total and voucher total. It also holds an authorization
 * code and date, order number and CUIT, plus observations, concept, tax amount and a list of line
 * items. It can be built through the full constructor, or empty through the protected one and then
 * filled by its public setters; that second path suits Jackson binding, as the date annotation
 * shows.
 */
package com.brinovik.ftpos.valores.importador.modelo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

public class FacturaVentaFarmar extends ValorGenerico {
	
	/**
	 * Declares its own entidad and cuit, hiding the inherited fields of those names; the
	 * overriding accessors below read and write only these.
	 */
	private String entidad;
	private String nroComprobante;
	private String letra;
	private String ptoVenta;
	private BigDecimal conceptoTotalGrabado;
	private BigDecimal conceptoTotalExento;
	private BigDecimal conceptoIva;
	private BigDecimal conceptoPersepcionIva;
	private BigDecimal conceptoTotalIIBB;
	private BigDecimal conceptoTotalComprobante;
	private String autorizacion;
	private String numeroPedido;
	private String cuit;
	/**
	 * Jackson writes and reads this date as a four-digit year, two-digit month and day, a literal
	 * T, time to milliseconds and a numeric offset such as -0300. The ##default timezone marker
	 * means the annotation sets no zone, so the mapper's own setting applies.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ", timezone = "##default")
	private Calendar fechaAutorizacionCalendar;
	private String observaciones;
	private String concepto;
	private BigDecimal impuesto;

	/**
	 * Line items; neither constructor creates the list, so it stays null until
	 * setItemsValorGenerico is called.
	 */
	protected List<ItemFacturaFarmar> itemsValorGenerico;

	/**
	 * Leaves every field at its default, so a deserializer or subclass can create the object
	 * before setting values.
	 */
	protected FacturaVentaFarmar() {}

	/**
	 * Fills the amounts, identifiers and both dates: fechaCalendar goes to the inherited fecha,
	 * while fechaAutorizacionCalendar goes to this class's field. observaciones, concepto,
	 * impuesto and the item list are not parameters and stay null.
	 */
	public FacturaVentaFarmar(String entidad, String nroComprobante, String letra, String ptoVenta,
			BigDecimal conceptoTotalGrabado, BigDecimal conceptoTotalExento, BigDecimal conceptoIva,
			BigDecimal conceptoPersepcionIva, BigDecimal conceptoTotalIIBB, BigDecimal conceptoTotalComprobante,
			String autorizacion, String numeroPedido, String cuit, Calendar fechaCalendar,
			Calendar fechaAutorizacionCalendar) {
		this.entidad = entidad;
		this.nroComprobante = nroComprobante;
		this.letra = letra;
		this.ptoVenta = ptoVenta;
		this.conceptoTotalGrabado = conceptoTotalGrabado;
		this.conceptoTotalExento = conceptoTotalExento;
		this.conceptoIva = conceptoIva;
		this.conceptoPersepcionIva = conceptoPersepcionIva;
		this.conceptoTotalIIBB = conceptoTotalIIBB;
		this.conceptoTotalComprobante = conceptoTotalComprobante;
		this.numeroPedido = numeroPedido;
		this.autorizacion = autorizacion;
		this.fecha = fechaCalendar;
		this.fechaAutorizacionCalendar = fechaAutorizacionCalendar;
		this.cuit = cuit;
	}

	@Override
	public String getEntidad() {
		return entidad;
	}

	@Override
	public void setEntidad(String entidad) {
		this.entidad = entidad;
	}

	public String getNroComprobante() {
		return nroComprobante;
	}

	public void setNroComprobante(String nroComprobante) {
		this.nroComprobante = nroComprobante;
	}

	public String getLetra() {
		return letra;
	}

	public void setLetra(String letra) {
		this.letra = letra;
	}

	public String getPtoVenta() {
		return ptoVenta;
	}

	public void setPtoVenta(String ptoVenta) {
		this.ptoVenta = ptoVenta;
	}

	public BigDecimal getConceptoTotalGrabado() {
		return conceptoTotalGrabado;
	}

	public void setConceptoTotalGrabado(BigDecimal conceptoTotalGrabado) {
		this.conceptoTotalGrabado = conceptoTotalGrabado;
	}

	public BigDecimal getConceptoTotalExento() {
		return conceptoTotalExento;
	}

	public void setConceptoTotalExento(BigDecimal conceptoTotalExento) {
		this.conceptoTotalExento = conceptoTotalExento;
	}

	public BigDecimal getConceptoIva() {
		return conceptoIva;
	}

	public void setConceptoIva(BigDecimal conceptoIva) {
		this.conceptoIva = conceptoIva;
	}

	public BigDecimal getConceptoPersepcionIva() {
		return conceptoPersepcionIva;
	}

	public void setConceptoPersepcionIva(BigDecimal conceptoPersepcionIva) {
		this.conceptoPersepcionIva = conceptoPersepcionIva;
	}

	public BigDecimal getConceptoTotalIIBB() {
		return conceptoTotalIIBB;
	}

	public void setConceptoTotalIIBB(BigDecimal conceptoTotalIIBB) {
		this.conceptoTotalIIBB = conceptoTotalIIBB;
	}

	public BigDecimal getConceptoTotalComprobante() {
		return conceptoTotalComprobante;
	}

	public void setConceptoTotalComprobante(BigDecimal conceptoTotalComprobante) {
		this.conceptoTotalComprobante = conceptoTotalComprobante;
	}

	public String getAutorizacion() {
		return autorizacion;
	}

	public void setAutorizacion(String autorizacion) {
		this.autorizacion = autorizacion;
	}

	public String getNumeroPedido() {
		return numeroPedido;
	}

	public void setNumeroPedido(String numeroPedido) {
		this.numeroPedido = numeroPedido;
	}

	@Override
	public String getCuit() {
		return cuit;
	}

	@Override
	public void setCuit(String cuit) {
		this.cuit = cuit;
	}

	public Calendar getFechaAutorizacionCalendar() {
		return fechaAutorizacionCalendar;
	}

	public void setFechaAutorizacionCalendar(Calendar fechaAutorizacionCalendar) {
		this.fechaAutorizacionCalendar = fechaAutorizacionCalendar;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller that modifies it changes this
	 * invoice's items; the setter likewise keeps the caller's list.
	 */
	public List<ItemFacturaFarmar> getItemsValorGenerico() {
		return itemsValorGenerico;
	}

	public void setItemsValorGenerico(List<ItemFacturaFarmar> itemsValorGenerico) {
		this.itemsValorGenerico = itemsValorGenerico;
	}

	public String getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}

	public String getConcepto() {
		return concepto;
	}

	public void setConcepto(String concepto) {
		this.concepto = concepto;
	}

	public BigDecimal getImpuesto() {
		return impuesto;
	}

	public void setImpuesto(BigDecimal impuesto) {
		this.impuesto = impuesto;
	}
}
