/*
 * Lists the replenishment types, each with a numeric id and a display description. An id is
 * resolved back to its constant through a map filled once when the enum is loaded.
 */
package com.brinovik.ftweb.gestion.producto.modelo.reposicion;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TipoReposicionEnum {

	NULO(new Long(-1), ""),
	DIAS_STOCK_X_LOTES_NECESARIO_ESTRICTO(new Long("1"), "DIAS DE STOCK X LOTES NECESARIO ESTRICTO"),
	UNIDADES_MINIMAS_X_1_LOTE_MAXIMO(new Long("2"), "UNIDADES MINIMAS X 1 LOTE MAXIMO"),
	NO_SE_REPONEN_UNIDADES_VENDIDAS(new Long("3"), "NO SE REPONEN LAS UNIDADES VENDIDAS"),
	SE_REPONEN_UNIDADES_VENDIDAS(new Long("4"), "SE REPONEN LAS UNIDADES VENDIDAS"),
	UNIDADES_MINIMAS_X_LOTE_ESTRICTO(new Long("5"), "UNIDADES MINIMAS X LOTE ESTRICTO"),
	UNIDADES_MINIMAS_X_LOTES_NECESARIOS_ESTRICTO(new Long("6"), "UNIDADES MINIMAS X LOTES NECESARIOS ESTRICTO");

	private final Long							id;
	private final String						descripcion;

	private static final Map<Long, TipoReposicionEnum>	lookup	= new HashMap<Long, TipoReposicionEnum>();

	static {
		// Runs after all constants exist, so every id, including -1 for NULO, is in the map.
		for (TipoReposicionEnum s : EnumSet.allOf(TipoReposicionEnum.class))
			lookup.put(s.getId(), s);
	}

	public Long getId() {
		return this.id;
	}

	public String getDescripcion() {
		return descripcion;
	}

	private TipoReposicionEnum(Long tipoOperacion, String descripcion) {
		this.id = tipoOperacion;
		this.descripcion = descripcion;
	}

	/**
	 * Overloads the generated valueOf(String). An id with no constant, or null, yields null rather
	 * than an exception.
	 */
	public static TipoReposicionEnum valueOf(Long id) {
		return lookup.get(id);
	}
}
