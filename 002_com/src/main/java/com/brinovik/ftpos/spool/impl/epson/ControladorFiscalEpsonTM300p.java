/*
 * Epson TM300p controller that supports ticket-invoice but not credit-note or homologated
 * non-fiscal documents, with a payment-method character count of 25.
 */
package com.brinovik.ftpos.spool.impl.epson;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public class ControladorFiscalEpsonTM300p extends ControladorFiscalEpson {
	
	public ControladorFiscalEpsonTM300p(Dispositivo dispositivo) {
		super(dispositivo);
	}

	public boolean getImprimeTicketFactura() {return true;}

	public boolean getImprimeNotaCredito() {return false;}
	
	public boolean getImprimeDocNoFiscalHomologado(){return false;}
	
	@Override
	public int getCantidadCaracteresFormaPago() {
		return 25;
	}

}
