/*
 * One product line of an invoice: SKU, description, quantity, unit price, discount percentage,
 * discount amount and line amount. All are strings, written by Jackson under the capitalized key
 * on each field.
 */
package com.brinovik.softwareexpress.sitef.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProductDTO {
	@JsonProperty("ProductSKU")
	private final String productSKU;
	@JsonProperty("ProductDescription")
	private final String productDescription;
	@JsonProperty("Quantity")
	private final String quantity;
	@JsonProperty("Price")
	private final String price;
	@JsonProperty("DiscountPercentage")
	private final String discountPercentage;
	@JsonProperty("DiscountAmount")
	private final String discountAmount;
	@JsonProperty("Amount")
	private final String amount;
	
	/**
	 * Nothing here derives amount from quantity, price or the discounts, so the caller supplies
	 * each value already formatted. The seven string parameters must be passed in field order,
	 * since the compiler cannot detect a swap.
	 */
	public ProductDTO(String productSKU, String productDescription, String quantity, String price,
			String discountPercentage, String discountAmount, String amount) {
		this.productSKU = productSKU;
		this.productDescription = productDescription;
		this.quantity = quantity;
		this.price = price;
		this.discountPercentage = discountPercentage;
		this.discountAmount = discountAmount;
		this.amount = amount;
	}

	public String getProductSKU() {
		return productSKU;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getPrice() {
		return price;
	}

	public String getDiscountPercentage() {
		return discountPercentage;
	}

	public String getDiscountAmount() {
		return discountAmount;
	}

	public String getAmount() {
		return amount;
	}	
}
