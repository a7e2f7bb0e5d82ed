/*
 * Holds one withholding result on top of the fields inherited from HeaderResponseDTO: an amount, a
 * taxable base, a percentage and an exempt percentage, a description, and a province with its
 * jurisdiction code.
 */
package com.brinovik.ftpos.json.dto;

import java.math.BigDecimal;

public class WithholdingsResponseDTO extends HeaderResponseDTO {

	/**
	 * Money and rates are BigDecimal, so decimals stay exact. There are no annotations, so JSON
	 * and XML names follow the bean property names, and package-info sets the XML namespace.
	 */
	private BigDecimal amount;
	private BigDecimal taxableBase;
	private BigDecimal percentage;
	private String description;
	private BigDecimal exemptPercentage;
	private String province;
	private String jurisdictionCode;

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public BigDecimal getTaxableBase() {
		return taxableBase;
	}

	public void setTaxableBase(BigDecimal taxableBase) {
		this.taxableBase = taxableBase;
	}

	public BigDecimal getPercentage() {
		return percentage;
	}

	public void setPercentage(BigDecimal percentage) {
		this.percentage = percentage;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BigDecimal getExemptPercentage() {
		return exemptPercentage;
	}

	public void setExemptPercentage(BigDecimal exemptPercentage) {
		this.exemptPercentage = exemptPercentage;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getJurisdictionCode() {
		return jurisdictionCode;
	}

	public void setJurisdictionCode(String jurisdictionCode) {
		this.jurisdictionCode = jurisdictionCode;
	}
}
