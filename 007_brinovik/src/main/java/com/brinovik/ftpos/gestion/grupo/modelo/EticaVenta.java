/*
 * Grupo subtype identified by the fixed type code 7.
 */
package com.brinovik.ftpos.gestion.grupo.modelo;

public class EticaVenta extends Grupo {
    
	private static final long serialVersionUID = 5435644446471268293L;

	public final static long TIPO_GRUPO = 7;

}
