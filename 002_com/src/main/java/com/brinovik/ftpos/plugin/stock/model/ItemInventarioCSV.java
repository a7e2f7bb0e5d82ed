/*
 * Holds one parsed inventory entry: an identifier that may be a bar code or a product id, and a
 * counted quantity. The matching Producto is attached separately through setProduct and stays null
 * until then.
 */
package com.brinovik.ftpos.plugin.stock.model;

import com.brinovik.ftpos.gestion.producto.modelo.Producto;

import java.math.BigDecimal;

public class ItemInventarioCSV {
	
	private String barCodeOrProductId;
	private BigDecimal quantity;
	private Producto product;
	
	public ItemInventarioCSV(String barCodeOrProductId, BigDecimal quantity) {
		this.barCodeOrProductId = barCodeOrProductId;
		this.quantity = quantity;
	}
	
	public String getBarCodeOrProductId() {
		return barCodeOrProductId;
	}
	
	public void setBarCodeOrProductId(String barCodeOrProductId) {
		this.barCodeOrProductId = barCodeOrProductId;
	}
	
	public BigDecimal getQuantity() {
		return quantity;
	}
	
	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}
	
	public Producto getProduct() {
		return product;
	}
	
	public void setProduct(Producto product) {
		this.product = product;
	}
}
