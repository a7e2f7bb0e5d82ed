/*
 * Fiscal validator for a device whose status check passes whatever printer and fiscal response
 * codes it receives, because verificarEstado always returns true.
 */
package com.brinovik.ftpos.spool.impl.hasar2G;

import com.brinovik.ftpos.spool.impl.ValidadorFiscal;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public class ValidadorFiscalHasar1000F extends ValidadorFiscal {
	public ValidadorFiscalHasar1000F(Dispositivo dispositivo) {
		super(dispositivo);
	}

	@Override
	public boolean verificarEstado(int RtaImp, int RtaFis) {
		return true;
	}
}
