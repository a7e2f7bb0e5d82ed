/*
 * Checked exception for EXPECTATION_FAILED responses, built like AfipException: the
 * HttpStatusCodeException source is kept for its response body, and the message-only constructor
 * leaves it null so getResponseBodyAsString returns null.
 */
package com.brinovik.ftpos.web.service.exceptions;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public class ZwebException extends DDJJException {
	public static final HttpStatus httpStaticStatus = HttpStatus.EXPECTATION_FAILED; 
	
	HttpStatusCodeException cause;

	public ZwebException(HttpStatusCodeException e) {
		super(e, HttpStatus.EXPECTATION_FAILED);
		this.cause = e;
	}

	public ZwebException(String message) {
		super(message, HttpStatus.EXPECTATION_FAILED);
	}

	public String getResponseBodyAsString() {
		return cause == null ? null : cause.getResponseBodyAsString();
	}

}
