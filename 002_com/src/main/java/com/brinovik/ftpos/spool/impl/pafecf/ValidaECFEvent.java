package com.brinovik.ftpos.spool.impl.pafecf;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * The outcome of the last ECF command as a message, set by the Daruma validator.
 */
public class ValidaECFEvent extends Event<Object> {

	private String message;

	public ValidaECFEvent() {
		super(null);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
