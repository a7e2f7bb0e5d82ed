/*
 * Entity subtype whose only behavior is reporting entity type id 33 through getIdTipoEntidad.
 */
package com.brinovik.ftweb.gestion.entidad.sucursal.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

public class MovimientoEfectivo extends Entidad {

	private static final long serialVersionUID = -7068649792269548446L;

	public static final Long TIPO_ENTIDAD = new Long(33);

	@Override
	public Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}
}
