/*
 * Payload-free Event: the constructor passes null as its content.
 */
package com.brinovik.ftpos.plugin.menufiscal.listener;

import com.brinovik.ftpos.commons.publisher.Event;

public class AtualizarGridECFEvent extends Event<Object> {

	public AtualizarGridECFEvent() {
		super(null);
	}

}
