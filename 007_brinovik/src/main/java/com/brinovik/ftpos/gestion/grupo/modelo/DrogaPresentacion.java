/*
 * Grupo subtype identified by the fixed type code 8.
 */
package com.brinovik.ftpos.gestion.grupo.modelo;

public class DrogaPresentacion extends Grupo {
    
	private static final long serialVersionUID = 7253185505764057770L;

	public final static long TIPO_GRUPO = 8;

}
