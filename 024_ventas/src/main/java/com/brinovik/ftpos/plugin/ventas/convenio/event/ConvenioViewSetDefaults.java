package com.brinovik.ftpos.plugin.ventas.convenio.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Evento que indica que se deben aplicar los valores
 * por defecto al convenio mostrado actualmente en la vista
 *
 */
public class ConvenioViewSetDefaults extends Event<Object> {

	/**
	 * Carries no source object; the event type alone requests the defaults.
	 */
	public ConvenioViewSetDefaults(){
		super(null);
	}
}
