/*
 * Typed on OperacionValorGridRow, but its only constructor passes a null source, so listeners get
 * no row from it.
 */
package com.brinovik.ftpos.plugin.ventas.totales.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;

/**
 * Marker event
 */
public class TotalesFormaPagoInsert extends Event<OperacionValorGridRow> {

	public TotalesFormaPagoInsert() {
		super(null);
	}

}
