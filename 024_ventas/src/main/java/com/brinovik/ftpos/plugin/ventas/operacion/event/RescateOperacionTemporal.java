/*
 * Event without a source, so handlers act on its type alone.
 */
package com.brinovik.ftpos.plugin.ventas.operacion.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class RescateOperacionTemporal extends Event<Object> {

	public RescateOperacionTemporal() {
		super(null);
	}

}
