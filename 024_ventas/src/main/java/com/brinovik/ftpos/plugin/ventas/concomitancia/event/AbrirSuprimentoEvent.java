package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Evento que dispara comando ECF para abertura do
 * menu de suprimento.
 *
 */
public class AbrirSuprimentoEvent extends Event<Object> {

	/**
	 * Carries no source; the event type alone asks for the supply menu.
	 */
	public AbrirSuprimentoEvent() {
		super(null);
	}

}
