/*
 * Replaces the button bar with one F10 button with the OK id, then applies the shared colors. The
 * custom-button hooks are final no-ops, so subclasses cannot add buttons or receive other ids.
 */
package com.brinovik.ftpos.commons.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractOkOnlyFTPosDialog extends AbstractOkCancelFTPosDialog {

	protected AbstractOkOnlyFTPosDialog(final Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Replaces the inherited bar entirely, so withCancelButton has no effect here.
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite buttonBar) {
		createFTPosButton(buttonBar, IDialogConstants.OK_ID, "@@Confirmar", "F10", SWT.NONE, SWT.F10, false);

		changeConfirmAndCancelButtonsColor();
	}

	@Override
	protected final void createCustomButtonsForButtonBar(final Composite parent) {
		// Does nothing!
	}

	@Override
	protected final void resolveCustomButtonPressed(final int buttonId) {
		// Does nothing!
	}

}
