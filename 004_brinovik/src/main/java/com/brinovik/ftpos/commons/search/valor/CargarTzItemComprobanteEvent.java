/*
 * Event whose source is an ItemValor; the prototipoClick argument is accepted but not kept.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.valores.modelo.ItemValor;

public class CargarTzItemComprobanteEvent extends Event<Object> {

	public CargarTzItemComprobanteEvent(Object source) {
		super(source);
	}

	public CargarTzItemComprobanteEvent(
			ComprobanteItemGridRow.PrototipoClick prototipoClick, ItemValor iv) {
		super(iv);
	}

}
