/*
 * Adds only a constructor that hands the device to the inherited Bematech controller, whose
 * behavior it keeps unchanged.
 */
package com.brinovik.ftpos.spool.impl.bematech;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public class ControladorFiscalBematechMP4000THFI extends ControladorFiscalBematech {

	public ControladorFiscalBematechMP4000THFI(Dispositivo dispositivo) {
		super(dispositivo);
	}
}
