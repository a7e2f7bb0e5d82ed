/*
 * Link entity naming one group, one action and one permission, with equality and hashing by the
 * inherited id only. The audit string lists the aliases of the action and the permission, reading
 * each only when Hibernate reports the reference loaded, so writing it never triggers a lazy load.
 * The group is never part of it.
 */
package com.brinovik.seguridadHiber.model.mapeo.base;

import com.brinovik.seguridadHiber.manager.SegBasic;
import com.brinovik.seguridadHiber.model.SegAccion;
import com.brinovik.seguridadHiber.model.SegGrupo;
import com.brinovik.seguridadHiber.model.SegPermiso;

import java.io.Serializable;

import org.hibernate.Hibernate;


/**
 * Grants a permission on an action to a group. Equality and hashing follow the id only.
 */
public abstract class BaseSegGrupoAccionPermiso extends SegBasic implements Serializable {

	public BaseSegGrupoAccionPermiso() {
		super();
	}

	private static final long serialVersionUID = 4375520377385004927L;


	/**
	 * Cache for the id-based hash; Integer.MIN_VALUE means it has not been computed yet.
	 */
	private int hashCode = Integer.MIN_VALUE;

	private SegGrupo objGrupo;

	private SegAccion objAccion;

	private SegPermiso objPermiso;


	public SegGrupo getObjGrupo() {
		return objGrupo;
	}

	public void setObjGrupo(SegGrupo objGrupo) {
		this.objGrupo = objGrupo;
	}

	public SegAccion getObjAccion() {
		return objAccion;
	}

	public void setObjAccion(SegAccion objAccion) {
		this.objAccion = objAccion;
	}

	public SegPermiso getObjPermiso() {
		return objPermiso;
	}

	public void setObjPermiso(SegPermiso objPermiso) {
		this.objPermiso = objPermiso;
	}

	/**
	 * Unsaved grants (null id) are never equal, not even to themselves.
	 */
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		else if (!(obj instanceof BaseSegGrupoAccionPermiso)) {
			return false;
		}
		else {
			BaseSegGrupoAccionPermiso mObj = (BaseSegGrupoAccionPermiso) obj;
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
				// With no id yet, the inherited hash is returned and nothing is stored, so the
				// value changes once the grant gets an id.
				return super.hashCode();
			}
			else {
				String hashStr = this.getClass().getName() + ":" + this.getId().hashCode();
				this.hashCode = hashStr.hashCode();
			}
		}
		return this.hashCode;
	}

	/**
	 * "accion=<alias>, permiso=<alias>"; lazy proxies that are not loaded are left out.
	 */
	@Override
	public String valorParaAuditar() {
		String toString = new String();
		// Hibernate.isInitialized on a null reference is true, so the explicit null check that
		// follows is what keeps getAlias from being called on null.
		if (Hibernate.isInitialized(this.getObjAccion()) && this.getObjAccion() != null && this.getObjAccion().getAlias() != null) {
			toString += "accion=" + this.getObjAccion().getAlias();
		}
		if (Hibernate.isInitialized(this.getObjPermiso()) && this.getObjPermiso() != null && this.getObjPermiso().getAlias() != null) {
			// With accion "ALTA" and permiso "LEER" this gives "accion=ALTA, permiso=LEER"; with
			// no accion alias it gives "permiso=LEER" with no leading comma.
			toString += (toString.equals(""))? "" : ", ";
			toString += "permiso=" + this.getObjPermiso().getAlias();
		}
		return formatearValorParaAuditar(toString);
	}
}
