/*
 * Event whose source is the TrazabilidadGridRow given to its constructor; it adds no state of its
 * own.
 */
package com.brinovik.ftpos.plugin.trazabilidad.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.trazabilidad.views.TrazabilidadGridRow;

public class SelectEstadoEvent extends Event<TrazabilidadGridRow> {
	public SelectEstadoEvent(final TrazabilidadGridRow source) {
		super(source);
	}
}
