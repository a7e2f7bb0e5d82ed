/*
 * Gives each log type a Short id and a description, and finds a constant from a numeric id through
 * a map filled once when the enum class loads.
 */
package com.brinovik.ftweb.logreportes.modelo;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TipoLogEnum {

	REPORTES(new Short("1"), "Reportes"), 
	PROCESO_AGRUPAR_ASIENTOS(new Short("2"), "Proceso Agrupar Asiento"), 
	PROCESO_EJECUTAR_ASIENTO_MODELO(new Short("3"), "Proceso Ejecutar Asiento Modelo"), 
	PROCESO_IMPORTAR_LISTA_DE_PRECIOS (new Short("4"), "Proceso Importar Lista de Precios");

	private final Short id;

	private final String descripcion;

	public Short getId() {
		return id;
	}

	public String getDescripcion() {
		return descripcion;
	}

	private TipoLogEnum(Short id, String descripcion) {
		this.id = id;
		this.descripcion = descripcion;
	}

	private static final Map<Short, TipoLogEnum> lookup = new HashMap<Short, TipoLogEnum>();

	static {
		for (TipoLogEnum s : EnumSet.allOf(TipoLogEnum.class)) {
			lookup.put(s.getId(), s);
		}
	}

	/**
	 * Returns null for a null id or for an id with no constant. Narrowing wraps large values, so
	 * 65537L becomes 1 and yields REPORTES.
	 */
	public static TipoLogEnum valueOf(Long id) {
		// the map is keyed by Short, so the Long id has to be narrowed first
		return id == null ? null : lookup.get(id.shortValue());

	};

}
