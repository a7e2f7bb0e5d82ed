/*
 * Sends refund requests to the payment API. Paths sit under the base URL read once from Parametro,
 * with a "test" segment for Environment.TEST. Every public method goes through executeApiCall,
 * which builds URL, headers and entity with the inherited ApiPmClient helpers and parses a
 * RefundResponseDTO. getRefund reads the reference from params and adds the card brand to that
 * same map. deleteRefund takes the reference from the DTO instead.
 */
package com.brinovik.ftpos.commons.validadores.api.pm;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.brinovik.ftpos.commons.validadores.api.Environment;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.RefundRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.RefundResponseDTO;
import com.brinovik.ftpos.parametro.Parametro;

import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

public class ApiPmRefundClient extends ApiPmClient<RefundRequestDTO, RefundResponseDTO> {

    private final String apiParametro;
    private final Logger logger = Logger.getLogger(ApiPmRefundClient.class);

    public ApiPmRefundClient() {
        super(RefundResponseDTO.class);
        apiParametro = Parametro.getManagerInstance().getUrlApiPm();
    }

    /**
     * The environment is taken only for symmetry with the public methods; the URL depends on the
     * base, the chosen path and the params.
     */
    private RefundResponseDTO executeApiCall(String path, HttpMethod method, RefundRequestDTO requestDTO,
            Map<String, String> headerData, Map<String, String> params, Environment environment) {
        String url = createUrl(apiParametro, path, params);
        HttpHeaders headers = createHeaders(headerData);
        HttpEntity<String> request = createHttpEntity(requestDTO, headers, method);

        logger.info(String.format("Sending %s request to URL: %s", method, url));
        return executeRequest(url, method, request);
    }

    /**
     * The JSON body is built only for POST and PUT, so the DTOs given to getRefund and
     * deleteRefund are not serialized. Serialization errors are logged and rethrown as
     * RuntimeException.
     */
    private HttpEntity<String> createHttpEntity(RefundRequestDTO requestDTO, HttpHeaders headers, HttpMethod method) {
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

    public RefundResponseDTO createRefund(RefundRequestDTO requestDTO,
            Map<String, String> headerData, Map<String, String> params, Environment environment) {
        // Refund creation posts the serialized DTO; the path switches to refunds/test in TEST.
        String path = environment.equals(Environment.TEST) ? "refunds/test" : "refunds";
        return executeApiCall(path, HttpMethod.POST, requestDTO, headerData, params, environment);
    }

    public RefundResponseDTO getRefund(RefundRequestDTO requestDTO,
            Map<String, String> headerData, Map<String, String> params, Environment environment) {
        // A missing reference fails with IllegalArgumentException before the path is built or any
        // request is sent.
        String externalReference = params.get("external_reference");
        if (externalReference == null) {
            logger.error("Missing external_reference in params for GET request");
            throw new IllegalArgumentException("external_reference is required");
        }
        String path = new StringBuilder(environment.equals(Environment.TEST) ? "refunds/test" : "refunds")
                .append("/").append(externalReference).toString();
        // Writes into the caller's map, so the map must be mutable and keeps the entry after the
        // call. Since a GET sends no body, the brand reaches the server only through these params.
        params.put("cardBrand", requestDTO.getCardBrand());
        return executeApiCall(path, HttpMethod.GET, requestDTO, headerData, params, environment);
    }

    public RefundResponseDTO deleteRefund(RefundRequestDTO requestDTO,
            Map<String, String> headerData,
            Map<String, String> params,
            Environment environment) {
        // The reference comes from the DTO, not from params, so no "external_reference" entry is
        // needed. For example, reference R7 outside TEST gives refunds/R7.
        String path = new StringBuilder(environment.equals(Environment.TEST) ? "refunds/test" : "refunds")
                .append("/").append(requestDTO.getExternalReference()).toString();
        return executeApiCall(path, HttpMethod.DELETE, requestDTO, headerData, params, environment);
    }
}
