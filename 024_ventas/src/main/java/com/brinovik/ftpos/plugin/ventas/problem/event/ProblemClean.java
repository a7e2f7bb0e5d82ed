/*
 * Publisher event with no payload: it is built with a null source, and its runSync override
 * returns true.
 */
package com.brinovik.ftpos.plugin.ventas.problem.event;

import com.brinovik.ftpos.commons.publisher.Event;

public class ProblemClean extends Event<Object> {

	public ProblemClean() {
		
		super (null);
	}

	public boolean runSync() {
		return true;
	}
}
