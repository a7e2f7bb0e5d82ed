/*
 * Base for three-answer dialogs: a no button with id 3 on the space key, an F10 confirm button,
 * subclass buttons, then an optional ESC cancel button. buttonPressed sends each of the three
 * fixed ids to its own handler and any other id to resolveCustomButtonPressed. noPressed sets
 * return code 3 and closes, so the caller of open tells the three answers apart by return code.
 * addListeners only logs, so subclasses that need listeners override it.
 */
package com.brinovik.ftpos.commons.dialog;

import com.brinovik.ftpos.commons.controls.FTPosButton;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractOkNoCancelFTPosDialog extends AbstractFTPosDialog {


	/**
	 * Custom button ids must differ from this, OK_ID and CANCEL_ID, or buttonPressed routes them
	 * to the fixed handlers instead of resolveCustomButtonPressed.
	 */
	public static final int NO = 3;

	protected static Color NO_BUTTON_COLOR;
	protected static Color CANCEL_BUTTON_COLOR;
	protected static Color CONFIRM_BUTTON_COLOR;

	public FTPosButton noButton;
	public FTPosButton confirmButton;
	public FTPosButton cancelButton;

	private boolean withCancelButton = true;


	protected AbstractOkNoCancelFTPosDialog(final Shell parentShell) {
		super(parentShell);

	}

	@Override
	protected void buttonPressed(final int buttonId) {
		// NO, OK and CANCEL have handlers here; other ids go to the subclass.
		if(NO == buttonId) {
			noPressed();
		} else if(IDialogConstants.OK_ID == buttonId) {
			okPressed();
		} else if(IDialogConstants.CANCEL_ID == buttonId) {
			cancelPressed();
		} else {
			resolveCustomButtonPressed(buttonId);
		}
	}

	/**
	 * Works like okPressed and cancelPressed: open returns 3 once the dialog has closed.
	 */
	protected void noPressed() {
		setReturnCode(NO);
		close();
	}

	protected abstract void resolveCustomButtonPressed(int buttonId);

	@Override
	protected void createButtonsForButtonBar(final Composite buttonBar) {
		createNoButton(buttonBar);

		createConfirmButton(buttonBar);

		createCustomButtonsForButtonBar(buttonBar);

		// Read only here, so setWithCancelButton must be called before the button bar is created.
		if(isWithCancelButton()) {
			createCancelButton(buttonBar);
		}
	}

	protected void createCancelButton(final Composite parent) {
		cancelButton = createFTPosButton(parent, IDialogConstants.CANCEL_ID, "@@Cancelar", "ESC", SWT.NONE, SWT.ESC, false);
	}

	@Override
	protected void addListeners() {
		logger.debug("addListeners: Doing nothing by default. Please override!");
	}

	protected void createConfirmButton(final Composite parent) {
		final String defaultLabel = "@@Confirmar";
		final int defaultOkId = IDialogConstants.OK_ID;
		createConfirmButton(parent, defaultOkId, defaultLabel);
	}

	protected void createNoButton(final Composite parent) {
		String defaultLabel = "@@No";
		// The default no button is created with an empty label; a subclass that wants text passes
		// it to the three-argument overload.
		defaultLabel = "";
		final int defaultOkId = NO;
		createNoButton(parent, defaultOkId, defaultLabel);
	}

	protected void createConfirmButton(final Composite parent, final int newOkId, final String newLabel) {
		confirmButton = createFTPosButton(parent, newOkId, newLabel, "F10", SWT.NONE, SWT.F10, false);
	}

	protected void createNoButton(final Composite parent, final int newOkId, final String newLabel) {
		// 32: barra espaciadora
		noButton = createFTPosButton(parent, newOkId, newLabel, "NO", SWT.NONE, 32, false);
	}

	/**
	 * Colors whichever of the three buttons exist; any left out or not built yet are skipped.
	 */
	protected void changeConfirmAndCancelButtonsColor() {
		if (noButton != null) {
			noButton.getRawButton().setBackground(NO_BUTTON_COLOR);
		}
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
