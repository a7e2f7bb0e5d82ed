/*
 * Checked exception carrying a fixed message that says the value that changes the stock is not
 * defined.
 */
package com.brinovik.ftweb.stock.modelo.exception;

public class ModificaStockSinDefinirException extends Exception {
	private static final long serialVersionUID = 5337318971034187408L;

	public ModificaStockSinDefinirException() {
		super("No está definido el valor que modifica el stock.");
	}
}
