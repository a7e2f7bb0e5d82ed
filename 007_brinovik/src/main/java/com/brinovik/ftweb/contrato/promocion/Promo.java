/*
 * Specializes the generic entity for promotions: it reports the promotion entity type id and
 * supplies NodoPorPromo as its node link type.
 */
package com.brinovik.ftweb.contrato.promocion;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

/**
 * Entidad que modela una promoción.
 */
public class Promo extends Entidad {

	private static final long serialVersionUID = 8877908905252898597L;

	/** Tipo de entidad asociada a esta clase */
	public static final Long TIPO_ENTIDAD = new Long(TipoEntidad.ID_PROMOCION.longValue());
	
	@Override
	public	Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}
	
	@Override
	public NodoPorEntidad getNewNodoPorEntidad() {
		// Each call returns a new instance, so callers never share one link object.
		return new NodoPorPromo();
	}
	
}
