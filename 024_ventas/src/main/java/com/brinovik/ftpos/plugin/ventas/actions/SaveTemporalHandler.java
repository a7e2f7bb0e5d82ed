/*
 * Binds an ActionHandler to ActionVenta.SAVE_TEMPORAL; only getAction is overridden, so all other
 * behavior is inherited.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class SaveTemporalHandler extends ActionHandler<ActionVenta> {

	@Override
	public ActionVenta getAction() {
		return ActionVenta.SAVE_TEMPORAL;
	}
	
	
	 
	
}
