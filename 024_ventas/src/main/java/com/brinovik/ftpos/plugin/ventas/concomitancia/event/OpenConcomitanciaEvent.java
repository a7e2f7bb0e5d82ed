package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Evento para abrir a interface para tratar uma venda concomitante.
 * 
 */
public class OpenConcomitanciaEvent extends Event<Object> {

	/**
	 * Carries no source; the event type alone opens the concurrent sale screen.
	 */
	public OpenConcomitanciaEvent() {
		super(null);
	}

}
