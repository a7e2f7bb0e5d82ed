/*
 * Commercial entity whose getIdTipoEntidad always returns Nodo.TIPO_ENTIDAD.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

public class NodoEntidadComercial extends EntidadComercial {
	
	private static final long serialVersionUID = 7626485996655908059L;

	@Override
	public Long getIdTipoEntidad() { return Nodo.TIPO_ENTIDAD; }	
	
}
