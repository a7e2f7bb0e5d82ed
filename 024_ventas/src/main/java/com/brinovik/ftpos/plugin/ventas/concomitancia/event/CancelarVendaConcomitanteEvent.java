package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Evento para cancelar o processo em curso de venda concomitante.
 * 
 */
public class CancelarVendaConcomitanteEvent extends Event<Object> {

	public CancelarVendaConcomitanteEvent(Object source) {
		super(source);
	}
	
	/**
	 * Returns true for every instance, so this event asks for synchronous handling.
	 */
	public boolean runSync() {
		return true;
	}

}
