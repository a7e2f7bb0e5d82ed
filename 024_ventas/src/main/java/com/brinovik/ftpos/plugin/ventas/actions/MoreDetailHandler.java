/*
 * Binds a command to ActionVenta.MORE_DETAIL, which forwards to onMoreDetail on the listener.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class MoreDetailHandler extends ActionHandler<ActionVenta> {
	@Override
	public ActionVenta getAction() {
		return ActionVenta.MORE_DETAIL;
	}
}
