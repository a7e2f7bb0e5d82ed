/*
 * Event holding an arbitrary Object source supplied by its caller.
 */
package com.brinovik.ftpos.plugin.ventas.cliente.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class SumaTicketsEvent extends Event<Object>{

	public SumaTicketsEvent(Object source) {
		super(source);
	}

}
