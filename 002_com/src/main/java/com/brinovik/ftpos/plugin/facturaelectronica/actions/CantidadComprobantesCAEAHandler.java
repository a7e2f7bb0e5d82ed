/*
 * Ties a command handler to the CAEA action, so executing it calls onCantComprobantesCAEA on the
 * listener it is given.
 */
package com.brinovik.ftpos.plugin.facturaelectronica.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class CantidadComprobantesCAEAHandler extends ActionHandler<ActionFacturaElectronica> {

	@Override
	public ActionFacturaElectronica getAction() {
		return ActionFacturaElectronica.CAEA;
	}

}
