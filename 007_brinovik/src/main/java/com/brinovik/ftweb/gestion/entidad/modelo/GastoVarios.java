/*
 * Entidad subclass whose entity type id is always the fixed constant 29.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

public class GastoVarios extends Entidad {

	private static final long serialVersionUID = -2559633612886040109L;

	public static final Long TIPO_ENTIDAD = new Long(29l);

	@Override
	public Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}
}
