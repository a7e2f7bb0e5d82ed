package com.brinovik.ftpos.web.service.client.arba;

import org.apache.commons.lang.StringUtils;

/**
 * Credenciales del agente ante ARBA: CUIT (solo dígitos) y CIT.
 */
public class ArbaCredentials {

    private final String cuit;
    private final String cit;

    public ArbaCredentials(String cuit, String cit) {
        // Keeps only the digits, so "12-345-6" becomes "123456". A null CUIT becomes an empty
        // string rather than staying null.
        this.cuit = StringUtils.defaultString(cuit).replaceAll("[^0-9]", "");
        this.cit = cit;
    }

    public String getCuit() {
        return cuit;
    }

    public String getCit() {
        return cit;
    }

    /** CUIT como long; null si no está informado o no entra en un long. */
    public Long getCuitLong() {
        try {
            return cuit.isEmpty() ? null : Long.valueOf(cuit);
        } catch (NumberFormatException fueraDeRango) {
            return null;
        }
    }

    /**
     * Complete only when the CUIT parses as a long and the CIT is not blank.
     */
    public boolean isCompleta() {
        return getCuitLong() != null && StringUtils.isNotBlank(cit);
    }
}
