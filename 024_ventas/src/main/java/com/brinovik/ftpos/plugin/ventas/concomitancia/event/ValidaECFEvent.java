/*
 * Event without a payload; the constructor always passes null upward.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class ValidaECFEvent extends Event<Object> {

	public ValidaECFEvent() {
		super(null);
	}

}
