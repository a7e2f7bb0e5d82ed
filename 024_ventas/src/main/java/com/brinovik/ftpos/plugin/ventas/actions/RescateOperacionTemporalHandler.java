/*
 * Binds a command to ActionVenta.RESCATE_OPERACION_TEMPORAL, which forwards to
 * onRescateOperacionTemporal on the listener.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class RescateOperacionTemporalHandler extends ActionHandler<ActionVenta> {

	@Override
	public ActionVenta getAction() {
		return ActionVenta.RESCATE_OPERACION_TEMPORAL;
	}
}
