/*
 * Publisher event that carries a ProblemEvent as its source; its runSync override returns true.
 */
package com.brinovik.ftpos.plugin.ventas.problem.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class ProblemMark extends Event<ProblemEvent> {

	public ProblemMark(ProblemEvent problemEvent) {
		
		super(problemEvent);
	}

	public boolean runSync() {
		return true;
	}
}
