/*
 * Epson LX300 controller that reports ticket-invoice, credit-note and homologated non-fiscal
 * document printing as supported.
 */
package com.brinovik.ftpos.spool.impl.epson;

import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public class ControladorFiscalEpsonLX300 extends ControladorFiscalEpson {

	public ControladorFiscalEpsonLX300(Dispositivo dispositivo) {
		super(dispositivo);
	}
	
	public boolean getImprimeTicketFactura(){return true;}

	public boolean getImprimeNotaCredito(){return true;}
	
	public boolean getImprimeDocNoFiscalHomologado() {return true;}
	
	@Override
	public boolean setearCantidadComprobantes(int copias) {
		boolean retval=false;
		
		if (copias >= 1) {
			retval=true;
		}
		
		return retval;
	}
}
