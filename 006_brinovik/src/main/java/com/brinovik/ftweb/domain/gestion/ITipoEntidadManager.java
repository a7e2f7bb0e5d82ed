/*
 * Maps between TipoEntidad records and Entidad subclasses in both directions, on top of the
 * read-only description lookups.
 */
package com.brinovik.ftweb.domain.gestion;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface ITipoEntidadManager extends ITipoBasicManager<TipoEntidad> {
	
	@Transactional(propagation = Propagation.SUPPORTS)
	public Class<? extends Entidad> getClaseEntidad(TipoEntidad tipoEntidad);

	@Transactional(propagation = Propagation.SUPPORTS)
	public TipoEntidad getTipoEntidad(Class<? extends Entidad> clazz);
}
