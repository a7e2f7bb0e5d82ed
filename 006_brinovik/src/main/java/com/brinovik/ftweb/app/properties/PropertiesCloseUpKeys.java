package com.brinovik.ftweb.app.properties;

/**
 * Archivo de propiedades con los nombres de variables usadas para los
 * parametros de conexion con la BD de CloseUp
 *
 */
public interface PropertiesCloseUpKeys {

	/**
	 * Interface fields are constants that are inlined into every class that reads them, so
	 * changing a value means recompiling those classes too.
	 */
	String CLOSEUP_TASK_INTERVAL = "closeUpTaskInterval";
	String CLOSEUP_OUTPUT_DIR = "closeUpOutputDir";
	String CLOSEUP_NODO = "closeUpNodo";
	String CLOSEUP_HOSTNAME = "closeUpHostname";
	String CLOSEUP_BD_NAME = "closeUpBDName";
	String CLOSEUP_BD_PORT = "closeUpBDPort";
	String CLOSEUP_CONNECTION_USERNAME = "closeUpConnectionUsername";
	String CLOSEUP_CONNECTION_PASSWORD = "closeUpConnectionPassword";	
	String CLOSEUP_FTP_SERVER_ADDRESS = "closeUpFtpServerAddress";
	String CLOSEUP_FTP_PASSWORD = "closeUpFtpPassword";
	/**
	 * This key and the next are spelled "Ftpremote" and "Ftplocal" in lower case, and the
	 * configured entries must use that spelling.
	 */
	String CLOSEUP_FTP_REMOTE_DIRECTORY = "closeUpFtpremoteDirectory";
	String CLOSEUP_FTP_LOCAL_DIRECTORY = "closeUpFtplocalDirectory";
	String CLOSEUP_FTP_USER_ID = "closeUpFtpUserID";
	String CLOSEUP_CANTIDAD_DIAS = "closeUpCantidadDias";
}
