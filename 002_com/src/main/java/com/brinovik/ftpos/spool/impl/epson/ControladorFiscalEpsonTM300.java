/*
 * Epson TM300 controller that reports none of the three document capabilities as supported and
 * sets the payment-method character count to 25 in place of the inherited one.
 */
package com.brinovik.ftpos.spool.impl.epson;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public class ControladorFiscalEpsonTM300 extends ControladorFiscalEpson {
	
	public boolean IMPLEMENTA_NOTACREDITO=false;

	public ControladorFiscalEpsonTM300(Dispositivo dispositivo) {
		super(dispositivo);
	}
	
	public boolean getImprimeTicketFactura() {return false;}

	public boolean getImprimeNotaCredito() {return false;}
	
	public boolean getImprimeDocNoFiscalHomologado(){return false;}	

	@Override
	public int getCantidadCaracteresFormaPago() {
		return 25;
	}

}
