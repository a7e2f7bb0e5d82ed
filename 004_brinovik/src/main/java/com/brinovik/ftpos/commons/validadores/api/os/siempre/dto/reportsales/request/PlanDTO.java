/*
 * Carries one coverage as three strings, all fixed by the constructor, since there are no setters.
 */
package com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request;

/**
 * A health-insurance coverage applied to the sale, with the amount it covered.
 */
public class PlanDTO {

    private String code;
    private String description;
    /**
     * A String, unlike the BigDecimal amounts in ItemDTO, so its text format is whatever the
     * caller passes to the constructor.
     */
    private String impactAmount;

    public PlanDTO() {
    }

    public PlanDTO(String code, String description, String impactAmount) {
        this.code = code;
        this.description = description;
        this.impactAmount = impactAmount;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getImpactAmount() {
        return impactAmount;
    }
}
