/*
 * Binds a command to ActionVenta.CHANGE_ORIENTATION, which is routed to the listener's
 * onChangeOrientation callback.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class ChangeOrientationHandler extends ActionHandler<ActionVenta> {

	@Override
	public ActionVenta getAction() {
		return ActionVenta.CHANGE_ORIENTATION;
	}
}
