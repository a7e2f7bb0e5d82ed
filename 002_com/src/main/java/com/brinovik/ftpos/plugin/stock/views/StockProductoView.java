/*
 * Product viewer for stock that returns a fixed ID and the inventory group-type parameter; setId
 * ignores its argument, so getId always returns ID.
 */
package com.brinovik.ftpos.plugin.stock.views;

import com.brinovik.ftpos.commons.views.producto.ProductoViewer;
import com.brinovik.ftweb.app.manager.Parametros;

public class StockProductoView extends ProductoViewer {

	public static String ID = "com.brinovik.ftpos.plugin.stock.views.stockproductoview";

	protected Parametros getParametroTiposGrupo() {
		return Parametros.TIPO_GRUPO_INVENTARIOS;
	}	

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
