/*
 * Holds one pending invoice's letter, terminal, number, date, line count, unit count and total
 * price, and derives a display label from the first three. The label is rebuilt from the current
 * parts on each getFactura call, so setters on the parts stay in step with it.
 */
package com.brinovik.ftweb.app.webservices;

import java.math.BigDecimal;

public class FacturaPendiente {

	private String factura;
	private String letra;
	private String terminal;
	private String numero;
	private String fecha;
	private Integer lineas;
	private Integer unidades;
	private BigDecimal precioTotal;

	public FacturaPendiente(String letra, String terminal, String numero, String fecha, 
			Integer lineas, Integer unidades, BigDecimal precioTotal) {
		
		this.setLetra(letra);
		this.setTerminal(terminal);
		this.setNumero(numero);
		this.setFecha(fecha);
		this.setLineas(lineas);
		this.setUnidades(unidades);
		this.setPrecioTotal(precioTotal);
		
		// String concatenation gives "letra terminal-numero"; for example "A", "3" and "45"
		// produce "A 3-45", and a null part appears as "null".
		this.setFactura(letra + " " + terminal + "-" + numero);
	}

	/**
	 * Recomputes the label before returning it, so changes made through setLetra, setTerminal or
	 * setNumero after construction are reflected.
	 */
	public String getFactura() {
		this.setFactura(this.getLetra() + " " + this.getTerminal() + "-" + this.getNumero());
		return factura;
	}

	/**
	 * Private so the label can only come from its parts and never be set to something that
	 * disagrees with them.
	 */
	private void setFactura(String factura) {
		this.factura = factura;
	}

	public String getLetra() {
		return letra;
	}

	public void setLetra(String letra) {
		this.letra = letra;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public Integer getLineas() {
		return lineas;
	}

	public void setLineas(Integer lineas) {
		this.lineas = lineas;
	}

	public Integer getUnidades() {
		return unidades;
	}

	public void setUnidades(Integer unidades) {
		this.unidades = unidades;
	}

	public BigDecimal getPrecioTotal() {
		return precioTotal;
	}

	public void setPrecioTotal(BigDecimal precioTotal) {
		this.precioTotal = precioTotal;
	}
	
	
}
