/*
 * No-op base IActionListener: a view extends it and overrides only the callbacks it needs, and
 * both checks return true, so DELETE and INSERT are allowed by default.
 */
package com.brinovik.ftpos.commons.actions;

import org.apache.log4j.Logger;

public class ActionListener implements IActionListener{

	private static final Logger logger = Logger.getLogger(ActionListener.class);
	public void onInsert() {
	}
	public void onConfirm(){
		logger.debug("Do nothing by default. Please override in your controlled view");
	}
	public void onCancel() {
	}
	public boolean isDeletePossible() {
		return true;
	}
	public boolean isInsertPossible() {
		return true;
	}
	public void onDelete() {
	}
	public void onSetDefaults() {
	}
	public void onSetPrevious() {
	}
	public void onArrowDown() {
	}
	public void onActivation() {
	}
	public void onDeactivation() {
	}

}
