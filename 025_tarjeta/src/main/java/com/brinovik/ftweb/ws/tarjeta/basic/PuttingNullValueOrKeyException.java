/*
 * Thrown by NotNullMap.put when the key or the value is null.
 */
package com.brinovik.ftweb.ws.tarjeta.basic;

public class PuttingNullValueOrKeyException extends NotNullMapException {

	public PuttingNullValueOrKeyException(String message) {
		super(message);
	}

}
