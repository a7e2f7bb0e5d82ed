/*
 * Names the property keys for batch size, the import query limit, the import timeout and import
 * post-processing.
 */
package com.brinovik.ftweb.app.properties;

public interface PropertiesMonitorKeys {

	String PROCESS_BATCH_SIZE = "process_batch_size";
	String LIMITE_CONSULTA_IMPORTACION = "limiteConsultaImportacion";
	String TIMEOUT_IMPORTACION = "timeOutImportacion";
	String POSTPROCESO_IMPORTACION = "postProcesoImportacion";

}
