/*
 * Links one TipoEntidad to one TipoValorBase and renders both names as a text for auditing.
 */
package com.brinovik.ftweb.valores.tipoValor.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import java.io.Serializable;

import org.hibernate.Hibernate;

public class TipoValorEntidad extends Basic
							  implements Serializable {

	private static final long serialVersionUID = -7630776432526140564L;
	private TipoEntidad tipoEntidad;
	private TipoValorBase tipoValor;
		
	public TipoEntidad getTipoEntidad() {
		return this.tipoEntidad;
	}
	public void setTipoEntidad(TipoEntidad tipoEntidad) {
		this.tipoEntidad = tipoEntidad;
	}
	
	public TipoValorBase getTipoValor() {
		return this.tipoValor;
	}
	public void setTipoValor(TipoValorBase tipoValor) {
		this.tipoValor = tipoValor;
	}
	
	/**
	 * Each part is added only when its reference is an initialized Hibernate object, not null, and
	 * has a name, so building the text never calls getNombre on an unloaded proxy. With only an
	 * entity named X the result is formatted from "tipoEntidad=X"; with both, from "tipoValor=Y,
	 * tipoEntidad=X".
	 */
	public String valorParaAuditar() {
		String toString = new String();
		if (Hibernate.isInitialized(getTipoValor()))
			if (getTipoValor() != null)
				if (getTipoValor().getNombre() != null)
					toString += "tipoValor=" + getTipoValor().getNombre();
		
		if (Hibernate.isInitialized(getTipoEntidad()))
			if (getTipoEntidad() != null)
				if (getTipoEntidad().getNombre() != null) {
					toString += toString.equals("") ? "": ", ";
					toString += "tipoEntidad=" + getTipoEntidad().getNombre();
				}

		return formatearValorParaAuditar(toString);
	}
}
