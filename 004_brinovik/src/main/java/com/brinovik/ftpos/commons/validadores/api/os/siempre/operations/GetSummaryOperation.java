/*
 * Fetches a client's account summary from Siempre with a GET and maps it to a Mensaje. It uses the
 * same environment-then-endpoint lookup as the sale operations, but it has no request DTO and no
 * response hook. The client id fixed at construction is the only request data; the operation and
 * node are passed through to executeGet. A null response becomes Mensaje.EMPTY.
 */
package com.brinovik.ftpos.commons.validadores.api.os.siempre.operations;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.commons.validadores.api.Environment;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsDataService;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsUrlService;
import com.brinovik.ftpos.commons.validadores.api.os.constants.Action;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.ISiempreOperation;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.SiempreService;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.summary.SummaryResponseDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.helpers.SiempreModelMapper;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

/**
 * Operación para obtener el resumen de cuenta de un cliente en Siempre.
 * No extiende AbstractSiempreOperation porque usa GET
 * y retorna SummaryResponseDTO en lugar de ReportSaleResponseDTO.
 */
public class GetSummaryOperation implements ISiempreOperation {

    private final SiempreService service;
    private final SiempreModelMapper mapper;
    private final ApiOsUrlService urlService;
    private final ApiOsDataService dataService;
    /**
     * Fixed per instance, so each client queried needs its own operation.
     */
    private final String clientId;

    public GetSummaryOperation(SiempreService service, SiempreModelMapper mapper,
                               ApiOsUrlService urlService, ApiOsDataService dataService,
                               String clientId) {
        this.service = service;
        this.mapper = mapper;
        this.urlService = urlService;
        this.dataService = dataService;
        this.clientId = clientId;
    }

    @Override
    public Mensaje execute(OperacionValorAdapterConvenio ova, NodoPorEntidad nxev) {
        Environment env = dataService.getEnvironment(nxev);
        String url = urlService.getUrl(Action.GET_ACCOUNT_SUMMARY_SIEMPRE, env);
        // The endpoint is always the account summary one, and the client id takes the place of a
        // request body.
        SummaryResponseDTO response = service.executeGet(clientId, ova, nxev, env, url);

        if (response == null) {
            return Mensaje.EMPTY;
        }

        return mapper.apiosToSummary(response);
    }
}
