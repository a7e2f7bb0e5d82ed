/*
 * HTTP header names that ApiOsClient copies from the service-data map into each request; keys
 * missing from the map are left out.
 */
package com.brinovik.ftpos.commons.validadores.api;

public class HeaderConstants {

	// Datos Comùn
	public static final String Z_USER = "z-user";
	public static final String Z_PASSWORD = "z-password";
	public static final String Z_SOFTWARE = "z-software";
	public static final String Z_COMPANY_CODE = "z-company-code";
	public static final String Z_VALIDATOR = "z-validator";
	public static final String Z_CLIENT_TOKEN = "z-client-token";
}
