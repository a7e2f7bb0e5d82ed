/*
 * Holds the fields of one stock-movement row as a plain mutable bean, with no parsing or
 * validation of its own. The movement is kept as a MovimientoCodigoDDSEnum rather than a raw
 * number, so a reader of the row can get the stock direction from codigoMovimiento.getMovStock().
 */
package com.brinovik.ftpos.sftpdds.util;

public class FileDDSMovimientoStockRow {

	private char tipoRegistro;
	private String cuit;
	private String numeroOrdenCompra;
	private String numeroDocumento;
	private String numeroPosicion;
	private String codigoBarras;
	/**
	 * Boxed Long, so it stays null until set; callers unboxing it into arithmetic must check for
	 * null first.
	 */
	private Long cantidad;
	/**
	 * Null when unset, and also when the value came from
	 * MovimientoCodigoDDSEnum.getMovimientoCodigo with a code it does not know.
	 */
	private MovimientoCodigoDDSEnum codigoMovimiento;
	private Long material;
	private String numeroDocumento2;

	public char getTipoRegistro() {
		return tipoRegistro;
	}

	public void setTipoRegistro(char tipoRegistro) {
		this.tipoRegistro = tipoRegistro;
	}

	public String getCuit() {
		return cuit;
	}

	public void setCuit(String cuit) {
		this.cuit = cuit;
	}

	public String getNumeroOrdenCompra() {
		return numeroOrdenCompra;
	}

	public void setNumeroOrdenCompra(String numeroOrdenCompra) {
		this.numeroOrdenCompra = numeroOrdenCompra;
	}

	public String getNumeroDocumento() {
		return numeroDocumento;
	}

	public void setNumeroDocumento(String numeroDocumento) {
		this.numeroDocumento = numeroDocumento;
	}

	public String getNumeroPosicion() {
		return numeroPosicion;
	}

	public void setNumeroPosicion(String numeroPosicion) {
		this.numeroPosicion = numeroPosicion;
	}

	public String getCodigoBarras() {
		return codigoBarras;
	}

	public void setCodigoBarras(String codigoBarras) {
		this.codigoBarras = codigoBarras;
	}

	public Long getCantidad() {
		return cantidad;
	}

	public void setCantidad(Long cantidad) {
		this.cantidad = cantidad;
	}

	/**
	 * The caller applies the sign from getMovStock() of this value to cantidad, for example SUMA
	 * for code 101.
	 */
	public MovimientoCodigoDDSEnum getCodigoMovimiento() {
		return codigoMovimiento;
	}

	public void setCodigoMovimiento(MovimientoCodigoDDSEnum codigoMovimiento) {
		this.codigoMovimiento = codigoMovimiento;
	}

	public Long getMaterial() {
		return material;
	}

	public void setMaterial(Long material) {
		this.material = material;
	}

	public String getNumeroDocumento2() {
		return numeroDocumento2;
	}

	public void setNumeroDocumento2(String numeroDocumento2) {
		this.numeroDocumento2 = numeroDocumento2;
	}

}
