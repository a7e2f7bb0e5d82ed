/*
 * Links a condition to an entity or an entity type and records whether that link rejects. It is a
 * plain holder with an id, getters and setters, plus a "SI"/"NO" view of the reject flag.
 */
package com.brinovik.ftweb.condicion.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

public class CondicionEntidad  {

	private Long id;
	private Condicion condicion;
	private Entidad entidad;
	private Boolean rechaza;
	private TipoEntidad tipoEntidad;
	
	public CondicionEntidad(){}

	public Long getId() {
		return id;
	}


	public void setId(Long id) {
		this.id = id;
	}


	public Condicion getCondicion() {
		return condicion;
	}


	public void setCondicion(Condicion condicion) {
		this.condicion = condicion;
	}


	public Entidad getEntidad() {
		return entidad;
	}

	public void setEntidad(Entidad entidad) {
		this.entidad = entidad;
	}


	
	public Boolean getRechaza() {
		return rechaza;
	}

	public void setRechaza(Boolean rechaza) {
		this.rechaza = rechaza;
	}
	
	/**
	 * Needs rechaza to be set: true gives "SI", false gives "NO", and a null flag makes
	 * booleanValue() throw a NullPointerException.
	 */
	public String getEsRechaza() {
		return getRechaza().booleanValue()?"SI":"NO";
	}

	public TipoEntidad getTipoEntidad() {
		return tipoEntidad;
	}

	public void setTipoEntidad(TipoEntidad tipoEntidad) {
		this.tipoEntidad = tipoEntidad;
	}
	
	
}
