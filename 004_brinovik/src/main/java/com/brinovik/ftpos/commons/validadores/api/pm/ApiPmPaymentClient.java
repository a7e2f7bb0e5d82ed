/*
 * Sends payment requests to the payment API. Each public method picks a path under the base URL
 * read once from Parametro, using a "test" segment when the environment is Environment.TEST.
 * executeApiCall then builds the URL, headers and entity with helpers inherited from ApiPmClient
 * and runs the request, returning the parsed PaymentResponseDTO. Lookups and deletions take the
 * payment reference from the params map under "external_reference" and reject a request that lacks
 * it.
 */
package com.brinovik.ftpos.commons.validadores.api.pm;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.brinovik.ftpos.commons.validadores.api.Environment;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.PaymentRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.PaymentResponseDTO;
import com.brinovik.ftpos.parametro.Parametro;

import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

public class ApiPmPaymentClient extends ApiPmClient<PaymentRequestDTO, PaymentResponseDTO> {

    private final String apiParametro;
    private final Logger logger = Logger.getLogger(ApiPmPaymentClient.class);

    public ApiPmPaymentClient() {
        super(PaymentResponseDTO.class);
        this.apiParametro = Parametro.getManagerInstance().getUrlApiPm();
    }

    /**
     * Builds the full URL from the base, the path and the params, logs the method and URL, and
     * returns whatever executeRequest parses into the response type given to the superclass.
     */
    private PaymentResponseDTO executeApiCall(String path, HttpMethod method, PaymentRequestDTO requestDTO,
            Map<String, String> headerData, Map<String, String> params, Environment environment) {
        String url = createUrl(apiParametro, path, params);
        HttpHeaders headers = createHeaders(headerData);
        HttpEntity<String> request = createHttpEntity(requestDTO, headers, method);
        logger.info(String.format("Sending %s request to URL: %s", method, url));
        return executeRequest(url, method, request);
    }

    /**
     * Only POST and PUT get a JSON body. GET and DELETE send headers only, so a DTO passed with
     * them is not transmitted. A serialization failure is logged and rethrown unchecked.
     */
    private HttpEntity<String> createHttpEntity(PaymentRequestDTO requestDTO, HttpHeaders headers, HttpMethod method) {
        if (method == HttpMethod.POST || method == HttpMethod.PUT) {
            try {
                String jsonBody = serializeRequest(requestDTO);
                return new HttpEntity<>(jsonBody, headers);
            } catch (JsonProcessingException e) {
                logger.error("Error serializing request DTO", e);
                throw new RuntimeException("Error serializing request DTO", e);
            }
        }
        return new HttpEntity<>(headers);
    }

    public PaymentResponseDTO createPayment(PaymentRequestDTO requestDTO,
            Map<String, String> headerData, Map<String, String> params, Environment environment) {
        // A null environment throws NullPointerException here, since equals is called on it.
        String path = environment.equals(Environment.TEST) ? "payments/test" : "payments";
        return executeApiCall(path, HttpMethod.POST, requestDTO, headerData, params, environment);
    }

    public PaymentResponseDTO createCashback(PaymentRequestDTO requestDTO,
            Map<String, String> headerData, 
            Map<String, String> params, 
            Environment environment) {
        // For example, TEST posts to payments/test/cashBack and any other environment posts to
        // payments/cashBack.
        String path = environment.equals(Environment.TEST) ? "payments/test/cashBack" : "payments/cashBack";
        return executeApiCall(path, HttpMethod.POST, requestDTO, headerData, params, environment);
    }

    public PaymentResponseDTO getPayment(PaymentRequestDTO requestDTO,
            Map<String, String> headerData, Map<String, String> params, Environment environment) {
        // The reference becomes part of the path. For example, reference A1 in TEST gives
        // payments/test/A1. A missing key fails before any request is sent.
        String externalReference = params.get("external_reference");
        if (externalReference == null) {
            logger.error("Missing external_reference in params for GET request");
            throw new IllegalArgumentException("external_reference is required");
        }
        String path = new StringBuilder(environment.equals(Environment.TEST) ? "payments/test" : "payments")
                .append("/").append(externalReference).toString();
        // No DTO is passed, since a GET carries no body anyway.
        return executeApiCall(path, HttpMethod.GET, null, headerData, params, environment);
    }

    public PaymentResponseDTO deletePayment(PaymentRequestDTO requestDTO,
            Map<String, String> headerData,
            Map<String, String> params,
            Environment environment) {
        String externalReference = params.get("external_reference");
        if (externalReference == null) {
            logger.error("Missing external_reference in params for DELETE request");
            throw new IllegalArgumentException("external_reference is required");
        }
        String path = new StringBuilder(environment.equals(Environment.TEST) ? "payments/test" : "payments")
                .append("/").append(externalReference).toString();
        // The DTO is passed through, but the DELETE method means createHttpEntity sends headers
        // only.
        return executeApiCall(path, HttpMethod.DELETE, requestDTO, headerData, params, environment);
    }
}
