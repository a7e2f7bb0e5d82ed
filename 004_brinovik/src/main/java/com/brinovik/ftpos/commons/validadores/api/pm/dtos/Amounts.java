/*
 * Bean holding an original and a refunded BigDecimal amount, with no check between them; both stay
 * null until set.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.dtos;

import java.math.BigDecimal;

public class Amounts {

    private BigDecimal original;
    private BigDecimal refunded;

    public BigDecimal getOriginal() {
        return original;
    }

    public void setOriginal(BigDecimal original) {
        this.original = original;
    }

    public BigDecimal getRefunded() {
        return refunded;
    }

    public void setRefunded(BigDecimal refunded) {
        this.refunded = refunded;
    }
}
