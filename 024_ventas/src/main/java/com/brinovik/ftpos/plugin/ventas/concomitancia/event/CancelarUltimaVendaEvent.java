package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;

/**
 * Evento que dispara comando ECF para cancelamento
 * do último cupom registrado.
 *
 */
public class CancelarUltimaVendaEvent extends Event<Object> {

	/**
	 * Carries no source; the event type alone asks to cancel the last coupon.
	 */
	public CancelarUltimaVendaEvent() {
		super(null);
	}

}
