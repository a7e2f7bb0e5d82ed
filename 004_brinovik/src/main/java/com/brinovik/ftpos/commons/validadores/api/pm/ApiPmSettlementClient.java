/*
 * Calls the PM API's settlement endpoints through the generic ApiPmClient, with
 * SettlementResponseDTO as the response type. Each public operation picks the test or live path
 * from the Environment. Reads and deletes also append the request's external reference to that
 * path. All three then go through executeApiCall, which builds the URL, headers and entity with
 * inherited helpers and sends the request. The base URL is read once at construction and shared by
 * every call. Only POST and PUT requests carry a serialized JSON body.
 */
package com.brinovik.ftpos.commons.validadores.api.pm;

import static com.brinovik.ftpos.commons.validadores.api.Environment.TEST;
import static com.brinovik.ftpos.commons.validadores.api.pm.constants.ApiPmUrls.SETTLEMENTS;
import static com.brinovik.ftpos.commons.validadores.api.pm.constants.ApiPmUrls.SETTLEMENTS_TEST;
import static org.springframework.http.HttpMethod.DELETE;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.brinovik.ftpos.commons.validadores.api.Environment;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.SettlementRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.pm.dtos.SettlementResponseDTO;
import com.brinovik.ftpos.parametro.Parametro;

import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

public class ApiPmSettlementClient extends ApiPmClient<SettlementRequestDTO, SettlementResponseDTO> {

    /**
     * Base URL for every call, read once from the Parametro manager in the constructor; a later
     * change to that parameter is not seen by an existing instance.
     */
    private final String apiParametro;
    private final Logger logger = Logger.getLogger(ApiPmSettlementClient.class);

    public ApiPmSettlementClient() {
        // Passes SettlementResponseDTO.class up to ApiPmClient, matching the second type argument
        // of this class.
        super(SettlementResponseDTO.class);
        this.apiParametro = Parametro.getManagerInstance().getUrlApiPm();

    }

    /**
     * Shared path for all three operations: it joins the base URL, the path and paramsData into a
     * URL, builds headers from headersData, chooses the entity by HTTP method, logs, and returns
     * whatever the inherited executeRequest produces.
     */
    private SettlementResponseDTO executeApiCall(String path, HttpMethod method, SettlementRequestDTO requestDTO,
                                                 Map<String, String> headersData, Map<String, String> paramsData, Environment environment) {
        String url = createUrl(this.apiParametro, path, paramsData);
        HttpHeaders headers = createHeaders(headersData);
        HttpEntity<String> request = createHttpEntity(requestDTO, headers, method);

        logger.info(String.format("Sending %s request to URL: %s", method, url));
        return executeRequest(url, method, request);
    }

    private HttpEntity<String> createHttpEntity(SettlementRequestDTO requestDTO, HttpHeaders headers, HttpMethod method) {
        // Only POST and PUT get a JSON body; any other method sends headers alone, so for GET and
        // DELETE the DTO matters only through the path its caller built.
        if (method == HttpMethod.POST || method == HttpMethod.PUT) {
            try {
                String jsonBody = serializeRequest(requestDTO);
                return new HttpEntity<>(jsonBody, headers);
            } catch (JsonProcessingException e) {
                logger.error("Error serializing request DTO", e);
                // A serialization failure is logged and rethrown unchecked, so no request is built
                // or sent.
                throw new RuntimeException("Error serializing request DTO", e);
            }
        } else {
            return new HttpEntity<>(headers);
        }
    }

    public SettlementResponseDTO createSettlement(SettlementRequestDTO requestDTO, Map<String, String> headersData, Map<String, String> paramsData, Environment environment) {
        // environment must not be null, because equals is called on it; TEST selects
        // settlements/test and any other value selects settlements.
        String path = environment.equals(TEST) ? SETTLEMENTS_TEST : SETTLEMENTS;
        return executeApiCall(path, POST, requestDTO, headersData, paramsData, environment);
    }


    public SettlementResponseDTO getSettlement(SettlementRequestDTO requestDTO, Map<String, String> headersData, Map<String, String> paramsData, Environment environment) {
        // Example: external reference ABC with TEST gives settlements/test/ABC; a null reference
        // is joined as the text null.
        String path = (environment.equals(TEST) ? SETTLEMENTS_TEST : SETTLEMENTS) + "/" + requestDTO.getExternalReference();
        return executeApiCall(path, GET, requestDTO, headersData, paramsData, environment);
    }


    public SettlementResponseDTO deleteSettlement(SettlementRequestDTO requestDTO, Map<String, String> headersData, Map<String, String> paramsData, Environment environment) {
        // Same path rule as getSettlement, sent as DELETE with a headers-only entity.
        String path = (environment.equals(TEST) ? SETTLEMENTS_TEST : SETTLEMENTS) + "/" + requestDTO.getExternalReference();
        return executeApiCall(path, DELETE, requestDTO, headersData, paramsData, environment);
    }

}
