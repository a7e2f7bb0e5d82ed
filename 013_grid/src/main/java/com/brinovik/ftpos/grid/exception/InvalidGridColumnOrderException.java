/*
 * Exception type that passes a grid id to InvalidGridException and adds no state of its own.
 */
package com.brinovik.ftpos.grid.exception;

public class InvalidGridColumnOrderException extends InvalidGridException {

	private static final long serialVersionUID = 7833598906247398076L;

	public InvalidGridColumnOrderException(String gridId) {
		super(gridId);
	}

}
