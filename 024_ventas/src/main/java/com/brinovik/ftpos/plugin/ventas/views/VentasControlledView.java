/*
 * Gives the sales views one shared way to handle keyboard actions from IActionVentaListener. Nine
 * of the callbacks forward to PerspectiveVentas.getDefaultActionExecutor(), which is looked up on
 * each call rather than cached. The remaining callbacks have empty bodies, so those actions do
 * nothing in a subclass unless it overrides them. The self-referencing type parameter T is passed
 * on to ControlledView.
 */
package com.brinovik.ftpos.plugin.ventas.views;

import com.brinovik.ftpos.commons.views.ControlledView;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;
import com.brinovik.ftpos.plugin.ventas.actions.IActionVentaListener;

public abstract class VentasControlledView<T extends VentasControlledView<?>> extends ControlledView<T> implements IActionVentaListener {

	@Override
	public void onInsert() {
		PerspectiveVentas.getDefaultActionExecutor().onInsert();
	}
	
	@Override
	public void onConfirm() {
		PerspectiveVentas.getDefaultActionExecutor().onConfirm();
	}
	
	@Override
	public void onCancel() {
		PerspectiveVentas.getDefaultActionExecutor().onCancel();
	}

	@Override
	public void onDeactivation() {
		PerspectiveVentas.getDefaultActionExecutor().onDeactivation();
	}
	
	@Override
	public void onSavePending() {
		PerspectiveVentas.getDefaultActionExecutor().onSavePending();
	}

	@Override
	public void onSaveTemporal() {
		PerspectiveVentas.getDefaultActionExecutor().onSaveTemporal();
	}
	
	/**
	 * Left empty in this class: the prototype, skip and orientation actions have no effect unless
	 * a subclass overrides them.
	 */
	@Override
	public void onActivatePrototype() {
	}

	@Override
	public void onActivateValuePrototype() {
	}

	@Override
	public void onSkipExecution() {
	}
	
	@Override
	public void onRescateOperacionTemporal() {
		PerspectiveVentas.getDefaultActionExecutor().onRescateOperacionTemporal();
	}

	@Override
	public void onOpenVentaConcomitante() {
		PerspectiveVentas.getDefaultActionExecutor().onOpenVentaConcomitante();
	}

	@Override
	public void onChangeOrientation() {
	}

	/**
	 * The product, detail, client, coverage and evolution actions below are also no-ops at this
	 * level.
	 */
	@Override
	public void onOpenProduct() {
	}

	@Override
	public void onConsultarComprobante() {
		PerspectiveVentas.getDefaultActionExecutor().onConsultarComprobante();
	}

	@Override
	public void onMoreDetail() {
	}

	@Override
	public void onCreateReceiptClient() {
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
	
}
