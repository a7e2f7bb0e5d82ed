/*
 * An event with no ExecutionEvent payload, since null is passed to the parent, and whose runSync
 * returns true.
 */
package com.brinovik.ftpos.plugin.event;

import com.brinovik.ftpos.commons.publisher.Event;

import org.eclipse.core.commands.ExecutionEvent;

public class MostrarConexionQRNodo extends Event<ExecutionEvent> {

	public MostrarConexionQRNodo() {
		super(null);
	}
	
    @Override
    public boolean runSync() {
        return true;
    }

}
