/*
 * Fiscal validator built from a device, whose status check accepts any pair of printer and fiscal
 * response codes.
 */
package com.brinovik.ftpos.spool.impl.textLogger;

import com.brinovik.ftpos.spool.impl.ValidadorFiscal;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public class ValidadorTextLogger extends ValidadorFiscal {

	public ValidadorTextLogger(Dispositivo dispositivo) {
		super(dispositivo);
	}

	@Override
	public boolean verificarEstado(int RtaImp, int RtaFis) {
		// Both codes are ignored, so no response is ever reported as an error.
		return true;
	}

	
}
