/*
 * Event without a source, so handlers act on its type alone.
 */
package com.brinovik.ftpos.plugin.ventas.operacion.event;

import com.brinovik.ftpos.commons.publisher.Event;

@SuppressWarnings("javadoc")
public class OperacionConsultarComprobante extends Event<Object> {
	public OperacionConsultarComprobante() {
		super(null);
	}
}
