/*
 * Grupo subtype identified by the fixed type code 6.
 */
package com.brinovik.ftpos.gestion.grupo.modelo;

public class Origen extends Grupo {
    
	private static final long serialVersionUID = -7953288151346313485L;

	public final static long TIPO_GRUPO = 6;

}
