package com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request;

/**
 * How the sale was paid, e.g. "cash".
 */
public class PaymentMethodDTO {

    private String type;

    public PaymentMethodDTO() {
    }

    public PaymentMethodDTO(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
