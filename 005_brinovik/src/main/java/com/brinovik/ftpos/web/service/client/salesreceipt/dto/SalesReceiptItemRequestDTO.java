/*
 * Request payload for one sales receipt line: a product id wrapped in an IdDTO plus a quantity,
 * with null fields left out by Jackson.
 */
package com.brinovik.ftpos.web.service.client.salesreceipt.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.brinovik.ftpos.json.dto.IdDTO;

import java.math.BigDecimal;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SalesReceiptItemRequestDTO {

	private final IdDTO product;

	private final BigDecimal quantity;

	public SalesReceiptItemRequestDTO(Long productId, BigDecimal quantity) {
		super();
		// Product is never null, so it is always written.
		this.product = new IdDTO(productId);
		this.quantity = quantity;
	}

	public IdDTO getProduct() {
		return product;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

}
