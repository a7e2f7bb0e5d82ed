/*
 * Handler bound to REINTENTAR; executing that constant calls onReintentarFallidos on the listener.
 */
package com.brinovik.ftpos.plugin.trazabilidad.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class ReintentarFallidosHandler extends ActionHandler<ActionTrazabilidad> {
	@Override
	public ActionTrazabilidad getAction() {
		return ActionTrazabilidad.REINTENTAR;
	}
}
