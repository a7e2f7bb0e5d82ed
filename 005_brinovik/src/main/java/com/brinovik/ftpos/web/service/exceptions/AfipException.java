/*
 * Checked exception for BAD_GATEWAY failures; when built from an HttpStatusCodeException it keeps
 * it so getResponseBodyAsString can return the error body, and that method returns null after the
 * message-only constructor.
 */
package com.brinovik.ftpos.web.service.exceptions;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public class AfipException extends DDJJException {
	public static final HttpStatus httpStaticStatus = HttpStatus.BAD_GATEWAY;

	private HttpStatusCodeException cause;
 
	public AfipException(HttpStatusCodeException e) {
		super(e, HttpStatus.BAD_GATEWAY);
		this.cause = e;
	}

	public AfipException(String msg) {
		super(msg, HttpStatus.BAD_GATEWAY);
	}

	
	public String getResponseBodyAsString() {
		return cause == null ? null : cause.getResponseBodyAsString();
	}

}
