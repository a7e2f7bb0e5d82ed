/*
 * Computes a margin percentage for an order item from its unit price and its estimated sale price,
 * and exposes the result through one getter.
 */
package com.brinovik.ftpos.json;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DatosRecalculablesItemPedidoJS extends BasicIdJS {
	private BigDecimal rentabilidad;
	
	/* CONSTRUCTORES */
	
	protected DatosRecalculablesItemPedidoJS() {}
	
	/**
	 * The item must be non-null; its unit price is passed as the cost argument.
	 */
	public DatosRecalculablesItemPedidoJS(ItemPedido itemPedido) {
		this.rentabilidad = this.calcularRentabilidad(itemPedido.getPrecioUnitario(), itemPedido.getPrecioEstimadoVenta());
	}


	/* GETTERS Y SETTERS */
	
	public BigDecimal getRentabilidad() {
		return rentabilidad;
	}
	
	protected void setRentabilidad(BigDecimal rentabilidad) {
		this.rentabilidad = rentabilidad;
	}

	/* METODOS PRIVADOS */
	
	private BigDecimal calcularRentabilidad(BigDecimal precioCosto, BigDecimal precioVenta) {
		// Stays null whenever the guard below rejects either price, so callers get null instead of
		// a number when a price is absent or zero.
		BigDecimal result = null;
    	
        if(!BigDecimalUtils.nullOrZero(precioCosto) && !BigDecimalUtils.nullOrZero(precioVenta)) { 
              /*Formula -> (1-(p.c.u. / p.v.est.))*100*/
              //1-(p.c.u. / p.v.est.)
              BigDecimal ratio = precioCosto.divide(precioVenta, 4, RoundingMode.HALF_UP);
              
              BigDecimal resta = BigDecimal.ONE.subtract(ratio);
              
              //(...*100)
              result = resta.multiply(BigDecimalUtils.BD_100);
        }
        return result;  
	}
	
	
}
