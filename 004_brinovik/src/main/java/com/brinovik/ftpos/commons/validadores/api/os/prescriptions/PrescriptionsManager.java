/*
 * Runs one prescription request from end to end. It picks the environment for the entity node,
 * builds the action URL and wraps the incoming message in a request DTO. It then sends the DTO
 * through the service, maps the reply back to a message and logs both JSON bodies to file. The
 * post code and the file service are fixed at construction from the session, so one instance
 * serves that session's sale post.
 */
package com.brinovik.ftpos.commons.validadores.api.os.prescriptions;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelper;
import com.brinovik.ftpos.commons.validadores.api.Environment;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsDataService;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsFileService;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsUrlService;
import com.brinovik.ftpos.commons.validadores.api.os.constants.Action;
import com.brinovik.ftpos.commons.validadores.api.os.helper.DTOConverterUtility;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.PrescriptionRequestDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.dto.PrescriptionResponseDTO;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.helpers.PrescriptionsModelMapper;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

public class PrescriptionsManager {

    private final PrescriptionsService prescriptionsService;
    private final ApiOsUrlService urlService;
    private final ApiOsDataService zDataService;
    private final PrescriptionsModelMapper mapper;
    private final ApiOsFileService fileService;
    private final String codigoPuesto;

    public PrescriptionsManager(PrescriptionsService prescriptionsService, ApiOsUrlService urlService, ApiOsDataService zDataService, Integer seq,
                                ILocalSession session, ValidadorFileSystemHelper helper) {
        this.prescriptionsService = prescriptionsService;
        this.urlService = urlService;
        this.zDataService = zDataService;
        this.mapper = new PrescriptionsModelMapper();
        // The session must have a sale post; its code goes into every request DTO and every log
        // entry.
        this.codigoPuesto = session.getPuestoVenta().getCodigo();
        this.fileService = new ApiOsFileService(seq, session, helper);
    }

    public Mensaje processPrescription(Mensaje request, Action action, OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nxev) {
        Environment env = this.zDataService.getEnvironment(nxev);
        String actionURL = this.urlService.getUrl(action, env);
        PrescriptionRequestDTO dto = new PrescriptionRequestDTO(request, codigoPuesto);
        PrescriptionResponseDTO response = this.prescriptionsService.processPrescriptionRequest(dto, ovaConvenio, nxev, env, actionURL);
        // A null response, as when the service is not configured, returns Mensaje.EMPTY and writes
        // no log.
        if (response == null) {
            return Mensaje.EMPTY;
        }
        String reqJson = DTOConverterUtility.serializeRequestDTO(dto);
        // If serialization fails, the string is empty and no error is raised, so a log can hold
        // blank JSON.
        String resJson = DTOConverterUtility.serializeRequestDTO(response);
        Mensaje msg = mapper.apiosToMessage(response);
        // Logs are written only after mapping succeeds. They hold the original request, the mapped
        // message and both JSON bodies.
        this.fileService.saveApiOsLogs(request, msg, nxev, codigoPuesto, reqJson, resJson, ovaConvenio);
        return msg;
    }
}
