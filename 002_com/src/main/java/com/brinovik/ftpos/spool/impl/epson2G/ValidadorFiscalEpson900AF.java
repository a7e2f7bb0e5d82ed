package com.brinovik.ftpos.spool.impl.epson2G;

import com.brinovik.ftpos.spool.impl.ValidadorFiscal;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

/**
 * Validador de estados del controlador fiscal
 *
 * @extends ValidadorFiscal
 */
public class ValidadorFiscalEpson900AF extends ValidadorFiscal {
	/**
	 * @param dispositivo dispositivo fiscal a validar
	 */
	public ValidadorFiscalEpson900AF(Dispositivo dispositivo){
		super(dispositivo);
	}

	/**
	 * Verifica el estado de la impresora.
	 * 
	 * @param RtaImp
	 *            Estado de la impresora
	 * @param RtaFis
	 *            Estado del controlador fiscal
	 * @return siempre true
	 */
	public boolean verificarEstado(int RtaImp, int RtaFis) {
		// Both status words are ignored, so every printer and fiscal state combination is
		// accepted.
		return true;
	}
}
