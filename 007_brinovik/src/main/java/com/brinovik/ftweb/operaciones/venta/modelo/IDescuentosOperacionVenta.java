/*
 * Declares two discount queries: one BigDecimal total, and a list of BigDecimal totals.
 */
package com.brinovik.ftweb.operaciones.venta.modelo;

import java.math.BigDecimal;
import java.util.List;

public interface IDescuentosOperacionVenta {

	public BigDecimal getTotalDescuentosSinIva();
	
	public List<BigDecimal> calcularTotalDescGravados();
}
