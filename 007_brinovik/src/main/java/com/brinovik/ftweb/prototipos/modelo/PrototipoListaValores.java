/*
 * A named list of value entries with an estado. The entries live in a HashSet that starts empty.
 * The name alone forms both toString and the audit text.
 */
package com.brinovik.ftweb.prototipos.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.util.HashSet;
import java.util.Set;

/**
 * Representa un listado de valores que se asigna a un 
 * tipo de dato (PrototipoTipoDato.nombre == "lista").
 * @modulo Prototipos
 *
 */
public class PrototipoListaValores extends Basic {

	private static final long serialVersionUID = -5490186438127591399L;

	private String nombre;
	private Estado estado;
	/**
	 * Starts as an empty set, so the getter returns a set you can iterate until the setter is
	 * given null. The setter stores the caller's set itself.
	 */
	private Set<PrototipoListaValoresDetalle> prototipoListaValoresDetalle  = new HashSet<PrototipoListaValoresDetalle>(); 
	
	
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public Estado getEstado() {
		return estado;
	}
	public void setEstado(Estado estado) {
		this.estado = estado;
	}
	public Set<PrototipoListaValoresDetalle> getPrototipoListaValoresDetalle() {
		return prototipoListaValoresDetalle;
	}
	public void setPrototipoListaValoresDetalle(
			Set<PrototipoListaValoresDetalle> prototipoListaValoresDetalle) {
		this.prototipoListaValoresDetalle = prototipoListaValoresDetalle;
	}

	public String toString() {
		// StringBuilder.append(null) writes "null", so an unnamed list prints as "null".
		return new StringBuilder().append(nombre).toString();
	}
	
	@Override
	public String valorParaAuditar() {
		// Stays empty when nombre is null. Otherwise it becomes, for example, "nombre=Colores"
		// before formatting.
		String toString = new String();
		if (nombre != null){
			toString += "nombre="+nombre;
		}
		return formatearValorParaAuditar(toString);
	}
	
}
