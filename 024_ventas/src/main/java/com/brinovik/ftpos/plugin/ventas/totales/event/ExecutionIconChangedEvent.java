/*
 * Event carrying a row as its source, with runSync fixed to true for the publisher.
 */
package com.brinovik.ftpos.plugin.ventas.totales.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class ExecutionIconChangedEvent<T> extends Event<T> {

	public ExecutionIconChangedEvent(T row) {
		super(row);
	}

	@Override
	public boolean runSync() {
		return true;
	}

}
