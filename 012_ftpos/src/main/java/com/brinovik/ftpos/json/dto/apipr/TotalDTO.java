/*
 * Reads the invoice-level totals from the API's JSON, with Jackson filling the annotated private
 * fields. Lines, net and total also have setters, so those three can be changed after reading;
 * gross, taxed, exempt and taxes are read-only.
 */
package com.brinovik.ftpos.json.dto.apipr;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;

/**
 * Invoice totals, JSON key "Total" in InvoiceDTO, with the taxes of the whole invoice.
 */
public class TotalDTO {

	/**
	 * This is the line count as the API sends it; nothing here checks it against the items.
	 */
	@JsonProperty("lineas")
	private Integer lines;

	@JsonProperty("bruto")
	private BigDecimal gross;

	@JsonProperty("gravado")
	private BigDecimal taxed;

	@JsonProperty("exento")
	private BigDecimal exempt;

	@JsonProperty("neto")
	private BigDecimal net;

	@JsonProperty("total")
	private BigDecimal total;

	/**
	 * These are the taxes of the whole invoice, in the same TaxDTO shape as each ItemDTO's own
	 * list.
	 */
	@JsonProperty("arrayImpuestos")
	private List<TaxDTO> taxes;

	public Integer getLines() {
		return lines;
	}

	public void setLines(Integer lines) {
		this.lines = lines;
	}

	public BigDecimal getGross() {
		return gross;
	}

	public BigDecimal getTaxed() {
		return taxed;
	}

	public BigDecimal getExempt() {
		return exempt;
	}

	public BigDecimal getNet() {
		return net;
	}

	public void setNet(BigDecimal net) {
		this.net = net;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	public List<TaxDTO> getTaxes() {
		return taxes;
	}
}
