/*
 * Abstract checked exception holding the HTTP status of a failed call, plus a factory mapping HTTP
 * errors to its two subclasses by status.
 */
package com.brinovik.ftpos.web.service.exceptions;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public abstract class DDJJException extends Exception {
	public final HttpStatus httpStatus;

	public DDJJException(String msg, HttpStatus statusCode) {
		super(msg);
		this.httpStatus = statusCode;
	}

	public DDJJException(Exception e, HttpStatus statusCode) {
		super(e);
		this.httpStatus = statusCode;
	}

	//Z EXPECTATION FAILED
	//A BAD_GATEWAY
	public static DDJJException newFromHttpStatus(Exception e) throws Exception {
		// Returns rather than throws the mapped exception, so callers must throw it; any other
		// status, or a non-HTTP exception, is rethrown unchanged, so null is never returned.
		if (e instanceof HttpStatusCodeException) {
			HttpStatusCodeException he = (HttpStatusCodeException)e;
			if (he.getStatusCode().equals(ZwebException.httpStaticStatus)) {
				return new ZwebException(he);
			} else if (he.getStatusCode().equals(AfipException.httpStaticStatus)) { 
				return new AfipException(he);
			} else {
				throw e;
			}
		} else {
			throw e;
		}
	}

}
