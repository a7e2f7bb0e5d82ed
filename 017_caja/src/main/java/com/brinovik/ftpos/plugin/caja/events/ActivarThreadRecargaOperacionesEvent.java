/*
 * Publisher event whose source is a Boolean activation flag passed straight through.
 */
package com.brinovik.ftpos.plugin.caja.events;

import com.brinovik.ftpos.commons.publisher.Event;

public class ActivarThreadRecargaOperacionesEvent extends Event<Boolean> {

	public ActivarThreadRecargaOperacionesEvent(Boolean activar) {
		super(activar);
	}
}
