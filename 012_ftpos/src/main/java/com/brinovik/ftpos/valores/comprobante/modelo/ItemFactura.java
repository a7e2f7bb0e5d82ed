/*
 * Invoice line on ItemValor that reaches its owning Factura through the inherited valor. It
 * defines the quantity to trace from the item quantity and the quantity in vale.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.valores.modelo.ItemValor;

import java.math.BigDecimal;

public class ItemFactura extends ItemValor {

	public ItemFactura() {
		super();
	}

	public ItemFactura(Factura valor, int itemNumber) {
		super(valor, itemNumber);
	}

	private static final long serialVersionUID = -8351419406611325916L;

	public Factura getFactura() {
		return ((Factura) (this.getValor()));
	}

	@Override
	public BigDecimal getCantidadATrazar() {
		// Cantidad del item menos la cantidad en vale.
		return com.brinovik.common.utils.BigDecimalUtils.nullValue(getCantidad()).subtract(
				com.brinovik.common.utils.BigDecimalUtils.nullValue(getCantidadEnVale()));
	}
}
