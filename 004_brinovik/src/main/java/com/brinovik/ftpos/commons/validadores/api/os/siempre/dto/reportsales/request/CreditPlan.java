package com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request;

/**
 * The pending-prescription (RP) entity a credit sale is charged to.
 */
public class CreditPlan {

    private String code;
    private String name;

    public CreditPlan() {
    }

    public CreditPlan(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
