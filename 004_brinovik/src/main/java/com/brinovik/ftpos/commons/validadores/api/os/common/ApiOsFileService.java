/*
 * Writes four log files per API-OS exchange into paths supplied by ValidadorFileSystemHelper: the
 * ADESFA request and response messages, and the raw JSON request and response. saveApiOsLogs first
 * checks that a sequence number and helper were given and that the node's backup directory exists.
 * Only then does saveLogFiles call saveFile once per file, in a fixed order.
 */
package com.brinovik.ftpos.commons.validadores.api.os.common;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.validaciononline.ValidadorFileSystemHelper;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.io.File;
import java.util.function.BiFunction;

import org.apache.log4j.Logger;

public class ApiOsFileService {
    private Integer seq;
    private ILocalSession localSession;
    private ValidadorFileSystemHelper helper;
    private final Logger logger = Logger.getLogger(this.getClass());

    private static final String NO_ADESFA_PATH_MESSAGE = "No existen el directorio de ADESFA. Bak:";

    public ApiOsFileService(Integer seq, ILocalSession localSession, ValidadorFileSystemHelper helper){
        this.seq = seq;
        this.localSession = localSession;
        this.helper = helper;
    }

    public void saveApiOsLogs(Mensaje requestAdesfa, Mensaje responseAdesfa, NodoPorEntidad nxev, String codigoPuesto, String requestJson, String responseJson, OperacionValorAdapterConvenio ovaConvenio){
        // An instance built without seq or helper never writes files; each call only logs a
        // warning.
        if (seq == null || helper == null){
            logger.warn("No se pueden guardar los archivos usando esta configuración de API-OS Manager");
            return;
        }
        File pathBak = helper.getParamPathBak(nxev);
        // Only the backup directory's existence is checked here; the four target paths come from
        // separate helper methods.
        if (pathBak.exists()) {
            saveLogFiles(nxev, codigoPuesto, requestAdesfa, responseAdesfa, requestJson, responseJson);
        } else {
            logger.warn(NO_ADESFA_PATH_MESSAGE + pathBak);
        }
    }

    private void saveLogFiles(NodoPorEntidad nxev, String codigoPuesto, Mensaje requestAdesfa, Mensaje responseAdesfa, String requestJson, String responseJson){
        saveFile(helper, localSession, nxev, helper::getApiOsAdesfaIdaPath, requestAdesfa, seq, codigoPuesto);
        saveFile(helper, localSession, nxev, helper::getApiOsAdesfaRtaPath, responseAdesfa, seq, codigoPuesto);
        saveFile(helper, localSession, nxev, helper::getApiOsRequestPath, requestJson, seq, codigoPuesto);
        saveFile(helper, localSession, nxev, helper::getApiOsResponsePath, responseJson, seq, codigoPuesto);
    }

    private void saveFile(ValidadorFileSystemHelper helper, ILocalSession localSession, NodoPorEntidad nxev,
                          BiFunction<ILocalSession, NodoPorEntidad, File> pathFunction,
                          Object content, Integer seq, String codigoPuesto) {

        // Each path function receives the session and node, so one saveFile serves all four log
        // kinds; the path is then passed to the helper as both of its first two arguments.
        File path = pathFunction.apply(localSession, nxev);

        // Mensaje content goes through the ADESFA writer and String content through the plain-text
        // writer; any other type is rejected.
        if (content instanceof Mensaje) {
            helper.saveAdesfaFile(path, path, (Mensaje) content, seq, codigoPuesto);
        } else if (content instanceof String) {
            helper.saveStringFile(path, path, (String) content, seq, codigoPuesto);
        } else {
            throw new IllegalArgumentException("Unsupported content type: " + content.getClass().getName());
        }
    }
}
