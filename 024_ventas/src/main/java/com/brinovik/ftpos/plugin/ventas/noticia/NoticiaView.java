/*
 * Eclipse view that renders the news web page inside the sales perspective. The constructor
 * registers the perspective's default action executor as its action-required listener. The
 * size-provider methods ask for 350 across and 200 down. Of the sales action callbacks, only
 * onDeactivation does anything, sending the perspective back to its default view.
 */
package com.brinovik.ftpos.plugin.ventas.noticia;

import com.brinovik.ftpos.commons.views.WebView;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;
import com.brinovik.ftpos.plugin.ventas.actions.IActionVentaListener;

import org.eclipse.ui.ISizeProvider;

public class NoticiaView extends WebView implements ISizeProvider, IActionVentaListener {

	/**
	 * ID de esta vista
	 */
	public static String ID = "com.brinovik.ftpos.plugin.ventas.noticia.noticiaview";

	public NoticiaView() {
		addActionRequiredListener(PerspectiveVentas.getDefaultActionExecutor());
	}

	public String getId() {
		return ID;
	}

	public void setId(String id) {}

	@Override
	public int getSizeFlags(boolean width) {
		return 128;
	}

	@Override
	public int computePreferredSize(boolean width, int availableParallel, int availablePerpendicular, int preferredResult) {
		// The answer depends only on the axis asked about; the available space and the suggested
		// result are ignored.
		return width ? 350 : 200;
	}

	@Override
	public void onSkipExecution() {}
	@Override
	public void onRescateOperacionTemporal() {}
	@Override
	public void onChangeOrientation() {}
	@Override
	public void onMoreDetail() {}
	@Override
	public void onSaveTemporal() {}
	@Override
	public void onSavePending() {}
	@Override
	public void onConsultarComprobante() {}
	@Override
	public void onOpenProduct() {}
	@Override
	public void onActivatePrototype() {}
	@Override
	public void onActivateValuePrototype() {}
	@Override
	public void onOpenVentaConcomitante() {}
	@Override
	public void onCreateReceiptClient() {}
	@Override
	public void onShowClientHistory() {}
	@Override
	public void onClientBalanceCheck() {}
	@Override
	public void onConsultarCobertura() {}
	@Override
	public void onShowProductEvolution() {}

	@Override
	public void onDeactivation() {
		PerspectiveVentas.showDefaultView(false);
	}

}
