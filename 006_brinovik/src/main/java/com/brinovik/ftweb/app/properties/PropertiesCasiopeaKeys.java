package com.brinovik.ftweb.app.properties;

/**
 * Clase constante con el nombre de las llaves que contienen los valores de las propiedades de processor casiopea
 */
public interface PropertiesCasiopeaKeys {

	/**
	 * This is a dotted key, unlike the camelCase keys used in most of this package, so the entry
	 * must be written exactly like this.
	 */
	String ETL_SERVER_URL = "etl.server.url";

}
