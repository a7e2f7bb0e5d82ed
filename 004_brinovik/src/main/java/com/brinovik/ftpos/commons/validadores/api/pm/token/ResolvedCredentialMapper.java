/*
 * Converts a tokens/resolve response, or a thrown exception, into a ResolvedCredential. For an
 * unusable response it returns null so the caller can choose the failure to report.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.token;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestClientResponseException;

final class ResolvedCredentialMapper {

    private ResolvedCredentialMapper() {
    }

    static ResolvedCredential fromResponse(ZwebApiPmTokenWsClient.TokenResolveResponse response) {
        CredentialSource source = response != null ? CredentialSource.fromSource(response.getSource()) : null;
        // An unknown or missing source, or a TOKEN without both token and expiresIn, counts as
        // unusable.
        if (source == null || (source == CredentialSource.TOKEN
                && (response.getToken() == null || response.getExpiresIn() == null))) {
            return null;
        }

        // Solo TOKEN vence; KEY y NONE se guardan sin expiración con el valor recibido en `token`.
        if (source == CredentialSource.TOKEN) {
            // expiresIn is in seconds: 3600 becomes a 3600000 ms lifetime.
            return ResolvedCredential.token(response.getToken(), response.getExpiresIn() * 1000L);
        }
        return ResolvedCredential.withoutExpiration(source, response.getToken());
    }

    static ResolvedCredential fromError(Exception e) {
        return ResolvedCredential.failure(classify(e));
    }

    /**
     * Only HTTP responses carrying a status are split: 404, 403 and 400/422/502 map to their own
     * causes. Any other status and any non-HTTP exception, such as a timeout, become UNAVAILABLE.
     */
    static ResolveFailure classify(Exception e) {
        if (!(e instanceof RestClientResponseException)) {
            return ResolveFailure.UNAVAILABLE;
        }

        int status = ((RestClientResponseException) e).getRawStatusCode();
        if (status == HttpStatus.NOT_FOUND.value()) {
            return ResolveFailure.UNSUPPORTED_LEGACY_API;
        }
        if (status == HttpStatus.FORBIDDEN.value()) {
            return ResolveFailure.PERMISSION_DENIED;
        }
        if (status == HttpStatus.BAD_REQUEST.value()
                || status == HttpStatus.UNPROCESSABLE_ENTITY.value()
                || status == HttpStatus.BAD_GATEWAY.value()) {
            return ResolveFailure.REJECTED;
        }
        return ResolveFailure.UNAVAILABLE;
    }

}
