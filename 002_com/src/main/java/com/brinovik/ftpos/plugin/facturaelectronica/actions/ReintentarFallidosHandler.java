/*
 * Ties a command handler to REINTENTAR, so executing it calls onReintentarFallidos on the listener
 * it is given.
 */
package com.brinovik.ftpos.plugin.facturaelectronica.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class ReintentarFallidosHandler extends ActionHandler<ActionFacturaElectronica> {

	@Override
	public ActionFacturaElectronica getAction() {
		return ActionFacturaElectronica.REINTENTAR;
	}

}
