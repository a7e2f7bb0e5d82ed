/*
 * Event whose source is the Producto passed to its constructor, read back through the inherited
 * accessor.
 */
package com.brinovik.ftpos.commons.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;

public class ShowReportStockEvent extends Event<Producto> {
	public ShowReportStockEvent(Producto producto) {
		super(producto);
	}
}
