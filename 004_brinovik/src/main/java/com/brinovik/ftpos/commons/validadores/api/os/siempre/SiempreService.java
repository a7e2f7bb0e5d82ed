/*
 * Both entry points follow the same steps in the same order. They resolve the service name from
 * the node entity and gather its data for the environment. Then they stop if no service is
 * configured, and otherwise hand the call to the inherited post or get. That call gets the
 * expected response class and a handler for error bodies. The handler fills the message of a new
 * empty response of that class, so success and error reach the caller as the same type.
 */
package com.brinovik.ftpos.commons.validadores.api.os.siempre;

import com.brinovik.ftpos.commons.validadores.api.Environment;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsDataService;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsService;
import com.brinovik.ftpos.commons.validadores.api.os.constants.ResponseConstants;
import com.brinovik.ftpos.commons.validadores.api.os.dto.IApiOsResponseDTO;
import com.brinovik.ftpos.commons.validadores.api.os.helper.DTOConverterUtility;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.ExceptionDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request.ReportSaleRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.response.ReportSaleResponseDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.summary.SummaryResponseDTO;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.util.Map;

/**
 * Sends the Siempre requests through the API-OS client. Like the prescriptions service, it returns
 * null when the validator has no service configured, and turns error bodies into responses.
 */
public class SiempreService extends ApiOsService {

    public SiempreService(ApiOsDataService zDataService) {
        super(zDataService);
    }

    public ReportSaleResponseDTO executePost(ReportSaleRequestDTO dto, OperacionValorAdapterConvenio ova,
                                             NodoPorEntidad nxev, Environment env, String endpoint) {
        String service = resolveService(nxev);
        // resolveServiceData runs before the configured check, so its lookup happens even when the
        // method then returns null.
        Map<String, String> serviceData = resolveServiceData(ova, nxev, service, env);
        if (!isConfigured(service)) {
            // Here null means no service for this node, not a failed call, so callers must tell
            // the two apart.
            return null;
        }
        // On an error body the lambda yields a ReportSaleResponseDTO carrying only a message, the
        // same type a successful call gives.
        return post(service, dto, endpoint, serviceData, ReportSaleResponseDTO.class,
                body -> parseError(body, new ReportSaleResponseDTO()));
    }

    public SummaryResponseDTO executeGet(String clientId, OperacionValorAdapterConvenio ova,
                                         NodoPorEntidad nxev, Environment env, String url) {
        String service = resolveService(nxev);
        Map<String, String> serviceData = resolveServiceData(ova, nxev, service, env);
        if (!isConfigured(service)) {
            return null;
        }
        // The same steps as executePost, except that clientId goes to get along with the url and
        // replies map to SummaryResponseDTO.
        return get(service, clientId, url, serviceData, SummaryResponseDTO.class,
                body -> parseError(body, new SummaryResponseDTO()));
    }

    /**
     * The error's message becomes the response message; an unreadable body gives the unknown-error
     * text. The status stays unset, so the mapper reports the reply as failed.
     */
    private <T extends IApiOsResponseDTO> T parseError(String body, T response) {
        // parseExceptionDTO may return null, which the check below covers. For example, a body
        // whose message is "Cliente inexistente" sets that text as the response message.
        ExceptionDTO exception = DTOConverterUtility.parseExceptionDTO(body);
        response.setResponseMessage(exception != null && exception.getMessage() != null
                ? exception.getMessage() : ResponseConstants.UNKNOWN_ERROR_MESSAGE);
        // The same instance the caller created in the lambda is returned, now carrying only its
        // message.
        return response;
    }
}
