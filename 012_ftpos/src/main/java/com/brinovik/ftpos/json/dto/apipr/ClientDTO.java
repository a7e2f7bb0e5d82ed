/*
 * Adds to CompanyDTO the values bound from "condicion_iva" and "codigo_drogueria" and a nested
 * DeliveredInDTO under "Entregado_en". The fields are public, but the annotation renames each
 * property, so Jackson uses the quoted keys and not the Java names.
 */
package com.brinovik.ftpos.json.dto.apipr;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ClientDTO extends CompanyDTO {
	
	@JsonProperty("condicion_iva")
	public String ivaCondition;
	
	@JsonProperty("codigo_drogueria")
	public String drugstoreCode;
	
	@JsonProperty("Entregado_en")
	public DeliveredInDTO deliveredIn;

	public String getIvaCondition() {
		return ivaCondition;
	}

	public void setIvaCondition(String ivaCondition) {
		this.ivaCondition = ivaCondition;
	}

	public String getDrugstoreCode() {
		return drugstoreCode;
	}

	public void setDrugstoreCode(String drugstoreCode) {
		this.drugstoreCode = drugstoreCode;
	}

	public DeliveredInDTO getDeliveredIn() {
		return deliveredIn;
	}

	public void setDeliveredIn(DeliveredInDTO deliveredIn) {
		this.deliveredIn = deliveredIn;
	}
	
}
