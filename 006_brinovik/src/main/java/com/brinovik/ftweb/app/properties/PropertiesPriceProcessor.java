/*
 * Holds only the forceProcessing key, the same key text the motor interfaces use.
 */
package com.brinovik.ftweb.app.properties;

public interface PropertiesPriceProcessor {

	String FORCE_PROCESSING = "forceProcessing";

}
