/*
 * Marks a commercial entity as a laboratory by reporting the fixed entity type id 10 from
 * getIdTipoEntidad, adding no fields of its own.
 */
package com.brinovik.ftweb.gestion.grupo.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;

public class Laboratorio extends EntidadComercial {
	
	private static final long serialVersionUID = -6673173809404703975L;
	public static final Long TIPO_ENTIDAD = new Long(10);

	@Override
	public Long getIdTipoEntidad(){
		return TIPO_ENTIDAD;
	}
}
