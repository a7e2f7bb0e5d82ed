/*
 * Do-nothing base implementation of IActionVentaListener. Every callback has an empty body, so a
 * subclass overrides only the actions it cares about and any other action routed to it is ignored.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.ActionListener;

/**
 * The class is concrete, so a new callback added to IActionVentaListener stops it compiling until
 * a matching empty body is added here.
 */
public class ActionVentaListener extends ActionListener implements IActionVentaListener {
	@Override
	public void onSkipExecution() {
		
	}
	@Override
	public void onRescateOperacionTemporal() {
		
	}
	@Override
	public void onChangeOrientation() {
	}
	@Override
	public void onMoreDetail() {
	}
	@Override
	public void onSaveTemporal() {
	}
	@Override
	public void onSavePending() {
	}
	@Override
	public void onConsultarComprobante() {
	}
	@Override
	public void onOpenProduct() {
	}
	@Override
	public void onActivatePrototype() {
	}
	@Override
	public void onCreateReceiptClient() {
	}
	@Override
	public void onOpenVentaConcomitante() {
	}
	@Override
	public void onShowClientHistory() {
	}
	@Override
	public void onClientBalanceCheck() {
	}
	@Override
	public void onConsultarCobertura() {
		
	}
	@Override
	public void onShowProductEvolution() {
	}
	@Override
	public void onActivateValuePrototype() {
	}
}
