/*
 * Plain mutable holder for one line item: three extra description strings, a main description,
 * quantity, amount, a rate, an imputacion code, a coefficient and an amount qualifier, each read
 * and written through its own getter and setter with no checks.
 */
package com.brinovik.ftpos.spool.message;

public class Itemfiscal {

	/**
	 * None of the string fields starts null, so the getters return non-null text unless a setter
	 * stored null.
	 */
	private String descripcionExtra1 = "";

	private String descripcionExtra2 = "";

	private String descripcionExtra3 = "";

	private String descripcion = "";

	private float cantidad = 0;

	private float monto = 0;

	private float alicuotaIVA = 0;

	/**
	 * Starts as a single space rather than empty, like calificadorMonto, so a caller that never
	 * sets it still reads a one-character value; the other strings start empty and the floats at
	 * zero.
	 */
	private String imputacion = " ";

	private float coefImpInternos = 0;

	private String calificadorMonto = " ";

	public String getDescripcionExtra1() {
		return descripcionExtra1;
	}

	public void setDescripcionExtra1(String descripcionExtra1) {
		this.descripcionExtra1 = descripcionExtra1;
	}

	public String getDescripcionExtra2() {
		return descripcionExtra2;
	}

	public void setDescripcionExtra2(String descripcionExtra2) {
		this.descripcionExtra2 = descripcionExtra2;
	}

	public String getDescripcionExtra3() {
		return descripcionExtra3;
	}

	public void setDescripcionExtra3(String descripcionExtra3) {
		this.descripcionExtra3 = descripcionExtra3;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public float getCantidad() {
		return cantidad;
	}

	public void setCantidad(float cantidad) {
		this.cantidad = cantidad;
	}

	public float getMonto() {
		return monto;
	}

	public void setMonto(float monto) {
		this.monto = monto;
	}

	public float getAlicuotaIVA() {
		return alicuotaIVA;
	}

	public void setAlicuotaIVA(float alicuotaIVA) {
		this.alicuotaIVA = alicuotaIVA;
	}

	public String getImputacion() {
		return imputacion;
	}

	public void setImputacion(String imputacion) {
		this.imputacion = imputacion;
	}

	public float getCoefImpInternos() {
		return coefImpInternos;
	}

	public void setCoefImpInternos(float coefImpInternos) {
		this.coefImpInternos = coefImpInternos;
	}

	public String getCalificadorMonto() {
		return calificadorMonto;
	}

	public void setCalificadorMonto(String calificadorMonto) {
		this.calificadorMonto = calificadorMonto;
	}

}
