/*
 * Event typed on Action but only constructible with a null source.
 */
package com.brinovik.ftpos.plugin.ventas.cliente.event;

import com.brinovik.ftpos.commons.actions.Action;
import com.brinovik.ftpos.commons.publisher.Event;

public class ClienteNovoActionEvent extends Event<Action>{
	public ClienteNovoActionEvent(){
		super(null);
	}   
}
