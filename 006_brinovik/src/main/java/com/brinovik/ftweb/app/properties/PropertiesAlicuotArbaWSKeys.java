/*
 * Holds one property key, naming the log directory for the ARBA alicuota web service.
 */
package com.brinovik.ftweb.app.properties;

public interface PropertiesAlicuotArbaWSKeys {

    String ALICUOTA_ARBA_LOG_LOG_DIR = "alicuotaArbaWSLogDir";

}
