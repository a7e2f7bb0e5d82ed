/*
 * Links one user to one server, keeping the id-only equality and cached hash used by the other
 * mapped entities. Its audit text labels each part, but only reads associations Hibernate has
 * already loaded.
 */
package com.brinovik.seguridadHiber.model.mapeo.base;

import com.brinovik.seguridadHiber.manager.SegBasic;
import com.brinovik.seguridadHiber.model.SegServidor;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.io.Serializable;

import org.hibernate.Hibernate;


public abstract class BaseSegUsuarioServidor extends SegBasic implements Serializable {


	public BaseSegUsuarioServidor() {
		super();
	}


	private static final long serialVersionUID = -3085542224016702484L;



	/**
	 * Cached hash, where Integer.MIN_VALUE means not computed. It is filled in only once an id
	 * exists.
	 */
	private int hashCode = Integer.MIN_VALUE;
	
	private SegUsuario objUsuario;
	private SegServidor objServidor;
	
	
	



	public SegUsuario getObjUsuario() {
		return this.objUsuario;
	}

	public void setObjUsuario(SegUsuario objUsuario) {
		this.objUsuario = objUsuario;
	}

	public SegServidor getObjServidor() {
		return this.objServidor;
	}

	public void setObjServidor(SegServidor objServidor) {
		this.objServidor = objServidor;
	}


/**
 * Equal only when both ids are non-null and equal. Unsaved instances never match, not even
 * themselves.
 */
public boolean equals(Object obj) {
	if (null == obj) {
		return false;
	}
	else if (!(obj instanceof BaseSegUsuarioServidor)) {
		return false;
	}
	else {
		BaseSegUsuarioServidor mObj = (BaseSegUsuarioServidor) obj;
		if (null == this.getId() || null == mObj.getId()) {
			return false;
		}
		else {
			return (this.getId().equals(mObj.getId()));
		}
	}
}

/**
 * Uses the identity hash until an id exists. It then caches the hash of the runtime class name,
 * ":" and the id's hash.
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

@Override
public String valorParaAuditar() {
	String toString = new String();
	// isInitialized avoids loading lazy proxies during auditing. It treats null as initialized, so
	// the null checks still apply.
	if (Hibernate.isInitialized(this.getObjUsuario()) && this.getObjUsuario() != null && this.getObjUsuario().getAlias() != null) {
		toString += "usuario=" + this.getObjUsuario().getAlias();
	} 
	
	if (Hibernate.isInitialized(this.getObjServidor()) && this.getObjServidor() != null && this.getObjServidor().getNombre() != null) {
		// Comma only between parts. Alias u1 and server s1 give "usuario=u1, servidor=s1", and a
		// lone server gives "servidor=s1".
		toString += (toString.equals(""))? "" : ", ";
		toString += "servidor="+this.getObjServidor().getNombre();
	}		
	return formatearValorParaAuditar(toString);
}


}
