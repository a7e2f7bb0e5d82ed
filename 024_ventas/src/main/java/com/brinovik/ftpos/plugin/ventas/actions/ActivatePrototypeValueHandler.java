/*
 * Binds a command to ActionVenta.ACTIVATE_VALUE_PROTOTYPE, which calls onActivateValuePrototype on
 * the given listener.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class ActivatePrototypeValueHandler  extends ActionHandler<ActionVenta> {
	@Override
	public ActionVenta getAction() {
		return ActionVenta.ACTIVATE_VALUE_PROTOTYPE;
	}
}
