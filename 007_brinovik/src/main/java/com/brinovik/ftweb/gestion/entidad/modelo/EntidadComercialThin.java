/*
 * Subclasses EntidadComercial unchanged, adding only its own serialization version id.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

public class EntidadComercialThin extends EntidadComercial {
	
	private static final long serialVersionUID = 1L;

}
