/*
 * Mutable holder for subtotal figures: items sold, sales amount, montoIva, amount paid,
 * montoIvaRni, montoImpInternos with its percentage, and the net amount, each a BigDecimal with a
 * plain getter and setter.
 */
package com.brinovik.ftpos.spool.message;

import java.math.BigDecimal;

/**
 * There is no constructor and no default, so every getter returns null until its setter runs;
 * callers adding or comparing these must check for null first.
 */
public class SubTotal {

	/**
	 * A BigDecimal rather than an integer, so fractional quantities can be held; Itemfiscal keeps
	 * its own cantidad as a float.
	 */
	private BigDecimal cantItemVendidos;

	private BigDecimal montoVentas;

	private BigDecimal montoIva;

	private BigDecimal montoPagado;

	private BigDecimal montoIvaRni;

	private BigDecimal montoImpInternos;

	private BigDecimal porcentualImpInternos;

	private BigDecimal montoNetoSinImp;

	public BigDecimal getCantItemVendidos() {
		return cantItemVendidos;
	}

	public void setCantItemVendidos(BigDecimal cantItemVendidos) {
		this.cantItemVendidos = cantItemVendidos;
	}

	public BigDecimal getMontoVentas() {
		return montoVentas;
	}

	public void setMontoVentas(BigDecimal montoVentas) {
		this.montoVentas = montoVentas;
	}

	public BigDecimal getMontoIva() {
		return montoIva;
	}

	public void setMontoIva(BigDecimal montoIva) {
		this.montoIva = montoIva;
	}

	public BigDecimal getMontoPagado() {
		return montoPagado;
	}

	public void setMontoPagado(BigDecimal montoPagado) {
		this.montoPagado = montoPagado;
	}

	public BigDecimal getMontoIvaRni() {
		return montoIvaRni;
	}

	public void setMontoIvaRni(BigDecimal montoIvaRni) {
		this.montoIvaRni = montoIvaRni;
	}

	public BigDecimal getMontoImpInternos() {
		return montoImpInternos;
	}

	public void setMontoImpInternos(BigDecimal montoImpInternos) {
		this.montoImpInternos = montoImpInternos;
	}

	public BigDecimal getPorcentualImpInternos() {
		return porcentualImpInternos;
	}

	public void setPorcentualImpInternos(BigDecimal porcentualImpInternos) {
		this.porcentualImpInternos = porcentualImpInternos;
	}

	public BigDecimal getMontoNetoSinImp() {
		return montoNetoSinImp;
	}

	public void setMontoNetoSinImp(BigDecimal montoNetoSinImp) {
		this.montoNetoSinImp = montoNetoSinImp;
	}
}
