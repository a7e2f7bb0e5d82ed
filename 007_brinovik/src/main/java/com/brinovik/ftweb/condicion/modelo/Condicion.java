/*
 * Holds a named condition as two sets, entity conditions and rule conditions, and both start
 * empty. Its audit value is built from the name alone.
 */
package com.brinovik.ftweb.condicion.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.util.HashSet;
import java.util.Set;

/**
 * Named condition: the entities an operation must have or must not have, and the rules it must
 * meet or must not meet (see CondicionHelper.validaCondicion).
 */
public class Condicion extends Basic {

	private static final long serialVersionUID = 3309125548803441742L;

	private String nombre;

	/**
	 * Both sets start empty rather than null, so a new condition can be iterated or filled at
	 * once; the setters may still replace them.
	 */
	private Set<CondicionEntidad> condicionesEntidad = new HashSet<CondicionEntidad>();

	private Set<CondicionRegla> condicionesRegla = new HashSet<CondicionRegla>();

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public Set<CondicionEntidad> getCondicionesEntidad() {
		return condicionesEntidad;
	}

	public void setCondicionesEntidad(Set<CondicionEntidad> condicionesEntidad) {
		this.condicionesEntidad = condicionesEntidad;
	}

	public Set<CondicionRegla> getCondicionesRegla() {
		return condicionesRegla;
	}

	public void setCondicionesRegla(Set<CondicionRegla> condicionesRegla) {
		this.condicionesRegla = condicionesRegla;
	}

	@Override
	public String toString() {
		// Gives null when nombre is unset.
		return getNombre();
	}

	@Override
	public String valorParaAuditar() {
		// Starts from an empty string, so an unnamed condition passes "" to
		// formatearValorParaAuditar; with nombre "Vip" it passes "nombre=Vip".
		String toString = new String();
		if (nombre != null) {
			toString += "nombre=" + nombre;
		}
		return formatearValorParaAuditar(toString);
	}
}
