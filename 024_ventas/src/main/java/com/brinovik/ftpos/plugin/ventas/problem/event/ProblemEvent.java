/*
 * Abstract holder of a problem's marker, priority, severity and message, all fixed at construction
 * and exposed read-only. Subclasses supply only the source identifier.
 */
package com.brinovik.ftpos.plugin.ventas.problem.event;

public abstract class ProblemEvent {

	private int priority;
	private int severity;
	private String message;
	private String marker;
	
	public ProblemEvent (String marker, int priority, int severity, String message) {
		
		this.marker = marker;
		this.priority = priority;
		this.severity = severity;
		this.message = message;
	}
	
	/**
	 * This is the only member a subclass must implement.
	 */
	public abstract int getSourceId();

	public int getPriority() {
		return priority;
	}

	public int getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	public String getMarker() {
		return marker;
	}
}
