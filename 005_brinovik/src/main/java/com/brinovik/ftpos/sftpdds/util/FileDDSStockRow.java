package com.brinovik.ftpos.sftpdds.util;

public class FileDDSStockRow {

	private char tipoRegistro;
	private String codigoBarras;
	private Long cantidad;
	private Long material;
	private String centro;

	/**
	 * Leaves every field unset until the setters fill it. tipoRegistro is the char zero and the
	 * other fields are null.
	 */
	public FileDDSStockRow() {
		
	}
	
	/**
	 * Stores all five values as given, with no checks. A null codigoBarras, cantidad, material or
	 * centro is kept as null.
	 */
	public FileDDSStockRow(char tipoRegistro, String codigoBarras, Long cantidad, Long material, String centro) {
		this.tipoRegistro = tipoRegistro;
		this.codigoBarras = codigoBarras;
		this.cantidad = cantidad;
		this.material = material;
		this.centro = centro;
	}

	public char getTipoRegistro() {
		return tipoRegistro;
	}

	public void setTipoRegistro(char tipoRegistro) {
		this.tipoRegistro = tipoRegistro;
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

	public Long getMaterial() {
		return material;
	}

	public void setMaterial(Long material) {
		this.material = material;
	}

	public String getCentro() {
		return centro;
	}

	public void setCentro(String centro) {
		this.centro = centro;
	}

}
