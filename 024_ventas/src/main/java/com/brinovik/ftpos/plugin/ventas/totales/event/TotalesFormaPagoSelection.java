/*
 * Plain Event, not an edition subtype, carrying an OperacionValorGridRow as its source and leaving
 * runSync as inherited.
 */
package com.brinovik.ftpos.plugin.ventas.totales.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;

public class TotalesFormaPagoSelection extends Event<OperacionValorGridRow> {

	public TotalesFormaPagoSelection(OperacionValorGridRow source) {
		super(source);
	}

}
