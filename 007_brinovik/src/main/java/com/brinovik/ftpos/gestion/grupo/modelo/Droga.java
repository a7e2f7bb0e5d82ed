/*
 * Grupo subtype identified by the fixed type code 9.
 */
package com.brinovik.ftpos.gestion.grupo.modelo;

public class Droga extends Grupo {
    
	private static final long serialVersionUID = -8202566329863883582L;

	public final static long TIPO_GRUPO = 9;

}
