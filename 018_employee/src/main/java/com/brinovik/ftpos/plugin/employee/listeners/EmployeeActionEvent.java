/*
 * Pairs an action name with a source value of any type; both are set only in the constructor and
 * read through getters.
 */
package com.brinovik.ftpos.plugin.employee.listeners;

public class EmployeeActionEvent<T> {
	private T source;
	private String action;

	public EmployeeActionEvent(String action, T source) {
		this.action = action;
		this.source = source;
	}

	public String getAction() {
		return this.action;
	}

	public T getSource() {
		return this.source;
	}

}
