/*
 * Event whose source may be any Object the caller supplies.
 */
package com.brinovik.ftpos.plugin.ventas.cliente.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class ObservacionTickets extends Event<Object>{

	public ObservacionTickets(Object source) {
		super(source);
	}

}
