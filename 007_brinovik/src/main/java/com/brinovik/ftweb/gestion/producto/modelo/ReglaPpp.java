/*
 * Describes a rule with a priority, an "includes others" flag, execution text, a state, a note,
 * three Short settings and a set of group links. Apart from one yes/no display helper, it is plain
 * data. The group links are ReglaPppGrupo objects, so duplicates in the set are decided by the
 * group each link points to.
 */
package com.brinovik.ftweb.gestion.producto.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.ftweb.gestion.modelo.Estado;

import java.util.HashSet;
import java.util.Set;

public class ReglaPpp extends Basic {
	
	private static final long serialVersionUID = 3658975660822235477L;
	private Short prioridad;
	private Boolean incluyeOtros;
	private String ejecucion;
	private Estado estado;
	private String observacion;
	private Short metodo;
	private Short periodo;
	private Short utilizaUltimaCompra;
	
	/**
	 * Begins as an empty set, so the getter returns non-null until the setter supplies something
	 * else, which may be null.
	 */
	private Set<ReglaPppGrupo> reglaPppGrupos = new HashSet<ReglaPppGrupo>();
	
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
	 * Unboxes incluyeOtros directly, so the flag must be set first; true gives "SI" and false
	 * gives "NO". A null flag throws NullPointerException instead of giving either.
	 */
	public String getEstaIncluyendoOtros() {
		return getIncluyeOtros() ? "SI" : "NO"; 
	}
	public String getEjecucion() {
		return ejecucion;
	}
	public void setEjecucion(String ejecucion) {
		this.ejecucion = ejecucion;
	}
	
	public void setEstado(Estado estado) {
		this.estado = estado;
	}
	public Estado getEstado() {
		return estado;
	}
	public String getObservacion() {
		return observacion;
	}
	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}
	public Short getMetodo() {
		return metodo;
	}
	public void setMetodo(Short metodo) {
		this.metodo = metodo;
	}
	public Short getPeriodo() {
		return periodo;
	}
	public void setPeriodo(Short periodo) {
		this.periodo = periodo;
	}
	
	public Short getUtilizaUltimaCompra() {
		return utilizaUltimaCompra;
	}
	public void setUtilizaUltimaCompra(Short utilizaUltimaCompra) {
		this.utilizaUltimaCompra = utilizaUltimaCompra;
	}
	
	public Set<ReglaPppGrupo> getReglaPppGrupos() {
		return reglaPppGrupos;
	}
	public void setReglaPppGrupos(Set<ReglaPppGrupo> reglaPppGrupos) {
		this.reglaPppGrupos = reglaPppGrupos;
	}
}
