/*
 * Null-object relation: one lazily created shared instance that reports isNull, an empty code and
 * a null Entidad as its related entity.
 */
package com.brinovik.ftpos.gestion.entidad.modelo;

import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;

public class NullEntidadRelacion extends EntidadRelacion {

	private static NullEntidadRelacion singleton;

	/**
	 * Private so newNull is the only way to get an instance.
	 */
	private NullEntidadRelacion() {

	}

	public static NullEntidadRelacion newNull() {
		if (singleton == null) {
			singleton = new NullEntidadRelacion();
		}
		return singleton;
	}

	public boolean isNull() {
		return true;
	}

	@Override
	public String getCodigo() {
		return "";
	}

	@Override
	public Entidad getEntidadRelacion() {
		return Entidad.newNull();
	}
}
