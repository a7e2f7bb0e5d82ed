/*
 * Publisher event that wraps an arbitrary Object as its source and overrides runInUIThread to
 * return false.
 */
package com.brinovik.ftpos.plugin.ventas.producto.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class ConsultaStockDepositosEvent extends Event<Object> {

	public ConsultaStockDepositosEvent(Object o) {
		super(o);
	}

	public boolean runInUIThread() {
		return false;
	}
	
	
}
