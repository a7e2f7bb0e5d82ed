/*
 * Grupo subtype that adds only a serialization version identifier.
 */
package com.brinovik.ftpos.gestion.grupo.modelo;

public class PoliticaVenta extends Grupo {
	
    private static final long serialVersionUID = -6630527862516061515L;
    

}
