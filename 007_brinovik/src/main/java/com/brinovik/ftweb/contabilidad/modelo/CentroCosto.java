/*
 * Cost centre entity; it differs from Entidad only by reporting TIPO_ENTIDAD (9) as its entity
 * type id.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

public class CentroCosto extends Entidad {
	private static final long serialVersionUID = 1332738583138410318L;

	public static final Long TIPO_ENTIDAD = new Long(9);
	
	public CentroCosto(){
		super();
	}
	
	public Long getIdTipoEntidad() {
		return TIPO_ENTIDAD;
	}
}
