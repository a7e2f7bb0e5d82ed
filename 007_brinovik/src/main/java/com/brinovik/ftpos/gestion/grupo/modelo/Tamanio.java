/*
 * Grupo subtype that adds only a serialization version identifier.
 */
package com.brinovik.ftpos.gestion.grupo.modelo;

public class Tamanio extends Grupo {
    
	private static final long serialVersionUID = -3099356715671647206L;

}
