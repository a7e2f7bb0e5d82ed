/*
 * Holds the values of one remito detail line as plain fields, with getters and setters that return
 * whatever was stored, null included. In addition to the stored data, toStringError joins the
 * position, barcode, quantity, material code and errorBusqueda text into one space-separated
 * message. errorBusqueda can be set but not read back, so it reaches callers only through that
 * message.
 */
package com.brinovik.ftpos.sftpdds.util.remitoFile;

import com.brinovik.ftpos.sftpdds.util.MovimientoCodigoDDSEnum;

public class FileDDSRemitoRow {

	private static final char TIPO_REGISTRO = 'D';
	
	private String codigoCuenta;
	private String numeroPedido;
	private String fechaRemito;
	private String numeroRemito;
	private String numeroEntrega;
	private String numeroPosicion;
	private String codigoBarra;
	/**
	 * Quantity and material code are Long objects, so either may be null, and their getters pass
	 * that null on unchanged.
	 */
	private Long cantidad;
	private MovimientoCodigoDDSEnum codigoMovimiento;
	private Long codigoMaterial;
	private String errorBusqueda;

	public String getCodigoCuenta() {
		return codigoCuenta;
	}

	public void setCodigoCuenta(String codigoCuenta) {
		this.codigoCuenta = codigoCuenta;
	}

	public String getNumeroPedido() {
		return numeroPedido;
	}

	public void setNumeroPedido(String numeroPedido) {
		this.numeroPedido = numeroPedido;
	}

	public String getFechaRemito() {
		return fechaRemito;
	}

	public void setFechaRemito(String fechaRemito) {
		this.fechaRemito = fechaRemito;
	}

	public String getNumeroRemito() {
		return numeroRemito;
	}

	public void setNumeroRemito(String numeroRemito) {
		this.numeroRemito = numeroRemito;
	}

	public String getNumeroEntrega() {
		return numeroEntrega;
	}

	public void setNumeroEntrega(String numeroEntrega) {
		this.numeroEntrega = numeroEntrega;
	}

	public String getNumeroPosicion() {
		return numeroPosicion;
	}

	public void setNumeroPosicion(String numeroPosicion) {
		this.numeroPosicion = numeroPosicion;
	}

	public String getCodigoBarra() {
		return codigoBarra;
	}

	public void setCodigoBarra(String codigoBarra) {
		this.codigoBarra = codigoBarra;
	}

	public Long getCantidad() {
		return cantidad;
	}

	public void setCantidad(Long cantidad) {
		this.cantidad = cantidad;
	}

	public MovimientoCodigoDDSEnum getCodigoMovimiento() {
		return codigoMovimiento;
	}

	public void setCodigoMovimiento(MovimientoCodigoDDSEnum codigoMovimiento) {
		this.codigoMovimiento = codigoMovimiento;
	}

	public Long getCodigoMaterial() {
		return codigoMaterial;
	}

	public void setCodigoMaterial(Long codigoMaterial) {
		this.codigoMaterial = codigoMaterial;
	}

	public void setErrorBusqueda(String errorBusqueda) {
		this.errorBusqueda = errorBusqueda;
	}

	public String toStringError() {
		// String concatenation turns each null field into the text null, so position 10, barcode
		// 779, quantity 2, an unset material code and error text E give "10 779 2 null E".
		return numeroPosicion + " " + codigoBarra + " " + cantidad + " " + codigoMaterial + " " + errorBusqueda;
	}

}
