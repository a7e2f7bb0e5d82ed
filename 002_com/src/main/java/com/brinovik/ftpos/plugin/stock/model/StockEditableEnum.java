/*
 * Defines three stock editability levels, each with a numeric code and display text. A map built
 * once when the class loads resolves a code back to its constant.
 */
package com.brinovik.ftpos.plugin.stock.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum StockEditableEnum {
	SI(1,"SI"),
	CON_AVISO(2, "CON AVISO"),
	NO(3,"NO");
	
	private final Integer codigo;
	private final String descripcion;

	 private static final Map<Integer, StockEditableEnum> lookup = new HashMap<Integer, StockEditableEnum>();

	 static {
	  for (StockEditableEnum s : EnumSet.allOf(StockEditableEnum.class))
	    lookup.put(s.getCodigo(), s);
	 }
	
	StockEditableEnum(Integer codigo, String descripcion){
		this.codigo=codigo;
		this.descripcion=descripcion;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public String getDescripcion() {
		return descripcion;
	}
	
	 /**
	  * Resolves a code to its constant, so 2 gives CON_AVISO. An unknown or null code gives null.
	  */
	 public static StockEditableEnum valueOf(Integer id) 
	 {
	  return lookup.get(id);
	 }
	
}
