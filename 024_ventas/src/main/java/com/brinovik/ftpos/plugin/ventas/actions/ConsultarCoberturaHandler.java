/*
 * Binds a command to ActionVenta.CONSULTAR_COBERTURA, which forwards to onConsultarCobertura on
 * the listener.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.ActionHandler;

public class ConsultarCoberturaHandler extends ActionHandler<ActionVenta> {

	@Override
	public ActionVenta getAction() {
		return ActionVenta.CONSULTAR_COBERTURA;
	}
}
