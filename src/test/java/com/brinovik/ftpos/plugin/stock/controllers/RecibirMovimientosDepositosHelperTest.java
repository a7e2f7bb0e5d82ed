package com.brinovik.ftpos.plugin.stock.controllers;

import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.plugin.stock.Constants.OperacionStock;
import com.brinovik.ftpos.plugin.stock.views.ItemStockView;
import com.brinovik.ftpos.plugin.stock.views.StockView;

/**
 * A movement received with Ítems zoomed (Ctrl+I): once "¡Éxito!" and "Reporte" closed, the operation
 * loaded again, its grids made anew, no key acted: the keyboard was given to the movements' grid, which the zoom
 * hides. The items' grid, shown, takes it.
 */
public class RecibirMovimientosDepositosHelperTest {

	@Test
	public void theItemsZoomedTakeTheKeyboardTheHiddenMovementsCannot() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		Composite movimientos = new Composite(shell, SWT.NONE);
		Composite items = new Composite(shell, SWT.NONE);
		StockController controller = new StockController();
		controller.setStockView(Fakes.open(new StockView(), movimientos));
		controller.setItemStockView(Fakes.open(new ItemStockView(), items));
		try {
			controller.setOperacionActiva(OperacionStock.RECIBIR_MOVIMIENTOS_DEPOSITOS);
			shell.setSize(600, 300);
			shell.open();
			shell.forceActive();
			assertTrue(Fakes.runUntil(() -> display.getActiveShell() == shell, 5000));
			movimientos.setVisible(false);
			controller.getItemStockView().setFocus();
			controller.setOperacionActiva(OperacionStock.RECIBIR_MOVIMIENTOS_DEPOSITOS);

			new RecibirMovimientosDepositosHelper(controller).enfocarLaGrilla();

			assertTrue(Fakes.runUntil(() -> display.getFocusControl() != null
					&& display.getFocusControl().getParent() == controller.getItemStockView().getItemRecibirMovimientosDepositosGrid(), 5000));
		} finally {
			Fakes.close(shell);
		}
	}
}
