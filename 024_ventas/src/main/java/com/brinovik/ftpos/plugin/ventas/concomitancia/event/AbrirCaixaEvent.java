package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Evento que dispara comando ECF para abertura da
 * gaveta.
 *
 */
public class AbrirCaixaEvent extends Event<Object> {

	/**
	 * Carries no source; the event type alone asks for the drawer to open.
	 */
	public AbrirCaixaEvent() {
		super(null);
	}

}
