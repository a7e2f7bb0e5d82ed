/*
 * Bean for a city with a name, a description and a Provincia. Its toString and valorParaAuditar
 * both use only the name.
 */
package com.brinovik.ftweb.gestion.modelo;

import com.brinovik.ftweb.app.manager.Basic;

public class Ciudad extends Basic {
	private static final long serialVersionUID = -8881263888614306172L;

	private String nombre;
	
	private String descripcion;
	
	private Provincia provincia;
	
	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String toString(){
		if (nombre == null)
			return "";
		else
			return nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public Provincia getProvincia() {
		return provincia;
	}

	public void setProvincia(Provincia provincia) {
		this.provincia = provincia;
	}
	
	/**
	 * Builds "nombre=<name>" only when a name is set. A null name passes an empty string to the
	 * inherited formatearValorParaAuditar. For example, name X gives "nombre=X".
	 */
	public String valorParaAuditar() {
		String valor = new String();
		if (nombre != null)
			valor += "nombre=" + nombre; 
		return formatearValorParaAuditar(valor);
	}
}
