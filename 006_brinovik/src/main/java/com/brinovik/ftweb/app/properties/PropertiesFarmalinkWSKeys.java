package com.brinovik.ftweb.app.properties;

public interface PropertiesFarmalinkWSKeys {

	/**
	 * Key naming the log directory for this web service; the configuration must use this value.
	 */
	static String FARMALINK_WS_LOG_DIR = "farmalinkWSLogDir";

}
