/*
 * Holds the three string values of the "Entregado_en" object nested in ClientDTO. Its
 * "codigo_drogueria" value is bound apart from the ClientDTO field with the same key, so the two
 * can differ.
 */
package com.brinovik.ftpos.json.dto.apipr;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeliveredInDTO {
	
	@JsonProperty("codigo_drogueria")
	public String drugstoreCode;
	
	@JsonProperty("gln")
	public String gln;
	
	@JsonProperty("nombre_fantasia")
	public String fantasyName;

	public String getDrugstoreCode() {
		return drugstoreCode;
	}

	public void setDrugstoreCode(String drugstoreCode) {
		this.drugstoreCode = drugstoreCode;
	}

	public String getGln() {
		return gln;
	}

	public void setGln(String gln) {
		this.gln = gln;
	}

	public String getFantasyName() {
		return fantasyName;
	}

	public void setFantasyName(String fantasyName) {
		this.fantasyName = fantasyName;
	}
	
}
