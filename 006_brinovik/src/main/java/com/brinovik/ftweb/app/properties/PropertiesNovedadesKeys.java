/*
 * Names the property keys for processing novedades. They cover a task on-switch and a cron
 * schedule, one input directory, a separate output directory per data kind, the database host,
 * name, port and credentials, the FTP server, user, password and remote directory, and a day count
 * tied to deleting files. There is no local FTP directory key here, unlike the other job key sets.
 */
package com.brinovik.ftweb.app.properties;

/**
 * Archivo de propiedades con los nombres de variables usadas para
 * el procesamiento de las novedades
 *
 */
public interface PropertiesNovedadesKeys {
	
	String NOVEDADES_TASK_ON = "novedadesTaskOn";
	String NOVEDADES_CRON_SCHEDULE = "novedadesCronSchedule";
	String NOVEDADES_INPUT_DIR = "novedadesInputDir";
	/**
	 * Entity, product, transaction, obra social and product-price data each get their own key, so
	 * each can point to a different directory.
	 */
	String NOVEDADES_OUTPUT_DIR_ENTIDAD = "novedadesOutputDirEntidad";
	String NOVEDADES_OUTPUT_DIR_PRODUCTO = "novedadesOutputDirProducto";
	String NOVEDADES_OUTPUT_DIR_TRANSACCION = "novedadesOutputDirTransacion";
	String NOVEDADES_OUTPUT_DIR_OBRA_SOCIAL = "novedadesOutputDirObraSocial";
	String NOVEDADES_OUTPUT_DIR_PRECIO_PRODUCTO = "novedadesOutputDirPrecioProducto";
	String NOVEDADES_NODO = "novedadesNodo";
	String NOVEDADES_HOSTNAME = "novedadesHostname";
	String NOVEDADES_BD_NAME = "novedadesBDName";
	String NOVEDADES_BD_PORT = "novedadesBDPort";
	String NOVEDADES_CONNECTION_USERNAME = "novedadesConnectionUsername";
	String NOVEDADES_CONNECTION_PASSWORD = "novedadesConnectionPassword";	
	String NOVEDADES_FTP_SERVER_ADDRESS = "novedadesFtpServerAddress";
	String NOVEDADES_FTP_PASSWORD = "novedadesFtpPassword";
	String NOVEDADES_FTP_REMOTE_DIRECTORY = "novedadesFtpRemoteDirectory";
	String NOVEDADES_FTP_USER_ID = "novedadesFtpUserID";
	String NOVEDADES_FTP_CANT_DIAS_ELIMINAR_ARCHIVOS = "novedadesCantDiasEliminarArchivos";
}
