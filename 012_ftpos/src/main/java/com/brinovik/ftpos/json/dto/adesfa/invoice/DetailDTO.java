/*
 * Holds the invoice line items read from "arrayItems" and derives totals from them.
 */
package com.brinovik.ftpos.json.dto.adesfa.invoice;

import com.brinovik.ftpos.json.dto.apipr.ItemDTO;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public class DetailDTO {

	@JsonProperty("arrayItems")
	private List<ItemDTO> items;

	public List<ItemDTO> getItems() {
		return items;
	}

	public void setItems(List<ItemDTO> items) {
		this.items = items;
	}

	/**
	 * Adds up each item total and skips nulls, and a null list gives zero. For example, 10.50,
	 * null and 4.25 give 14.75.
	 */
	public BigDecimal getTotalAmount() {
		return items == null ? BigDecimal.ZERO : items.stream()
				.map(ItemDTO::getTotal)
				.filter(Objects::nonNull)
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	/**
	 * Returns null rather than zero for a null list. Null units count as 0, and intValue drops any
	 * fraction.
	 */
	public Integer getTotalUnits() {
		if (items == null) {
			return null;
		}
		return getItems().stream()
				.mapToInt(item -> item.getUnits() != null ? item.getUnits().intValue() : 0)
				.sum();
	}

}
