/*
 * Lists four ways of computing the PPP, each with a numeric id from 1 to 4 and an uppercase
 * display description, both read through getters. The ids are set by hand in each constant, and
 * nothing here checks that they are unique.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionEnum;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TipoCalculoPppEnum {

	METODO_1_EXISTENCIA_ACTUAL_PERIODO_DEFINIDO(1L, "EXISTENCIA ACTUAL Y PERIODO DEFINIDO"),
	METODO_2_RANGO_FECHAS_ESTRICTO(2L, "RANGO DE FECHAS ESTRICTO"), METODO_3_ULTIMA_COMPRA_RANGO_FECHAS(3L,
			"ULTIMA COMPRA CON RANGO DE FECHAS ESTRICTO"), METODO_4_PROVEEDOR_FAVORITO(4L, "PROVEEDOR FAVORITO");

	private final Long id;

	private final String descripcion;

	public Long getId() {
		return id;
	}

	public String getDescripcion() {
		return descripcion;
	}

	/**
	 * The first argument becomes the value that getId returns.
	 */
	TipoCalculoPppEnum(final Long tipoOperacion, final String descripcion) {
		this.id = tipoOperacion;
		this.descripcion = descripcion;

	}

	private static final Map<Long, TipoReposicionEnum> lookup = new HashMap<Long, TipoReposicionEnum>();

	static {
		for (TipoReposicionEnum s : EnumSet.allOf(TipoReposicionEnum.class)) {
			lookup.put(s.getId(), s);
		}
	}

	public static TipoReposicionEnum valueOf(final Long id) {
		return lookup.get(id);
	}

}
