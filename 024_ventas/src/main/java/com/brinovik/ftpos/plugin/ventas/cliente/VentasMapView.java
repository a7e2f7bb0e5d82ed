/*
 * Map view for the sales perspective. Its required actions and its insert both go to the
 * perspective's default action executor, so they act on the current sale.
 */
package com.brinovik.ftpos.plugin.ventas.cliente;

import com.brinovik.ftpos.commons.views.map.MapView;
import com.brinovik.ftpos.plugin.ventas.PerspectiveVentas;

public class VentasMapView extends MapView {

	public static final String ID = "com.brinovik.ftpos.plugin.ventas.cliente.ventasmapview";

	public VentasMapView() {
		super();
		this.addActionRequiredListener(PerspectiveVentas
				.getDefaultActionExecutor());
	}

	public String getId() {
		return ID;
	}

	/**
	 * Ignores its argument; the id is always the fixed ID.
	 */
	public void setId(String s) {
	}

	public void onInsert() {
		PerspectiveVentas.getDefaultActionExecutor().onInsert();
	}

}
