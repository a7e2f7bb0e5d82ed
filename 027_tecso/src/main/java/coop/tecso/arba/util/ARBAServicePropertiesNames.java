/*
 * Declares the property keys for the web service URL, user and password settings, which
 * implementing classes can use unqualified.
 */
package coop.tecso.arba.util;

public abstract interface ARBAServicePropertiesNames {

	public static final String ARBA_WEB_SERVICE_URL_PROPERTY_NAME = "ARBA.web.service.url";
	public static final String ARBA_WEB_SERVICE_USER_PROPERTY_NAME = "ARBA.web.service.user";
	public static final String ARBA_WEB_SERVICE_PASSWORD_PROPERTY_NAME = "ARBA.web.service.password";
	
}
