/*
 * Carries one adjustment line read by the importer: the receipt it refers to, by external code and
 * codification, plus the name, description and amount of a charge. Values are fixed in the
 * constructor. Getters are public but setters are protected, so only subclasses and classes in
 * this package can change the values afterwards.
 */
package com.brinovik.ftpos.valores.importador.modelo;

import java.math.BigDecimal;

public class AjusteCafabo extends ValorGenerico {
	
	private String codigoExternoRecibo;
	private String codificacionRecibo;
	private String nombreGasto;
	private String descripcionGasto;
	private BigDecimal importeGasto;
	
	/**
	 * Also sets the inherited tipoMovimiento; the other inherited fields stay as the superclass
	 * constructor leaves them.
	 */
	public AjusteCafabo(String codigoExternoRecibo, String codificacionRecibo,
			String nombreGasto, String descripcionGasto, BigDecimal importeGasto, String tipoMovimiento) {		
		super();
		this.codigoExternoRecibo = codigoExternoRecibo;
		this.codificacionRecibo = codificacionRecibo;
		this.nombreGasto = nombreGasto;
		this.descripcionGasto = descripcionGasto;
		this.importeGasto = importeGasto;
		this.tipoMovimiento = tipoMovimiento;
	}

	public String getCodigoExternoRecibo() {
		return codigoExternoRecibo;
	}

	protected void setCodigoExternoRecibo(String codigoExternoRecibo) {
		this.codigoExternoRecibo = codigoExternoRecibo;
	}

	public String getCodificacionRecibo() {
		return codificacionRecibo;
	}

	protected void setCodificacionRecibo(String codificacionRecibo) {
		this.codificacionRecibo = codificacionRecibo;
	}

	public String getNombreGasto() {
		return nombreGasto;
	}

	protected void setNombreGasto(String nombreGasto) {
		this.nombreGasto = nombreGasto;
	}
	
	public BigDecimal getImporteGasto() {
		return importeGasto;
	}
	
	protected void setDescripcionGasto(String descripcionGasto) {
		this.descripcionGasto = descripcionGasto;
	}
	
	public String getDescripcionGasto() {
		return descripcionGasto;
	}
	
	protected void setImporteGasto(BigDecimal importeGasto) {
		this.importeGasto = importeGasto;
	}

}
