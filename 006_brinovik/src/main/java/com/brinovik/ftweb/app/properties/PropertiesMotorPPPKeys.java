/*
 * Names the PPP batch-size key and the same forceProcessing key used elsewhere.
 */
package com.brinovik.ftweb.app.properties;

public interface PropertiesMotorPPPKeys {

	String PPP_PROCESS_BATCH_SIZE =  "ppp_process_batch_size";
	String FORCE_PROCESSING = "forceProcessing";

}
