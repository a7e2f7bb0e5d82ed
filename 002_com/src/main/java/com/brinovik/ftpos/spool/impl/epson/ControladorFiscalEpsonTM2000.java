/*
 * Epson TM2000 controller that supports ticket-invoice only, closes invoices with its own command
 * and sets the payment-method character count to 25.
 */
package com.brinovik.ftpos.spool.impl.epson;

import com.taliter.fiscal.device.FiscalPacket;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

import java.math.BigDecimal;

public class ControladorFiscalEpsonTM2000 extends ControladorFiscalEpson {

	public ControladorFiscalEpsonTM2000(Dispositivo dispositivo) {
		super(dispositivo);
	}

	public boolean getImprimeTicketFactura(){return true;}
	
	public boolean getImprimeNotaCredito() {return false;}

	public boolean getImprimeDocNoFiscalHomologado() {return false;}
	
	/**
	 * Sends command 101 with T, the letter and FINAL. Any letter other than A in either case, null
	 * included, is sent as B. Returns the response's field 3 only when the response has more than
	 * three fields and passes the status check; otherwise returns null.
	 */
	public String cerrarFactura(String letraDocumento,int copias, BigDecimal totalPagos) {
		String retval=null;		
		FiscalPacket response=ejecutar(101,"T",("A".equalsIgnoreCase(letraDocumento))?"A":"B","FINAL");
		
		if (response!=null && response.getSize()>3) {
			if (super.getEstadoImpresoraFiscal(response)) {
				retval=response.getString(3);
			}
		}		
		return retval;
	}

	@Override
	public int getCantidadCaracteresFormaPago() {
		return 25;
	}	
}
