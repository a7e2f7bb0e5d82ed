/*
 * Binds Action.DELETE, whose isPossible check consults the receiving listener.
 */
package com.brinovik.ftpos.commons.actions;

public class DeleteHandler extends ActionHandler<Action<?>> {

	@Override
	public Action<?> getAction() {
		return Action.DELETE;
	}
}
