/*
 * Binds a command to ActionVenta.BALANCE_CHECK, which invokes onClientBalanceCheck on the
 * listener.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class ConsultarSaldoHandler extends ActionHandler<ActionVenta> {
	@Override
	public ActionVenta getAction() {
		return ActionVenta.BALANCE_CHECK;
	}
}
