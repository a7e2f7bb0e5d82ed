/*
 * Event built with a null source, so it carries no data beyond its type.
 */
package com.brinovik.ftpos.plugin.trazabilidad.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class TrazabilidadCambiarFiltrosEvent extends Event<Object> {

	public TrazabilidadCambiarFiltrosEvent() {
		super(null);
	}

}
