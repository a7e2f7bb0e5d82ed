package com.brinovik.ftpos.grid.exception;

/**
 * Signals a grid that cannot be built from its row class or configuration. It is unchecked: the
 * builders throw it from init and generateColumns, which declare nothing.
 */
public class InvalidGridException extends RuntimeException {

	private static final long serialVersionUID = -3954178226150388422L;

	public InvalidGridException(String message) {
		super(message);
	}

}
