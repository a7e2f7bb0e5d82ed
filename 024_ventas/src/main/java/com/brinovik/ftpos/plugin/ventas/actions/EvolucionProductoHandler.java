/*
 * Binds a command to ActionVenta.SHOW_PRODUCT_EVOLUTION, which forwards to onShowProductEvolution
 * on the listener.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class EvolucionProductoHandler extends ActionHandler<ActionVenta> {
	@Override
	public ActionVenta getAction() {
		return ActionVenta.SHOW_PRODUCT_EVOLUTION;
	}
}
