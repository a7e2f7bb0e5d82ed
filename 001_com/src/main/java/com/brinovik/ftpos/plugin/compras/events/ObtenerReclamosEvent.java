package com.brinovik.ftpos.plugin.compras.events;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Se provee para obtener los reclamos
 */
public class ObtenerReclamosEvent extends Event<Object> {

	/**
	 * Carries no source or data; the event type alone is the message.
	 */
	public ObtenerReclamosEvent() {
		super(null);
	}
}
