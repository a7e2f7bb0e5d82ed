/*
 * Hasar controller variant that reports none of the three document capabilities and sends
 * non-fiscal text itself as one command packet.
 */
package com.brinovik.ftpos.spool.impl.hasar;

import com.taliter.fiscal.device.FiscalDevice;
import com.taliter.fiscal.device.FiscalPacket;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public class ControladorFiscalHasar272 extends ControladorFiscalHasar{

	public ControladorFiscalHasar272(Dispositivo dispositivo) {
		super(dispositivo);
	}

	@Override
	public boolean imprimirTextoNoFiscal(String texto) {
		// Text first goes through the inherited obtTextoNoFiscal before being placed in field 1.
		texto = obtTextoNoFiscal(texto);
		
		FiscalDevice device = this.getDevice();
		FiscalPacket request = device.createFiscalPacket();
		FiscalPacket response = null;
		
		/*
		 * Impresion de texto no fiscal
		 * Campos: texto y tipo de letra ("0")
		 */
		request.setCommandCode( 0x49 ) ;		//"I"
		request.setString( 1, texto ) ;
		request.setString( 2, "0" ) ;		//non-optional
		
		try {
			// If execute throws, the error is logged and response stays null; that null still goes
			// to getEstadoImpresoraFiscal, whose answer is returned.
			response = device.execute(request);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		return super.getEstadoImpresoraFiscal(response);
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
