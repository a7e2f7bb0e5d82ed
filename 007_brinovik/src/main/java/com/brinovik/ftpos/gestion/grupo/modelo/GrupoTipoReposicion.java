/*
 * Grupo subtype that adds only a serialization version identifier.
 */
package com.brinovik.ftpos.gestion.grupo.modelo;

public class GrupoTipoReposicion extends Grupo {
	
    private static final long serialVersionUID = -5698803618214711691L;

}
