/*
 * Holds one property key, naming the log directory for the PAMI web service.
 */
package com.brinovik.ftweb.app.properties;

public interface PropertiesPamiWSKeys {

	static String PAMI_WS_LOG_DIR = "pamiWSLogDir";

}
