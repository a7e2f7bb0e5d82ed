package com.brinovik.ftpos.commons.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.plugin.stock.views.ImportarExportarInventarioDialog;
import com.brinovik.ftpos.web.service.client.InterconsultaStockResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * ESC in the stock windows ("Consulta Depósitos de Stock", "Interconsulta Stock",
 * "Importar Inventario") closes the window and is taken there. ESC is a key the workbench hands on once the
 * focused control leaves it untaken; one that closed its window unmarked went on to the window behind, whose
 * Cancelar wiped the sale, the inventory or the adjustment.
 */
public class StockWindowsEscapeTest {

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void tearDown() {
		Fakes.close(shell);
	}

	/** Presses ESC, once the dialog is open, on its first control that listens to keys; the key's doit after it. */
	private static void escape(Dialog dialog, List<Boolean> doit) {
		Display.getDefault().asyncExec(() -> {
			Control control = listening(dialog.getShell());
			Event esc = new Event();
			esc.keyCode = SWT.ESC;
			esc.character = SWT.ESC;
			control.notifyListeners(SWT.KeyDown, esc);
			doit.add(esc.doit);
		});
	}

	private static Control listening(Control control) {
		if (control.isListening(SWT.KeyDown)) {
			return control;
		}
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			Control found = listening(child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theStockWindowsTakeTheEscapeThatClosesThem() {
		shell.setSize(800, 600);
		StockDepositosDialog depositos = new StockDepositosDialog(shell, Collections.emptyList(), new ArrayList<>(), new HashMap<>());
		List<Boolean> doit = new ArrayList<>();
		escape(depositos, doit);
		depositos.show();
		StockIntersucursalDialog sucursales = new StockIntersucursalDialog(shell, Collections.emptyList(), new ArrayList<>(),
				new InterconsultaStockResult(null));
		escape(sucursales, doit);
		sucursales.show();
		ImportarExportarInventarioDialog importar = new ImportarExportarInventarioDialog(shell, true);
		escape(importar, doit);
		Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), () -> assertEquals(null, importar.show()));

		assertEquals(List.of(false, false, false), doit);
		assertTrue(depositos.getShell() == null && sucursales.getShell() == null && importar.getShell() == null);
	}

	/** "Importar Inventario" closed by its window's close button is cancelled, as by Cancelar. */
	@Test
	public void theImportWindowClosedByItsCloseButtonIsCancelled() {
		ImportarExportarInventarioDialog importar = new ImportarExportarInventarioDialog(shell, true);
		Display.getDefault().asyncExec(() -> importar.getShell().close());
		Realm.runWithDefault(DisplayRealm.getRealm(Display.getDefault()), () -> assertEquals(null, importar.show()));
	}
}
