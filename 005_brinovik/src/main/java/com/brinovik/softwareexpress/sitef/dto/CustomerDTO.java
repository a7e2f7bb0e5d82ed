/*
 * Customer block of an invoice, written by Jackson under the keys Name, FiscalSituation,
 * DocumentType and Number. The only constructor sets all four to empty strings, so every instance
 * serializes with empty values.
 */
package com.brinovik.softwareexpress.sitef.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CustomerDTO {
	@JsonProperty("Name")
	private final String name;
	@JsonProperty("FiscalSituation")
	private final String fiscalSituation;
	@JsonProperty("DocumentType")
	private final String documentType;
	@JsonProperty("Number")
	private final String number;
	
	public CustomerDTO() {
		this.name = "";
		this.fiscalSituation = "";
		this.documentType = "";
		this.number = "";
	}

	public String getName() {
		return name;
	}

	public String getFiscalSituation() {
		return fiscalSituation;
	}

	public String getDocumentType() {
		return documentType;
	}

	public String getNumber() {
		return number;
	}
}
