/*
 * Runs maintenance commands on the fiscal controller instead of printing, choosing the command
 * from the start of the value's observaciones text. Results of read, stat, diag and cancel are
 * written back into observaciones, so callers read them from the Valor rather than from the
 * returned FiscalResponse.
 */
package com.brinovik.ftpos.spool.fiscal.service;

import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

/**
 * Service para las impresiones fiscales de opcion; leer programacion; salvar programacion
 *
 */
public class FiscalServiceProgramacion extends FiscalServiceBase<Valor> {
	public FiscalServiceProgramacion(Dispositivo dispositivo, IReportManager impresionManager,
			ControladorFiscalBase<?> controladorFiscal, ICoreManager coreManager, IPrototipoCoreManager prototipoCoreManager) {
		super(dispositivo, impresionManager, controladorFiscal, coreManager, prototipoCoreManager);
	}

	@Override
	protected FiscalResponse imprimir(Impresion impresion,
			OperacionValor operacionValor, Valor valor) {

		FiscalResponse fiscalResponse = new FiscalResponse(controladorFiscal.getValidadorFiscal());

		try {
			// Prefixes are tested in order and only the first match runs; text matching none does
			// nothing, and a null observaciones throws inside the try and is only logged.
			if(valor.getObservaciones().startsWith("read")) {
				valor.setObservaciones(controladorFiscal.getHeaderTrailer());
			} else if(valor.getObservaciones().startsWith("save")) {
				// substring(5) drops five characters, the four-letter prefix and one separator, so
				// "save:TEXT" sends "TEXT".
				controladorFiscal.setHeaderTrailer(valor.getObservaciones().substring(5));
			} else if(valor.getObservaciones().startsWith("stat")) {
				valor.setObservaciones(controladorFiscal.getStatus());
			} else if(valor.getObservaciones().startsWith("diag")) {
				valor.setObservaciones(controladorFiscal.getDiagnostics());
			} else if(valor.getObservaciones().startsWith("cancel")) {
				valor.setObservaciones(controladorFiscal.getCancelarFiscal());
			}
		} catch(Exception e) {
			// Errors are logged but not set on the response, which is returned without an
			// exception.
			logger.error(e.getMessage(), e);
		}

		return fiscalResponse;
	}
}
