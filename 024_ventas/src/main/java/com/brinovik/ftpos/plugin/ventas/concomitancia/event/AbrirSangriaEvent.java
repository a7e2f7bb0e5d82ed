package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Evento que dispara comando ECF para abertura da
 * sangria.
 *
 */
public class AbrirSangriaEvent extends Event<Object> {

	/**
	 * Carries no source; the event type alone asks for the cash withdrawal.
	 */
	public AbrirSangriaEvent() {
		super(null);
	}

}
