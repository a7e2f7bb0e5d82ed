/*
 * Hands out the credential for each validator entity and external client pair. It caches the
 * tokens/resolve outcome per pair and falls back to a separate tokens/retrieve token cache when
 * that outcome is UNSUPPORTED_LEGACY_API. Reads go straight to the concurrent maps. Only on a
 * missing or stale entry does a caller enter a synchronized method, which rechecks the entry so
 * that callers queued on the lock reuse the first caller's result instead of calling again. Failed
 * resolutions are kept until the retry window passes, and successful ones until the credential
 * itself expires.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.token;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class ApiPmTokenCache implements IApiPmTokenCache {

    private static final Logger logger = Logger.getLogger(ApiPmTokenCache.class);

    /**
     * Two minutes (120000 ms) before a failed resolution or a failed legacy retrieval is attempted
     * again.
     */
    private static final long DEFAULT_FAILURE_RETRY_WINDOW_MILLIS = 120000L;

    private final ZwebApiPmTokenWsClient wsClient;
    private final long failureRetryWindowMillis;
    /**
     * Both maps are keyed by cacheKey and written only inside the synchronized refresh methods.
     */
    private final Map<String, CachedCredential> credentials = new ConcurrentHashMap<String, CachedCredential>();
    private final Map<String, CachedToken> legacyTokens = new ConcurrentHashMap<String, CachedToken>();

    public ApiPmTokenCache(ZwebApiPmTokenWsClient wsClient) {
        this(wsClient, DEFAULT_FAILURE_RETRY_WINDOW_MILLIS);
    }

    ApiPmTokenCache(ZwebApiPmTokenWsClient wsClient, long failureRetryWindowMillis) {
        this.wsClient = wsClient;
        this.failureRetryWindowMillis = failureRetryWindowMillis;
    }

    @Override
    public String getCredential(Long enteValidadorId, String externalClientId, String enteKey) {
        String key = cacheKey(enteValidadorId, externalClientId);
        CachedCredential cached = credentials.get(key);
        if (cached == null || cached.isStale()) {
            cached = resolve(key, enteValidadorId, externalClientId);
        }

        // A 404 outcome stays cached for the retry window, so until then every call for this pair
        // takes the legacy path.
        if (cached.isUnsupported()) {
            return getLegacyCredential(enteValidadorId, externalClientId, enteKey);
        }
        return cached.valueFor(enteKey);
    }

    // Camino de compatibilidad vía `tokens/retrieve`: cache con TTL y renovación bloqueante,
    // usado cuando `tokens/resolve` no está disponible.
    private String getLegacyCredential(Long enteValidadorId, String externalClientId, String enteKey) {
        String key = cacheKey(enteValidadorId, externalClientId);
        CachedToken ct = legacyTokens.get(key);
        if (ct == null || ct.isExpired()) {
            ct = refreshLegacyToken(key, enteValidadorId, externalClientId);
        }
        // A failed legacy retrieval is cached with a null value, which degrades to the entity key
        // until that entry expires.
        return ct.getValue() != null ? ct.getValue() : enteKey;
    }

    /**
     * Synchronized on the instance, so refreshes for all pairs run one at a time; the recheck
     * returns an entry another thread stored while this one waited.
     */
    private synchronized CachedCredential resolve(String key, Long enteValidadorId, String externalClientId) {
        CachedCredential cached = credentials.get(key);
        if (cached != null && !cached.isStale()) {
            return cached;
        }

        logger.info("Resolviendo credencial API-PM para enteValidadorId=" + enteValidadorId);
        ResolvedCredential credential = wsClient.resolveCredential(enteValidadorId, externalClientId);
        if (credential.getFailure() == ResolveFailure.UNSUPPORTED_LEGACY_API) {
            logger.info("tokens/resolve respondió 404 para enteValidadorId=" + enteValidadorId
                    + ": se usa tokens/retrieve y se vuelve a consultar en "
                    + failureRetryWindowMillis / 1000 + " segundos");
        }
        // Failures get a deadline: with the default window, a failure at 1000000 ms is retried
        // from 1120000 ms. Successes use Long.MAX_VALUE and rely on the credential's own expiry.
        long retryAt = credential.isFailure()
                ? System.currentTimeMillis() + failureRetryWindowMillis
                : Long.MAX_VALUE;
        cached = new CachedCredential(credential, retryAt);
        credentials.put(key, cached);
        return cached;
    }

    private synchronized CachedToken refreshLegacyToken(String key, Long enteValidadorId, String externalClientId) {
        CachedToken ct = legacyTokens.get(key);
        if (ct != null && !ct.isExpired()) {
            return ct;
        }

        logger.info("Refreshing API-PM token para enteValidadorId=" + enteValidadorId);
        ct = wsClient.retrieveToken(enteValidadorId, externalClientId);
        if (ct == null) {
            ct = new CachedToken(null, failureRetryWindowMillis);
        }
        legacyTokens.put(key, ct);
        return ct;
    }

    private static String cacheKey(Long enteValidadorId, String externalClientId) {
        // Example: 12 and "abc" give "12:abc"; a null client id becomes "12:null".
        return enteValidadorId + ":" + externalClientId;
    }

    private static final class CachedCredential {

        private final ResolvedCredential credential;
        private final long retryAt;

        CachedCredential(ResolvedCredential credential, long retryAt) {
            this.credential = credential;
            this.retryAt = retryAt;
        }

        boolean isUnsupported() {
            return credential.getFailure() == ResolveFailure.UNSUPPORTED_LEGACY_API;
        }

        /**
         * KEY and NONE credentials carry no expiresAt, so once resolved they never go stale.
         */
        boolean isStale() {
            return credential.isFailure()
                    ? System.currentTimeMillis() >= retryAt
                    : credential.isExpired();
        }

        String valueFor(String enteKey) {
            if (!credential.isFailure()) {
                return credential.getValue();
            }
            ResolveFailure failure = credential.getFailure();
            // UNAVAILABLE and PERMISSION_DENIED fall back to the entity key, and REJECTED yields
            // null. UNSUPPORTED_LEGACY_API does not reach here because getCredential diverts it
            // first.
            boolean sendsEnteKey = failure == ResolveFailure.UNAVAILABLE
                    || failure == ResolveFailure.PERMISSION_DENIED;
            return sendsEnteKey ? enteKey : null;
        }
    }

}
