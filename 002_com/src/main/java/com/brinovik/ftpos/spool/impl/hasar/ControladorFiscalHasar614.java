/*
 * Hasar variant that only changes its parent by reporting no support for ticket-factura, credit
 * notes or homologated non-fiscal documents.
 */
package com.brinovik.ftpos.spool.impl.hasar;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public class ControladorFiscalHasar614 extends ControladorFiscalHasar {
	public ControladorFiscalHasar614(Dispositivo dispositivo) {
		super(dispositivo);
	}
	
	@Override
	public boolean getImprimeTicketFactura() {
		return false;
	}

	@Override
	public boolean getImprimeNotaCredito() {
		return false;
	}

	@Override
	public boolean getImprimeDocNoFiscalHomologado() {
		return false;
	}

}
