/*
 * Reuses PrintPreviewHandler's execute but overrides getFormaCierre, so the published
 * PrintPreviewEvent carries FormaCierre.TEMPORAL.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;

public class PrintPreviewTemporalHandler extends PrintPreviewHandler {

	@Override
	protected TipoOperacion.FormaCierre getFormaCierre() {
		return TipoOperacion.FormaCierre.TEMPORAL;
	}

}
