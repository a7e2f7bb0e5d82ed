/*
 * A named rule that holds a set of ClasificacionNorma links. Both its toString and its audit
 * string are built from the name alone, and the set starts empty rather than null.
 */
package com.brinovik.ftweb.valores.receta.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import java.util.HashSet;
import java.util.Set;

/**
 * Prescription rule of a treatment: the classifications it covers, each with its quotas per
 * recipe (see ClasificacionNorma).
 */
public class Norma extends Basic
{
	private static final long serialVersionUID = -6230717154785366920L;

	private String nombre;

	private Set<ClasificacionNorma> clasificacionesNorma = new HashSet<ClasificacionNorma>();

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public Set<ClasificacionNorma> getClasificacionesNorma() {
		return clasificacionesNorma;
	}

	public void setClasificacionesNorma(Set<ClasificacionNorma> clasificacionesNorma) {
		this.clasificacionesNorma = clasificacionesNorma;
	}

	@Override
	public String toString()
	{
		// Returns null, not "null", while nombre is unset.
		return getNombre();
	}

	@Override
	public String valorParaAuditar()
	{
		// Starts empty, so with no nombre the audit formatter gets "", and with nombre "A" it gets
		// "nombre=A".
		String toString = new String();
		if (nombre != null)
			toString += "nombre=" + nombre;
		return formatearValorParaAuditar(toString);
	}
}
