package com.brinovik.ftpos.plugin.ventas.operacion.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * La idea de este evento es fijarse si hay algún otro plugin que debe
 * cambiar la fecha de vencimiento.
 * 
 */

public class OperacionCambiarFechaVencimiento extends Event<Object> {

	/**
	 * Has no source; the event itself is the whole signal.
	 */
	public OperacionCambiarFechaVencimiento() {
		super(null);
	}

}
