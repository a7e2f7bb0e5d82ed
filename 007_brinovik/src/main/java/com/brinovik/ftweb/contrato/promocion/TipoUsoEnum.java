/*
 * Maps the short codes 1 to 3 to promotion usage kinds with display labels. A static map, filled
 * once when the class loads, resolves a code back to its constant.
 */
package com.brinovik.ftweb.contrato.promocion;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Utilizado por {@link PromocionPrioridad} para marcar la promoción para saber su tipo de uso específico.
 *
 */
public enum TipoUsoEnum {
	
	PROMOCION(Short.valueOf((short) 1), "Promoción"),
	REEMPLAZO(Short.valueOf((short) 2), "Reemplazo"),
	SUGERENCIA(Short.valueOf((short) 3), "Sugerencia")
	;
	
	private final Short id;
	
	private final String descripcion;
	
    private static final Map<Short, TipoUsoEnum> lookup = new HashMap<Short, TipoUsoEnum>();
    
    static {
        for (TipoUsoEnum s : EnumSet.allOf(TipoUsoEnum.class)) {
             lookup.put(s.getId(), s);
        }
    }

	public Short getId() {
		return id;
	}

	public String getDescripcion() {
		return descripcion;
	}
	
    private TipoUsoEnum(Short id, String descripcion) {
        this.id = id;
        this.descripcion = descripcion;
    }

	/**
	 * Overloads the generated valueOf(String); an unknown or null id returns null rather than
	 * throwing.
	 */
	public static TipoUsoEnum valueOf(Short id) {
		return lookup.get(id);
	}
	
}
