package com.brinovik.ftpos.commons.validadores.api.pm.token;

/**
 * Causa por la que la resolución del credencial del PM no produjo una {@link ResolvedCredential}. Define
 * el comportamiento que toma el caller (p. ej. mandar la clave del ente como apiKey, o reintentar más
 * tarde): la lógica de cada caso vive en el caller, no en el cliente.
 */
public enum ResolveFailure {

    /** El endpoint devuelve HTTP 404: solo está disponible la API legacy. */
    UNSUPPORTED_LEGACY_API,
    /** El PM rechazó la identidad autenticada: 403. */
    PERMISSION_DENIED,
    /** El servicio no está disponible o tuvo un error transitorio: timeout, cortes u otros códigos. */
    UNAVAILABLE,
    /** Contrato inconsistente o cliente mal configurado: 400/422/502. */
    REJECTED;

}
