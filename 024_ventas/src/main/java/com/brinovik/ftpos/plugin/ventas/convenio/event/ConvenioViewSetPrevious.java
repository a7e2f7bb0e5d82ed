package com.brinovik.ftpos.plugin.ventas.convenio.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Evento que indica que se deben aplicar los valores
 * previos al convenio mostrado actualmente en la vista
 *
 */
public class ConvenioViewSetPrevious extends Event<Object> {

	/**
	 * Carries no source object; the event type alone requests previous values.
	 */
	public ConvenioViewSetPrevious(){
		super(null);
	}
}
