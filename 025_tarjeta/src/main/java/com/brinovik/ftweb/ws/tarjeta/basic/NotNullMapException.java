/*
 * Unchecked base for NotNullMap's null-put and missing-key exceptions.
 */
package com.brinovik.ftweb.ws.tarjeta.basic;

public class NotNullMapException extends RuntimeException {

	public NotNullMapException(String message) {
		super(message);
	}

}
