/*
 * Node entity base with a name, a description and a hierarchical code, whose equality and hash
 * follow only the inherited id. The hash is computed once an id exists and is then cached in a
 * field, and the audit string carries only the description.
 */
package com.brinovik.seguridadHiber.model.mapeo.base;

import com.brinovik.seguridadHiber.manager.SegBasic;

import java.io.Serializable;


/**
 * Base for a security node, placed in the node tree by its hierarchical code (e.g. "1.4.7").
 * Two instances are equal only when both have an id and the ids are equal.
 */
public abstract class BaseNodo extends SegBasic implements Serializable {

	private static final long serialVersionUID = 6604478934457310962L;

	public BaseNodo() {
		super();
	}

	/**
	 * Integer.MIN_VALUE marks "not computed yet"; once it is set, later changes to the id do not
	 * alter the hash.
	 */
	private int hashCode = Integer.MIN_VALUE;

	private String nombre;

	private String descripcion;

	private String codigoJerarquico;


	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getCodigoJerarquico() {
		return codigoJerarquico;
	}

	public void setCodigoJerarquico(String codigoJerarquico) {
		this.codigoJerarquico = codigoJerarquico;
	}

	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		else if (!(obj instanceof BaseNodo)) {
			return false;
		}
		else {
			BaseNodo mObj = (BaseNodo) obj;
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
				// Without an id the inherited hash is returned and nothing is cached, so an
				// instance hashed before and after it gets an id yields two different values.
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
