package com.brinovik.ftpos.plugin.ventas.convenio.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Evento que indica que se debe volver a consultar
 * el convenio mostrado actualmente en la vista
 *
 */
public class ConvenioViewRecargar extends Event<Object> {

	/**
	 * Carries no source object; the event type alone requests the reload.
	 */
	public ConvenioViewRecargar(){
		super(null);
	}

	@Override
	public boolean runSync() {
		return true;
	}
}
