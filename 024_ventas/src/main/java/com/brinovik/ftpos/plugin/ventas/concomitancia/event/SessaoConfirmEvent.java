/*
 * Event whose String payload is the value given to the constructor.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class SessaoConfirmEvent extends Event<String> {

	public SessaoConfirmEvent(String sourceSaldo) {
		super(sourceSaldo);
	}

}
