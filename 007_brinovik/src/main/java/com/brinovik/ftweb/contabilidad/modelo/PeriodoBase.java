/*
 * Models a period bounded by two Calendar dates, with a description, an order number, a closed
 * flag, an owning EjercicioBase and a numeric discriminator. toString and valorParaAuditar build
 * the same text: "(C)" when closed, then "description: ", the start date, and then "-end" or "
 * ..." when there is no end date. The audit variant passes that text through the inherited
 * formatearValorParaAuditar. Equality rests only on the id inherited from Basic.
 */
package com.brinovik.ftweb.contabilidad.modelo;

import com.brinovik.ftweb.app.manager.Basic;
import com.brinovik.seguridadHiber.util.Util;

import java.io.Serializable;
import java.util.Calendar;

public class PeriodoBase extends Basic implements Serializable {
	private static final long serialVersionUID = 6322605944353170397L;

	private Calendar fechaDesde;
	private Calendar fechaHasta;
	private String descripcion;

	private Long orden;
	private Boolean cerrado;

	private EjercicioBase ejercicio;
	private Long discriminador;
	
	public final static String PERIODO_IVA = "PeriodoIva"; 
	public final static String PERIODO_CONTABLE = "PeriodoContable"; 

	public PeriodoBase() { }

	public Long getDiscriminador(){
		return discriminador;
	}

	public void setDiscriminador(Long discriminador){
		this.discriminador =discriminador;
	}

	public Calendar getFechaDesde() {
		return this.fechaDesde;
	}

	public void setFechaDesde(Calendar fecha) {
		this.fechaDesde = fecha;
	}

	public Calendar getFechaHasta() {
		return this.fechaHasta;
	}

	public void setFechaHasta(Calendar fecha) {
		this.fechaHasta = fecha;
	}

	public String getDescripcion() {
		return this.descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public EjercicioBase getEjercicio() {
		return ejercicio;
	}

	public void setEjercicio(EjercicioBase ejercicio) {
		this.ejercicio = ejercicio;
	}

	public Long getOrden() {
		return orden;
	}

	public void setOrden(Long orden) {
		this.orden = orden;
	}


	/**
	 * A null flag is replaced by FALSE and stored, so the getter changes the field on first read.
	 * This is what lets toString and valorParaAuditar unbox it in an if without a
	 * NullPointerException.
	 */
	public Boolean getCerrado() {
		if(this.cerrado == null)
			this.cerrado = Boolean.FALSE;
		return cerrado;			
	}

	public void setCerrado(Boolean cerrado) {
		this.cerrado = cerrado;			
	}
	
	/**
	 * Returns an empty string at this level, which matches neither PERIODO_IVA nor
	 * PERIODO_CONTABLE.
	 */
	public String getTipoPeriodo() {
		return "";
	}
	

	@Override
	public String toString() {
		// Example: a closed period described "Q1" with a start date and no end gives "(C)Q1:
		// <start> ..."; note there is no space after "(C)".
		String desc = "";
		if (getCerrado())
			desc = "(C)";
		if (getDescripcion() != null)
			desc += getDescripcion() + ": ";
		if (getFechaDesde() != null)
			desc += Util.formatDate(getFechaDesde(), true);
		if (getFechaHasta() != null)
			desc += "-" + Util.formatDate(getFechaHasta(), true);
		else desc += " ...";

		return desc;
	}
	
	@Override
	public String valorParaAuditar() {
		String desc = "";
		if (getCerrado())
			desc = "(C)";
		if (getDescripcion() != null)
			desc += getDescripcion() + ": ";
		if (getFechaDesde() != null)
			desc += Util.formatDate(getFechaDesde(), true);
		if (getFechaHasta() != null)
			desc += "-" + Util.formatDate(getFechaHasta(), true);
		else desc += " ...";
		
		return formatearValorParaAuditar(desc);
	}


	@Override
	public boolean equals(Object o) {

		// A non-PeriodoBase argument makes the cast throw ClassCastException, which is caught and
		// reported as false. A period with a null id is never equal to anything, not even itself.
		try {
			PeriodoBase p = (PeriodoBase)o; 
			if (getId() == null || p == null || p.getId() == null)
				return false;
			else 
				return getId().equals(p.getId());
		} catch (Exception e) {
			return false;
		}
	}
}
