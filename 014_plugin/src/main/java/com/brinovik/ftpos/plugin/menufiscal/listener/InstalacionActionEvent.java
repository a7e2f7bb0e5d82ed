/*
 * Mutable holder of one InstalacionView.Action handed to InstalacionActionListener; it is a plain
 * object, not an Event subclass.
 */
package com.brinovik.ftpos.plugin.menufiscal.listener;

import com.brinovik.ftpos.plugin.menufiscal.views.InstalacionView.Action;

public class InstalacionActionEvent {

	private Action action;

	public InstalacionActionEvent(Action action) {
		setAction(action);
	}
	
	public Action getAction() {
		return action;
	}
	
	public void setAction(Action action) {
		this.action = action;
	}
	
}
