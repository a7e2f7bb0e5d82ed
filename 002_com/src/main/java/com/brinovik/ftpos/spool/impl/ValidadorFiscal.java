/*
 * Requires subclasses to check a status code together with a line value and answer with a boolean,
 * in addition to the inherited message buffer.
 */
package com.brinovik.ftpos.spool.impl;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public abstract class ValidadorFiscal extends ValidadorBase {

	protected ValidadorFiscal(Dispositivo dispositivo) {
		super(dispositivo);
	}

	public abstract boolean verificarEstado(int parCodEstado, int parLinea);

}
