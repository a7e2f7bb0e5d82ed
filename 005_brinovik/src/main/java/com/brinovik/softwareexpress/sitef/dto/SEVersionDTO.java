/*
 * Version block whose only constructor fixes Number to "2", so it serializes as {"Number":"2"}.
 */
package com.brinovik.softwareexpress.sitef.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SEVersionDTO {
	@JsonProperty("Number")
	private final String number;
	
	public SEVersionDTO() {
		this.number = "2";
	}

	public String getNumber() {
		return number;
	}
}
