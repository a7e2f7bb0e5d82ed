/*
 * A JSON-mapped pair of start and end Calendars for a goods-control audit; either may be null. The
 * protected no-arg constructor is there for Jackson, and the setters are package-private. clone
 * copies each Calendar, so the copy and the original never share mutable dates. toString formats
 * the dates with DateUtils.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.brinovik.app.manager.BasicId;
import com.brinovik.common.utils.DateUtils;

import java.util.Calendar;

/** Datos de auditoría de control de mercadería asociados a un comprobante */
public class DatosControlMercaderia extends BasicId implements Cloneable {

	private static final long serialVersionUID = 1L;
	
	/** jackson */
	protected DatosControlMercaderia() {}
	
	public DatosControlMercaderia(Calendar fechaInicio, Calendar fechaFin) {
		this.fechaInicio = fechaInicio;
		this.fechaFin = fechaFin;
	}

	@JsonProperty
	private Calendar fechaInicio;
	
	@JsonProperty
	private Calendar fechaFin;

	public Calendar getFechaInicio() {
		return fechaInicio;
	}

	void setFechaInicio(Calendar fechaInicio) {
		this.fechaInicio = fechaInicio;
	}

	public Calendar getFechaFin() {
		return fechaFin;
	}

	void setFechaFin(Calendar fechaFin) {
		this.fechaFin = fechaFin;
	}
	
	@Override
	public DatosControlMercaderia clone() {
		// Calendar is mutable; without this copy, editing one object's date would change the
		// other's.
		Calendar i = fechaInicio != null ? (Calendar) fechaInicio.clone() : null;
		Calendar f = fechaFin != null ? (Calendar) fechaFin.clone() : null;
		// Builds the copy through the constructor, not super.clone(), so any BasicId state comes
		// from BasicId's constructor rather than from this object.
		return new DatosControlMercaderia(i, f);
	}
	
	@Override
	public String toString() {		
		// A null date prints as an empty string, not "null".
		String i = fechaInicio != null ? DateUtils.formatDateTime(fechaInicio) : "";
		String f = fechaFin != null ? DateUtils.formatDateTime(fechaFin) : "";
		return String.format("DatosControlMercaderia [fechaInicio=%s, fechaFin=%s]",
				i, f);
	}

}
