package com.brinovik.ftweb.valores.conceptos.modelo;

import com.brinovik.ftweb.app.manager.Basic;

import org.hibernate.Hibernate;

/**
 * Links a SubTipoValorCpto on the Brinovik side to its counterpart on the node side.
 */
public class InterfaceSubTipoValorCptoBrinovik extends Basic {

	private static final long serialVersionUID = -2347272846723122219L;

	private SubTipoValorCpto subTipoValorCptoBrinovik;

	private SubTipoValorCpto subTipoValorCptoNodo;

	public InterfaceSubTipoValorCptoBrinovik() {

	}

	public SubTipoValorCpto getSubTipoValorCptoBrinovik() {
		return subTipoValorCptoBrinovik;
	}

	public void setSubTipoValorCptoBrinovik(SubTipoValorCpto subTipoValorCptoBrinovik) {
		this.subTipoValorCptoBrinovik = subTipoValorCptoBrinovik;
	}

	public SubTipoValorCpto getSubTipoValorCptoNodo() {
		return subTipoValorCptoNodo;
	}

	public void setSubTipoValorCptoNodo(SubTipoValorCpto subTipoValorCptoNodo) {
		this.subTipoValorCptoNodo = subTipoValorCptoNodo;
	}

	@Override
	public String valorParaAuditar() {
		// Builds a string like "subTipoValorCptoBrinovik=A, subTipoValorCptoNodo=B". If neither name
		// is present it stays empty.
		String toString = new String();

		// isInitialized comes first so that auditing never forces a lazy proxy to load. It returns
		// true for null, which is why the null check follows it.
		if (Hibernate.isInitialized(this.getSubTipoValorCptoBrinovik())
				&& this.getSubTipoValorCptoBrinovik() != null
				&& this.getSubTipoValorCptoBrinovik().getNombre() != null) {
			toString += "subTipoValorCptoBrinovik="
					+ this.getSubTipoValorCptoBrinovik().getNombre();
		}

		if (Hibernate.isInitialized(this.getSubTipoValorCptoNodo())
				&& this.getSubTipoValorCptoNodo() != null
				&& this.getSubTipoValorCptoNodo().getNombre() != null) {
			// The comma goes in only when the Brinovik part was already written.
			toString += (toString.equals("") ? "" : ", ");
			toString += "subTipoValorCptoNodo="
					+ this.getSubTipoValorCptoNodo().getNombre();
		}
		return formatearValorParaAuditar(toString);
	}
}
