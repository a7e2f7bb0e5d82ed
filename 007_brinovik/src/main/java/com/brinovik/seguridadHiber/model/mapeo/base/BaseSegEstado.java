/*
 * State entity base holding only a description. Equals and hashCode work off the inherited id, and
 * the audit string is "descripcion=<text>", or empty when no description is set.
 */
package com.brinovik.seguridadHiber.model.mapeo.base;

import com.brinovik.seguridadHiber.manager.SegBasic;

import java.io.Serializable;


/**
 * Base for a security state. Two instances are equal only when both have an id and the ids are
 * equal.
 */
public abstract class BaseSegEstado extends SegBasic implements Serializable {

	private static final long serialVersionUID = -5570235838462393347L;

	public BaseSegEstado() {
		super();
	}

	private int hashCode = Integer.MIN_VALUE;

	private String descripcion;


	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		else if (!(obj instanceof BaseSegEstado)) {
			return false;
		}
		else {
			BaseSegEstado mObj = (BaseSegEstado) obj;
			// Both ids must be present, which makes x.equals(x) false for an unsaved instance.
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
				// For runtime class name "C" and an id whose hashCode is 7, the cached hash is the
				// String hash of "C:7".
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
