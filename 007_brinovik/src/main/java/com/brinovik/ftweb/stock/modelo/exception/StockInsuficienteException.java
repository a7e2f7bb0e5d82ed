/*
 * Checked exception whose message is looked up through MessagesManager, with the product
 * description filled into the key's text when one is given.
 */
package com.brinovik.ftweb.stock.modelo.exception;

import com.ia.wf.forms.MessagesManager;

public class StockInsuficienteException extends Exception {
	private static final long serialVersionUID = 8599791625959758986L;
	
	public StockInsuficienteException(String descripcion) {
		super(MessagesManager.tra("@@ProductoConStockInsuficiente", new String[] {descripcion}));
	}
	
	public StockInsuficienteException() {
		super(MessagesManager.tra("@@StockInsuficiente"));
	}
}
