/*
 * Link entity tying one SegUsuario to one SegGrupo, compared and hashed by the inherited id only.
 * Its audit string joins the user alias and the group description, each read only when that
 * reference is loaded and present.
 */
package com.brinovik.seguridadHiber.model.mapeo.base;

import com.brinovik.seguridadHiber.manager.SegBasic;
import com.brinovik.seguridadHiber.model.SegGrupo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.io.Serializable;

import org.hibernate.Hibernate;


/**
 * Links a user to a group. Equality and hashing follow the id only, not the two references.
 */
public abstract class BaseSegGrupoUsuario extends SegBasic implements Serializable {

	public BaseSegGrupoUsuario() {
		super();
	}

	private static final long serialVersionUID = 1862201468873395540L;


	/**
	 * Integer.MIN_VALUE sentinel; the first id-based hash is kept here for the life of the
	 * instance.
	 */
	private int hashCode = Integer.MIN_VALUE;

	private SegUsuario objUsuario;

	private SegGrupo objGrupo;


	public SegUsuario getObjUsuario() {
		return objUsuario;
	}


	public void setObjUsuario(SegUsuario objUsuario) {
		this.objUsuario = objUsuario;
	}
	public SegGrupo getObjGrupo() {
		return objGrupo;
	}


	public void setObjGrupo(SegGrupo objGrupo) {
		this.objGrupo = objGrupo;
	}
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		else if (!(obj instanceof BaseSegGrupoUsuario)) {
			return false;
		}
		else {
			BaseSegGrupoUsuario mObj = (BaseSegGrupoUsuario) obj;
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
				// Until an id exists, the inherited hash is returned uncached.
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
		String toString = new String();
		// The && order matters. Hibernate.isInitialized runs first and is false for an unloaded
		// proxy, so getAlias is never called on it and no lazy load starts. A null reference
		// passes that test and is stopped by the null check.
		if (Hibernate.isInitialized(this.getObjUsuario()) && this.getObjUsuario() != null && this.getObjUsuario().getAlias() != null) {
			toString += this.getObjUsuario().getAlias();
		} 
		
		if (Hibernate.isInitialized(this.getObjGrupo()) && this.getObjGrupo() != null && this.getObjGrupo().getDescripcion() != null) {
			// The ", " goes in only when the user part was written. The result looks like "alias,
			// descripcion", or just one of them.
			toString += (toString.equals(""))? "" : ", ";
			// Unlike the grant link, no field names are written: alias "u1" and description
			// "Admin" give "u1, Admin".
			toString += this.getObjGrupo().getDescripcion();
		}		
		
		return formatearValorParaAuditar(toString);
	}




}
