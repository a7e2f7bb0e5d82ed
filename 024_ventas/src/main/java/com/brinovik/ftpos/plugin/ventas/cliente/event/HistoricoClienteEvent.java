/*
 * Event with an untyped Object source, which may be given or left null.
 */
package com.brinovik.ftpos.plugin.ventas.cliente.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class HistoricoClienteEvent extends Event<Object>{
	
	public HistoricoClienteEvent(){
		super(null);
	}
	
	public HistoricoClienteEvent(Object source) {
		super(source);
	}
}
