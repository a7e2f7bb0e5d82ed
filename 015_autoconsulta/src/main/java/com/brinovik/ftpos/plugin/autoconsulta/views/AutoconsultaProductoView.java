/*
 * Product viewer set up for self-service lookup: it selects the autoconsulta group-type parameter
 * and hides the price-update date and the stock-detail button.
 */
package com.brinovik.ftpos.plugin.autoconsulta.views;

import com.brinovik.ftpos.commons.views.producto.ProductoViewer;
import com.brinovik.ftweb.app.manager.Parametros;

public class AutoconsultaProductoView extends ProductoViewer {

	public static String ID = "com.brinovik.ftpos.plugin.autoconsulta.views.autoconsultaproductoview";

	@Override
	protected Parametros getParametroTiposGrupo() {
		return Parametros.TIPO_GRUPO_AUTOCONSULTA;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void setId(String id) {
	}

	@Override
	protected boolean mostrarFechaActPrecio() {
		return false;
	}

	@Override
	protected boolean mostrarBotonDetalleStock() {
		return false;
	}
}
