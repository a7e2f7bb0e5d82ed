package com.brinovik.ftweb.gestion.grupo.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;

/**
 * Common base of the per-node group data (NodoPorGrupo, NodoPorGrupoImagen): the group and the
 * node that the data belongs to.
 */
public abstract class NodoPorGrupoAbstract extends Basic {

	private static final long serialVersionUID = 6051487920317785130L;

	protected AbstractGrupo grupo;

	public NodoPorGrupoAbstract() {
		super();
	}

	public NodoPorGrupoAbstract(AbstractGrupo grupo, Nodo nodo) {
		super();
		this.grupo = grupo;
		setNodo(nodo);
	}

	public AbstractGrupo getGrupo() {
		return grupo;
	}

	public void setGrupo(AbstractGrupo grupo) {
		this.grupo = grupo;
	}
}
