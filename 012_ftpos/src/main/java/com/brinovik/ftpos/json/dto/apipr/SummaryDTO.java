/*
 * Holds the "Resumen" object of an invoice header, which is an integer number and a closing date.
 * The closing date is written as a string through the same custom serializer pair used for
 * HeaderDTO's date.
 */
package com.brinovik.ftpos.json.dto.apipr;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Calendar;

public class SummaryDTO {
	
	@JsonProperty("numero")
	private Integer number;
	
	@JsonSerialize(using = CustomDateSerializer.class)
    @JsonDeserialize(using = CustomDateDeserializer.class)
    @JsonProperty("fecha_cierre")
	private Calendar closingDate;

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	public Calendar getClosingDate() {
		return closingDate;
	}

	public void setClosingDate(Calendar closingDate) {
		this.closingDate = closingDate;
	}

}
