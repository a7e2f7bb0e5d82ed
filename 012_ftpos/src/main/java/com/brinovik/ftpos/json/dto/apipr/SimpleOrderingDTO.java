/*
 * Carries a sort request as the JSON keys "orden" (direction) and "campo" (field). Both are plain
 * strings that this class never checks.
 */
package com.brinovik.ftpos.json.dto.apipr;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Sort field and direction ("ASC" or "DESC").
 */
public class SimpleOrderingDTO {

	@JsonProperty("orden")
	private String order;

	@JsonProperty("campo")
	private String orderField;

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getOrderField() {
		return orderField;
	}

	public void setOrderField(String orderField) {
		this.orderField = orderField;
	}
}
