package com.brinovik.ftpos.plugin.trazabilidad.views;

import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class NuevaUnidadTrazableDialogTest {

	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);

	@After
	public void tearDown() {
		Fakes.close(shell);
	}

	/**
	 * "Touch & Sale" (Alt+T, F6 on a refused event) gives its GTIN the keys as it opens, each time, so
	 * digits go into it and ESC reaches the buttons (the product's label, first, listens to none).
	 */
	@Test
	public void theGtinTakesTheKeysEachTimeTheDialogOpens() {
		shell.open();
		Producto producto = new Producto();
		producto.setNombreCorto("IBUPROFENO 400");
		List<Object> seen = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			NuevaUnidadTrazableDialog dialog = new NuevaUnidadTrazableDialog(shell, producto);
			display.asyncExec(() -> {
				long shown = System.currentTimeMillis();
				dialog.getShell().forceActive();
				Fakes.runUntil(() -> System.currentTimeMillis() > shown + AbstractFTPosDialog.MAX_TIME_TO_WAIT_FOR_LISTENING_TO_KEY_EVENTS + 200, 5000);
				seen.add(display.getFocusControl() instanceof Text);
				Event esc = new Event();
				esc.keyCode = SWT.ESC;
				display.getFocusControl().notifyListeners(SWT.KeyDown, esc);
				seen.add(dialog.getShell() == null || !dialog.close());
			});
			assertEquals(Window.CANCEL, dialog.open());
		}
		assertEquals(List.of(true, true, true, true), seen);
	}
}
