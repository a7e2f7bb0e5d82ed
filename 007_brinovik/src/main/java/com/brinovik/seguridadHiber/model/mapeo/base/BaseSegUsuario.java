/*
 * Holds the mapped state of a user: key, alias, system, state, links to groups, nodes and servers,
 * three serial numbers and a read mode. It builds on SegBasic, which supplies the inherited getId
 * and formatearValorParaAuditar used here. Equality and hashing depend only on that id, so two
 * instances match only after both have one. valorParaAuditar turns the alias into audit text.
 */
package com.brinovik.seguridadHiber.model.mapeo.base;

import com.brinovik.seguridadHiber.manager.SegBasic;
import com.brinovik.seguridadHiber.model.SegEstado;
import com.brinovik.seguridadHiber.model.SegGrupoUsuario;
import com.brinovik.seguridadHiber.model.SegSistema;
import com.brinovik.seguridadHiber.model.SegUsuarioNodo;
import com.brinovik.seguridadHiber.model.SegUsuarioServidor;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;


public abstract class BaseSegUsuario extends SegBasic implements Serializable {

	public BaseSegUsuario() {
		super();
	}

	/**
	 * Cached hash code. Integer.MIN_VALUE means it has not been computed yet. It is filled in only
	 * once a non-null id exists.
	 */
	private int hashCode = Integer.MIN_VALUE;

	private String clave;
	
	/**
	 * Marked transient, so Java serialization skips it and a deserialized copy holds null here
	 * while clave keeps its value.
	 */
	private transient String claveSinEncriptar;
	
	private String alias;

	private SegSistema objSistema;
	
	private SegEstado objEstado;

	/**
	 * The link sets start empty, but their setters accept any value, including null. That is why
	 * the add methods check for null first.
	 */
	private Set<SegGrupoUsuario> objGrupoUsuario = new HashSet<SegGrupoUsuario>();

	private Set<SegUsuarioNodo> objUsuarioNodo = new HashSet<SegUsuarioNodo>();
	
	private String descripcion;
	
	private String observacion;
	
	private String codigoExterno;
	
	private Set<SegUsuarioServidor> objUsuarioServidor = new HashSet<SegUsuarioServidor>();
	
	private String serialNumber1;
	
	private String serialNumber2;
	
	private String serialNumber3;
	
	private String modoLectura;
	
	

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public SegSistema getObjSistema() {
		return this.objSistema;
	}

	public void setObjSistema(SegSistema objSistema) {
		this.objSistema = objSistema;
	}

	public SegEstado getObjEstado() {
		return this.objEstado;
	}

	public void setObjEstado(SegEstado objEstado) {
		this.objEstado = objEstado;
	}

	public Set<SegGrupoUsuario> getObjGrupoUsuario() {
		return this.objGrupoUsuario;
	}

	public void setObjGrupoUsuario(Set<SegGrupoUsuario> objGrupoUsuario) {
		this.objGrupoUsuario = objGrupoUsuario;
	}

	/**
	 * Recreates the set when a setter left it null, so adding never fails on a null set.
	 * Duplicates follow the equals of SegGrupoUsuario.
	 */
	public void addToObjGrupoUsuario(SegGrupoUsuario obj) {
		if (this.objGrupoUsuario == null) {
			this.objGrupoUsuario = new HashSet<SegGrupoUsuario>();
		}
		this.objGrupoUsuario.add(obj);
	}

	public Set<SegUsuarioNodo> getObjUsuarioNodo() {
		return this.objUsuarioNodo;
	}

	public void setObjUsuarioNodo(Set<SegUsuarioNodo> objUsuarioNodo) {
		this.objUsuarioNodo = objUsuarioNodo;
	}

	/**
	 * Same lazy re-creation as addToObjGrupoUsuario, applied to the node links.
	 */
	public void addToObjUsuarioNodo(SegUsuarioNodo obj) {
		if (this.objUsuarioNodo == null) {
			this.objUsuarioNodo = new HashSet<SegUsuarioNodo>();
		}
		this.objUsuarioNodo.add(obj);
	}

	/**
	 * Two users are equal only when both ids are non-null and equal. An instance without an id
	 * equals nothing, not even itself, so unsaved users never merge in a Set.
	 */
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		else if (!(obj instanceof BaseSegUsuario)) {
			return false;
		}
		else {
			BaseSegUsuario mObj = (BaseSegUsuario) obj;
			if (null == this.getId() || null == mObj.getId()) {
				return false;
			}
			else {
				return (this.getId().equals(mObj.getId()));
			}
		}
	}

	/**
	 * While the id is null, this returns the identity hash without caching it. Once an id exists,
	 * it hashes the runtime class name plus ":" plus the id's hash and stores the result. For an
	 * id hashing to 42, the text is the class name followed by ":42". Later id changes do not
	 * alter the cached value.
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

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public String getCodigoExterno() {
		return codigoExterno;
	}

	public void setCodigoExterno(String codigoExterno) {
		this.codigoExterno = codigoExterno;
	}

	public Set<SegUsuarioServidor> getObjUsuarioServidor() {
		return objUsuarioServidor;
	}

	public void setObjUsuarioServidor(Set<SegUsuarioServidor> objUsuarioServidor) {
		this.objUsuarioServidor = objUsuarioServidor;
	}

	public String getSerialNumber1() {
		return serialNumber1;
	}

	public void setSerialNumber1(String serialNumber1) {
		this.serialNumber1 = serialNumber1;
	}

	public String getSerialNumber2() {
		return serialNumber2;
	}

	public void setSerialNumber2(String serialNumber2) {
		this.serialNumber2 = serialNumber2;
	}

	public String getSerialNumber3() {
		return serialNumber3;
	}

	public void setSerialNumber3(String serialNumber3) {
		this.serialNumber3 = serialNumber3;
	}

	public String getClaveSinEncriptar() {
		return claveSinEncriptar;
	}

	public void setClaveSinEncriptar(String claveSinEncriptar) {
		this.claveSinEncriptar = claveSinEncriptar;
	}

	/**
	 * Produces "alias=" plus the alias, or an empty string when the alias is null. The result then
	 * passes through the inherited formatter.
	 */
	@Override
	public String valorParaAuditar() {
		String toString = new String();
		if (this.alias != null){
			toString += "alias=" + this.alias;
		}
		return formatearValorParaAuditar(toString);
	}

	public String getModoLectura() {
		return modoLectura;
	}

	public void setModoLectura(String modoLectura) {
		this.modoLectura = modoLectura;
	}
}
