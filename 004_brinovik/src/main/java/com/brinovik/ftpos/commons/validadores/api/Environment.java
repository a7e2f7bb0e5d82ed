/*
 * The two target environments; ApiOsDataService falls back to PRODUCTION.
 */
package com.brinovik.ftpos.commons.validadores.api;

public enum Environment {
    TEST,
    PRODUCTION
}
