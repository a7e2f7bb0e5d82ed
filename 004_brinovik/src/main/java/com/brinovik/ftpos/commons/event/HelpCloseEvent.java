/*
 * Event carrying an Eclipse command execution, whose runSync answer is fixed to true instead of
 * the inherited value.
 */
package com.brinovik.ftpos.commons.event;

import com.brinovik.ftpos.commons.publisher.Event;

import org.eclipse.core.commands.ExecutionEvent;

public class HelpCloseEvent extends Event<ExecutionEvent> {

	public HelpCloseEvent(ExecutionEvent source) {
		super(source);
	}

	@Override
	public boolean runSync() {
		return true;
	}
}
