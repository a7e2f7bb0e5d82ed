/*
 * Callback contract for sales actions. Each method is called by exactly one ActionVenta constant,
 * and ActionVentaListener supplies empty bodies for all of them. Every method takes no arguments
 * and returns nothing.
 */
package com.brinovik.ftpos.plugin.ventas.actions;

import com.brinovik.ftpos.commons.actions.IActionListener;

public interface IActionVentaListener extends IActionListener {

	void onSkipExecution    ();
	void onOpenVentaConcomitante();
	void onRescateOperacionTemporal();
	void onChangeOrientation();
	void onMoreDetail();
	void onSaveTemporal();
	void onSavePending();
	void onConsultarComprobante();
	void onOpenProduct();
	void onCreateReceiptClient();
	void onActivateValuePrototype();
	void onActivatePrototype();
	void onShowClientHistory();
	void onClientBalanceCheck();
	void onConsultarCobertura();
	void onShowProductEvolution();

}
