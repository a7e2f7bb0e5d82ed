/*
 * Caja voucher that, outside saldarPorTotal mode, adds the summed amounts to settle of items that
 * are non-integrated card coupons. Example: adjustment 100, anterior 0, coupons 30 and 20 give
 * 150.
 */
package com.brinovik.ftpos.operaciones.liquidaciones.modelo;

import com.brinovik.ftweb.operaciones.liquidaciones.modelo.ItemLiquidacionBase;

import java.math.BigDecimal;

public class Lote extends ComprobanteLiquidacionCaja {
    private static final long serialVersionUID = -1770503981108712621L;
    @Override
	public BigDecimal getMontoASaldar(){
		if(isSaldarPorTotal()){
			return super.getMontoASaldar();
		}
		return super.getMontoASaldar().add(getMontoCuponesNoIntegrados());
	}
	
    /**
     * Sums to zero when no item matches or the set is empty.
     */
    private BigDecimal getMontoCuponesNoIntegrados(){
		return getItemsLiquidacion().stream()
			.filter(ItemLiquidacion::isCuponTarjetaNoIntegrado)
			.map(ItemLiquidacionBase::getMontoASaldar)
			.reduce(BigDecimal.ZERO, BigDecimal::add);
	}
}
