/*
 * Request-context property keys that set request and connect timeouts in the JDK-internal JAX-WS
 * runtime.
 */
package com.brinovik.ftweb.ws.tarjeta.cliente.constants;

public class WebServiceContext {
	
	public static final String REQUEST_TIMEOUT = "com.sun.xml.internal.ws.request.timeout";
	public static final String CONNECTION_TIMEOUT = "com.sun.xml.internal.ws.connect.timeout";
}
