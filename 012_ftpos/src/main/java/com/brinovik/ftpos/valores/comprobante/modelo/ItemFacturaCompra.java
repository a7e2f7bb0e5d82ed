/*
 * Purchase invoice line that keeps its purchase price in the inherited precioCosto and adds a
 * nullable oferta flag. Its getFactura override and its estimated sale price accessors only
 * delegate to the superclass.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import java.math.BigDecimal;

public class ItemFacturaCompra extends ItemFactura {

	private static final long serialVersionUID = 6263274513143679521L;

	@Override
	public Factura getFactura() {
		return ((Factura) (this.getValor()));
	}

	/**
	 * A Boolean rather than a boolean, so null is a third state distinct from false.
	 */
	private Boolean oferta;
	public Boolean getOferta() {
		return oferta;
	}
	public void setOferta(Boolean oferta) {
		this.oferta = oferta;
	}
	/**
	 * precioCompra is an alias of precioCosto, so setting either one changes both.
	 */
	public BigDecimal getPrecioCompra() {
		return super.getPrecioCosto();
	}
	public void setPrecioCompra(BigDecimal precioCompra) {
		super.setPrecioCosto(precioCompra);
	}
	@Override
	public BigDecimal getPrecioEstimadoVenta() {
		return super.getPrecioEstimadoVenta();
	}
	@Override
	public void setPrecioEstimadoVenta(BigDecimal precioEstimadoVenta) {
		super.setPrecioEstimadoVenta(precioEstimadoVenta);
	}
	
	
}
