/*
 * Unchecked wrapper that web service clients can throw with a message and the underlying cause.
 */
package com.brinovik.ftpos.web.service.exceptions;

public class WebServiceClientException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WebServiceClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
