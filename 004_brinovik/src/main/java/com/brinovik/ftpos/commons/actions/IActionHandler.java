/*
 * Implemented by views that take actions from ActionHandler.execute.
 */
package com.brinovik.ftpos.commons.actions;

public interface IActionHandler<T extends Action> {
	public void handleAction (T action);
}
