/*
 * Sends a serialized JSON request with RestTemplate and returns a response object of the given
 * type, also on most failures. Each call creates its own request factory with fixed timeouts and
 * destroys it afterwards. For HTTP error replies, the body is read as an ExceptionDTO and its
 * message goes into a new response instance; timeouts and other errors get a fixed message. Error
 * responses are built reflectively, and null is returned only when that construction or the
 * error-body parse fails. Subclasses use createUrl, createHeaders and serializeRequest to build
 * what executeRequest sends.
 */
package com.brinovik.ftpos.commons.validadores.api.pm;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.brinovik.ftpos.commons.validadores.api.pm.constants.StatusCode;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.ExceptionDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.IApiPmRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.IApiPmResponseDTO;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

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
import org.springframework.web.util.UriComponentsBuilder;

/**
 * APIPm client.
 *
 * @param <Req> request type
 * @param <Res> response type
 */
public class ApiPmClient<Req extends IApiPmRequestDTO, Res extends IApiPmResponseDTO> {
    
    protected final Logger logger = Logger.getLogger(getClass());
    /**
     * Both timeouts are in milliseconds: 1800000 ms is 30 minutes.
     */
    protected static final Integer DEFAULT_READ_TIMEOUT = 1800000;
    protected static final Integer DEFAULT_CONNECT_TIMEOUT = 1800000;
    protected static final String GENERIC_ERROR_MSG = "Falló la comunicación con el servicio";
    protected static final String TIMEOUT_MSG = "Tiempo de espera agotado";
    /**
     * Only this header is copied from the caller's map into outgoing requests.
     */
    protected static final String CLIENT_TOKEN_HEADER = "z-client-token";
    
    private final ObjectMapper objectMapper;
    /**
     * Needed at runtime because generics are erased. It tells RestTemplate what to deserialize
     * into and is instantiated reflectively for error responses, so it needs an accessible
     * no-argument constructor.
     */
    private final Class<Res> responseType;
    
    public ApiPmClient(Class<Res> responseType) {
        this.responseType = responseType;
        this.objectMapper = createObjectMapper();
    }
    
    private ObjectMapper createObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Registers the Jackson modules found on the classpath; with timestamps disabled, dates
        // are written as text in the JVM default time zone.
        mapper.findAndRegisterModules();
        mapper.setTimeZone(TimeZone.getDefault());
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        return mapper;
    }
    
    protected HttpComponentsClientHttpRequestFactory getClientHttpRequestFactory(
            int readTimeout, int connectTimeout) {
        HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = 
                new HttpComponentsClientHttpRequestFactory();
        clientHttpRequestFactory.setConnectTimeout(connectTimeout);
        clientHttpRequestFactory.setReadTimeout(readTimeout);
        return clientHttpRequestFactory;
    }
    
    protected HttpHeaders createHeaders(Map<String, String> headerData) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        
        // A null map or a missing token simply leaves the header out.
        Optional.ofNullable(headerData)
                .map(h -> h.get(CLIENT_TOKEN_HEADER))
                .ifPresent(token -> headers.set(CLIENT_TOKEN_HEADER, token));
        
        return headers;
    }
    
    protected String createUrl(String baseUrl, String path, Map<String, String> params) {
        UriComponentsBuilder builder = UriComponentsBuilder
                .fromHttpUrl(baseUrl)
                .path(path);
        
        params.forEach((key, value) -> builder.queryParam(key, value));
        return builder.toUriString();
    }
    
    protected Res executeRequest(String url, HttpMethod method, HttpEntity<String> request) {
        // The finally block destroys this per-call factory whatever the outcome.
        HttpComponentsClientHttpRequestFactory requestFactory =
                getClientHttpRequestFactory(DEFAULT_READ_TIMEOUT, DEFAULT_CONNECT_TIMEOUT);
        RestTemplate restTemplate = new RestTemplate(requestFactory);
        
        try {
            ResponseEntity<Res> response = restTemplate.exchange(
                    url, method, request, responseType);
            return response.getBody();
        } catch (RestClientResponseException e) {
            logger.error("RestClientResponseException: " + e.getMessage());
            // Covers HTTP error statuses; the body is decoded with the platform default charset
            // before parsing.
            return parseException(new String(e.getResponseBodyAsByteArray()));
        } catch (ResourceAccessException e) {
            logger.error("ResourceAccessException: Timeout", e);
            // Every I/O-level failure that RestTemplate reports as ResourceAccessException is
            // answered with the timeout message.
            return parseTimeout();
        } catch (Exception ex) {
            logger.error("Generic Exception occurred", ex);
            // Anything else, including an unreadable success body, becomes a generic failure
            // response instead of propagating.
            return createErrorResponse(GENERIC_ERROR_MSG);
        } finally {
            closeFactory(requestFactory);
        }
    }
    
    private void closeFactory(HttpComponentsClientHttpRequestFactory factory) {
        try {
            // A failure here is only logged, so it cannot replace the result being returned.
            factory.destroy();
        } catch (Exception e) {
            logger.warn("Failed to close request factory", e);
        }
    }
    
    private Res createResponseInstance() throws ReflectiveOperationException {
        return responseType.getDeclaredConstructor().newInstance();
    }
    
    protected Res parseException(String response) {
        try {
            Res responseDTO = createResponseInstance();
            // If the body does not parse as an ExceptionDTO, the method returns null, so callers
            // of executeRequest must handle null.
            ExceptionDTO exceptionDTO = objectMapper.readValue(response, ExceptionDTO.class);
            
            populateErrorResponse(responseDTO, exceptionDTO.getMessage());
            return responseDTO;
        } catch (IOException | ReflectiveOperationException e) {
            logger.error("Failed to parse exception", e);
            return null;
        }
    }
    
    protected Res parseTimeout() {
        return createErrorResponse(TIMEOUT_MSG);
    }
    
    private Res createErrorResponse(String message) {
        try {
            Res responseDTO = createResponseInstance();
            populateErrorResponse(responseDTO, message);
            return responseDTO;
        } catch (ReflectiveOperationException e) {
            logger.error("Failed to create response instance", e);
            return null;
        }
    }
    
    private void populateErrorResponse(Res responseDTO, String message) {
        responseDTO.setStatusDetail(message);
        // Every error response carries response code "1" and the NO_SATISFACTORIO status code,
        // with the message as status detail.
        responseDTO.setResponseCode("1");
        responseDTO.setStatusCode(StatusCode.NO_SATISFACTORIO.getCode());
    }
    
    protected String serializeRequest(Req requestDTO) throws JsonProcessingException {
        return objectMapper.writeValueAsString(requestDTO);
    }
}
