package com.brinovik.ftpos.plugin.tef.exception;

public class ACException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves the message and cause null.
	 */
	public ACException() {
		// excessões serão declaradas, mas não serão definidas essas mensagens.
	}

	public ACException(String message, Throwable cause) {
		super(message, cause);
	}

	public ACException(Throwable cause) {
		super(cause);
	}
	
	public ACException(String message) {
		super(message);
	}
}
