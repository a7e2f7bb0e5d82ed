/*
 * Names the VMD batch-size key and the same forceProcessing key used elsewhere.
 */
package com.brinovik.ftweb.app.properties;

public interface PropertiesMotorVMDKeys {

	String VMD_PROCESS_BATCH_SIZE =  "vmd_process_batch_size";
	String FORCE_PROCESSING = "forceProcessing";

}
