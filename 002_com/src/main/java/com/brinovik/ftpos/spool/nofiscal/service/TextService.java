/*
 * Prints a caller-supplied string as plain text through printTextPlain, titled with the action
 * alias or "Plantilla" when no action is set. It follows the same pattern as the other services:
 * clear the validador, refuse when print mode has no service, and report failures in the
 * ResponseBase.
 */
package com.brinovik.ftpos.spool.nofiscal.service;

import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.message.ResponseBase;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;

public class TextService extends AbstractNoFiscalService<String, ResponseBase> {

	public TextService(Dispositivo dispositivo, ICoreManager coreManager, IPrototipoCoreManager prototipoCoreManager) {
		super(dispositivo, null, coreManager, prototipoCoreManager);
	}

	@Override
	public ResponseBase imprimir(Impresion impresion) {
		return null;
	}

	@Override
	public ResponseBase imprimir(Impresion impresion, String text) {
		ResponseBase response = new ResponseBase(this.validador);
		validador.clear();
		if (dispositivo.isModoImpresionImprimir() && service == null) {
			response.setException(new Exception("Impresora " + this.dispositivo.getPuerto() + " no encontrada"));
		} else {
			try {
				// Unlike NoFiscalService's text path, the text is sent exactly as given, and
				// literal backslash-n sequences are not turned into line breaks.
				String nombreAccion = impresion.getAccion() != null ? impresion.getAccion().getAlias() : "Plantilla";
				this.printTextPlain(nombreAccion, text);
			} catch (Exception e) {
				response.setException(e);
				logger.error("Imposible imprimir", e);
			}
		}
		return response;
	}

}
