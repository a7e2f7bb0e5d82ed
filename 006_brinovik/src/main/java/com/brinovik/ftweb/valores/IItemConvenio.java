package com.brinovik.ftweb.valores;

import com.brinovik.ftweb.gestion.producto.modelo.IProducto;

import java.math.BigDecimal;

/**
 * An agreement line: the base unit price plus the affiliate discount.
 */
public interface IItemConvenio {
	BigDecimal getPrecioUnitarioBase();
	IProducto getProducto();
	
	BigDecimal getDescuentoAfiliado();
	BigDecimal getDescuentoAfiliadoCorridaAnterior();			//En el caso de que se use una corrida anterior (Ej el mes pasado)
}
