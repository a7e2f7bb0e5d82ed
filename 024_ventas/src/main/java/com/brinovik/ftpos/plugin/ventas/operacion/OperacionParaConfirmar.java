/*
 * Immutable holder that pairs an operation to confirm with its original operation and a flag
 * telling the consumer whether to ignore that original.
 */
package com.brinovik.ftpos.plugin.ventas.operacion;

import com.brinovik.ftpos.operaciones.modelo.Operacion;

public class OperacionParaConfirmar {

	private final Operacion aConfirmar; //Operacion a Confirmar
	private final Operacion original; //Operacion Original
	/**
	 * Only exposed through isIgnorarOriginal; nothing in this class acts on it.
	 */
	private final boolean ignorarOriginal;
	
	public OperacionParaConfirmar(Operacion operacionAConfirmar, Operacion original, boolean ignorarOriginal) {
		this.aConfirmar = operacionAConfirmar;
		this.original = original;
		this.ignorarOriginal = ignorarOriginal;
	}

	public Operacion getOperacionAConfirmar() {
		return aConfirmar;
	}
	public Operacion getOriginal() {
		return original;
	}
	public boolean isIgnorarOriginal() { return ignorarOriginal; }
	
}
