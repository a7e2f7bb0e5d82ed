/*
 * Adds unit price, cost price, discount and amount to ItemDTO. All four are copied straight from
 * an ItemValor with no arithmetic between them.
 */
package com.brinovik.ftpos.json.dto;

import com.brinovik.ftpos.valores.modelo.ItemValor;

import java.math.BigDecimal;

public class MonetizedItemDTO extends ItemDTO {

	BigDecimal unitPrice;
	BigDecimal costPrice;
	BigDecimal discount;
	BigDecimal amount;

	protected MonetizedItemDTO() {
		super();
	}

	public MonetizedItemDTO(ItemValor valueItemModel) {
		// Maps the model's id, quantity, observation and occurrence number onto ItemDTO, which
		// also copies the id into number.
		super(valueItemModel.getId(), valueItemModel.getCantidad(), valueItemModel.getObservacion(),
				valueItemModel.getNumeroOcurrencia());
		this.unitPrice = valueItemModel.getPrecioUnitario();
		this.costPrice = valueItemModel.getPrecioCosto();
		this.discount = valueItemModel.getDescuento();
		// The amount is taken as given; it is not recomputed here from price, quantity and
		// discount.
		this.amount = valueItemModel.getMonto();
	}

	public BigDecimal getUnitPrice() {
		return unitPrice;
	}

	protected void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	protected void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	protected void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getCostPrice() {
		return costPrice;
	}

	protected void setCostPrice(BigDecimal costPrice) {
		this.costPrice = costPrice;
	}
}
