/*
 * Sends an already-built PDF byte array to the printer. The action alias, or "Reporte PDF" when
 * the Impresion has no action, serves both as the title and as the key for looking up an
 * ImpresionRaw. Both go to printPDF with for3nStar and forMail false. The class keeps its own
 * IImpresionManager for that lookup, passes no report manager to the parent, and records errors in
 * the ResponseBase instead of throwing them.
 */
package com.brinovik.ftpos.spool.nofiscal.service;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.spool.message.ResponseBase;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.ImpresionRaw;

public class RawService extends AbstractNoFiscalService<byte[], ResponseBase> {

	private final IImpresionManager impresionManager;

	public RawService(Dispositivo dispositivo, IImpresionManager impresionManager, ICoreManager coreManager, IPrototipoCoreManager prototipoCoreManager) {
		super(dispositivo, null, coreManager, prototipoCoreManager);
		this.impresionManager = impresionManager;
	}

	@Override
	public ResponseBase imprimir(Impresion impresion) {
		return null;
	}

	@Override
	public ResponseBase imprimir(Impresion impresion, byte[] raw) {
		ResponseBase response = new ResponseBase(this.validador);
		validador.clear();
		// The missing-printer case only sets the exception and writes no log line, unlike
		// NoFiscalService.
		if (dispositivo.isModoImpresionImprimir() && service == null) {
			response.setException(new Exception("Impresora " + this.dispositivo.getPuerto() + " no encontrada"));
		} else {
			try {
				String nombreAccion = impresion.getAccion() != null?impresion.getAccion().getAlias():"Reporte PDF";
				// The same string used as the title is the lookup key, so an action without a
				// matching ImpresionRaw still reaches printPDF with whatever the manager returns.
				ImpresionRaw impresionRaw = this.impresionManager.getImpresionRaw(nombreAccion);
				boolean for3nStar = false;
				boolean forMail = false;
				printPDF(nombreAccion, impresionRaw, raw, for3nStar, forMail);
			} catch (Exception e) {
				response.setException(e);
				logger.error("Imposible imprimir", e);
			}
		}
		return response;
	}

}
