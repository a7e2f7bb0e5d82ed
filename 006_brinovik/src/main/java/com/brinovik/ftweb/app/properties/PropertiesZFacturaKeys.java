/*
 * Property names for the username, password and server URL of a ZFacturas client.
 */
package com.brinovik.ftweb.app.properties;

public interface PropertiesZFacturaKeys {

	public static final String CLIENTE_ZFACTURAS_USERNAME = "clienteZfacturasUsername";
	public static final String CLIENTE_ZFACTURAS_PASSWORD = "clienteZfacturasPassword";
	
	public static final String SERVIDOR_ZFACTURAS_URL = "servidorZfacturasURL";
}
