/*
 * Binds a command to ActionVenta.CONSULTAR_COMPROBANTE, which forwards to onConsultarComprobante
 * on the listener.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class ConsultarComprobanteHandler extends ActionHandler<ActionVenta> {
	@Override
	public ActionVenta getAction() {
		return ActionVenta.CONSULTAR_COMPROBANTE;
	}
}
