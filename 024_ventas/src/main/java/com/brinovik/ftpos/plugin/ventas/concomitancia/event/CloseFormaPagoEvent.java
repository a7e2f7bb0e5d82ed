package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Fecha o menu de formas de pagamento.
 *
 */
public class CloseFormaPagoEvent extends Event<Object> {

	/**
	 * The source is passed through unchanged; the type alone closes the payment menu.
	 */
	public CloseFormaPagoEvent(Object source) {
		super(source);
	}

}
