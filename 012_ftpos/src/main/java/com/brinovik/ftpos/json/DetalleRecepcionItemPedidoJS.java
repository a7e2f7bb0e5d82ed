/*
 * Gathers one order item's reception and invoicing figures: unit counts copied from the item,
 * amounts and document references from its value record, a cost-difference percentage, and a
 * pending count. The constructor fills everything except pendientes. Only setPendientes computes
 * that value, using the received units already stored, so it must be called after construction for
 * pendientes to hold a number.
 */
package com.brinovik.ftpos.json;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;

public class DetalleRecepcionItemPedidoJS {
	private BigDecimal unidadesRecibidas;
	private BigDecimal unidadesADevolver;
	private BigDecimal unidadesFacturadas;
	private BigDecimal unidadesReclamadas;
	private BigDecimal solicitudFacturadas;
	private BigDecimal pendientes;
	private BigDecimal baseFacturada;
	private BigDecimal condicionFacturada;
	private BigDecimal netoFacturado;
	private BigDecimal reclamoImporte;
	private Boolean reclama;
	private String nroRemito;
	private String comprobante;
	
	
	/* CONSTRUCTORES */
	
	protected DetalleRecepcionItemPedidoJS() {}
	
	/**
	 * The item must be non-null; the five unit counts are copied from it without checks.
	 */
	public DetalleRecepcionItemPedidoJS(ItemPedido itemPedido) {
		this.unidadesRecibidas = itemPedido.getCantidadRecibida();
		this.unidadesADevolver = itemPedido.getCantidadADevolver();
		this.unidadesFacturadas = itemPedido.getCantidadFacturada();
		this.unidadesReclamadas = itemPedido.getCantidadReclamada();
		this.solicitudFacturadas = itemPedido.getCantidadAFacturar();
		
		ItemValorPedido itemValorPedido = itemPedido.getItemValorPedido();
		// With no value record, every amount, reference, flag and the percentage stay null, and
		// only the unit counts are set.
		if (itemValorPedido != null) {
			this.baseFacturada = itemValorPedido.getBaseFacturada();
			this.netoFacturado = itemValorPedido.getNetoFacturado();
			this.reclamoImporte = BigDecimalUtils.nullValue(itemValorPedido.getMontoReclamo());
			// Boolean.TRUE.equals turns a null claim flag into false rather than null.
			this.reclama = Boolean.TRUE.equals(itemValorPedido.getReclamaMonto());

			// getRemito() is dereferenced without a null check, so a record marked received must
			// carry a delivery note.
			this.nroRemito = (itemValorPedido.isRecibido())?itemValorPedido.getRemito().getCodificacion():null;
			
			if(itemValorPedido.isFacturado()) {
				String tipoComprobante = itemValorPedido.getFactura().getSubTipoValor().getTipoValor().getCodigoIva();
				String letraFactura = itemValorPedido.getFactura().getLetraFactura();
				String nroFactura = itemValorPedido.getFactura().getCodificacion();
				
				// Each missing part becomes an empty string but its separating space stays. Type
				// "T", letter "A" and number "N" give "T A N", while a missing letter gives "T  N"
				// with two spaces.
				this.comprobante = new StringBuilder(Optional.ofNullable(tipoComprobante).orElse(""))
		                .append(" ")
		                .append(Optional.ofNullable(letraFactura).orElse(""))
		        		.append(" ")
		        		.append(Optional.ofNullable(nroFactura).orElse(""))
		        		.toString();
			}else {
				this.comprobante = null;
			}
			
			// A null cost counts as zero, which sends the percentage below to zero instead of
			// failing.
			BigDecimal precioCosto = (itemPedido.getPrecioCosto() != null)?itemPedido.getPrecioCosto():BigDecimal.ZERO;
			// Reads the baseFacturada field set above, so these lines must stay after that
			// assignment; the nonzero check on cost keeps the division from running with a zero
			// divisor. For example, cost 100 and base 90 give (100 - 90) * 100 / 100 = 10.00, base
			// 110 gives -10.00, and a zero base gives zero.
			this.condicionFacturada = (BigDecimalUtils.nonZero(precioCosto) && BigDecimalUtils.nonZero(baseFacturada))
                                   ? precioCosto.subtract(baseFacturada) 
                                                .multiply(BigDecimalUtils.BD_100) 
                                                .divide(precioCosto, 2, RoundingMode.HALF_UP)
                                   : BigDecimal.ZERO;
		}
		
	}
	
	/* GETTERS Y SETTERS */
	
	public BigDecimal getUnidadesRecibidas() {
		return unidadesRecibidas;
	}

	protected void setUnidadesRecibidas(BigDecimal unidadesRecibidas) {
		this.unidadesRecibidas = unidadesRecibidas;
	}

	public BigDecimal getUnidadesADevolver() {
		return unidadesADevolver;
	}

	protected void setUnidadesADevolver(BigDecimal unidadesADevolver) {
		this.unidadesADevolver = unidadesADevolver;
	}

	public BigDecimal getUnidadesFacturadas() {
		return unidadesFacturadas;
	}

	protected void setUnidadesFacturadas(BigDecimal unidadesFacturadas) {
		this.unidadesFacturadas = unidadesFacturadas;
	}

	public BigDecimal getUnidadesReclamadas() {
		return unidadesReclamadas;
	}

	protected void setUnidadesReclamadas(BigDecimal unidadesReclamadas) {
		this.unidadesReclamadas = unidadesReclamadas;
	}

	public BigDecimal getSolicitudFacturadas() {
		return solicitudFacturadas;
	}

	protected void setSolicitudFacturadas(BigDecimal solicitudFacturadas) {
		this.solicitudFacturadas = solicitudFacturadas;
	}

	public BigDecimal getBaseFacturada() {
		return baseFacturada;
	}

	protected void setBaseFacturada(BigDecimal baseFacturada) {
		this.baseFacturada = baseFacturada;
	}

	public BigDecimal getCondicionFacturada() {
		return condicionFacturada;
	}

	protected void setCondicionFacturada(BigDecimal condicionFacturada) {
		this.condicionFacturada = condicionFacturada;
	}

	public BigDecimal getNetoFacturado() {
		return netoFacturado;
	}

	protected void setNetoFacturado(BigDecimal netoFacturado) {
		this.netoFacturado = netoFacturado;
	}

	public BigDecimal getReclamoImporte() {
		return reclamoImporte;
	}

	protected void setReclamoImporte(BigDecimal reclamoImporte) {
		this.reclamoImporte = reclamoImporte;
	}

	public Boolean getReclama() {
		return reclama;
	}

	protected void setReclama(Boolean reclama) {
		this.reclama = reclama;
	}

	public String getNroRemito() {
		return nroRemito;
	}

	protected void setNroRemito(String nroRemito) {
		this.nroRemito = nroRemito;
	}
	
	public String getComprobante() {
		return comprobante;
	}

	protected void setComprobante(String comprobante) {
		this.comprobante = comprobante;
	}
	
	/* METODOS PRIVADOS */
	
	private BigDecimal calcularPendientes(BigDecimal unidadesARecibir, BigDecimal faltas) {
	       // unidadesARecibir is used directly and must be non-null, while received units and
	       // shortfalls pass through nullValue. For example, 10 to receive with 4 received and 3
	       // short leaves 3; with 8 received the result would be -1, which is raised to zero.
	       BigDecimal cantPendientes = unidadesARecibir.subtract(BigDecimalUtils.nullValue(this.unidadesRecibidas)) 
	                                                 .subtract(BigDecimalUtils.nullValue(faltas)); 
	            
	       if(BigDecimalUtils.negative(cantPendientes)) cantPendientes = BigDecimal.ZERO;
	       
	       return cantPendientes;
	}
	
	public BigDecimal getPendientes() {
		return pendientes;
	}
	
	/**
	 * Takes the inputs rather than the value to store, so pendientes always holds the clamped
	 * computed result; after the no-argument constructor, the received units are null and go
	 * through nullValue.
	 */
	protected void setPendientes(BigDecimal unidadesARecibir, BigDecimal faltas) {
		this.pendientes = this.calcularPendientes(unidadesARecibir, faltas);
	}

	
	

}
