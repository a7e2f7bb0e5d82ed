/*
 * Signal-only event: its single constructor always passes a null source.
 */
package com.brinovik.ftpos.plugin.ventas.cliente.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class ClienteSetDefault extends Event<Object>{

	public ClienteSetDefault(){
		super(null);
	}
	
}
