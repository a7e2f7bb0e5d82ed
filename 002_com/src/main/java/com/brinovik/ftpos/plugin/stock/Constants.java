/*
 * Holds two label strings and an enum of stock operations. Each enum constant pairs an id taken
 * from TipoOperacionBase with an upper-case description. The static lookups walk the constants in
 * declaration order to turn a stored id back into a description or a constant.
 */
package com.brinovik.ftpos.plugin.stock;

import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;

public class Constants {
	public static final String LABEL_OPERACION = "Tipo de operación : ";
	public static final String LABEL_OPERACION_NO_AUTORIZADA = "- Operación no autorizada -";
	
	public enum OperacionStock {
		AJUSTE_INVENTARIO(TipoOperacionBase.ID_ARMAR_AJUSTE_DE_STOCK,"AJUSTE DE STOCK"),
		INVENTARIO(TipoOperacionBase.ID_INVENTARIO,"INVENTARIO"),
		DIFERENCIAS_INVENTARIO(TipoOperacionBase.ID_DIFERENCIAS_DE_INVENTARIO,"DIFERENCIAS DE INVENTARIO"),
		PRESUPUESTO_INTERNO(TipoOperacionBase.ID_PRESUPUESTO_INTERNO,"PRESUPUESTO INTERNO"),
		RECIBIR_MOVIMIENTOS_DEPOSITOS(TipoOperacionBase.ID_RECIBIR_MOVIMIENTOS_DEPOSITOS,"RECIBIR MOVIMIENTOS DEPOSITOS"),
		CONSULTA_MOVIMIENTOS(TipoOperacionBase.ID_CONSULTA_MULTIPLE_MOVIMIENTOS,"CONSULTA MÚLTIPLE DE STOCK");
		
		private final Long id;
		private final String descripcion;

		public Long getId() {
			return id;
		}
		public String getDescripcion() {
			return descripcion;
		}
		/**
		 * Appends the id to a fixed prefix, so an id of 7 would give "TIPO_OPERACION_7".
		 */
		public String getSegKey(){return new StringBuilder("TIPO_OPERACION_").append(this.getId()).toString();}
		
		OperacionStock(Long tipoOperacion,String descripcion){
			this.id = tipoOperacion;
			this.descripcion = descripcion;
		}
		public static String getDescripcionById(Long id) {
			for(int i=0;i<OperacionStock.values().length;i++) {
				// Compares unboxed longs because == on two Long objects tests identity, which can
				// fail for equal values outside the small cached range; a null id throws
				// NullPointerException here.
				if(OperacionStock.values()[i].getId().longValue() == id.longValue()) {
					return OperacionStock.values()[i].getDescripcion();
				}
			}
			// An unknown id yields an empty string, not null.
			return "";
		}
		
		public static OperacionStock getById(Long id) {
			for(int i=0;i<OperacionStock.values().length;i++) {
				if(OperacionStock.values()[i].getId().longValue() == id.longValue()) {
					return OperacionStock.values()[i];
				}
			}
			// An unknown id yields null, so callers must check the result; if two constants shared
			// an id, the first one declared would win.
			return null;
		}
		
	}

}
