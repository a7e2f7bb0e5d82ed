/*
 * Cash-desk map view with a fixed ID. Confirm publishes an OperacionConfirmEvent, and insert is
 * handed to the perspective's default action executor, the same as in the client view.
 */
package com.brinovik.ftpos.plugin.caja.views;

import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.map.MapView;
import com.brinovik.ftpos.plugin.caja.PerspectiveCaja;
import com.brinovik.ftpos.plugin.caja.events.OperacionConfirmEvent;

public class CajaMapView extends MapView {
	
	public static String ID = "com.brinovik.ftpos.plugin.caja.views.cajamapview";
	
	public String getId() {
		return ID;
	}
	
	public void setId(String id) {
		
	}
	
	
	public void onConfirm() {
		Publisher.pushEvent(new OperacionConfirmEvent());
	};
	

	public void onInsert() {
		PerspectiveCaja.getDefaultActionExecutor().onInsert();
	};
}
