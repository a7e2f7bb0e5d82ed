/*
 * Adds a gln to the fields inherited from CompanyDTO, and InvoiceDTO maps it under "Emisor".
 */
package com.brinovik.ftpos.json.dto.adesfa.invoice;

import com.brinovik.ftpos.json.dto.apipr.CompanyDTO;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TransmitterDTO extends CompanyDTO {

	@JsonProperty("gln")
	private String gln;

	public String getGln() {
		return gln;
	}

	public void setGln(String gln) {
		this.gln = gln;
	}
}
