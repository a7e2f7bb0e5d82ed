/*
 * Exposes the stock quantity, product and stock price of an item value.
 */
package com.brinovik.ftweb.valores.modelo;

import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;

import java.math.BigDecimal;

public interface IItemValor {

	public Long getCantidadStock();
	public ProductoBase getProducto();
	public BigDecimal getPrecioStock();
	
}
