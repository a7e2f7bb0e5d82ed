/*
 * Base for dialogs whose button bar holds an F10 confirm button, then any subclass buttons, then
 * an optional ESC cancel button, in that order. Presses with the OK or CANCEL id go to the
 * superclass's buttonPressed. Every other id goes to resolveCustomButtonPressed, so custom buttons
 * need ids other than those two. The confirm and cancel buttons stay in public fields, which
 * changeConfirmAndCancelButtonsColor recolors with the shared static colors.
 */
package com.brinovik.ftpos.commons.dialog;

import com.brinovik.ftpos.commons.controls.FTPosButton;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractOkCancelFTPosDialog extends AbstractFTPosDialog {

	/**
	 * Static, so one assignment applies to every dialog of this family; only
	 * changeConfirmAndCancelButtonsColor reads them.
	 */
	protected static Color CANCEL_BUTTON_COLOR;
	protected static Color CONFIRM_BUTTON_COLOR;

	public FTPosButton confirmButton;
	public FTPosButton cancelButton;

	/**
	 * Read only when the button bar is built, so it has to be set before the dialog creates its
	 * buttons.
	 */
	private boolean withCancelButton = true;


	protected AbstractOkCancelFTPosDialog(final Shell parentShell) {
		super(parentShell);

	}

	@Override
	protected void buttonPressed(int buttonId) {
		if(IDialogConstants.OK_ID == buttonId || IDialogConstants.CANCEL_ID == buttonId) {
			super.buttonPressed(buttonId);
		} else {
			resolveCustomButtonPressed(buttonId);
		}
	}

	protected abstract void resolveCustomButtonPressed(int buttonId);

	@Override
	protected void createButtonsForButtonBar(final Composite buttonBar) {
		createConfirmButton(buttonBar);

		createCustomButtonsForButtonBar(buttonBar);

		if(isWithCancelButton()) {
			createCancelButton(buttonBar);
		}
	}

	protected void createCancelButton(final Composite parent) {
		cancelButton = createFTPosButton(parent, IDialogConstants.CANCEL_ID, "@@Cancelar", "ESC", SWT.NONE, SWT.ESC, false);
	}

	protected void createConfirmButton(final Composite parent) {
		final String defaultLabel = "@@Confirmar";
		final int defaultOkId = IDialogConstants.OK_ID;
		createConfirmButton(parent, defaultOkId, defaultLabel);
	}


	/**
	 * Lets a subclass reuse the F10 button under another id; a non-OK id then reaches
	 * resolveCustomButtonPressed instead of the OK handling.
	 */
	protected void createConfirmButton(final Composite parent, final int newOkId, final String newLabel) {
		confirmButton = createFTPosButton(parent, newOkId, newLabel, "F10", SWT.NONE, SWT.F10, false);
	}


	/**
	 * The null checks skip a button that is not built yet or a cancel button left out through
	 * setWithCancelButton(false).
	 */
	protected void changeConfirmAndCancelButtonsColor() {
		if (confirmButton != null) {
			confirmButton.getRawButton().setBackground(CONFIRM_BUTTON_COLOR);
		}
		if (cancelButton != null) {
			cancelButton.getRawButton().setBackground(CANCEL_BUTTON_COLOR);
		}
	}


	protected abstract void createCustomButtonsForButtonBar(final Composite parent);


	public boolean isWithCancelButton() {
		return withCancelButton;
	}


	public void setWithCancelButton(final boolean withCancelButton) {
		this.withCancelButton = withCancelButton;
	}

}
