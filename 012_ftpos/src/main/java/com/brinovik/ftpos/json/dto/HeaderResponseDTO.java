/*
 * Extends the invoice header with the totals, tax amounts, counts and authorization data of a
 * response header, so one JSON object holds both the inherited header fields and these figures.
 * Each field is a plain property with a getter and setter. No value here is computed from another,
 * so totals are stored exactly as they were set. Both this class and its parent skip null
 * properties, so any field left unset, inherited or not, is left out of the written JSON instead
 * of appearing as null.
 */
package com.brinovik.ftpos.json.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * Only non-null properties are written, so a header with just total set outputs that value plus
 * any non-null inherited fields.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class HeaderResponseDTO extends InvoiceHeaderDTO {

	@JsonIgnoreProperties
	private BigDecimal taxableGross;
	@JsonIgnoreProperties
	private BigDecimal nontaxableGross;
	@JsonIgnoreProperties
	private BigDecimal discount;
	@JsonIgnoreProperties
	private BigDecimal taxableNet;
	@JsonIgnoreProperties
	private BigDecimal VAT;
	@JsonIgnoreProperties
	private BigDecimal grossIncomeTax;
	@JsonIgnoreProperties
	private BigDecimal vATWithholding;
	@JsonIgnoreProperties
	private BigDecimal internalTax;
	@JsonIgnoreProperties
	private BigDecimal nontaxableNet;
	@JsonIgnoreProperties
	private BigDecimal total;
	/**
	 * The counts use Integer rather than int, so an unset count stays null and is omitted rather
	 * than written as 0.
	 */
	@JsonIgnoreProperties
	private Integer quantityOfItems;
	@JsonIgnoreProperties
	private Integer quantityOfUnits;
	@JsonIgnoreProperties
	private Integer caI;
	@JsonIgnoreProperties
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
	private LocalDate CAIExp;
	@JsonIgnoreProperties
	private String type;

	public BigDecimal getTaxableGross() {
		return taxableGross;
	}

	public void setTaxableGross(BigDecimal taxableGross) {
		this.taxableGross = taxableGross;
	}

	public BigDecimal getNontaxableGross() {
		return nontaxableGross;
	}

	public void setNontaxableGross(BigDecimal nontaxableGross) {
		this.nontaxableGross = nontaxableGross;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getTaxableNet() {
		return taxableNet;
	}

	public void setTaxableNet(BigDecimal taxableNet) {
		this.taxableNet = taxableNet;
	}

	public BigDecimal getVAT() {
		return VAT;
	}

	public void setVAT(BigDecimal vAT) {
		VAT = vAT;
	}

	public BigDecimal getGrossIncomeTax() {
		return grossIncomeTax;
	}

	public void setGrossIncomeTax(BigDecimal grossIncomeTax) {
		this.grossIncomeTax = grossIncomeTax;
	}

	/**
	 * Jackson takes the property name from this getter, and since the letter after get is lower
	 * case the name stays vATWithholding exactly as spelled.
	 */
	public BigDecimal getvATWithholding() {
		return vATWithholding;
	}

	public void setvATWithholding(BigDecimal vATWithholding) {
		this.vATWithholding = vATWithholding;
	}

	public BigDecimal getInternalTax() {
		return internalTax;
	}

	public void setInternalTax(BigDecimal internalTax) {
		this.internalTax = internalTax;
	}

	public BigDecimal getNontaxableNet() {
		return nontaxableNet;
	}

	public void setNontaxableNet(BigDecimal nontaxableNet) {
		this.nontaxableNet = nontaxableNet;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public Integer getQuantityOfItems() {
		return quantityOfItems;
	}

	public void setQuantityOfItems(Integer quantityOfItems) {
		this.quantityOfItems = quantityOfItems;
	}

	public Integer getQuantityOfUnits() {
		return quantityOfUnits;
	}

	public void setQuantityOfUnits(Integer quantityOfUnits) {
		this.quantityOfUnits = quantityOfUnits;
	}

	public Integer getCaI() {
		return caI;
	}

	public void setCaI(Integer caI) {
		this.caI = caI;
	}


	public LocalDate getCAIExp() {
		return CAIExp;
	}

	public void setCAIExp(LocalDate cAIExp) {
		CAIExp = cAIExp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
