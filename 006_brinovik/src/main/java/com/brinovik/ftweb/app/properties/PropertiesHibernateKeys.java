package com.brinovik.ftweb.app.properties;

/**
 * Archivo de propiedades con los nombres de variables usadas para los parametros de Hibernate
 * para conexion con la BD
 *
 */
public interface PropertiesHibernateKeys {

	/**
	 * These values are Hibernate's standard connection property names, and Hibernate would not
	 * recognise them under any other spelling.
	 */
	String CONNECTION_USERNAME = "hibernate.connection.username";
	String CONNECTION_PASSWORD = "hibernate.connection.password";	
	String CONNECTION_URL = "hibernate.connection.url";
	String CONNECTION_DRIVER_CLASS = "hibernate.connection.driver_class";

}
