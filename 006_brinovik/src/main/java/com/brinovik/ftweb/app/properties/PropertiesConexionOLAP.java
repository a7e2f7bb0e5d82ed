/*
 * Names the five property keys (host, port, database name, user and password) for the OLAP
 * database connection.
 */
package com.brinovik.ftweb.app.properties;

public interface PropertiesConexionOLAP {

	String OLAP_BD_HOST = "olap_BD_host";
	String OLAP_BD_PORT = "olap_BD_port";
	String OLAP_BD_NAME = "olap_BD_name";
	String OLAP_BD_USER = "olap_BD_user";
	String OLAP_BD_PASSWORD = "olap_BD_password";

}
