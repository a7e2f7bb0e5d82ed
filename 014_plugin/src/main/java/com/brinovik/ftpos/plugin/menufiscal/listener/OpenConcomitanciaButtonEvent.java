/*
 * Payload-free Event whose constructor passes null as its content, with no overrides.
 */
package com.brinovik.ftpos.plugin.menufiscal.listener;

import com.brinovik.ftpos.commons.publisher.Event;

public class OpenConcomitanciaButtonEvent extends Event<Object> {

	public OpenConcomitanciaButtonEvent() {
		super(null);
	}
	
}
