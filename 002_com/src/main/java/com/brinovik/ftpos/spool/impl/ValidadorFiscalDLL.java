/*
 * Requires a second verificarEstado overload that judges a single return code, alongside the
 * inherited code-and-line check.
 */
package com.brinovik.ftpos.spool.impl;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public abstract class ValidadorFiscalDLL extends ValidadorFiscal {

	protected ValidadorFiscalDLL(Dispositivo dispositivo) {
		super(dispositivo);
	}

	public abstract boolean verificarEstado(int retorno);

}
