/*
 * Immutable query parameters for unconfirmed transactions: origin and destination GLN, remito,
 * invoice and a day interval, all fixed at construction and exposed through getters only.
 */
package com.brinovik.ftpos.commons.trazabilidad.model;

public class TransaccionesNoConfirmadasRequest {
	
	private final String glnOrigen;
	private final String glnDestino;
	private final String remito;
	private final String factura;
	private final Integer diasIntervalo;
	
	/**
	 * Parameter order differs from field order, since diasIntervalo comes third, before remito and
	 * factura; any argument may be null.
	 */
	public TransaccionesNoConfirmadasRequest(String glnOrigen, String glnDestino, Integer diasIntervalo, String remito, String factura) {
		super();
		this.glnOrigen = glnOrigen;
		this.glnDestino = glnDestino;
		this.diasIntervalo = diasIntervalo;
		this.remito = remito;
		this.factura = factura;
	}
	
	
	public String getGlnOrigen() {
		return glnOrigen;
	}
	public String getGlnDestino() {
		return glnDestino;
	}
	public String getRemito() {
		return remito;
	}
	public String getFactura() {
		return factura;
	}
	public Integer getDiasIntervalo() {
		return diasIntervalo;
	}
}
