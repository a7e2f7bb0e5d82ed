/*
 * Holds a validation outcome: a fixed invalid flag and an ACException that callers may replace
 * later through setException.
 */
package com.brinovik.ftpos.tef.util;

import com.brinovik.ftpos.plugin.tef.exception.ACException;

public class ValidateRet {

	private final boolean invalid;
	private ACException exception;
	
	public ValidateRet(boolean invalid, String msg) {
		
		this.invalid = invalid;
		
		// A valid result gets no exception, so getException returns null until one is set.
		if (invalid)
			this.exception = new ACException(msg);
		else
			this.exception = null;
	}
	
	public boolean isInvalid() {
		return invalid;
	}

	public ACException getException() {
		return exception;
	}

	public void setException(ACException exception) {
		this.exception = exception;
	}

}
