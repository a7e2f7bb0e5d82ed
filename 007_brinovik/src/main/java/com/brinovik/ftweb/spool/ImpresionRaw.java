/*
 * Settings for printing a raw report: a print type, the SegAccion it is tied to, number of copies,
 * priority, report file name, timeout, title and page orientation, keyed by a Long id.
 */
package com.brinovik.ftweb.spool;

import com.brinovik.seguridadHiber.model.SegAccion;

import java.io.Serializable;

public class ImpresionRaw implements Serializable {

	private static final long serialVersionUID = 4872904779539341549L;
	
	private Long id;
	private TipoImpresion tipoImpresion;
	private SegAccion accion;
	private Short copias;
	private Short prioridad;
	private String reportFileName;
	/**
	 * An Integer with no unit or range enforced in this class; null is allowed.
	 */
	private Integer timeout;
	private String title;
	/**
	 * Meant to hold one of the ORIENTATION_ codes below, but the setter accepts any Short, or
	 * null.
	 */
	private Short orientacion;
	
	/**
	 * The orientation codes are plain shorts 0, 1 and 2 rather than an enum; comparing them with
	 * getOrientacion() unboxes it, which throws if it is null.
	 */
	public static final short ORIENTATION_LANDSCAPE = 0;
	public static final short ORIENTATION_PORTRAIT = 1;
	public static final short ORIENTATION_REVERSE_LANDSCAPE = 2;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public TipoImpresion getTipoImpresion() {
		return tipoImpresion;
	}
	public void setTipoImpresion(TipoImpresion tipoImpresion) {
		this.tipoImpresion = tipoImpresion;
	}
	public SegAccion getAccion() {
		return accion;
	}
	public void setAccion(SegAccion accion) {
		this.accion = accion;
	}
	public Short getCopias() {
		return copias;
	}
	public void setCopias(Short copias) {
		this.copias = copias;
	}
	public Short getPrioridad() {
		return prioridad;
	}
	public void setPrioridad(Short prioridad) {
		this.prioridad = prioridad;
	}
	public String getReportFileName() {
		return reportFileName;
	}
	public void setReportFileName(String reportFileName) {
		this.reportFileName = reportFileName;
	}
	public Integer getTimeout() {
		return timeout;
	}
	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Short getOrientacion() {
		return orientacion;
	}
	public void setOrientacion(Short orientacion) {
		this.orientacion = orientacion;
	}

}
