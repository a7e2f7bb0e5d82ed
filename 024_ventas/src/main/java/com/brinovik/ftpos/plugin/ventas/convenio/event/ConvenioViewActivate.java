package com.brinovik.ftpos.plugin.ventas.convenio.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Evento que indica la activacion de la vista de Convenio
 *
 */
public class ConvenioViewActivate extends Event<Object> {

	/**
	 * Carries no source object; the event type alone signals activation.
	 */
	public ConvenioViewActivate(){
		super(null);
	}

	@Override
	public boolean runSync() {
		return true;
	}
}
