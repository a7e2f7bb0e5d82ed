/*
 * Names the CRP batch-size key and a forceProcessing key shared with other interfaces.
 */
package com.brinovik.ftweb.app.properties;

public interface PropertiesMotorCRPKeys {

	String CRP_PROCESS_BATCH_SIZE =  "crp_process_batch_size";
	String FORCE_PROCESSING = "forceProcessing";

}
