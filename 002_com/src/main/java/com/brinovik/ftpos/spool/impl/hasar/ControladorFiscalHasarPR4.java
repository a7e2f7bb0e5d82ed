/*
 * Declares the capabilities of a Hasar model that prints ticket invoices but neither credit notes
 * nor homologated non-fiscal documents, inheriting all command handling from
 * ControladorFiscalHasar.
 */
package com.brinovik.ftpos.spool.impl.hasar;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public class ControladorFiscalHasarPR4 extends ControladorFiscalHasar {
	
	public ControladorFiscalHasarPR4(Dispositivo dispositivo) {
		super(dispositivo);
	}
	
	@Override
	public boolean getImprimeTicketFactura() {
		return true;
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
