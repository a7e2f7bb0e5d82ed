/*
 * Ties a command handler to the IRSA action, so executing it calls onIrsa on the listener it is
 * given.
 */
package com.brinovik.ftpos.plugin.facturaelectronica.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class GenerarArchivoIrsaHandler extends ActionHandler<ActionFacturaElectronica> {

	@Override
	public ActionFacturaElectronica getAction() {
		return ActionFacturaElectronica.IRSA;
	}

}
