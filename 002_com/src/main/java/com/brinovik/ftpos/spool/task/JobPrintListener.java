/*
 * Callbacks that a print job receives before printing, after printing and when printing fails.
 */
package com.brinovik.ftpos.spool.task;

import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.spool.message.ResponseBase;

public abstract class JobPrintListener {
	/**
	 * Gets the print manager and the value, and returns an OperacionValor.
	 */
	public abstract OperacionValor prePrint(final IImpresionManager impresionManager,
	        final OperacionValor operacionValor);

	public abstract void postPrint(final OperacionValor operacionValor, final ResponseBase response);

	public abstract void errorPrint(final Throwable exception);
}
