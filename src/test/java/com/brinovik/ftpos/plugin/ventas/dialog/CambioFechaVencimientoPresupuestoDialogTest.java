/*
 * Creates the expiry dialog with the current date and RangoFechas.NINGUNO, types 31/12/2026 into
 * the first Text in its shell and checks that getFechaVencimiento reads it back at 00:00:00.
 * Disposing the parent shell in finally also disposes the dialog's shell.
 */
package com.brinovik.ftpos.plugin.ventas.dialog;

import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.plugin.ventas.dialog.CambioFechaVencimientoPresupuestoDialog.RangoFechas;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/** The new expiry of a budget (Ctrl+F), picked in its date field. */
public class CambioFechaVencimientoPresupuestoDialogTest {

	@Test
	public void theDatePickedBecomesTheBudgetsExpiryAtMidnight() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			CambioFechaVencimientoPresupuestoDialog dialog = new CambioFechaVencimientoPresupuestoDialog(shell,
					Calendar.getInstance(), null, null, true, RangoFechas.NINGUNO);
			dialog.create();

			text(dialog.getShell()).setText("31/12/2026");

			// The pattern includes HH:mm:ss, so a date kept with the current time of day would
			// format differently and fail.
			assertEquals("31/12/2026 00:00:00", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(dialog.getFechaVencimiento().getTime()));
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Searches depth-first and returns the first Text in child order, or null when there is none.
	 * Controls that are not Composites give an empty array, which ends the recursion.
	 */
	private static Text text(Control control) {
		if (control instanceof Text) {
			return (Text) control;
		}
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			Text text = text(child);
			if (text != null) {
				return text;
			}
		}
		return null;
	}
}
