/*
 * Group-membership record, mapped to the grupo_entidad table, linking a GrupoDeEntidades to a Nodo
 * entity and a node.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeEntidades;

import javax.persistence.Table;

@Table(name="grupo_entidad")
public class GrupoNodo extends GrupoEntidad {

	private static final long serialVersionUID = -6011023743494845036L;

	/**
	 * Not callable from outside, so other code must use the three-argument constructor.
	 */
	private GrupoNodo() {
		super();
	}

	public GrupoNodo( GrupoDeEntidades grupo, Nodo entidad, Nodo nodo) {
		super();
		this.grupo = grupo;
		this.entidad = entidad;
		// The node goes through the inherited setter, while grupo and entidad are assigned
		// directly.
		super.setNodo( nodo );
	}

}
