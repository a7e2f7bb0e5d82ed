/*
 * A Valor that owns a set of ItemLiquidacion and a previous amount, and reports its balance as the
 * amount to settle minus that previous amount, times a sign. Subclasses change the result by
 * overriding getMontoASaldar.
 */
package com.brinovik.ftpos.operaciones.liquidaciones.modelo;

import com.brinovik.ftpos.valores.modelo.Valor;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

public class ComprobanteLiquidacion extends Valor {
	
	private BigDecimal montoAnterior = BigDecimal.ZERO;
	
    private static final long serialVersionUID = 9104671643610575029L;
    
	private Set<ItemLiquidacion> itemsLiquidacion = new HashSet<ItemLiquidacion>();

	@Override
	public Set<ItemLiquidacion> getItemsLiquidacion() {
		return itemsLiquidacion;
	}
	
	public void setItemsLiquidacion(Set<ItemLiquidacion> _itemLiquidacion) {
		itemsLiquidacion = _itemLiquidacion;
	}

	/**
	 * Links both ways: adds the item, then points the item back here. setItemsLiquidacion replaces
	 * the set without setting those back-references.
	 */
	public void addItemLiquidacion(ItemLiquidacion il){
		getItemsLiquidacion().add(il);
		il.setComprobanteLiquidacion(this);
	}
	
	public BigDecimal getMontoAnterior() {
		return montoAnterior;
	}

	public void setMontoAnterior(BigDecimal montoAnterior) {
		this.montoAnterior = montoAnterior;
	}

	/**
	 * Example: getMontoASaldar 500, montoAnterior 200, signo -1 give -1 × 300 = -300.
	 * getMontoASaldar dispatches to subclass overrides.
	 */
	@Override
	public BigDecimal getSaldoCalculado(BigDecimal signo){
		return signo.multiply(getMontoASaldar().subtract(getMontoAnterior()));
	}
}
