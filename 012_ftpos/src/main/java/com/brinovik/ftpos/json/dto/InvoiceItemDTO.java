/*
 * Adds a total discount to the value-item fields. Only the sale-item constructor fills it, so
 * items built from a plain ItemValor carry null.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.modelo.ItemValor;

import java.math.BigDecimal;

public class InvoiceItemDTO extends ValueItemDTO {

	BigDecimal totalDiscount;

	protected InvoiceItemDTO() {
		super();
	}

	public InvoiceItemDTO(ItemValor invoiceItemModel) {
		super(invoiceItemModel);
	}

	public InvoiceItemDTO(ItemFacturaVenta invoiceItemModel) {
		super(invoiceItemModel);
		this.totalDiscount = invoiceItemModel.getDescuentoTotal();
	}

	public BigDecimal getTotalDiscount() {
		return totalDiscount;
	}

	/**
	 * Protected, so the discount is normally set only through the sale-item constructor.
	 */
	protected void setTotalDiscount(BigDecimal totalDiscount) {
		this.totalDiscount = totalDiscount;
	}
}
