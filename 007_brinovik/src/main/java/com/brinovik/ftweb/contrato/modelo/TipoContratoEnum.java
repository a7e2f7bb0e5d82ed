/*
 * Enumerates contract types, each with a fixed Long id and a display description. A static map
 * built at class load lets callers resolve an id back to its constant.
 */
package com.brinovik.ftweb.contrato.modelo;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum TipoContratoEnum {

	COB_DTOS_TOUCH_AND_SALE(1L,"COB/DTOS T&S"),
	COMISION_A_VENDEDORES(2L,"COMISION A VENDEDORES"),
	PREPARACION(3L,"PREPARACION"),
	BONFICACION(4L,"BONFICACION");
	
	private final Long id;
	private final String descripcion;
	
	/**
	 * Keyed by each constant's id; it is filled once in the static block and never changed
	 * afterward.
	 */
	private static final Map<Long, TipoContratoEnum> lookup = new HashMap<Long, TipoContratoEnum>();

	static {
			for (TipoContratoEnum s : EnumSet.allOf(TipoContratoEnum.class))
				lookup.put(s.getId(), s);
	}
	
	public Long getId() {
		return id;
	}
	
	public String getDescripcion() {
		return descripcion;
	}
	
	private TipoContratoEnum (Long tipoContrato, String descripcion){
		this.id=tipoContrato;
		this.descripcion=descripcion;
	}
	
	/**
	 * Overloads the compiler-generated valueOf(String); it returns null for an unknown id such as
	 * 9L, and for a null id, because no null key is ever stored.
	 */
	public static TipoContratoEnum valueOf(Long id) {
		return lookup.get(id);
	}
}
