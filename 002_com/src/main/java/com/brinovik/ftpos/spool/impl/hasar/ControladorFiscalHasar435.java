/*
 * Hasar variant that reports only ticket-factura support, uses command 0x55 and the prefix "BONIF.
 * " for ticket discounts, and allows 45 characters of non-fiscal text.
 */
package com.brinovik.ftpos.spool.impl.hasar;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public class ControladorFiscalHasar435 extends ControladorFiscalHasar {
	public ControladorFiscalHasar435(Dispositivo dispositivo) {
		super(dispositivo);
	}
	

	@Override
	public int getDiscountCommandTicket() {
		return 0x55;
	}

	@Override
	public String getDiscountPrefix() {
		return "BONIF. ";
	}

	@Override
	public int getCantidadCaracteresTextoNoFiscal() {
		return 45;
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
