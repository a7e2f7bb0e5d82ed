/*
 * Binds a command to ActionVenta.OPEN_VENTA_CONCOMITANTE, which forwards to
 * onOpenVentaConcomitante on the listener.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class OpenVentaConcomitanteHandler extends ActionHandler<ActionVenta> {
	@Override
	public ActionVenta getAction() {
		return ActionVenta.OPEN_VENTA_CONCOMITANTE;
	}
}
