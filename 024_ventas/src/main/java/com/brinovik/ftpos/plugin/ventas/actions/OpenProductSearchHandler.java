/*
 * Binds a command to ActionVenta.OPEN_PRODUCT, which forwards to onOpenProduct on the listener.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class OpenProductSearchHandler extends ActionHandler<ActionVenta> {
	@Override
	public ActionVenta getAction() {
		return ActionVenta.OPEN_PRODUCT;
	}
}
