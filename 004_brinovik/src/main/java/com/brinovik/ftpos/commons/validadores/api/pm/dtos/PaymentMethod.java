/*
 * Two strings with a setter each; both stay null until set.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.dtos;

/**
 * The payment method a refund response reports.
 */
public class PaymentMethod {

    private String id;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
