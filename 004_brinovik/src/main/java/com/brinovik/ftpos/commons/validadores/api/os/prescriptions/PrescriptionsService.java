/*
 * Sends a prescription request to the remote API through the inherited post helper and turns error
 * bodies into a response DTO. The service name and connection data are resolved from the entity
 * node and agreement before the configuration check. An unconfigured service yields null and no
 * request is sent.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions;

import com.brinovik.ftpos.commons.validadores.api.Environment;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsDataService;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsService;
import com.brinovik.ftpos.commons.validadores.api.os.constants.ResponseConstants;
import com.brinovik.ftpos.commons.validadores.api.os.helper.DTOConverterUtility;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.ExceptionDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.PrescriptionRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.PrescriptionResponseDTO;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.util.Map;

public class PrescriptionsService extends ApiOsService {

    public PrescriptionsService(ApiOsDataService zDataService) {
        super(zDataService);
    }

    public PrescriptionResponseDTO processPrescriptionRequest(PrescriptionRequestDTO requestDTO, OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nxev,
                                                              Environment environment, String action) {
        String service = resolveService(nxev);
        Map<String, String> serviceData = resolveServiceData(ovaConvenio, nxev, service, environment);

        // Returning null here makes the manager fall back to an empty message.
        if (!isConfigured(service)) {
            return null;
        }

        return post(service, requestDTO, action, serviceData, PrescriptionResponseDTO.class, this::parsePrescriptionError);
    }

    /**
     * Handles three cases. A body that cannot be parsed gives code "1" with the unknown-error
     * text. A body with a non-empty errors array returns the data of its first entry as it stands.
     * Otherwise the status, error and message are copied.
     */
    private PrescriptionResponseDTO parsePrescriptionError(String body) {
        ExceptionDTO exception = DTOConverterUtility.parseExceptionDTO(body);
        PrescriptionResponseDTO dto = new PrescriptionResponseDTO();
        if (exception == null) {
            dto.setResponseCode(ResponseConstants.ERROR_CODE);
            dto.setResponseDetail(ResponseConstants.UNKNOWN_ERROR_MESSAGE);
            dto.setResponseMessage(ResponseConstants.UNKNOWN_ERROR_MESSAGE);
            return dto;
        }
        if (exception.getErrors() != null && exception.getErrors().length > 0) {
            return exception.getErrors()[0].getData();
        }
        // getStatus must be non-null here, or toString throws.
        dto.setResponseCode(exception.getStatus().toString());
        dto.setResponseDetail(exception.getError());
        dto.setResponseMessage(exception.getMessage());
        return dto;
    }
}
