package com.brinovik.ftpos.plugin.compras.events;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Se provee para resolver el reclamo con unidades
 */
public class ResolucionReclamoConUnidadesEvent extends Event<Object> {

	/**
	 * Carries no source or data; the event type alone is the message.
	 */
	public ResolucionReclamoConUnidadesEvent() {
		super(null);
	}
}
