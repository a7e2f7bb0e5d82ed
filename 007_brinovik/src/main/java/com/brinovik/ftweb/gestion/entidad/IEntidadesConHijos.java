/*
 * Contract for returning the child Entidad objects of a given parent Entidad.
 */
package com.brinovik.ftweb.gestion.entidad;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

import java.util.Collection;

public interface IEntidadesConHijos {
	public Collection<Entidad> getEntidadesHijas(Entidad entidadPadre);
}
