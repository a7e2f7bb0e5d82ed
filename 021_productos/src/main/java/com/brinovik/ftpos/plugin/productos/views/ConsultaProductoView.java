/*
 * Product viewer whose getId returns the static ID, while setId ignores its argument, so calling
 * it does not change what getId returns.
 */
package com.brinovik.ftpos.plugin.productos.views;

import com.brinovik.ftpos.commons.views.producto.ProductoViewer;

public class ConsultaProductoView extends ProductoViewer {
	public static String ID = "com.brinovik.ftpos.plugin.productos.views.consultaproductoview";


	public String getId() {
		return ConsultaProductoView.ID;
	}

	public void setId(String id) {
	}
}
