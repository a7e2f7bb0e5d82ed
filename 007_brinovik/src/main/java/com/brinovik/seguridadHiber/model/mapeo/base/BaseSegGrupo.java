/*
 * Group entity base with an alias, a description and two link sets, one of SegGrupoUsuario and one
 * of SegGrupoAccionPermiso, that tie it to users and to action permissions. Equality and the
 * cached hash use only the inherited id, so the contents of the sets never affect them. The audit
 * string shows only the description.
 */
package com.brinovik.seguridadHiber.model.mapeo.base;

import com.brinovik.seguridadHiber.manager.SegBasic;
import com.brinovik.seguridadHiber.model.SegGrupoAccionPermiso;
import com.brinovik.seguridadHiber.model.SegGrupoUsuario;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;


/**
 * Base for a security group: its users and its action permissions.
 * Two instances are equal only when both have an id and the ids are equal.
 */
public abstract class BaseSegGrupo extends SegBasic implements Serializable {

	private static final long serialVersionUID = 5105937742011380270L;

	public BaseSegGrupo() {
		super();
	}

	private int hashCode = Integer.MIN_VALUE;

	private String alias;

	/**
	 * Starts as an empty set; setObjGrupoUsuario replaces the set itself, so a caller can leave it
	 * null.
	 */
	private Set<SegGrupoUsuario> objGrupoUsuario = new HashSet<SegGrupoUsuario>();

	/**
	 * Follows the same rule as the user set: it is created empty and replaced wholesale by its
	 * setter.
	 */
	private Set<SegGrupoAccionPermiso> objGrupoAccionPermiso = new HashSet<SegGrupoAccionPermiso>();

	private String descripcion;


	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Set<SegGrupoUsuario> getObjGrupoUsuario() {
		return objGrupoUsuario;
	}

	public void setObjGrupoUsuario(Set<SegGrupoUsuario> objGrupoUsuario) {
		this.objGrupoUsuario = objGrupoUsuario;
	}

	public Set<SegGrupoAccionPermiso> getObjGrupoAccionPermiso() {
		return objGrupoAccionPermiso;
	}

	public void setObjGrupoAccionPermiso(Set<SegGrupoAccionPermiso> objGrupoAccionPermiso) {
		this.objGrupoAccionPermiso = objGrupoAccionPermiso;
	}

	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		else if (!(obj instanceof BaseSegGrupo)) {
			return false;
		}
		else {
			BaseSegGrupo mObj = (BaseSegGrupo) obj;
			if (null == this.getId() || null == mObj.getId()) {
				return false;
			}
			else {
				return (this.getId().equals(mObj.getId()));
			}
		}
	}

	public int hashCode() {
		if (Integer.MIN_VALUE == this.hashCode) {
			// While the id is null nothing is cached, so a group placed in a HashSet before saving
			// may be stored under a different hash than the one it reports later.
			if (null == this.getId()) {
				return super.hashCode();
			}
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	@Override
	public String valorParaAuditar() {
		return formatearValorParaAuditar(this.descripcion == null ? "" : "descripcion=" + this.descripcion);
	}
}
