/*
 * Holds an id and a description as strings, filled from one of three model types or given
 * directly. Each model constructor turns the model's id into a string, so a null model or a null
 * id throws NullPointerException.
 */
package com.brinovik.ftpos.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.modelo.Estado;

/**
 * Keeps the derived idLong value out of the JSON, so only id and descripcion appear.
 */
@JsonIgnoreProperties({ "idLong" })
public class SimpleJS {
	private String id;
	private String descripcion;

	protected SimpleJS() {
	}

	public SimpleJS(SubTipoValor value) {
		this.id = value.getId().toString();
		this.descripcion = value.getDescripcion();
	}

	public SimpleJS(String id, String descripcion) {
		this.id = id;
		this.descripcion = descripcion;
	}

	public SimpleJS(EstadoValor estado) {
		this.id = estado.getId().toString();
		this.descripcion = estado.getDescripcion();
	}

	public SimpleJS(Estado estado) {
		this.id = estado.getId().toString();
		this.descripcion = estado.getDescripcion();
	}

	// Parses id on every call. A null or non-numeric id makes Long.valueOf throw
	// NumberFormatException.
	public Long getIdLong() {
		return Long.valueOf(id);
	}

	public String getId() {
		return id;
	}

	private void setId(String id) {
		this.id = id;
	}

	public String getDescripcion() {
		return descripcion;
	}

	private void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
}
