/*
 * Ties a command handler to LATENCIA_CAEA, so executing it calls onLatenciaCAEA on the listener it
 * is given.
 */
package com.brinovik.ftpos.plugin.facturaelectronica.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class LatenciaCAEAHandler extends ActionHandler<ActionFacturaElectronica> {

	@Override
	public ActionFacturaElectronica getAction() {
		return ActionFacturaElectronica.LATENCIA_CAEA;
	}

}
