package com.brinovik.ftpos.commons.validadores.api.pm.token;

/**
 * Fuente de autenticación a usar contra el PM negociada vía `POST /tokens/resolve`
 * (campo `source` de la respuesta, comparado con el nombre de cada valor).
 */
public enum CredentialSource {

    /** OAuth2 local del PM: el cliente usa `token` contra el PM hasta `expiresIn`. */
    TOKEN,
    /** Autenticación por clave: el cliente usa `token` como apiKey, sin vencimiento. */
    KEY,
    /** Sin autenticación. */
    NONE;

    /**
     * Exact, case-sensitive match against the constant names. A null or unknown source returns
     * null, which the mapper treats as an unexpected response.
     */
    static CredentialSource fromSource(String source) {
        for (CredentialSource value : values()) {
            if (value.name().equals(source)) {
                return value;
            }
        }
        return null;
    }

}
