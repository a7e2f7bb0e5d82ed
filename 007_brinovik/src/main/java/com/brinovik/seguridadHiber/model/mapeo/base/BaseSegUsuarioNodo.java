/*
 * Links one user to one node and uses the same id-only equality and cached hash as the user
 * entity. Its audit text names the user alias and the node name, but only reads associations
 * Hibernate has already loaded.
 */
package com.brinovik.seguridadHiber.model.mapeo.base;

import com.brinovik.seguridadHiber.manager.SegBasic;
import com.brinovik.seguridadHiber.model.SegNodo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.io.Serializable;

import org.hibernate.Hibernate;


public abstract class BaseSegUsuarioNodo extends SegBasic implements Serializable {

	public BaseSegUsuarioNodo() {
		super();
	}

	private static final long serialVersionUID = -2630714172697247503L;


	/**
	 * Cached hash code, with Integer.MIN_VALUE meaning not computed yet. It is set on the first
	 * call once the id is non-null.
	 */
	private int hashCode = Integer.MIN_VALUE;

	private SegUsuario objUsuario;

	private SegNodo objNodo;


	public SegUsuario getObjUsuario() {
		return objUsuario;
	}


	public void setObjUsuario(SegUsuario objUsuario) {
		this.objUsuario = objUsuario;
	}
	public SegNodo getObjNodo() {
		return objNodo;
	}


	public void setObjNodo(SegNodo objNodo) {
		this.objNodo = objNodo;
	}
	/**
	 * Equal only when both ids are non-null and equal. An instance without an id matches nothing.
	 */
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		else if (!(obj instanceof BaseSegUsuarioNodo)) {
			return false;
		}
		else {
			BaseSegUsuarioNodo mObj = (BaseSegUsuarioNodo) obj;
			if (null == this.getId() || null == mObj.getId()) {
				return false;
			}
			else {
				return (this.getId().equals(mObj.getId()));
			}
		}
	}

	/**
	 * Falls back to the uncached identity hash until an id exists. After that it caches the hash
	 * of "class name:id hash".
	 */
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

	/**
	 * Hibernate.isInitialized skips proxies that are not loaded, so auditing does not trigger lazy
	 * loading. It reports true for null, which is why the explicit null checks follow it.
	 */
	@Override
	public String valorParaAuditar() {
		String toString = new String();
		if (Hibernate.isInitialized(this.getObjUsuario()) && this.getObjUsuario() != null && this.getObjUsuario().getAlias() != null) {
			toString += this.getObjUsuario().getAlias();
		} 
		
		if (Hibernate.isInitialized(this.getObjNodo()) && this.getObjNodo() != null && this.getObjNodo().getNombre() != null) {
			// Adds a comma only when the user part was written. Alias u1 and node n1 give "u1,
			// n1", and a node alone gives "n1".
			toString += (toString.equals(""))? "" : ", ";
			toString += this.getObjNodo().getNombre();
		}		
		
		return formatearValorParaAuditar(toString);
	}




}
