/*
 * Calls the PM's token endpoints on the current node through a RestTemplate obtained from the base
 * class. resolveCredential posts to tokens/resolve and always returns a ResolvedCredential, while
 * retrieveToken posts to tokens/retrieve and returns a CachedToken or null. Both go through
 * postTokenRequest, which builds the node URL, sends the same JSON body and destroys its HTTP
 * factory after every call. Resolve errors are classified by ResolvedCredentialMapper and logged
 * at a level chosen by their kind; retrieve errors are logged and swallowed.
 */
package com.brinovik.ftpos.commons.validadores.api.pm.token;

import com.brinovik.ftpos.web.service.client.impl.AbstractOAuth2WebServiceClient;
import com.brinovik.ftweb.app.IBasicLocalSession;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.parametro.manager.IParametroProvider;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;

public class ZwebApiPmTokenWsClient extends AbstractOAuth2WebServiceClient {

    private static final Logger logger = Logger.getLogger(ZwebApiPmTokenWsClient.class);

    private static final String WS_METHOD = "tokens/retrieve";
    private static final String WS_METHOD_RESOLVE = "tokens/resolve";
    /**
     * Upper bound on the characters of an error body copied into a log line.
     */
    private static final int MAX_LOGGED_BODY_LENGTH = 500;
    /**
     * Connection timeout in ms; the read timeout is set separately in requestFactory.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    public ZwebApiPmTokenWsClient(IBasicLocalSession localSession) {
        super(localSession);
    }

    /**
     * Resuelve el contrato del PM (`POST /tokens/resolve`): indica qué credencial usar. Siempre
     * devuelve una {@link ResolvedCredential}: o válida (con {@link CredentialSource}) o fallida (con
     * {@link ResolvedCredential#getFailure()}), para que el caller decida el comportamiento. Las fallas
     * no viajan como excepción: se clasifican en {@link ResolveFailure}, se loguean y se informan como
     * credencial fallida.
     */
    public ResolvedCredential resolveCredential(Long enteValidadorId, String externalClientId) {
        TokenResolveResponse response;
        try {
            // Any exception, HTTP or not, including one raised while building the request, becomes
            // a failed credential instead of propagating.
            response = postTokenRequest(WS_METHOD_RESOLVE, enteValidadorId, externalClientId, TokenResolveResponse.class);
        } catch (Exception e) {
            ResolvedCredential credential = ResolvedCredentialMapper.fromError(e);
            logFailure(enteValidadorId, credential.getFailure(), e);
            return credential;
        }

        ResolvedCredential credential = ResolvedCredentialMapper.fromResponse(response);
        // Null means the body was missing or unusable, and it is reported as UNAVAILABLE. The
        // response's toString keeps the token out of this log line.
        if (credential == null) {
            logger.warn("Respuesta inesperada de " + WS_METHOD_RESOLVE
                    + " para enteValidadorId=" + enteValidadorId + ": " + response);
            return ResolvedCredential.failure(ResolveFailure.UNAVAILABLE);
        }
        return credential;
    }

    /**
     * `POST /tokens/retrieve`, contrato anterior a `tokens/resolve`. Usado solo como fallback cuando
     * `tokens/resolve` responde 404. Devuelve `null` ante cualquier falla (reintentable en el próximo ciclo).
     */
    public CachedToken retrieveToken(Long enteValidadorId, String externalClientId) {
        try {
            TokenRetrieveResponse response = postTokenRequest(WS_METHOD, enteValidadorId, externalClientId,
                    TokenRetrieveResponse.class);
            // A null body or token yields null. A missing expiresIn throws on unboxing inside the
            // try and also ends in null through the catch.
            if (response == null || response.getToken() == null) {
                logger.error("Respuesta vacía al obtener token API-PM para enteValidadorId=" + enteValidadorId);
                return null;
            }
            // Seconds to ms, e.g. 300 becomes 300000.
            long ttlMillis = response.getExpiresIn() * 1000L;
            return new CachedToken(response.getToken(), ttlMillis);
        } catch (Exception e) {
            logger.error("Error al obtener token API-PM para enteValidadorId=" + enteValidadorId, e);
            return null;
        }
    }

    /**
     * Sends the same entityId/externalClientId body to either endpoint and returns the
     * deserialized body, which may be null. Errors from the exchange propagate to the caller.
     */
    protected <T> T postTokenRequest(String wsMethod, Long enteValidadorId, String externalClientId,
                                     Class<T> responseType) {
        Long nodoId = getLocalSession().getNodoSesion().getId();
        // Example: node 7 and tokens/resolve give the base URL from getUrlApiRestV2 followed by
        // "7/tokens/resolve".
        String url = getUrlApiRestV2() + nodoId + "/" + wsMethod;

        // setup runs with the session user before the RestTemplate is built from the same session.
        setup(getLocalSession().getUsuarioSesion());

        RestTemplate restTemplate = buildDynamicallyAuthenticatedRestTemplate(getLocalSession());
        // A new factory per call replaces the template's own, so the timeouts set in
        // requestFactory apply. It is destroyed in the finally block even when the exchange
        // throws.
        HttpComponentsClientHttpRequestFactory factory = requestFactory();
        restTemplate.setRequestFactory(factory);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);

        TokenRetrieveRequest requestBody = new TokenRetrieveRequest(enteValidadorId, externalClientId);
        HttpEntity<TokenRetrieveRequest> entity = new HttpEntity<TokenRetrieveRequest>(requestBody, headers);

        try {
            // Statuses that RestTemplate reports as RestClientResponseException reach the callers'
            // catch blocks, where resolveCredential classifies them by status.
            ResponseEntity<T> responseEntity = restTemplate.exchange(url, HttpMethod.POST, entity, responseType);
            return responseEntity.getBody();
        } finally {
            closeQuietly(factory);
        }
    }

    /**
     * Destroy failures are only logged, so they never replace the exchange's own result or
     * exception.
     */
    private static void closeQuietly(HttpComponentsClientHttpRequestFactory factory) {
        try {
            factory.destroy();
        } catch (Exception e) {
            logger.warn("No se pudo cerrar el cliente HTTP", e);
        }
    }

    /**
     * Factory con los timeouts de conexión y lectura acotados, para que una llamada colgada no quede
     * bloqueada indefinidamente.
     */
    private static HttpComponentsClientHttpRequestFactory requestFactory() {
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
        requestFactory.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        // Read timeout of 61000 ms, bounding how long a call waits for a response once connected.
        requestFactory.setReadTimeout(61000);
        return requestFactory;
    }

    /**
     * HTTP errors log their status and body at warn, and I/O errors such as timeouts log their
     * message at warn. Anything else logs at error with the stack trace.
     */
    private void logFailure(Long enteValidadorId, ResolveFailure failure, Exception e) {
        String message = "Falló " + WS_METHOD_RESOLVE + " para enteValidadorId=" + enteValidadorId
                + " (" + failure + ")";
        if (e instanceof RestClientResponseException) {
            logger.warn(message + ": " + describe((RestClientResponseException) e));
        } else if (e instanceof ResourceAccessException) {
            logger.warn(message + ": " + e.getMessage());
        } else {
            logger.error(message, e);
        }
    }

    private static String describe(RestClientResponseException e) {
        // The body is decoded as UTF-8, trimmed and cut to 500 characters, giving e.g. "404 "
        // followed by the start of the body.
        String body = new String(e.getResponseBodyAsByteArray(), StandardCharsets.UTF_8);
        return e.getRawStatusCode() + " " + StringUtils.left(body.trim(), MAX_LOGGED_BODY_LENGTH);
    }

    @Override
    protected String getWebServiceMethod() {
        // Reports tokens/retrieve from this override, even though the client also calls
        // tokens/resolve.
        return WS_METHOD;
    }

    @Override
    protected Parametros.Server getServer() {
        // CONCENTRADOR when a provider exists with a non-blank concentrator URL; a null provider
        // or a blank URL selects LOCAL.
        IParametroProvider parametroProvider = getParametroProvider();
        return (parametroProvider != null && StringUtils.isNotBlank(parametroProvider.getUrlServerConcentrador()))
                ? Parametros.Server.CONCENTRADOR
                : Parametros.Server.LOCAL;
    }

    /**
     * Request body shared by both endpoints, exposed through its getters.
     */
    static class TokenRetrieveRequest {
        private final Long entityId;
        private final String externalClientId;

        TokenRetrieveRequest(Long entityId, String externalClientId) {
            this.entityId = entityId;
            this.externalClientId = externalClientId;
        }

        public Long getEntityId() {
            return entityId;
        }

        public String getExternalClientId() {
            return externalClientId;
        }
    }

    /**
     * Only token and expiresIn are read from a tokens/retrieve body.
     */
    static class TokenRetrieveResponse {
        private String token;
        private Long expiresIn;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public Long getExpiresIn() {
            return expiresIn;
        }

        public void setExpiresIn(Long expiresIn) {
            this.expiresIn = expiresIn;
        }
    }

    /**
     * Respuesta de `POST /tokens/resolve`: el {@code source} define qué campos se usan (para
     * {@code TOKEN}: {@code token} + {@code expiresIn}; para el resto: solo {@code token}).
     */
    static class TokenResolveResponse {
        private String token;
        private Long expiresIn;
        private String source;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public Long getExpiresIn() {
            return expiresIn;
        }

        public void setExpiresIn(Long expiresIn) {
            this.expiresIn = expiresIn;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        @Override
        public String toString() {
            // Nunca se loguea el token: solo la fuente y la expiración.
            return "TokenResolveResponse[source=" + source + ", expiresIn=" + expiresIn + "]";
        }
    }

}
