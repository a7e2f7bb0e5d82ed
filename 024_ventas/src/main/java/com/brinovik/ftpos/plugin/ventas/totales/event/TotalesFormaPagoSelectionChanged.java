/*
 * Same shape as TotalesFormaPagoSelection: a plain Event with an OperacionValorGridRow source and
 * no runSync override; listeners tell the two apart by class.
 */
package com.brinovik.ftpos.plugin.ventas.totales.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;

public class TotalesFormaPagoSelectionChanged extends Event<OperacionValorGridRow> {

	public TotalesFormaPagoSelectionChanged(OperacionValorGridRow source) {
		super(source);
	}
}
