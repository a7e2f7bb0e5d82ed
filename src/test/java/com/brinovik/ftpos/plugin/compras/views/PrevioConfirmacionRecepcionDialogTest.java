/*
 * Opens the reception confirmation dialog on a real SWT shell. A task queued on the display finds
 * the first radio button and sends it the keys '2', '4' and F10. The two numbers pick their
 * options, and afterwards the returned Resultado must have both matching flags set.
 */
package com.brinovik.ftpos.plugin.compras.views;

import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * In "Tratamiento de unidades" of a reception, the key of an option's number picks it, as a click does.
 */
public class PrevioConfirmacionRecepcionDialogTest {

	@Test
	public void theKeyOfAnOptionsNumberPicksIt() {
		Shell shell = new Shell(Display.getDefault());
		try {
			PrevioConfirmacionRecepcionDialog dialog = new PrevioConfirmacionRecepcionDialog(shell, true, true, false);
			// asyncExec runs the key presses only once show() is pumping events, so the dialog's
			// shell and controls already exist when radio() searches them.
			Display.getDefault().asyncExec(() -> {
				Control opcion = radio(dialog.getShell());
				for (int tecla : new int[] { '2', '4', SWT.F10 }) {
					Event event = new Event();
					event.keyCode = tecla;
					event.character = (char) tecla;
					opcion.notifyListeners(SWT.KeyDown, event);
				}
			});
			PrevioConfirmacionRecepcionDialog.Resultado resultado = dialog.show();
			assertTrue(resultado.isCantFactDejarSinFC() && resultado.isFactSinRecDejarPendientes());
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Depth-first search for the first Button with the RADIO style; leaves that are not Composites
	 * have no children, and null means none was found.
	 */
	private static Control radio(Control control) {
		if (control instanceof Button && (control.getStyle() & SWT.RADIO) != 0) {
			return control;
		}
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			Control found = radio(child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
