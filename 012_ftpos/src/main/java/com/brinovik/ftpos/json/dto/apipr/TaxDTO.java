package com.brinovik.ftpos.json.dto.apipr;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * One entry of "arrayImpuestos": type ("IVA", "IB", "PER"), description, rate and amount, and
 * for gross income taxes the jurisdiction and province.
 */
public class TaxDTO {

	@JsonProperty("tipo")
	private String type;

	@JsonProperty("descripcion")
	private String description;

	@JsonProperty("tasa")
	private BigDecimal rate;

	@JsonProperty("importe")
	private BigDecimal amount;

	@JsonProperty("jurisdiccion")
	private String jurisdiction;

	@JsonProperty("provincia")
	private String province;

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public BigDecimal getRate() {
		return rate;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getJurisdiction() {
		return jurisdiction;
	}

	public String getProvince() {
		return province;
	}
}
