/*
 * Holds the summary block that HeaderDTO nests under "Resumen": an integer number and a closing
 * date kept as an unparsed string.
 */
package com.brinovik.ftpos.json.dto.adesfa.invoice;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SummaryDTO {

	@JsonProperty("numero")
	private Integer number;

	@JsonProperty("fecha_cierre")
	private String closingDate;

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public String getClosingDate() {
		return closingDate;
	}

	public void setClosingDate(String closingDate) {
		this.closingDate = closingDate;
	}
}
