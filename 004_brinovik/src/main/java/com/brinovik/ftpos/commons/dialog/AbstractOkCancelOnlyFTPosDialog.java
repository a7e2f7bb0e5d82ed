/*
 * Fills both custom-button hooks with empty bodies, so subclasses get just confirm and optional
 * cancel, and presses with other ids are ignored.
 */
package com.brinovik.ftpos.commons.dialog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractOkCancelOnlyFTPosDialog extends AbstractOkCancelFTPosDialog {

	protected AbstractOkCancelOnlyFTPosDialog(final Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void resolveCustomButtonPressed(int buttonId) {
		// Does nothing!
	}

	@Override
	protected void createCustomButtonsForButtonBar(final Composite parent) {
		// Does nothing!
	}

}
