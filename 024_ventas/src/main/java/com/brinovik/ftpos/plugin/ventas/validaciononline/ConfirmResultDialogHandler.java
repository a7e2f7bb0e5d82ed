/*
 * Opens the validation result dialog on the SWT UI thread and returns the user's choice. The
 * confirm or cancel entry point picks the title; hayItemsAprobados selects
 * ConfirmRevertResultDialog, which can report a rejection, instead of the plain dialog that always
 * reports true.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ConfirmResultDialogHandler {

	public boolean showConfirmResultDialog(ConfirmResultDialogData dataToShow, boolean hayItemsAprobados) {
		return showDialog(dataToShow, hayItemsAprobados, ConfirmResultDialog.TituloValidacionEnum.CONFIRMACION);
	}

	public boolean showCancelResultDialog(ConfirmResultDialogData dataToShow, boolean hayItemsAprobados) {
		return showDialog(dataToShow, hayItemsAprobados, ConfirmResultDialog.TituloValidacionEnum.ANULACION);
	}

	private boolean showDialog(ConfirmResultDialogData dataToShow, boolean hayItemsAprobados, ConfirmResultDialog.TituloValidacionEnum titulo) {
		// Off the UI thread, the dialog runs synchronously on the default display, and the
		// one-element array carries the result out of the lambda.
		if (Display.getCurrent() == null) {
			boolean[] resultHolder = new boolean[1];

			Display.getDefault().syncExec(() -> resultHolder[0] = showInternalDialog(dataToShow, hayItemsAprobados, titulo));

			return resultHolder[0];
		}

		return showInternalDialog(dataToShow, hayItemsAprobados, titulo);
	}

	private boolean showInternalDialog(ConfirmResultDialogData dataToShow, boolean hayItemsAprobados, ConfirmResultDialog.TituloValidacionEnum titulo) {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		ConfirmResultDialog dialog = hayItemsAprobados ? new ConfirmRevertResultDialog(shell, dataToShow, titulo) : new ConfirmResultDialog(shell, dataToShow, titulo);

		return dialog.show();
	}

}
