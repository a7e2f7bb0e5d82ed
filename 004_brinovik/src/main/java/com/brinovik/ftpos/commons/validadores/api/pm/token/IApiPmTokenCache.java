package com.brinovik.ftpos.commons.validadores.api.pm.token;

/**
 * The returned credential may be null, and may also be the enteKey passed in. Callers must handle
 * both without assuming a token came back.
 */
public interface IApiPmTokenCache {

    /**
     * Devuelve el credencial a usar contra el PM para el ente indicado. Resuelve el contrato del PM
     * (`tokens/resolve`, vía {@link ZwebApiPmTokenWsClient#resolveCredential}) y devuelve el valor
     * resuelto. Si el servicio no está disponible o rechaza el permiso, degrada a la {@code enteKey};
     * ante un rechazo del contrato devuelve {@code null}.
     *
     * Compatibilidad: si `tokens/resolve` responde HTTP 404, usa {@code tokens/retrieve}
     * y reintenta la negociación luego de una ventana corta.
     */
    String getCredential(Long enteValidadorId, String externalClientId, String enteKey);

}
