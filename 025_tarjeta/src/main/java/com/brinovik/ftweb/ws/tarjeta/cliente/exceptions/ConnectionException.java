/*
 * Checked exception that carries another exception as its cause.
 */
package com.brinovik.ftweb.ws.tarjeta.cliente.exceptions;

public class ConnectionException extends Exception {

	public ConnectionException(Exception e) {
		super (e);
	}
}
