package com.brinovik.ftpos.plugin.ventas.operacion.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * se debe lanzar cuando se selecciona algo de la operacion, no cuando se modifica
 */
public class OperacionSelection extends Event<Object>{

	/**
	 * Has no source; listeners get only the signal that something was selected.
	 */
	public OperacionSelection( ) {
		super(null);
	}

}
