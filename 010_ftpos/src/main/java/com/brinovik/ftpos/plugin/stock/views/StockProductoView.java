/*
 * Product viewer for the stock plugin, identified by the static ID; setId discards its argument,
 * so getId reports the shared ID.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.commons.views.producto.ProductoViewer;

public class StockProductoView extends ProductoViewer {

	public static String ID = "com.brinovik.ftpos.plugin.stock.views.stockproductoview"; 
	
	public String getId() {
		return ID;
	}
	
	public void setId(String id) {
	}

	@Override
	public void onDeactivation() {
		super.onDeactivation();
	}
}
