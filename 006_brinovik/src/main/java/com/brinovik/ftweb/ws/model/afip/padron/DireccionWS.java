/*
 * Plain address holder of six free-text strings with getters, setters and a toString; no field is
 * parsed, validated or defaulted, so each stays null until set.
 */
package com.brinovik.ftweb.ws.model.afip.padron;

/**
 * An address of a person in the AFIP padrón.
 */
public class DireccionWS {

	/**
	 * Número, piso and departamento are strings rather than numbers, so non-numeric values pass
	 * through unchanged.
	 */
	private String calle;
	private String numero;
	private String piso;
	private String departamento;
	private String codigoPostal;
	private String observacion;

	public String getCalle() {
		return calle;
	}

	public void setCalle(String calle) {
		this.calle = calle;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getPiso() {
		return piso;
	}

	public void setPiso(String piso) {
		this.piso = piso;
	}

	public String getDepartamento() {
		return departamento;
	}

	public void setDepartamento(String departamento) {
		this.departamento = departamento;
	}

	public String getCodigoPostal() {
		return codigoPostal;
	}

	public void setCodigoPostal(String codigoPostal) {
		this.codigoPostal = codigoPostal;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order, with nulls shown as the text null.
		return "DireccionWS [calle=" + calle + ", numero=" + numero + ", piso=" + piso + ", departamento=" + departamento
				+ ", codigoPostal=" + codigoPostal + ", observacion=" + observacion + "]";
	}
}
