package com.brinovik.ftweb.operaciones.saldos;

import com.brinovik.ftweb.operaciones.liquidaciones.modelo.ItemLiquidacionBase;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;

import java.math.BigDecimal;

/**
 * Has one montoSaldable overload per kind of holder: operation values and settlement items. Each
 * returns the net amount to settle.
 */
public interface Visitor {
	
	/**
	 * Devuelve el monto neto a saldar de la operación
	 */
	public BigDecimal montoSaldable(OperacionValorBase operacionValorBase, BigDecimal monto);
	
	/**
	 * Devuelve el monto neto a saldar de la liquidación
	 */
	public BigDecimal montoSaldable(ItemLiquidacionBase itemLiquidacionBase, BigDecimal montoAdelantado);

}
