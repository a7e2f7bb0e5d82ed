/*
 * Publishes one FacturaElectronicaGridRow as the event payload, so subscribers receive the row
 * that was passed to the constructor.
 */
package com.brinovik.ftpos.plugin.facturaelectronica.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.facturaelectronica.views.FacturaElectronicaGridRow;

public class SelectEstadoEvent extends Event<FacturaElectronicaGridRow> {
	public SelectEstadoEvent(FacturaElectronicaGridRow row) {
		super(row);
	}
}
