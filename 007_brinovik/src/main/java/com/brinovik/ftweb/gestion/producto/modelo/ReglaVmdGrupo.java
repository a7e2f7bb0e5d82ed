/*
 * Links a ReglaVmd to one group. Identity in sets depends only on the group, and the audit line
 * can embed the parent rule's own line.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;

public class ReglaVmdGrupo extends BasicNodo {

	private static final long serialVersionUID = 3658975660822235477L;
	private ReglaVmd reglaVmd;
	private GrupoBase grupo;

	public ReglaVmd getReglaVmd() {
		return reglaVmd;
	}

	public void setReglaVmd(ReglaVmd reglaVmd) {
		this.reglaVmd = reglaVmd;
	}

	public GrupoBase getGrupo() {
		return grupo;
	}

	public void setGrupo(GrupoBase grupo) {
		this.grupo = grupo;
	}

	/**
	 * Hashes only grupo: the result is 31 when it is null, otherwise 31 + grupo.hashCode(). This
	 * matches equals, which also compares only grupo.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		if (grupo == null) {
			result *= prime;
		} else {
			result = prime * result + grupo.hashCode();
		}
		return result;
	}

	/**
	 * Two distinct instances are equal only when both groups are non-null and equal. An instance
	 * with a null group equals no object but itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReglaVmdGrupo other = (ReglaVmdGrupo) obj;
		if (grupo != null && other.grupo != null) {
			return grupo.equals(other.grupo);
		}
		return false;
	}

	@Override
	public String valorParaAuditar() {
		String toString = new String();

		// Embeds the parent's audit line only when both a parent and a named nodo of this link are
		// present.
		if (getReglaVmd() != null && getNodo() != null && getNodo().getNombre() != null) {
			toString += "reglaVmd=[" + getReglaVmd().valorParaAuditar() + "]";
		}
		if (grupo != null && grupo.getNombre() != null) {
			toString += toString.equals("") ? "" : ", ";
			toString += "grupo=" + grupo.getNombre();
		}

		return formatearValorParaAuditar(toString);
	}

}
