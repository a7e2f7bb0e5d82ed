/*
 * One IVA entry of an invoice: a percentage and an amount, both kept as strings and written under
 * the keys Percentage and Amount.
 */
package com.brinovik.softwareexpress.sitef.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class IvaDTO {
	@JsonProperty("Percentage")
	private final String percentage;
	@JsonProperty("Amount")
	private final String amount;

	public IvaDTO(String percentage, String amount) {
		this.percentage = percentage;
		this.amount = amount;
	}

	public String getPercentage() {
		return percentage;
	}

	public String getAmount() {
		return amount;
	}
}
