/*
 * Holds a snapshot of the fiscal day in progress as plain mutable fields. Each field is read and
 * written only through its own getter and setter, with no validation, conversion or link between
 * fields. Nothing is filled at construction, so every value keeps its Java default until a setter
 * runs.
 */
package com.brinovik.ftpos.spool.impl.epson2G;

import java.math.BigDecimal;

public class DatosJornadaEnCurso {

	/**
	 * Dates and times are kept as whatever text is handed to the setter; nothing here parses or
	 * checks their format, so callers must agree on it.
	 */
	private String fechaApertura;
	private String horaApertura;
	/**
	 * Stays 0 until set, which cannot be told apart from a real value of 0.
	 */
	private int ultimoCierreZ;
	/**
	 * Defaults to false, as does periodoIniciado below.
	 */
	private boolean requiereCierreZ;
	private String fechaAperturaPrimerComprobante;
	private String horaAperturaPrimerComprobante;
	/**
	 * Counts are plain ints accepted as given, negative values included.
	 */
	private int cantidadDocumentosEmitidos;
	private int cantidadDocumentosCancelados;
	/**
	 * The BigDecimal totals start as null, not zero, so code that adds to them or calls their
	 * methods must set them first or check for null.
	 */
	private BigDecimal totalVentas;
	private BigDecimal totalIVA;
	private BigDecimal totalImpuestosInternos;
	private BigDecimal totalImpuestosInternosPorcentuales;
	private BigDecimal totalOtrosTributos;
	private boolean periodoIniciado;

	public String getFechaApertura() {
		return fechaApertura;
	}

	public void setFechaApertura(String fechaApertura) {
		this.fechaApertura = fechaApertura;
	}

	public String getHoraApertura() {
		return horaApertura;
	}

	public void setHoraApertura(String horaApertura) {
		this.horaApertura = horaApertura;
	}

	public int getUltimoCierreZ() {
		return ultimoCierreZ;
	}

	public void setUltimoCierreZ(int ultimoCierreZ) {
		this.ultimoCierreZ = ultimoCierreZ;
	}

	public boolean isRequiereCierreZ() {
		return requiereCierreZ;
	}

	public void setRequiereCierreZ(boolean requiereCierreZ) {
		this.requiereCierreZ = requiereCierreZ;
	}

	public String getFechaAperturaPrimerComprobante() {
		return fechaAperturaPrimerComprobante;
	}

	public void setFechaAperturaPrimerComprobante(String fechaAperturaPrimerComprobante) {
		this.fechaAperturaPrimerComprobante = fechaAperturaPrimerComprobante;
	}

	public String getHoraAperturaPrimerComprobante() {
		return horaAperturaPrimerComprobante;
	}

	public void setHoraAperturaPrimerComprobante(String horaAperturaPrimerComprobante) {
		this.horaAperturaPrimerComprobante = horaAperturaPrimerComprobante;
	}

	public int getCantidadDocumentosEmitidos() {
		return cantidadDocumentosEmitidos;
	}

	public void setCantidadDocumentosEmitidos(int cantidadDocumentosEmitidos) {
		this.cantidadDocumentosEmitidos = cantidadDocumentosEmitidos;
	}

	public int getCantidadDocumentosCancelados() {
		return cantidadDocumentosCancelados;
	}

	public void setCantidadDocumentosCancelados(int cantidadDocumentosCancelados) {
		this.cantidadDocumentosCancelados = cantidadDocumentosCancelados;
	}

	public BigDecimal getTotalVentas() {
		return totalVentas;
	}

	/**
	 * Keeps the passed reference; sharing it is harmless because BigDecimal is immutable.
	 */
	public void setTotalVentas(BigDecimal totalVentas) {
		this.totalVentas = totalVentas;
	}

	public BigDecimal getTotalIVA() {
		return totalIVA;
	}

	public void setTotalIVA(BigDecimal totalIVA) {
		this.totalIVA = totalIVA;
	}

	public BigDecimal getTotalImpuestosInternos() {
		return totalImpuestosInternos;
	}

	public void setTotalImpuestosInternos(BigDecimal totalImpuestosInternos) {
		this.totalImpuestosInternos = totalImpuestosInternos;
	}

	public BigDecimal getTotalImpuestosInternosPorcentuales() {
		return totalImpuestosInternosPorcentuales;
	}

	public void setTotalImpuestosInternosPorcentuales(BigDecimal totalImpuestosInternosPorcentuales) {
		this.totalImpuestosInternosPorcentuales = totalImpuestosInternosPorcentuales;
	}

	public BigDecimal getTotalOtrosTributos() {
		return totalOtrosTributos;
	}

	public void setTotalOtrosTributos(BigDecimal totalOtrosTributos) {
		this.totalOtrosTributos = totalOtrosTributos;
	}

	public boolean isPeriodoIniciado() {
		return periodoIniciado;
	}

	public void setPeriodoIniciado(boolean periodoIniciado) {
		this.periodoIniciado = periodoIniciado;
	}

}
