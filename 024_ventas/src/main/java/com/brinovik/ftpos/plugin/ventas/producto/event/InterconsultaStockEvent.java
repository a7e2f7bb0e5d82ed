package com.brinovik.ftpos.plugin.ventas.producto.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Representa un evento que ocurre cuando se quiere buscar individualmente por Depositos el stock disponible de un producto
 */
public class InterconsultaStockEvent extends Event<Object> {

	public InterconsultaStockEvent(Object o) {
		super(o);
	}

	/**
	 * Answers false when asked whether this event needs the UI thread.
	 */
	public boolean runInUIThread() {
		return false;
	}

}
