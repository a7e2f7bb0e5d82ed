/*
 * Event whose source is an OperacionValorGridRow, with runSync fixed to true, as in
 * ExecutionIconChangedEvent.
 */
package com.brinovik.ftpos.plugin.ventas.totales.event;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;

public class OperacionValorGridRowAdd extends Event<OperacionValorGridRow> {

	public OperacionValorGridRowAdd(OperacionValorGridRow source) {
		super(source);
	}

	@Override
	public boolean runSync() {
		return true;
	}


}
