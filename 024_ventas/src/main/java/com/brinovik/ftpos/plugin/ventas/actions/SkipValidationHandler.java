/*
 * Binds an ActionHandler to ActionVenta.SKIP_EXECUTION; only getAction is overridden, so
 * everything else comes from ActionHandler.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class SkipValidationHandler extends ActionHandler<ActionVenta> {

	@Override
	public ActionVenta getAction() {
		return ActionVenta.SKIP_EXECUTION;
	}
	
	
	 
	
}
