/*
 * Keeps the map view in step with voucher marking. init registers a handler for
 * ComprobanteMarkedEvent, and each event adds, removes or clears markers. A marked row's entity is
 * loaded as a customer or a node, and its addresses are initialized through the operation manager.
 * The first address then becomes the marker position, keyed by the operation id. setCoreManager
 * and setCajaMapView have to be called before events arrive, since both fields are used by the
 * handler.
 */
package com.brinovik.ftpos.plugin.caja.controllers;

import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.plugin.caja.events.ComprobanteMarkedEvent;
import com.brinovik.ftpos.plugin.caja.views.CajaMapView;
import com.brinovik.ftpos.plugin.caja.views.ComprobanteCajaGridRow;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.modelo.Direccion;

public class CajaMapController {

	private CajaMapView cajaMapView;
	private ICoreManager coreManager;

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public void setCajaMapView(CajaMapView cajaMapView) {
		this.cajaMapView = cajaMapView;
	}

	public CajaMapView getCajaMapView() {
		return cajaMapView;
	}

	public void init() {
		Publisher.addHandler(new EventHandler<ComprobanteMarkedEvent>(ComprobanteMarkedEvent.class) {

			public void runEvent(ComprobanteMarkedEvent evt) {
				CajaMapController.this.setMarked(evt.getSource());
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void setMarked(ComprobanteCajaGridRow row) {
		if (row != null) {
			EntidadThin entidadThin = row.getOperacion().getComprobante().getEntidadThin();
			EntidadComercial entidadComercial = null;
			if (entidadThin.isTipoEntidadCliente()) {
				entidadComercial = (EntidadComercial)coreManager.getClienteManager().findById(entidadThin.getId());
				coreManager.getOperacionManager().initialize(entidadComercial, entidadComercial.getDirecciones());
			} else if (entidadThin.isTipoEntidadNodo()) {
				entidadComercial = (EntidadComercial)coreManager.getNodoManager().getNodoEntidadComercialManager().findById(entidadThin.getId());
				coreManager.getOperacionManager().initialize(entidadComercial, entidadComercial.getDirecciones());
			}

			// Entities of any other type, or with no address, leave the map unchanged.
			if (entidadComercial == null || entidadComercial.getDirecciones().isEmpty()) return;
			// The marker uses whichever address the collection's iterator yields first.
			Direccion direccion = entidadComercial.getDirecciones().iterator().next();
			String idOperacion = row.getOperacion().getId().toString();
			// A selected row adds a marker and an unselected row removes the marker with the same
			// operation id. A null row clears every marker.
			if (row.isSelected()) {
				cajaMapView.addMarker(idOperacion,direccion);
			} else {
				cajaMapView.removeMarker(idOperacion);
			}

		}
		else 
			cajaMapView.reset();
	}

}
