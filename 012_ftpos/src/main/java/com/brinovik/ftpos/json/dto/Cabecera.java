/*
 * Header of a document exchanged as JSON: date, type, number, currency, letter, order type,
 * voucher code, point of sale, payment term, a pdf field, a Resumen summary and an
 * AutorizacionInvoice. Through @JsonProperty, Jackson maps the snake_case and capitalized keys
 * onto the camel-case fields; fields without the annotation use their own names. Every value
 * except the two nested objects is a String, so dates, numbers and codes pass through as text and
 * are never parsed here.
 */
package com.brinovik.ftpos.json.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Cabecera {
	/**
	 * The name given here applies to the whole property, so getTipoPedido and setTipoPedido also
	 * write and read the key tipo_pedido.
	 */
	@JsonProperty("tipo_pedido")
	private String tipoPedido;
	private String fecha;
	private String tipo;
	/**
	 * The capitalized keys Resumen and Autorizacion must match the payload exactly, because
	 * Jackson's default name matching is case-sensitive.
	 */
	@JsonProperty("Resumen")
	private Resumen resumen;
	private String pdf;
	private String numero;
	@JsonProperty("codigo_comprobante")
	private String codigoComprobante;
	private String moneda;
	@JsonProperty("punto_de_venta")
	private String puntoDeVenta;
	private String letra;
	@JsonProperty("termino_de_pago")
	private String terminoDePago;
	@JsonProperty("Autorizacion")
	private AutorizacionInvoice autorizacion;

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Resumen getResumen() {
		return resumen;
	}

	public void setResumen(Resumen resumen) {
		this.resumen = resumen;
	}

	public String getPdf() {
		return pdf;
	}

	public void setPdf(String pdf) {
		this.pdf = pdf;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getMoneda() {
		return moneda;
	}

	public void setMoneda(String moneda) {
		this.moneda = moneda;
	}

	public String getPuntoDeVenta() {
		return puntoDeVenta;
	}

	public String getLetra() {
		return letra;
	}

	public void setLetra(String letra) {
		this.letra = letra;
	}

	public AutorizacionInvoice getAutorizacion() {
		return autorizacion;
	}

	public void setAutorizacion(AutorizacionInvoice autorizacion) {
		this.autorizacion = autorizacion;
	}

	public String getTipoPedido() {
		return tipoPedido;
	}

	public void setTipoPedido(String tipoPedido) {
		this.tipoPedido = tipoPedido;
	}

	public String getCodigoComprobante() {
		return codigoComprobante;
	}

	public void setCodigoComprobante(String codigoComprobante) {
		this.codigoComprobante = codigoComprobante;
	}

	public String getTerminoDePago() {
		return terminoDePago;
	}

	public void setTerminoDePago(String terminoDePago) {
		this.terminoDePago = terminoDePago;
	}
	
	public void setPuntoDeVenta(String puntoDeVenta) {
		this.puntoDeVenta = puntoDeVenta;
	}

}
