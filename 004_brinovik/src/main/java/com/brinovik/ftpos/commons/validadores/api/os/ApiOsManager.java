/*
 * Entry point that wires the API-OS prescription stack once per instance and hands each
 * prescription request to it. The constructor creates one ApiOsDataService and shares it between
 * PrescriptionsService and PrescriptionsManager, so both read node, credential and environment
 * data through the same core manager. processPrescription only delegates, passing the request,
 * action, agreement operation and validator node through unchanged.
 */
package com.brinovik.ftpos.commons.validadores.api.os;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelper;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsDataService;
import com.brinovik.ftpos.commons.validadores.api.os.common.ApiOsUrlService;
import com.brinovik.ftpos.commons.validadores.api.os.constants.Action;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.PrescriptionsManager;
import com.brinovik.ftpos.commons.validadores.api.os.prescriptions.PrescriptionsService;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

public class ApiOsManager {
    private final PrescriptionsManager prescriptionsManager;

    public ApiOsManager(ICoreManager coreManager, Integer seq, ILocalSession localSession, ValidadorFileSystemHelper helper){
        ApiOsDataService zDataService = new ApiOsDataService(coreManager);
        ApiOsUrlService urlService = new ApiOsUrlService();
        PrescriptionsService prescriptionsService = new PrescriptionsService(zDataService);
        prescriptionsManager = new PrescriptionsManager(prescriptionsService, urlService, zDataService, seq, localSession, helper);
    }

    public ApiOsManager(ICoreManager coreManager, ILocalSession localSession){
        // Builds the same stack without a sequence number or file-system helper, so
        // PrescriptionsManager receives null for both.
        this(coreManager, null, localSession, null);
    }

    public Mensaje processPrescription(Mensaje request, Action action, OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nxev){
        return prescriptionsManager.processPrescription(request, action, ovaConvenio, nxev);
    }
}
