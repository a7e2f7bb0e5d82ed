/*
 * Payload-free Event, passing null as content, whose runSync override always answers true.
 */
package com.brinovik.ftpos.plugin.menufiscal.listener;

import com.brinovik.ftpos.commons.publisher.Event;

public class CancelarPrevendaEvent extends Event<Object> {

	public CancelarPrevendaEvent() {
		super(null);
	}

	@Override
	public boolean runSync() {
		return true;
	}
	
}
