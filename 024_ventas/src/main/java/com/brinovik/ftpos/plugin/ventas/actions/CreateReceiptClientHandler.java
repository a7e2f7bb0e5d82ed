/*
 * Binds a command to ActionVenta.CREATE_RECEIPT_CLIENT, which forwards to onCreateReceiptClient on
 * the listener.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class CreateReceiptClientHandler extends ActionHandler<ActionVenta> {

	@Override
	public ActionVenta getAction() {
		return ActionVenta.CREATE_RECEIPT_CLIENT;
	}
}
