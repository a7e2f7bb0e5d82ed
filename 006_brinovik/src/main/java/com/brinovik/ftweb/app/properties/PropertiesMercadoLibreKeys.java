/*
 * Names the property keys for the MercadoLibre job. They cover a task interval, a node, an output
 * directory, the database host, name, port and credentials, the FTP server, user, password and
 * remote and local directories, a day count, and an input directory. Each constant holds the key
 * text that a property entry must carry.
 */
package com.brinovik.ftweb.app.properties;

/**
 * Archivo de propiedades con los nombres de variables usadas para los
 * parametros de conexion con la BD de MercadoLibre
 *
 */
public interface PropertiesMercadoLibreKeys {

	String MERCADOLIBRE_TASK_INTERVAL = "mercadoLibreTaskInterval";
	String MERCADOLIBRE_OUTPUT_DIR = "mercadoLibreOutputDir";
	String MERCADOLIBRE_NODO = "mercadoLibreNodo";
	String MERCADOLIBRE_HOSTNAME = "mercadoLibreHostname";
	String MERCADOLIBRE_BD_NAME = "mercadoLibreBDName";
	String MERCADOLIBRE_BD_PORT = "mercadoLibreBDPort";
	String MERCADOLIBRE_CONNECTION_USERNAME = "mercadoLibreConnectionUsername";
	String MERCADOLIBRE_CONNECTION_PASSWORD = "mercadoLibreConnectionPassword";	
	String MERCADOLIBRE_FTP_SERVER_ADDRESS = "mercadoLibreFtpServerAddress";
	String MERCADOLIBRE_FTP_PASSWORD = "mercadoLibreFtpPassword";
	String MERCADOLIBRE_FTP_REMOTE_DIRECTORY = "mercadoLibreFtpremoteDirectory";
	String MERCADOLIBRE_FTP_LOCAL_DIRECTORY = "mercadoLibreFtplocalDirectory";
	String MERCADOLIBRE_FTP_USER_ID = "mercadoLibreFtpUserID";
	String MERCADOLIBRE_CANTIDAD_DIAS = "mercadoLibreCantidadDias";
	/**
	 * Unlike the ExportaBancos and CloseUp key sets, this one also names an input directory.
	 */
	String MERCADOLIBRE_INPUT_DIR = "mercadoLibreInputDir";
	
	
}
