/*
 * Grupo subtype with type code 178, not listed in Grupo.SUBCLASES.
 */
package com.brinovik.ftpos.gestion.grupo.modelo;

public class Ubicacion extends Grupo {
    
	private static final long serialVersionUID = 1231852792771091355L;

	public final static long TIPO_GRUPO = 178;

}
