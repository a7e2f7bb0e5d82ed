/*
 * Product browser view that, when a group is selected, publishes a
 * ProductoBrowserGrupoSeleccionado event carrying that group through Publisher, so listeners
 * elsewhere can react; getId reports the view's static ID.
 */
package com.brinovik.ftpos.plugin.productos.views;

import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.producto.ProductoBrowserView;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.plugin.productos.events.ProductoBrowserGrupoSeleccionado;

public class ConsultaProductoBrowserView extends ProductoBrowserView {
	public static String ID = "com.brinovik.ftpos.plugin.productos.views.consultaproductobrowserview";
	public String getId() {
		return ConsultaProductoBrowserView.ID;
	}

	@Override
	protected void fireGrupoSeleccionado(Grupo grupoSeleccionado) {
		Publisher.pushEvent(new ProductoBrowserGrupoSeleccionado(grupoSeleccionado));
	}
}
