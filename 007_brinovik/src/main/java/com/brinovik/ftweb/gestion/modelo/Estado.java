/*
 * Status type that adds a color string to TipoBasic and defines three fixed Long ids.
 */
package com.brinovik.ftweb.gestion.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

import java.io.Serializable;

public class Estado extends TipoBasic implements Serializable {
	private static final long serialVersionUID = -692625358112778664L;
	public static final Long ACTIVO = 1L;
	public static final Long BAJA = 2L;
	public static final Long INACTIVO = 3L;
	
	public String color;
	public Estado() {
		super();
	}
	/**
	 * Writes the inherited id, nombre and descripcion fields directly, so color stays null unless
	 * setColor is called.
	 */
	public Estado(Long id, String nombre, String descripcion){
		this.id = id;
		this.nombre = nombre;
		this.descripcion = descripcion;
	}
	public String getColor() {
		return color;
	}
	protected void setColor(String color) {
		this.color = color;
	}
}
