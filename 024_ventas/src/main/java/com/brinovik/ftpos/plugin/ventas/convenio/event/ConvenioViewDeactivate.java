package com.brinovik.ftpos.plugin.ventas.convenio.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Evento que indica la desactivacion de la vista de Convenio
 *
 */
public class ConvenioViewDeactivate extends Event<Object> {

	/**
	 * Carries no source object; the event type alone signals deactivation.
	 */
	public ConvenioViewDeactivate(){
		super(null);
	}

	@Override
	public boolean runSync() {
		return true;
	}

}
