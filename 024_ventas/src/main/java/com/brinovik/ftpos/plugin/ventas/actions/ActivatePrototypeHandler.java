/*
 * Binds a command to ActionVenta.ACTIVATE_PROTOTYPE, whose execute calls onActivatePrototype on
 * the listener.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class ActivatePrototypeHandler extends ActionHandler<ActionVenta> {
	@Override
	public ActionVenta getAction() {
		return ActionVenta.ACTIVATE_PROTOTYPE;
	}
}
