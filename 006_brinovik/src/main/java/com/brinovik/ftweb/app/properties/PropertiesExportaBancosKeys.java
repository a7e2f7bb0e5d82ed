/*
 * Names the property keys for the ExportaBancos job. They cover a task interval, a node, the
 * output directory, the database host, name, port and credentials, the FTP server, user, password
 * and remote and local directories, and a day count. Each constant's value is the key text that a
 * property entry must carry, while the constant name is only the handle the code uses.
 */
package com.brinovik.ftweb.app.properties;

/**
 * Archivo de propiedades con los nombres de variables usadas para los
 * parametros de conexion con la BD de ExportaBancos
 *
 */
public interface PropertiesExportaBancosKeys {

	String EXPORTABANCOS_TASK_INTERVAL = "exportaBancosTaskInterval";
	String EXPORTABANCOS_OUTPUT_DIR = "exportaBancosOutputDir";
	String EXPORTABANCOS_NODO = "exportaBancosNodo";
	/**
	 * The hostname, database name, port, username and password keys together describe one database
	 * connection.
	 */
	String EXPORTABANCOS_HOSTNAME = "exportaBancosHostname";
	String EXPORTABANCOS_BD_NAME = "exportaBancosBDName";
	String EXPORTABANCOS_BD_PORT = "exportaBancosBDPort";
	String EXPORTABANCOS_CONNECTION_USERNAME = "exportaBancosConnectionUsername";
	String EXPORTABANCOS_CONNECTION_PASSWORD = "exportaBancosConnectionPassword";	
	/**
	 * The FTP keys run from here to the user ID key and describe one file-transfer endpoint.
	 */
	String EXPORTABANCOS_FTP_SERVER_ADDRESS = "exportaBancosFtpServerAddress";
	String EXPORTABANCOS_FTP_PASSWORD = "exportaBancosFtpPassword";
	String EXPORTABANCOS_FTP_REMOTE_DIRECTORY = "exportaBancosFtpremoteDirectory";
	String EXPORTABANCOS_FTP_LOCAL_DIRECTORY = "exportaBancosFtplocalDirectory";
	String EXPORTABANCOS_FTP_USER_ID = "exportaBancosFtpUserID";
	String EXPORTABANCOS_CANTIDAD_DIAS = "exportaBancosCantidadDias";
}
