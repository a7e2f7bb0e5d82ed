/*
 * A deprecated event with no payload; its constructor is private, so no code outside the class can
 * create one.
 */
package com.brinovik.ftpos.plugin.facturaelectronica.event;

import com.brinovik.ftpos.commons.publisher.Event;

@Deprecated
public class FacturaElectronicaFiltrarEvent extends Event<Object> {
	private FacturaElectronicaFiltrarEvent() {
		super(null);
	}
}
