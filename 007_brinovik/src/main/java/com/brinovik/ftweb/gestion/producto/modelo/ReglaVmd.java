/*
 * Holds a VMD rule: a priority, flags for including others and for counting fractions, a minimum
 * VMD value, execution and observation text, a state, and two sets of ReglaVmdGrupo and
 * ReglaVmdPeriodo children. valorParaAuditar turns the scalar fields into one audit line and
 * leaves the child sets out of it.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

public class ReglaVmd extends Basic {

	private static final long serialVersionUID = 3658975660822235477L;

	private Short prioridad;
	private Boolean incluyeOtros;
	private Boolean contemplaFraccion;
	private BigDecimal valorMinimoVmd;
	private String ejecucion;
	private Estado estado;
	private String observacion;
	/**
	 * Both sets start as empty HashSets, so callers can add children without a null check. The
	 * children's equals and hashCode, keyed on grupo and on mes, decide membership: a child whose
	 * group or month equals one already present is not added.
	 */
	private Set<ReglaVmdGrupo> reglaVmdGrupos = new HashSet<ReglaVmdGrupo>();
	private Set<ReglaVmdPeriodo> reglaVmdPeriodos = new HashSet<ReglaVmdPeriodo>();

	public Short getPrioridad() {
		return prioridad;
	}

	public void setPrioridad(Short prioridad) {
		this.prioridad = prioridad;
	}

	public Boolean getIncluyeOtros() {
		return incluyeOtros;
	}

	public void setIncluyeOtros(Boolean incluyeOtros) {
		this.incluyeOtros = incluyeOtros;
	}

	/**
	 * Renders the flag as "SI" or "NO". incluyeOtros must not be null, because unboxing null in
	 * the condition throws NullPointerException; valorParaAuditar checks the field first for that
	 * reason.
	 */
	public String getEstaIncluyendoOtros() {
		return getIncluyeOtros() ? "SI" : "NO";
	}

	public Boolean getContemplaFraccion() {
		return contemplaFraccion;
	}

	public void setContemplaFraccion(Boolean contemplaFraccion) {
		this.contemplaFraccion = contemplaFraccion;
	}

	/**
	 * Uses the same "SI"/"NO" rendering and the same non-null precondition as
	 * getEstaIncluyendoOtros.
	 */
	public String getEstaContemplandoFraccion() {
		return getContemplaFraccion() ? "SI" : "NO";
	}

	public BigDecimal getValorMinimoVmd() {
		return valorMinimoVmd;
	}

	public void setValorMinimoVmd(BigDecimal valorMinimoVmd) {
		this.valorMinimoVmd = valorMinimoVmd;
	}

	public String getEjecucion() {
		return ejecucion;
	}

	public void setEjecucion(String ejecucion) {
		this.ejecucion = ejecucion;
	}

	public Estado getEstado() {
		return estado;
	}

	public void setEstado(Estado estado) {
		this.estado = estado;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public Set<ReglaVmdGrupo> getReglaVmdGrupos() {
		return reglaVmdGrupos;
	}

	public void setReglaVmdGrupos(Set<ReglaVmdGrupo> reglaVmdGrupos) {
		this.reglaVmdGrupos = reglaVmdGrupos;
	}

	public Set<ReglaVmdPeriodo> getReglaVmdPeriodos() {
		return reglaVmdPeriodos;
	}

	public void setReglaVmdPeriodos(Set<ReglaVmdPeriodo> reglaVmdPeriodos) {
		this.reglaVmdPeriodos = reglaVmdPeriodos;
	}

	/**
	 * Joins each non-null field as key=value in a fixed order, adding ", " only once some text is
	 * present, then passes the line to formatearValorParaAuditar. For example, no nodo, prioridad
	 * 2, incluyeOtros true and ejecucion "x" give "prioridad=2, incluyeOtros=SI, ejecucion=[x]".
	 * Free text is bracketed, and the child sets are not included.
	 */
	@Override
	public String valorParaAuditar() {
		String toString = new String();

		if (getNodo() != null && getNodo().getNombre() != null) {
			toString += "nodo=" + getNodo().getNombre();
		}
		if (prioridad != null) {
			toString += toString.equals("") ? "" : ", ";
			toString += "prioridad=" + prioridad;
		}
		if (incluyeOtros != null) {
			toString += toString.equals("") ? "" : ", ";
			toString += "incluyeOtros=" + getEstaIncluyendoOtros();
		}
		if (contemplaFraccion != null) {
			toString += toString.equals("") ? "" : ", ";
			toString += "contemplaFraccion=" + getEstaContemplandoFraccion();
		}
		if (valorMinimoVmd != null) {
			toString += toString.equals("") ? "" : ", ";
			toString += "valorMinimoVmd=" + valorMinimoVmd;
		}
		if (ejecucion != null) {
			toString += toString.equals("") ? "" : ", ";
			toString += "ejecucion=[" + ejecucion + "]";
		}
		if (estado != null && estado.getNombre() != null) {
			toString += toString.equals("") ? "" : ", ";
			toString += "estado=" + estado.getNombre();
		}
		if (observacion != null) {
			toString += toString.equals("") ? "" : ", ";
			toString += "observacion=[" + observacion + "]";
		}

		return formatearValorParaAuditar(toString);
	}

}
