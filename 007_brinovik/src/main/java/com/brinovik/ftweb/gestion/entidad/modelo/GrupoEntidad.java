/*
 * Links one entity to one group of entities within a node, storing the node through the inherited
 * setNodo; the audit text carries only the group's name.
 */
package com.brinovik.ftweb.gestion.entidad.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeEntidades;

import org.hibernate.Hibernate;

/**
 * Puts an entity in a group of entities, for one node.
 */
public class GrupoEntidad extends Basic {

	private static final long serialVersionUID = -3187553017432616035L;

	protected GrupoDeEntidades grupo;

	protected EntidadBase entidad;

	public GrupoEntidad() {
		super();
	}

	/**
	 * The node goes through the inherited setter, since this class declares no node field.
	 */
	public GrupoEntidad(GrupoDeEntidades grupo, EntidadBase entidad, Nodo nodo) {
		super();
		this.grupo = grupo;
		this.entidad = entidad;
		setNodo(nodo);
	}

	public GrupoDeEntidades getGrupo() {
		return grupo;
	}

	public void setGrupo(GrupoDeEntidades grupo) {
		this.grupo = grupo;
	}

	public EntidadBase getEntidad() {
		return entidad;
	}

	public void setEntidad(EntidadBase entidad) {
		this.entidad = entidad;
	}

	/**
	 * "grupo=<nombre>"; a group that is not loaded is left out.
	 */
	@Override
	public String valorParaAuditar() {
		String toString = new String();
		// Hibernate.isInitialized returns true for null, so the null check still matters; testing
		// initialization first keeps getNombre from forcing an unloaded group to load.
		if (Hibernate.isInitialized(getGrupo()) && getGrupo() != null && getGrupo().getNombre() != null) {
			toString += "grupo=" + getGrupo().getNombre();
		}
		return formatearValorParaAuditar(toString);
	}
}
