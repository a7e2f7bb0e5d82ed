/*
 * Runs one Siempre request as a fixed sequence. A subclass builds the request DTO, the environment
 * is resolved from the entity node, and the endpoint is looked up for the subclass's Action in
 * that environment. The service then posts the DTO, an optional hook adjusts the response, and the
 * result is mapped to a Mensaje. Subclasses supply only getAction and createRequestDTO and may
 * override enrichResponse. All collaborators are injected once through the constructor and shared
 * by every step.
 */
package com.brinovik.ftpos.commons.validadores.api.os.siempre.operations;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.validadores.api.Environment;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsDataService;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsUrlService;
import com.brinovik.ftpos.commons.validadores.api.os.constants.Action;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.ISiempreOperation;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.SiempreService;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.request.ReportSaleRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.dto.reportsales.response.ReportSaleResponseDTO;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.helpers.SiempreHelper;
import com.brinovik.ftpos.commons.validadores.api.os.siempre.helpers.SiempreModelMapper;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

/**
 * Clase base abstracta para operaciones de Siempre.
 * Implementa el patrón Template Method.
 */
public abstract class AbstractSiempreOperation implements ISiempreOperation {

    protected final SiempreService service;
    protected final SiempreHelper helper;
    protected final SiempreModelMapper mapper;
    protected final ApiOsUrlService urlService;
    protected final ApiOsDataService dataService;
    protected final ILocalSession session;

    protected AbstractSiempreOperation(SiempreService service, SiempreHelper helper,
                                       SiempreModelMapper mapper, ApiOsUrlService urlService,
                                       ApiOsDataService dataService, ILocalSession session) {
        this.service = service;
        this.helper = helper;
        this.mapper = mapper;
        this.urlService = urlService;
        this.dataService = dataService;
        this.session = session;
    }

    /**
     * Cada subclase define qué Action se usa para obtener el endpoint.
     */
    protected abstract Action getAction();

    /**
     * Cada subclase crea su propio request DTO.
     */
    protected abstract ReportSaleRequestDTO createRequestDTO(OperacionValorAdapterConvenio ova);

    /**
     * Ejecutor genérico: Environment→url→executePost→mapper.
     */
    @Override
    public Mensaje execute(OperacionValorAdapterConvenio ova, NodoPorEntidad nxev) {
        // The request is built before any lookup, so an exception thrown while building it stops
        // the call before the environment or endpoint is resolved.
        ReportSaleRequestDTO dto = createRequestDTO(ova);
        Environment env = dataService.getEnvironment(nxev);
        String endpoint = urlService.getUrl(getAction(), env);
        // A null response is allowed here: enrichResponse receives it unchanged and
        // toMensajeOrEmpty turns it into Mensaje.EMPTY.
        ReportSaleResponseDTO response = service.executePost(dto, ova, nxev, env, endpoint);
        // The hook runs before mapping so that any field it sets on the response reaches the
        // Mensaje; overrides must tolerate a null response.
        enrichResponse(dto, response);
        return toMensajeOrEmpty(response);
    }

    /**
     * Hook para enriquecer la respuesta antes del mapping. Override opcional.
     */
    protected void enrichResponse(ReportSaleRequestDTO dto, ReportSaleResponseDTO response) {
        // No-op por defecto
    }

    /**
     * Convierte ReportSaleResponseDTO → Mensaje. Retorna EMPTY si el response es null.
     */
    protected Mensaje toMensajeOrEmpty(ReportSaleResponseDTO response) {
        if (response == null) {
            return Mensaje.EMPTY;
        }
        return mapper.apiosToReportSale(response);
    }

    protected String getSeller() {
        // The seller is the alias of the session's closing user, read on each call rather than
        // stored at construction.
        return session.getUsuarioCierre().getAlias();
    }
}
