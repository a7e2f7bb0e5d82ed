/*
 * Mutable holder for a Boolean flag, a BigDecimal amount and two lists of id/description pairs
 * named errors and observaciones. It has a public no-arg constructor and public setters for every
 * field.
 */
package com.brinovik.ftpos.json.afip;

import com.brinovik.ftpos.json.SimpleJS;

import java.math.BigDecimal;
import java.util.List;

public class FECredObligadoJS {
	private Boolean granContribuyente;
	private BigDecimal montoDesde;
	private List<SimpleJS> errors;
	private List<SimpleJS> observaciones;

	public FECredObligadoJS() {
	}

	/**
	 * Stores the given list references unchanged, so later changes to those lists show through the
	 * getters. Null arguments stay null.
	 */
	public FECredObligadoJS(Boolean granContribuyente, BigDecimal montoDesde, List<SimpleJS> errors,
			List<SimpleJS> observaciones) {
		this.granContribuyente = granContribuyente;
		this.montoDesde = montoDesde;
		this.errors = errors;
		this.observaciones = observaciones;
	}

	public Boolean getGranContribuyente() {
		return granContribuyente;
	}

	public void setGranContribuyente(Boolean granContribuyente) {
		this.granContribuyente = granContribuyente;
	}

	public BigDecimal getMontoDesde() {
		return montoDesde;
	}

	public void setMontoDesde(BigDecimal montoDesde) {
		this.montoDesde = montoDesde;
	}

	public List<SimpleJS> getErrors() {
		return errors;
	}

	public void setErrors(List<SimpleJS> errors) {
		this.errors = errors;
	}

	public List<SimpleJS> getObservaciones() {
		return observaciones;
	}

	public void setObservaciones(List<SimpleJS> observaciones) {
		this.observaciones = observaciones;
	}
}
