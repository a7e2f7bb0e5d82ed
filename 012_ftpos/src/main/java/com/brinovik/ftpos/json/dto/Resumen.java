/*
 * Summary holding a number and a closing date. The date is kept as the raw JSON text and is never
 * parsed.
 */
package com.brinovik.ftpos.json.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Resumen {

	private int numero;
	/**
	 * Bound as fecha_cierre, which matches the name the getter and setter already imply.
	 */
	@JsonProperty("fecha_cierre")
	private String fechaCierre;

	public int getNumero() {
		return numero;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	public String getFecha_cierre() {
		return fechaCierre;
	}

	public void setFecha_cierre(String fecha_cierre) {
		this.fechaCierre = fecha_cierre;
	}

}
