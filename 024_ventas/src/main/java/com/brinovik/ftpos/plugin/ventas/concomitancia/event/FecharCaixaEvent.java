package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Evento que executa o fechamento Z.
 *
 */
public class FecharCaixaEvent extends Event<Object> {

	/**
	 * Carries no source; the event type alone triggers the Z closing.
	 */
	public FecharCaixaEvent() {
		super(null);
	}

}
