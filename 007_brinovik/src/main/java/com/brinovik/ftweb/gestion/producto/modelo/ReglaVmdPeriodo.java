/*
 * Attaches a month and a weighting to a ReglaVmd. Set membership depends on the month alone, and
 * the audit line lists the parent, month and weighting.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.BasicNodo;

public class ReglaVmdPeriodo extends BasicNodo {

	private static final long serialVersionUID = 3658975660822235477L;
	private ReglaVmd reglaVmd;
	private Short mes;
	private Short ponderacion;

	public ReglaVmd getReglaVmd() {
		return reglaVmd;
	}

	public void setReglaVmd(ReglaVmd reglaVmd) {
		this.reglaVmd = reglaVmd;
	}

	public Short getMes() {
		return mes;
	}

	public void setMes(Short mes) {
		this.mes = mes;
	}

	public Short getPonderacion() {
		return ponderacion;
	}

	public void setPonderacion(Short ponderacion) {
		this.ponderacion = ponderacion;
	}

	/**
	 * Uses only mes: the result is 31 for null, otherwise 31 + mes.hashCode(), so month 3 hashes
	 * to 34. ponderacion never affects the hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		if (mes == null) {
			result *= prime;
		} else {
			result = prime * result + mes.hashCode();
		}
		return result;
	}

	/**
	 * Two periods are equal when both months are non-null and equal, whatever the weighting. In a
	 * HashSet, a second period for the same month is therefore not added.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReglaVmdPeriodo other = (ReglaVmdPeriodo) obj;
		if (mes != null && other.mes != null) {
			return mes.equals(other.mes);
		}
		return false;
	}

	@Override
	public String valorParaAuditar() {
		String toString = new String();

		// Includes the parent's audit line only when this period's own nodo has a name.
		if (getReglaVmd() != null && getNodo() != null && getNodo().getNombre() != null) {
			toString += "reglaVmd=[" + getReglaVmd().valorParaAuditar() + "]";
		}
		if (mes != null) {
			toString += toString.equals("") ? "" : ", ";
			toString += "mes=" + mes;
		}
		if (ponderacion != null) {
			toString += toString.equals("") ? "" : ", ";
			toString += "ponderacion=" + ponderacion;
		}

		return formatearValorParaAuditar(toString);
	}

}
