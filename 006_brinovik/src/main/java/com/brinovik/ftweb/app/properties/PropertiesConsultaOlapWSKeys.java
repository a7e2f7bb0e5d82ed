/*
 * Holds two property keys: the log directory and the OLAP web service URL.
 */
package com.brinovik.ftweb.app.properties;

public interface PropertiesConsultaOlapWSKeys {

    /**
     * The static modifier adds nothing here, since interface fields are already public, static and
     * final.
     */
    static String CONSULTA_OLAP_LOG_DIR = "consultaOlapWSLogDir";
    static String OLAP_WEB_SERVICE_URL_PROPERTY_NAME = "OLAP.web.service.url";

}
