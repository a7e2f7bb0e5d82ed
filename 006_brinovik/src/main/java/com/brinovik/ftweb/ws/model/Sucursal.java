/*
 * Branch id and name exchanged by the web services; field access binds both private fields
 * directly, so JAXB needs no annotations on them and does not use the getters.
 */
package com.brinovik.ftweb.ws.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A branch (node) as the Sucursales web service lists it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Sucursal {

	private Long id;

	private String nombre;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	@Override
	public String toString() {
		return "Sucursal [id=" + id + ", nombre=" + nombre + "]";
	}
}
