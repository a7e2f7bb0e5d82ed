/*
 * Callbacks that the Action constants invoke, one per action, plus the two checks that DELETE and
 * INSERT consult first.
 */
package com.brinovik.ftpos.commons.actions;

public interface IActionListener {

	public void onInsert();

	public void onConfirm();

	public void onCancel();

	public boolean isDeletePossible();

	public boolean isInsertPossible();

	public void onDelete();

	public void onSetDefaults();
	
	public void onSetPrevious();

	public void onArrowDown();


	public void onActivation();


	public void onDeactivation();
}
