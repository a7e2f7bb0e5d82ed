/*
 * Publisher event whose source is the Eclipse command `ExecutionEvent` that raised it.
 */
package com.brinovik.ftpos.plugin.caja.events;

import com.brinovik.ftpos.commons.publisher.Event;

import org.eclipse.core.commands.ExecutionEvent;

public class CambiarSeleccion1NEvent extends Event<ExecutionEvent> {
	public CambiarSeleccion1NEvent(ExecutionEvent event) {
		super(event);
	}
}
