/*
 * Product detail view for the sales perspective. Deactivation returns it to its default view, and
 * both the perspective's product-evolution action and VerFichaEvent are routed here. The evolution
 * request is republished as ShowReportStockEvent so ProductoController can open the stock report.
 * The view turns off the stock-detail and ficha button hooks and selects the sales group-types
 * parameter; its other action callbacks are empty.
 */
package com.brinovik.ftpos.plugin.ventas.producto;

import com.brinovik.ftpos.commons.event.ShowReportStockEvent;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.producto.ProductoViewer;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;
import com.brinovik.ftpos.plugin.ventas.actions.IActionVentaListener;
import com.brinovik.ftpos.plugin.ventas.cliente.event.VerFichaEvent;
import com.brinovik.ftweb.app.manager.Parametros;

public class VentasProductoView extends ProductoViewer implements IActionVentaListener {

	public static String ID = "com.brinovik.ftpos.plugin.ventas.producto.ventasproductoview";
	
	public VentasProductoView() {
		
		addActionRequiredListener(new PerspectiveVentas() {
			
			public void onDeactivation() {
				showDefaultView(true);
			}

			// the stock evolution (SHOW_PRODUCT_EVOLUTION) is the view's own
			public void onShowProductEvolution() {
				VentasProductoView.this.onShowProductEvolution();
			}
		});
		
		// Registered in the constructor, so each instance adds its own VerFichaEvent handler,
		// which calls the inherited showProductPDF.
		Publisher.addHandler(new EventHandler<VerFichaEvent>(VerFichaEvent.class) {
			
			@Override
			public void runEvent(VerFichaEvent e) {

				showProductPDF();
			}
		});
	}

	public String getId() {
		
		return ID;
	}

	public void setId(String id) {
		
		// do nothing
	}

	public void onSkipExecution() {
		
	}

	public void onOpenVentaConcomitante() {
		
	}

	public void onRescateOperacionTemporal() {
		
	}

	public void onChangeOrientation() {
		
	}

	public void onMoreDetail() {
		
	}

	public void onSaveTemporal() {
		
	}

	public void onSavePending() {
		
	}

	public void onConsultarComprobante() {
		
	}

	public void onOpenProduct() {
		
	}

	@Override
	public void onCreateReceiptClient() {
		
		
	}

	@Override
	public void onActivatePrototype() {
		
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

	/**
	 * Sends the inherited producto field; when it is null, ProductoController's showStockPDF does
	 * nothing.
	 */
	@Override
	public void onShowProductEvolution() {
		
		// forward event to controller module
		Publisher.pushEvent(new ShowReportStockEvent(this.producto));
	}
	
	/**
	 * This hook and mostrarBotonVerFicha both override the base viewer's button hooks to answer
	 * false.
	 */
	protected boolean mostrarBotonDetalleStock() {
		
		return false;
	}
	
	protected boolean mostrarBotonVerFicha() {
		
		return false;
	}
	
	protected Parametros getParametroTiposGrupo() {
		
		return Parametros.TIPO_GRUPO_VENTAS;
	}

	@Override
	public void onActivateValuePrototype() {
		
	}
}
