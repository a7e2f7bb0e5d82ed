/*
 * Publisher event with a null payload; only its type carries meaning.
 */
package com.brinovik.ftpos.plugin.productos.events;

import com.brinovik.ftpos.commons.publisher.Event;

public class GenerarEtiquetasEvent extends Event<Object> {

	public GenerarEtiquetasEvent() {
		super(null);
	}

}
