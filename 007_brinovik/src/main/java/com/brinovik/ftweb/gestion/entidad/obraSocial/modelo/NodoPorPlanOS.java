/*
 * Entity node for an obra social plan that adds mensajeFact, descuento and recargo. It exposes the
 * inherited bonificaValor, validaLocal and soloCubierto as strings converted through
 * OpcionesComboReemplazaBoleano.
 */
package com.brinovik.ftweb.gestion.entidad.obraSocial.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.math.BigDecimal;

public class NodoPorPlanOS extends NodoPorEntidad implements IBonificable {

	private static final long serialVersionUID = -4216411739981454776L;

	private String mensajeFact;

	private BigDecimal descuento;
	private BigDecimal recargo;
	
	public NodoPorPlanOS() {
		super();
	}

	public String getMensajeFact() {
		return mensajeFact;
	}
	public void setMensajeFact(String mensajeFact) {
		this.mensajeFact = mensajeFact;
	}

	public BigDecimal getDescuento() {
		return descuento;
	}

	public void setDescuento(BigDecimal descuento) {
		this.descuento = descuento;
	}

	public BigDecimal getRecargo() {
		return recargo;
	}

	public void setRecargo(BigDecimal recargo) {
		this.recargo = recargo;
	}

	/**
	 * Deprecated pair kept beside isBonificaReceta. All three and the AsString pair share the
	 * inherited bonificaValor, so changing one changes every view.
	 */
	@Deprecated
	public Boolean getBonificaReceta() {
		return super.getBonificaValor();
	}
	
	@Deprecated
	public void setBonificaReceta(Boolean bonificaValor) {
		super.setBonificaValor(bonificaValor);
	}

	@Override	
	public Boolean isBonificaReceta() {
		return super.getBonificaValor();
	}
	
	/**
	 * The string and Boolean forms of validaLocal are two views of one inherited value; the
	 * mapping between them lives in OpcionesComboReemplazaBoleano.
	 */
	public void setValidaLocalAsString(String opcion) {
		this.setValidaLocal(NodoPorEntidad.OpcionesComboReemplazaBoleano.getValorFromOpcion(opcion));
	}
	
	public String getValidaLocalAsString() {
		return NodoPorEntidad.OpcionesComboReemplazaBoleano.getOpcionFromValor(this.getValidaLocal());
	}
	
	public void setBonificaRecetaAsString(String opcion) {
		super.setBonificaValor(NodoPorEntidad.OpcionesComboReemplazaBoleano.getValorFromOpcion(opcion));
	}
	public String getBonificaRecetaAsString() {
		return NodoPorEntidad.OpcionesComboReemplazaBoleano.getOpcionFromValor(super.getBonificaValor());
	}

	/**
	 * The same conversion applies to soloCubierto, and setting the string form replaces the
	 * inherited Boolean directly.
	 */
	public void setSoloCubiertoAsString(String opcion) {
		setSoloCubierto(NodoPorEntidad.OpcionesComboReemplazaBoleano.getValorFromOpcion(opcion));
	}
	public String getSoloCubiertoAsString() {
		return NodoPorEntidad.OpcionesComboReemplazaBoleano.getOpcionFromValor(getSoloCubierto());
	}

}
