/*
 * Extends CompanyDTO with the client's IVA condition, a drugstore code and a nested
 * DeliveredInDto, and InvoiceDTO maps it under "Cliente". The fields are public and also have
 * accessors, and their @JsonProperty names set the JSON keys.
 */
package com.brinovik.ftpos.json.dto.adesfa.invoice;

import com.brinovik.ftpos.json.dto.apipr.CompanyDTO;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ClientDTO extends CompanyDTO {

    @JsonProperty("condicion_iva")
    public String ivaCondition;

    @JsonProperty("codigo_drogueria")
    public String drugstoreCode;

    /**
     * This nested object uses a capitalized key, like the other nested objects here.
     */
    @JsonProperty("Entregado_en")
    public DeliveredInDto deliveredIn;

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

    public DeliveredInDto getDeliveredIn() {
        return deliveredIn;
    }

    public void setDeliveredIn(DeliveredInDto deliveredIn) {
        this.deliveredIn = deliveredIn;
    }

}
