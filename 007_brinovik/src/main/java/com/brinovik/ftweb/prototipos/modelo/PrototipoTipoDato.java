/*
 * Catalogue type for prototype data types, extending TipoBasic, with string codes of one or two
 * letters for each kind of data and a text form of nombre-descripcion.
 */
package com.brinovik.ftweb.prototipos.modelo;

import com.brinovik.ftweb.app.manager.TipoBasic;

public class PrototipoTipoDato extends TipoBasic {

	/**
	 * Compare values against these constants; TEXTO is "T" while FECHA_Y_HORA is "FH", so code
	 * lengths differ.
	 */
	public static final String TEXTO = "T";
	public static final String ENTERO = "E";
	public static final String DECIMAL = "D";
	public static final String FECHA = "F";
	public static final String FECHA_Y_HORA = "FH";
	public static final String BOOLEANO = "B";
	public static final String LISTA_DE_VALORES = "LV";
	public static final String MAESTRO_DE_DATOS = "MD";
	
	private static final long serialVersionUID = 4206376551862208097L;

	public String toString() {
		return getNombre()+"-"+getDescripcion();
	}
}
