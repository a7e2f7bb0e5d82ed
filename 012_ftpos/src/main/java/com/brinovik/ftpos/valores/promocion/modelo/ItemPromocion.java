/*
 * A promotion line that keeps its Promocion in the inherited valor slot.
 */
package com.brinovik.ftpos.valores.promocion.modelo;

import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;

import java.math.BigDecimal;

public class ItemPromocion extends ItemConvenio {
	
	private static final long serialVersionUID = 4709041347126296646L;

	public Promocion getPromocion() {
		return (Promocion) getValor();
	}

	public void setPromocion(Promocion promocion) {
		setValor(promocion);
	}

	public BigDecimal getBruto() {
		// Gross before discounts, for example a quantity of 3 at a base unit price of 12.50 gives
		// 37.50. Either value being null throws NullPointerException.
		return getCantidad().multiply(getPrecioUnitarioBase());
	}

	protected ItemPromocion clonar() {
		// Copies the listed pricing and discount fields into a new item. setPromocion is not
		// called, so the copy has no promotion until one is attached.
		ItemPromocion ip = new ItemPromocion();
		ip.setCantidad(this.getCantidad());
		ip.setCodigoExterno(this.getCodigoExterno());
		ip.setPorcentajeCobertura(this.getPorcentajeCobertura());
		ip.setObservacion(this.getObservacion());
		ip.setPrecioCosto(this.getPrecioCosto());
		ip.setMontoTotalCubierto(this.getMontoTotalCubierto());
		ip.setPrecioUnitarioBase(this.getPrecioUnitarioBase());
		ip.setPrescriptoPorGenerico(this.getPrescriptoPorGenerico());
		ip.setProducto(this.getProducto());
		ip.setUnidad(this.getUnidad());
		ip.setDescuentoGeneral(this.getDescuentoGeneral());
		ip.setDescuentoAfiliado(this.getDescuentoAfiliado());
		ip.setDescCoseg1(this.getDescCoseg1());
		ip.setDescCoseg2(this.getDescCoseg2());
		return ip;
	}



}
