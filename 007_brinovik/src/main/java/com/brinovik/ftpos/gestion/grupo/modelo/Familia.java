/*
 * Grupo subtype identified by the fixed type code 10.
 */
package com.brinovik.ftpos.gestion.grupo.modelo;

public class Familia extends Grupo {
    
	private static final long serialVersionUID = 3271148266472759899L;

	public final static long TIPO_GRUPO = 10;

}
