/*
 * Property names for the web application: company and language, image and video paths and URLs,
 * server header display, upload applet URLs, the database connection, a timeout and an image
 * upload size limit.
 */
package com.brinovik.ftweb.app.properties;

public interface PropertiesZWebKeys {
	
	public static final String EMPRESA = "empresa";
	public static final String LANG = "lang";
	public static final String IMAGENES_PATH = "imagenesPath";
	public static final String VIDEOS_PATH = "videosPath";
	
	/**
	 * Unlike the camel-case keys above, these keys are written in upper case, and a lookup must
	 * use the exact spelling.
	 */
	public static final String DESCRIPCION_SERVER = "DESCRIPCION_SERVER";
	public static final String HEADER_SERVER_CSS_CLASS = "HEADER_SERVER_CSS_CLASS";
	public static final String UPLOAD_APPLET_URL = "UPLOAD_APPLET_URL";
	public static final String UPLOAD_LOCAL_APPLET_URL = "UPLOAD_LOCAL_APPLET_URL";
	public static final String CONF_PATH = "confPath";
	public static final String VER_IMAGEN_URL = "verImagenURL";
	public static final String VER_VIDEO_URL = "verVideoURL";
	public static final String CONSTRUCCION_ZWEB = "construccionZWeb";
	
	/**
	 * The database connection keys carry an "Ftweb" suffix in their values, so they differ from
	 * the constant names.
	 */
	public static final String USER_NAME = "userNameFtweb";
	public static final String CONNECTION_STRING = "connectionStringFtweb";
	public static final String DRIVER_CLASS_NAME_FTWEB = "driverClassNameFtweb";
	public static final String PASSWORD = "passwordFtweb";

	public static final String TIMEOUT = "timeout";
	public static final String IMAGENES_PATH_FILESYSTEM = "imagenesPathFilesystem";
	public static final String MAX_SIZE_FILE_UPLOAD_IMAGE = "maxSizeFileUploadImage";
	
	/**
	 * A dotted key, so it reads like a hierarchical option name rather than the flat keys above.
	 */
	public static final String AXIS2_HTTP1_1_SUPPORTED = "Axis2.HTTP1_1.supported";

}
