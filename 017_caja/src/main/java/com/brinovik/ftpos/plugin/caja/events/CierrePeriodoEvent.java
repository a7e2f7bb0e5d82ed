/*
 * Publisher event with no payload; the base receives a null source.
 */
package com.brinovik.ftpos.plugin.caja.events;

import com.brinovik.ftpos.commons.publisher.Event;

public class CierrePeriodoEvent extends Event<Object> {
	public CierrePeriodoEvent() {
		super(null);
	}
}
