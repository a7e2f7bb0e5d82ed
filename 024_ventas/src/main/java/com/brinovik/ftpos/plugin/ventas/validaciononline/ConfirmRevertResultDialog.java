/*
 * Adds a Rechazar button on DEL next to Confirmar; show returns false only when that button was
 * pressed.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ConfirmRevertResultDialog extends ConfirmResultDialog {

	/**
	 * Starts true, so closing by Confirmar or Escape counts as confirmation.
	 */
	protected boolean confirm = true;

	public ConfirmRevertResultDialog(Shell shell, ConfirmResultDialogData dataToShow, TituloValidacionEnum confirmacion) {
		super(shell, dataToShow, confirmacion);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The button is omitted only when the stored result is ERROR; a null result still shows
		// it.
		if (!ConfirmResultDialog.Results.ERROR.equals(data.getResults())) {
			createFTPosButton(parent, CANCEL, "Rechazar", "DEL", 0, SWT.DEL, false);
		}
	}

	@Override
	protected void cancelPressed() {
		confirm = false;
		close();
	}

	@Override
	public boolean show() {
		super.show();
		return confirm;
	}

}
