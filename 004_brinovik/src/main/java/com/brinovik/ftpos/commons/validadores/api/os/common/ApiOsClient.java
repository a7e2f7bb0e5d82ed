/*
 * Sends JSON requests to the API-OS endpoint through a RestTemplate and turns every outcome into a
 * typed response DTO instead of an exception. Both post and get build headers from the
 * service-data map, then build the URL from the configured base URL plus the action and query
 * parameters, and then call the endpoint. HTTP error statuses go to the caller's IApiOsErrorParser
 * with the raw body. Connection failures and any other exception become a fresh DTO that carries
 * only a message, so callers must inspect that message.
 */
package com.brinovik.ftpos.commons.validadores.api.os.common;

import com.brinovik.ftpos.commons.validadores.api.HeaderConstants;
import com.brinovik.ftpos.commons.validadores.api.os.constants.TimeoutConstants;
import com.brinovik.ftpos.commons.validadores.api.os.dto.IApiOsRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.os.dto.IApiOsResponseDTO;
import com.brinovik.ftpos.commons.validadores.api.os.helper.DTOConverterUtility;
import com.brinovik.ftpos.parametro.Parametro;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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

public class ApiOsClient {

    /**
     * Built once in the constructor with the connect and read timeouts from TimeoutConstants, and
     * reused for every call.
     */
    private RestTemplate restTemplate;
    protected final Logger logger = Logger.getLogger(this.getClass());
    private static final String SERVICE = "service";

    public ApiOsClient() {
        this.restTemplate = new RestTemplate(getClientHttpRequestFactory());
    }

    /**
     * The request DTO is serialized by DTOConverterUtility and sent as a String body, so
     * RestTemplate does no JSON mapping on the way out; only the reply is mapped into
     * responseType.
     */
    public <REQ extends IApiOsRequestDTO, RES extends IApiOsResponseDTO> RES post(String service, REQ requestDTO, String action, Map<String, String> serviceData, Class<RES> responseType, IApiOsErrorParser<RES> errorParser){
        HttpHeaders headers = setHeaders(serviceData);
        String jsonBody =  DTOConverterUtility.serializeRequestDTO(requestDTO);
        String url = buildUrl(service, action, serviceData);
        HttpEntity<String> request = new HttpEntity<>(jsonBody, headers);
        try {
            return restTemplate.postForObject(url, request, responseType);
        } catch (RestClientResponseException e){
            return errorParser.parseError(e.getResponseBodyAsString());
        } catch (ResourceAccessException io) {
            return buildGenericError(responseType, "Tiempo de espera agotado");
        } catch (Exception e) {
            logger.error("Ocurrió un error desconocido", e);
            return buildGenericError(responseType, "Ocurrió un error desconocido");
        }
    }

    public <RES extends IApiOsResponseDTO> RES get(String service, String clientId, String action, Map<String, String> serviceData, Class<RES> responseType, IApiOsErrorParser<RES> errorParser){
        HttpHeaders headers = setHeaders(serviceData);
        String url = buildUrl(service, action, serviceData);
        // Value offered to RestTemplate for an idClient URI template variable when the URL is
        // expanded.
        Map<String, Object> uriVars = Collections.singletonMap("idClient", clientId);
        HttpEntity<Void> httpEntity = new HttpEntity<>(headers);
        try {
            ResponseEntity<RES> response = restTemplate.exchange(url, HttpMethod.GET, httpEntity, responseType, uriVars);
            return response.getBody();
        } catch (RestClientResponseException e){
            return errorParser.parseError(e.getResponseBodyAsString());
        } catch (ResourceAccessException io) {
            return buildGenericError(responseType, "Tiempo de espera agotado");
        } catch (Exception e) {
            logger.error("Ocurrió un error desconocido", e);
            return buildGenericError(responseType, "Ocurrió un error desconocido");
        }
    }

    private HttpHeaders setHeaders(Map<String, String> serviceData) {
        HttpHeaders headers = new HttpHeaders();
        // Only these six keys become headers; organization and validator entries go into the query
        // string instead, in buildUrl.
        List<String> keys = Arrays.asList(HeaderConstants.Z_USER, HeaderConstants.Z_PASSWORD,
                HeaderConstants.Z_SOFTWARE, HeaderConstants.Z_COMPANY_CODE, HeaderConstants.Z_VALIDATOR, HeaderConstants.Z_CLIENT_TOKEN);
        for (String key : keys) {
            if (serviceData.containsKey(key)) {
                headers.set(key, serviceData.get(key));
            }
        }
        // The JSON content type is set on every request, including GET requests that carry no
        // body.
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        return headers;
    }

    private String buildUrl(String service, String action, Map<String, String> headerData){
        // The base URL is fetched from Parametro on every call rather than stored in the client.
        String apiParametro = Parametro.getManagerInstance().getUrlApiOs();
        UriComponentsBuilder uriBuilder = UriComponentsBuilder.fromHttpUrl(apiParametro)
                .pathSegment(action);
        // Example: action "x", service "S", organization "O" and validator "V" give
        // base/x?service=S&organization=O&organization_type=FAR&validator=V.
        uriBuilder.queryParam(SERVICE, service);
        // organization_type is sent, with the fixed value FAR, only when an organization entry is
        // present.
        if(headerData.containsKey("organization")){
            uriBuilder.queryParam("organization", headerData.get("organization"))
                    .queryParam("organization_type", "FAR");
        }
        if(headerData.containsKey("validator")){
            uriBuilder.queryParam("validator", headerData.get("validator"));
        }

        return uriBuilder.build().toUriString();
    }

    private HttpComponentsClientHttpRequestFactory getClientHttpRequestFactory(){
        HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory();
        clientHttpRequestFactory.setConnectTimeout(TimeoutConstants.CONNECT_TIMEOUT);
        clientHttpRequestFactory.setReadTimeout(TimeoutConstants.READ_TIMEOUT);
        return clientHttpRequestFactory;
    }

    /**
     * Needs a no-argument constructor it can call by reflection; if that fails, the error is
     * logged and null is returned, so post and get can return null.
     */
    private <S extends IApiOsResponseDTO> S buildGenericError(Class<S> responseType, String message) {
        try {
            S response = responseType.getDeclaredConstructor().newInstance();
            response.setResponseMessage(message);
            return response;
        } catch (Exception  e) {
            logger.error("Error creating default error response for " + responseType.getSimpleName(), e);
            return null;
        }
    }


}
