/*
 * Variant of NoFiscalService for devices in save mode. The constructor forces the print mode to
 * SoloGuardar and replaces the validador with a fresh ValidadorBase for the device. If the device
 * still reports print mode, it looks up a print service by port and pushes an error into the
 * validador when none is found. All printing behaviour is inherited.
 */
package com.brinovik.ftpos.spool.nofiscal.service;

import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.impl.ValidadorBase;
import com.brinovik.ftpos.spool.pdf.PDFPrintHelper;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public class NoFiscalServicePdf extends NoFiscalService {

	public NoFiscalServicePdf(Dispositivo dispositivo, IReportManager reportManager, ICoreManager coreManager, IPrototipoCoreManager prototipoCoreManager) {
		super(dispositivo, reportManager, coreManager, prototipoCoreManager);
		if (dispositivo.isModoGuardar()) {
			dispositivo.setModoImpresion(Dispositivo.SoloGuardar);
			validador = new ValidadorBase(dispositivo);
			if (dispositivo.isModoImpresionImprimir()) {
				service = PDFPrintHelper.lookup(this.dispositivo.getPuerto());
				if (service == null) {
					validador.push("Impresora " + this.dispositivo.getPuerto() + " no encontrada");
					logger.error("Impresora " + this.dispositivo.getPuerto() + " no encontrada");
				}
			}
		}
	}


}
