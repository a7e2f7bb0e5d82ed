package com.brinovik.ftpos.plugin.compras.events;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Se provee para resolver un reclamo con comprobante
 */
public class ResolucionReclamoConComprobanteEvent extends Event<Object> {

	/**
	 * Carries no source or data; the event type alone is the message.
	 */
	public ResolucionReclamoConComprobanteEvent() {
		super(null);
	}
}
