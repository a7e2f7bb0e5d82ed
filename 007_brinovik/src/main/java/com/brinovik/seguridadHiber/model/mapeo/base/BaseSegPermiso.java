/*
 * Permission entity base with an alias and a description. Equality and the cached hash rest on the
 * inherited id alone, so two permissions with the same alias but different ids are different.
 */
package com.brinovik.seguridadHiber.model.mapeo.base;

import com.brinovik.seguridadHiber.manager.SegBasic;

import java.io.Serializable;


/**
 * Base for a security permission, named by its alias.
 * Two instances are equal only when both have an id and the ids are equal.
 */
public abstract class BaseSegPermiso extends SegBasic implements Serializable {

	private static final long serialVersionUID = 8829771655218361451L;

	public BaseSegPermiso() {
		super();
	}

	/**
	 * Holds the hash after the first call made with an id set; Integer.MIN_VALUE means none is
	 * cached.
	 */
	private int hashCode = Integer.MIN_VALUE;

	private String alias;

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

	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		else if (!(obj instanceof BaseSegPermiso)) {
			return false;
		}
		else {
			BaseSegPermiso mObj = (BaseSegPermiso) obj;
			// An unsaved permission, with a null id, is unequal to every object, including itself.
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
		// The alias is not audited: description "Leer" yields "descripcion=Leer", and no
		// description yields "".
		return formatearValorParaAuditar(this.descripcion == null ? "" : "descripcion=" + this.descripcion);
	}
}
