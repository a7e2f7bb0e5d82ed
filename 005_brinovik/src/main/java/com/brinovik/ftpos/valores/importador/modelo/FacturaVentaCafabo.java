/*
 * Holds one sales-invoice row from an import: the customer by external code, its IVA and document
 * types, value type, point of sale, fiscal address, email, a concept line with unit price, and the
 * voucher number. The constructor also fills the inherited idComprobante, entidad, cuit, fecha and
 * cantidad.
 */
package com.brinovik.ftpos.valores.importador.modelo;

import java.math.BigDecimal;
import java.util.Calendar;

public class FacturaVentaCafabo extends ValorGenerico {
	
	private String codigoExternoCliente;
	private String tipoIVA;
	private String tipoDocumento;
	private String tipoValor;
	private String puntoVenta;
	private String domicilioFiscal;
	private String email;
	private String concepto;
	private BigDecimal precioUnitario;
	private String nroComprobante;

	/**
	 * cantidad arrives as a String and is stored unchanged in the inherited field, so no number
	 * parsing happens here. tipoMovimiento is not among the parameters and keeps whatever the
	 * superclass constructor leaves.
	 */
	public FacturaVentaCafabo(String idComprobante, String codigoExternoCliente, String entidad, String tipoIVA,
			String tipoDocumento, String cuit, String tipoValor, String puntoVenta, String domicilioFiscal,
			String email, Calendar fecha, String concepto, String cantidad, BigDecimal precioUnitario,
			String nroComprobante) {
		super();
		this.idComprobante = idComprobante;
		this.codigoExternoCliente = codigoExternoCliente;
		this.entidad = entidad;
		this.tipoIVA = tipoIVA;
		this.tipoDocumento = tipoDocumento;
		this.cuit = cuit;
		this.tipoValor = tipoValor;
		this.puntoVenta = puntoVenta;
		this.domicilioFiscal = domicilioFiscal;
		this.email = email;
		this.fecha = fecha;
		this.concepto = concepto;
		this.cantidad = cantidad;
		this.precioUnitario = precioUnitario;
		this.nroComprobante = nroComprobante;
	}

	public String getCodigoExternoCliente() {
		return codigoExternoCliente;
	}

	protected void setCodigoExternoCliente(String codigoExternoCliente) {
		this.codigoExternoCliente = codigoExternoCliente;
	}

	public String getTipoIVA() {
		return tipoIVA;
	}
	
	/**
	 * Unlike most setters in this class, the setters for IVA type and document type are public, so
	 * code outside the package can replace these values after construction.
	 */
	public void setTipoIVA(String tipoIVA) {
		this.tipoIVA = tipoIVA;
	}
	
	public String getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(String tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public String getTipoValor() {
		return tipoValor;
	}
	
	protected void setTipoValor(String tipoValor) {
		this.tipoValor = tipoValor;
	}
	
	public String getPuntoVenta() {
		return puntoVenta;
	}
	
	protected void setPuntoVenta(String puntoVenta) {
		this.puntoVenta = puntoVenta;
	}
	
	public String getDomicilioFiscal() {
		return domicilioFiscal;
	}

	protected void setDomicilioFiscal(String domicilioFiscal) {
		this.domicilioFiscal = domicilioFiscal;
	}

	public String getEmail() {
		return email;
	}

	protected void setEmail(String email) {
		this.email = email;
	}
	
	public String getConcepto() {
		return concepto;
	}

	protected void setConcepto(String concepto) {
		this.concepto = concepto;
	}
	
	/**
	 * Unit price only; this class computes no total from it and cantidad.
	 */
	public BigDecimal getPrecioUnitario() {
		return precioUnitario;
	}
	
	protected void setPrecioUnitario(BigDecimal precioUnitario) {
		this.precioUnitario = precioUnitario;
	}
	
	public String getNroComprobante() {
		return nroComprobante;
	}
	
	protected void setNroComprobante(String nroComprobante) {
		this.nroComprobante = nroComprobante;
	}
}
