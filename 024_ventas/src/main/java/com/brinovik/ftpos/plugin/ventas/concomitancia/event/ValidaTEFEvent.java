package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Evento que valida se o TEF está operacional.
 *
 */
public class ValidaTEFEvent extends Event<Object> {

	/**
	 * The source is passed through unchanged; the event checks whether TEF is operational.
	 */
	public ValidaTEFEvent(Object source) {
		super(source);
	}

}
