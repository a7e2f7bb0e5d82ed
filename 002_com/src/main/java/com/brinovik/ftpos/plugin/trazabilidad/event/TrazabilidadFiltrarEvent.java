/*
 * Deprecated event with a null source; its private constructor prevents creating instances outside
 * this class.
 */
package com.brinovik.ftpos.plugin.trazabilidad.event;

import com.brinovik.ftpos.commons.publisher.Event;

@Deprecated
public class TrazabilidadFiltrarEvent extends Event<Object> {

	private TrazabilidadFiltrarEvent() {
		super(null);
	}

}
