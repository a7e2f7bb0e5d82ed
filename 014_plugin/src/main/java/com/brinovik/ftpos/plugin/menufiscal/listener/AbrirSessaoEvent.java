/*
 * Payload-free Event: the constructor passes null as its content.
 */
package com.brinovik.ftpos.plugin.menufiscal.listener;

import com.brinovik.ftpos.commons.publisher.Event;

public class AbrirSessaoEvent extends Event<Object> {

	public AbrirSessaoEvent() {
		super(null);
	}
	
}
