/*
 * Base class for API-OS services. It holds the shared ApiOsDataService and its own ApiOsClient,
 * and offers thin protected wrappers to resolve the service code and service data and to send post
 * and get requests. A null service code from resolveService is caught by isConfigured, which logs
 * an error and returns false.
 */
package com.brinovik.ftpos.commons.validadores.api.os.common;

import com.brinovik.ftpos.commons.validadores.api.Environment;
import com.brinovik.ftpos.commons.validadores.api.os.dto.IApiOsRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.os.dto.IApiOsResponseDTO;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.util.Map;

import org.apache.log4j.Logger;

public class ApiOsService {
    protected final ApiOsDataService zDataService;
    /**
     * Each service instance creates its own client, and with it its own RestTemplate; only the
     * data service is shared.
     */
    protected final ApiOsClient apiClient;
    protected final Logger logger = Logger.getLogger(this.getClass().getName());

    private static final String SERVICE_NO_CONFIGURADO_MESSAGE = "Service no configurado";

    public ApiOsService(ApiOsDataService zDataService){
        this.zDataService = zDataService;
        this.apiClient = new ApiOsClient();
    }

    protected boolean isConfigured(String service){
        if(service == null){
            logger.error(SERVICE_NO_CONFIGURADO_MESSAGE);
            return false;
        }
        return true;
    }

    protected String resolveService(NodoPorEntidad nxev){
        return zDataService.getService(nxev);
    }

    /**
     * Delegates unchanged; the returned map feeds both the headers and the query parameters in
     * ApiOsClient.
     */
    protected Map<String, String> resolveServiceData(OperacionValorAdapterConvenio ova, NodoPorEntidad nxev, String service, Environment env) {
        return zDataService.getServiceData(ova, nxev, service, env);
    }

    protected <REQ extends IApiOsRequestDTO, RES extends IApiOsResponseDTO> RES post(String service, REQ requestDTO, String action, Map<String, String> serviceData, Class<RES> responseType, IApiOsErrorParser<RES> errorParser){
        return apiClient.post(service, requestDTO, action, serviceData, responseType, errorParser);
    }

    protected <RES extends IApiOsResponseDTO> RES get(String service, String clientId, String action, Map<String, String> serviceData, Class<RES> responseType, IApiOsErrorParser<RES> errorParser){
        return apiClient.get(service, clientId, action, serviceData, responseType, errorParser);
    }
}
