/*
 * A publisher event with a null payload, so subscribers can tell it apart only by its class.
 */
package com.brinovik.ftpos.plugin.facturaelectronica.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class FacturaElectronicaCambiarFiltrosEvent extends Event<Object> {
	public FacturaElectronicaCambiarFiltrosEvent() {
		super(null);
	}
}
