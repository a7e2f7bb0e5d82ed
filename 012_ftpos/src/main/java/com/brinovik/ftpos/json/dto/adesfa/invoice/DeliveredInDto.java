/*
 * Holds the delivery point that ClientDTO nests under "Entregado_en": a drugstore code, a gln and
 * a fantasy name, each kept as a plain string.
 */
package com.brinovik.ftpos.json.dto.adesfa.invoice;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeliveredInDto {

    /**
     * This is the same JSON key as ClientDTO.drugstoreCode, but it is read from the nested
     * delivery object.
     */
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
