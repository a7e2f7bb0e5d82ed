/*
 * Turns a request object into JSON, POSTs it to one fixed URL of the card payment terminal, and
 * maps the reply back to the requested response class. Every failure path ends in a response
 * object rather than an exception, with an error code of "1" set through
 * ICardBaseResponseDTO.setError. Network, HTTP-status and parsing failures are told apart, so
 * callers can show a connection message or a generic one. When mock mode is on, no HTTP call is
 * made and canned responses from ICardMockResponseFactory are returned instead.
 */
package com.brinovik.ftpos.commons.validadores.icard;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardBaseResponseDTO;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardCompraResponseDTO;

import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;

public class ICardClient {

    private static final Logger logger = Logger.getLogger(ICardClient.class);

    /**
     * Values are in milliseconds: 30 s to open the connection and 120 s to wait for the reply, so
     * a slow terminal can block the calling thread for up to two minutes.
     */
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 120000;

    private final String url;

    private static final String ERROR_CONEXION = "No se pudo conectar con la terminal de pagos";
    private static final String ERROR_GENERICO = "Error en la comunicación con la terminal de pagos";

    /**
     * Read once, when the class loads: it is true only if the JVM system property icard.mock
     * equals "true" (case ignored). Setting the property later has no effect.
     */
    private static final boolean MOCK_MODE = Boolean.getBoolean("icard.mock");
    private static final ICardMockResponseFactory mockFactory = new ICardMockResponseFactory();

    private final ObjectMapper objectMapper;
    private final RestTemplate restTemplate;

    public ICardClient(String url) {

        this.url = url;
        this.objectMapper = createObjectMapper();
        this.restTemplate = new RestTemplate(createRequestFactory());
    }

    /**
     * findAndRegisterModules adds any Jackson modules found on the classpath. Dates are written as
     * text, not numeric timestamps, using the JVM default time zone, so request dates follow the
     * host's zone setting.
     */
    private ObjectMapper createObjectMapper() {

        ObjectMapper mapper = new ObjectMapper();
        mapper.findAndRegisterModules();
        mapper.setTimeZone(TimeZone.getDefault());
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        return mapper;
    }

    private HttpComponentsClientHttpRequestFactory createRequestFactory() {

        HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
        factory.setConnectTimeout(CONNECT_TIMEOUT);
        factory.setReadTimeout(READ_TIMEOUT);
        return factory;
    }

    /**
     * Serializes requestDTO, sends it as UTF-8 JSON and deserializes the body into responseType.
     * The mock check comes first, so in mock mode neither the URL nor the serializer is touched.
     */
    @SuppressWarnings("unchecked")
    public <RES> RES post(Object requestDTO, Class<RES> responseType) {

        if (MOCK_MODE) {
            logger.info("ICard MOCK_MODE activo, devolviendo respuesta hardcodeada para "
                    + responseType.getSimpleName());
            return (RES) buildMockResponse(responseType);
        }

        try {
            String requestJson = objectMapper.writeValueAsString(requestDTO);
            logger.debug("ICard request: " + requestJson);

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
            HttpEntity<String> entity = new HttpEntity<>(requestJson, headers);

            String responseJson = restTemplate.postForObject(url, entity, String.class);
            logger.debug("ICard response: " + responseJson);

            return objectMapper.readValue(responseJson, responseType);

        } catch (RestClientResponseException e) {
            logger.error("ICard RestClientResponseException: " + e.getMessage());
            String errorBody = new String(e.getResponseBodyAsByteArray(), StandardCharsets.UTF_8);
            return parseErrorResponse(errorBody, responseType);

        } catch (ResourceAccessException e) {
            logger.error("ICard ResourceAccessException: " + e.getMessage(), e);
            return createErrorResponse(ERROR_CONEXION, responseType);

        } catch (Exception e) {
            logger.error("ICard Exception: " + e.getMessage(), e);
            return createErrorResponse(ERROR_GENERICO, responseType);
        }
    }

    private <RES> RES parseErrorResponse(String responseBody, Class<RES> responseType) {
        try {
            return objectMapper.readValue(responseBody, responseType);
        } catch (Exception e) {
            logger.error("ICard: no se pudo parsear el error response", e);
            return createErrorResponse(ERROR_GENERICO, responseType);
        }
    }

    /**
     * Builds an empty responseType through its no-argument constructor and marks it as an error
     * with code "1". If reflection fails, an ICardCompraResponseDTO is built instead and returned
     * under the caller's type.
     */
    @SuppressWarnings("unchecked")
    private <RES> RES createErrorResponse(String errorMessage, Class<RES> responseType) {

        try {
            RES response = responseType.getDeclaredConstructor().newInstance();
            ((ICardBaseResponseDTO) response).setError("1", errorMessage);
            return response;
        } catch (ReflectiveOperationException e) {
            logger.error("ICard: no se pudo crear response de error para " + responseType.getSimpleName(), e);
            ICardCompraResponseDTO fallback = new ICardCompraResponseDTO();
            fallback.setError("1", errorMessage);
            return (RES) fallback;
        }
    }

    /**
     * A null from the factory means no canned reply exists for this type; that becomes an error
     * response naming the type.
     */
    private Object buildMockResponse(Class<?> responseType) {
        Object mock = mockFactory.buildResponse(responseType);
        if (mock == null) {
            return createErrorResponse("Mock no implementado para " + responseType.getSimpleName(), responseType);
        }
        return mock;
    }

}
