/*
 * Relation between two entities whose getters narrow both ends to Entidad, with newNull handing
 * out the shared null-object instance.
 */
package com.brinovik.ftpos.gestion.entidad.modelo;

import com.brinovik.ftweb.Nullable;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;

public class EntidadRelacion extends EntidadRelacionBase implements Nullable {

	private static final long serialVersionUID = 3862877108552733919L;

	/**
	 * The cast assumes the stored value is an Entidad.
	 */
	@Override
	public Entidad getEntidad() {
		return (Entidad) super.getEntidad();
	}

	@Override
	public Entidad getEntidadRelacion() {
		return (Entidad) super.getEntidadRelacion();
	}

	public static EntidadRelacion newNull() {
		return NullEntidadRelacion.newNull();
	}

}
