/*
 * Binds a command to ActionVenta.SAVE_PENDING, which forwards to onSavePending on the listener.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class SavePendingHandler extends ActionHandler<ActionVenta> {
	
	@Override
	public ActionVenta getAction() {
		return ActionVenta.SAVE_PENDING;
	}
	
	
}
