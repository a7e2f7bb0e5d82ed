/*
 * Payload-free Event, passing null as content, whose runSync override always answers true.
 */
package com.brinovik.ftpos.plugin.menufiscal.listener;

import com.brinovik.ftpos.commons.publisher.Event;

public class ImprimirNotaManualEvent extends Event<Object> {

	public ImprimirNotaManualEvent() {
		super(null);
	}

	@Override
	public boolean runSync() {
		return true;
	}
	
}
