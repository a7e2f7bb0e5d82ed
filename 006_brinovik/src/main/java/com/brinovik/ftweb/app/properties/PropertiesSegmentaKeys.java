/*
 * Constant names of the properties that configure the segmenta task: its run interval and output
 * directory, a node, database host and credentials, FTP transfer settings and a count of days.
 * Values are looked up by these exact strings.
 */
package com.brinovik.ftweb.app.properties;

public interface PropertiesSegmentaKeys {

	public static final String SEGMENTA_TASK_INTERVAL = "segmentaTaskInterval";
	public static final String SEGMENTA_OUTPUT_DIR = "segmentaOutputDir";
	public static final String SEGMENTA_NODO = "segmentaNodo";
	public static final String SEGMENTA_HOSTNAME = "segmentaHostname";
	public static final String SEGMENTA_BD_NAME = "segmentaBDName";
	public static final String SEGMENTA_BD_PORT = "segmentaBDPort";
	public static final String SEGMENTA_CONNECTION_USERNAME = "segmentaConnectionUsername";
	public static final String SEGMENTA_CONNECTION_PASSWORD = "segmentaConnectionPassword";
	
	/**
	 * These keys keep their mixed case, such as the lower-case letter after "Ftp" in the two
	 * directory keys, so an entry in a properties file must match it character for character.
	 */
	public static final String SEGMENTA_FTP_SERVER_ADDRESS = "segmentaFtpServerAddress";
	public static final String SEGMENTA_FTP_PASSWORD = "segmentaFtpPassword";
	public static final String SEGMENTA_FTP_REMOTE_DIRECTORY = "segmentaFtpremoteDirectory";
	public static final String SEGMENTA_FTP_LOCAL_DIRECTORY = "segmentaFtplocalDirectory";
	public static final String SEGMENTA_FTP_USER_ID = "segmentaFtpUserID";
	
	public static final String SEGMENTA_CANTIDAD_DIAS = "segmentaCantidadDias";
}
