/*
 * Handles an action event and returns an int, which RegisterView adds up across listeners.
 */
package com.brinovik.ftpos.plugin.employee.listeners;

public interface EmployeeActionListener<T> {

	public int actionExecute(EmployeeActionEvent<T> event);

}
