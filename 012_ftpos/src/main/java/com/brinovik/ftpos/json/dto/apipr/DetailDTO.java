/*
 * Holds the line items read from "arrayItems" and derives amount and unit totals from them.
 */
package com.brinovik.ftpos.json.dto.apipr;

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
	 * Sums each item's total and skips null totals; a missing list gives zero.
	 */
	public BigDecimal getTotalAmount() {
		if (items == null) {
			return BigDecimal.ZERO;
		}
		return items.stream()
		            .map(ItemDTO::getTotal)
		            .filter(Objects::nonNull)
		            .reduce(BigDecimal.ZERO, BigDecimal::add);
	}
	
	/**
	 * Adds up units and counts a null as 0, so units 2, null and 3 give 5. Unlike the amount, a
	 * missing list gives null here.
	 */
	public Integer getTotalUnits() {
		if (items == null) {
			return null;
		}
		return getItems().stream()
				.mapToInt(item -> item.getUnits() != null ? item.getUnits() : 0)
				.sum();
	}
	
}
