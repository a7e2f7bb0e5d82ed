package com.brinovik.ftpos.plugin.compras.events;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Se provee para informar un reclamo.
 */
public class InformarReclamoEvent extends Event<Object> {

	/**
	 * Carries no source or data; the event type alone is the message.
	 */
	public InformarReclamoEvent() {
		super(null);
	}
}
