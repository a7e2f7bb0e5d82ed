/*
 * Handler bound to TRAZAR_VENTAS_MANUALMENTE, which calls onTrazarVentasManualmente on the
 * listener.
 */
package com.brinovik.ftpos.plugin.trazabilidad.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class TrazarVentasManualmenteHandler extends ActionHandler<ActionTrazabilidad> {
	@Override
	public ActionTrazabilidad getAction() {
		return ActionTrazabilidad.TRAZAR_VENTAS_MANUALMENTE;
	}
}
