/*
 * Publishable event whose source is the Action that triggered it, passed unchanged to Event.
 */
package com.brinovik.ftpos.plugin.ventas.cliente.event;

import com.brinovik.ftpos.commons.actions.Action;
import com.brinovik.ftpos.commons.publisher.Event;

public class ClienteActionEvent extends Event<Action>{

	public ClienteActionEvent(Action source) {
		super(source);
	}
}
