/*
 * Holds the filters of an import search: lists of node ids, import-type codes and state codes,
 * plus from/to bounds for three dates. Each date is read and written as day/month/four-digit-year
 * text through Jackson's JsonFormat. The class has no logic, so nothing here checks that a from
 * bound precedes its to bound, that a list is non-empty or that a code is known.
 */
package com.brinovik.ftpos.json;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Calendar;
import java.util.List;

public class DataImportationRequestJS {

	private List<Long> idsNodo;
	private List<String> tiposImportacion;
	private List<String> estados;
	
	/**
	 * The pattern has no time of day, so each bound carries only a day; how a bound compares
	 * against full timestamps is left to whoever reads the filter.
	 */
	@JsonFormat(pattern = "dd/MM/yyyy")
	private Calendar fechaSubidaDesde;
	
	@JsonFormat(pattern = "dd/MM/yyyy")
	private Calendar fechaSubidaHasta;
	
	@JsonFormat(pattern = "dd/MM/yyyy")
	private Calendar fechaInicioDesde;
	
	@JsonFormat(pattern = "dd/MM/yyyy")
	private Calendar fechaInicioHasta;
	
	@JsonFormat(pattern = "dd/MM/yyyy")
	private Calendar fechaFinDesde;
	
	@JsonFormat(pattern = "dd/MM/yyyy")  
	private Calendar fechaFinHasta;
	
	/* CONSTRUCTORES */
	
	private DataImportationRequestJS() {}

	
	/* GETTERS AND SETTERS */
	
	public List<Long> getIdsNodo() {
		return idsNodo;
	}

	protected void setIdsNodo(List<Long> idsNodo) {
		this.idsNodo = idsNodo;
	}


	public List<String> getTiposImportacion() {
		return tiposImportacion;
	}

	protected void setTiposImportacion(List<String> tiposImportacion) {
		this.tiposImportacion = tiposImportacion;
	}

	public List<String> getEstados() {
		return estados;
	}

	protected void setEstados(List<String> estados) {
		this.estados = estados;
	}

	public Calendar getFechaSubidaDesde() {
		return fechaSubidaDesde;
	}

	protected void setFechaSubidaDesde(Calendar fechaSubidaDesde) {
		this.fechaSubidaDesde = fechaSubidaDesde;
	}

	public Calendar getFechaSubidaHasta() {
		return fechaSubidaHasta;
	}

	protected void setFechaSubidaHasta(Calendar fechaSubidaHasta) {
		this.fechaSubidaHasta = fechaSubidaHasta;
	}

	public Calendar getFechaInicioDesde() {
		return fechaInicioDesde;
	}

	protected void setFechaInicioDesde(Calendar fechaInicioDesde) {
		this.fechaInicioDesde = fechaInicioDesde;
	}

	public Calendar getFechaInicioHasta() {
		return fechaInicioHasta;
	}

	protected void setFechaInicioHasta(Calendar fechaInicioHasta) {
		this.fechaInicioHasta = fechaInicioHasta;
	}

	public Calendar getFechaFinDesde() {
		return fechaFinDesde;
	}

	protected void setFechaFinDesde(Calendar fechaFinDesde) {
		this.fechaFinDesde = fechaFinDesde;
	}

	public Calendar getFechaFinHasta() {
		return fechaFinHasta;
	}

	protected void setFechaFinHasta(Calendar fechaFinHasta) {
		this.fechaFinHasta = fechaFinHasta;
	}


	
	
	
}
