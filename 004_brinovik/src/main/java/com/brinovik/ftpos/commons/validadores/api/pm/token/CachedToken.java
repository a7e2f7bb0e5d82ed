/*
 * Holds a token value with an absolute expiry computed once at construction from the TTL; a TTL of
 * zero or less is already expired.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.token;

public class CachedToken {

    private final String value;
    private final long expiresAt;

    public CachedToken(String value, long ttlMillis) {
        this.value = value;
        this.expiresAt = System.currentTimeMillis() + ttlMillis;
    }

    public String getValue() {
        return value;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

}
