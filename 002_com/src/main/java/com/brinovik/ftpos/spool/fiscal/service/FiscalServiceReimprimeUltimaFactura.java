/*
 * Reprints the last fiscal invoice on the fiscal controller after a status check, then clears the
 * header and trailer and disconnects. Errors are put on the FiscalResponse instead of being
 * thrown.
 */
package com.brinovik.ftpos.spool.fiscal.service;

import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaVenta;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

/**
 * Service para la reimpresion fiscal de la ultima factura
 *
 */
public class FiscalServiceReimprimeUltimaFactura extends FiscalServiceBase<FacturaVenta> {

	public FiscalServiceReimprimeUltimaFactura(Dispositivo dispositivo,
			IReportManager impresionManager,
			ControladorFiscalBase<?> controladorFiscal, ICoreManager coreManager, IPrototipoCoreManager prototipoCoreManager) {
		super(dispositivo, impresionManager, controladorFiscal, coreManager, prototipoCoreManager);
	}

	@Override
	protected FiscalResponse imprimir(Impresion impresion,
			OperacionValor operacionValor, FacturaVenta fv) {

		FiscalResponse fiscalResponse = new FiscalResponse(controladorFiscal.getValidadorFiscal());

		// A failed status check returns at once, so neither the header and trailer clearing nor
		// the disconnect below runs.
		if ( !controladorFiscal.consultarStatus() ) {
			fiscalResponse.setException(new Exception("Imposible reimprimir última factura fiscales"));
			return fiscalResponse;
		}

		try {
			// Reimprime la ultima factura emitida
			controladorFiscal.reeimprimirComprobante(1);
        } catch (Throwable e) {
    		// The failure is kept on the response and logged; the header and trailer are cleared
    		// here and again below, so on failure borrarHeaderTrailer runs twice.
    		fiscalResponse.setException(e);
    		logger.error("Imposible reimprimir", e);
        	controladorFiscal.borrarHeaderTrailer();
        }

		controladorFiscal.borrarHeaderTrailer();

		// Disconnect runs after both the successful reprint and a caught failure.
		controladorFiscal.desconectar();

		return fiscalResponse;
	}
}
