package com.brinovik.ftpos.plugin.stock;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Test;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.plugin.stock.views.ItemStockView;
import com.brinovik.ftpos.plugin.stock.views.StockProductoView;
import com.brinovik.ftpos.plugin.stock.views.StockView;
import com.brinovik.ftpos.plugin.stock.views.TotalStockView;

/**
 * Stock restored at the start with Ítems zoomed (Ctrl+I) left its other views unmade, and F3's
 * operation ended in a NullPointerException on the Stock grid: opening Stock makes them, as the workbench makes a
 * view found.
 */
public class PerspectiveStockTest {

	@Test
	public void openingStockMakesTheViewsAZoomLeftUnmade() {
		Shell shell = new Shell(Display.getDefault());
		StockView stock = new StockView();
		TotalStockView totales = new TotalStockView();
		Set<Object> buscadas = new HashSet<>();
		IWorkbenchPage page = fake(IWorkbenchPage.class, Map.of("findView", a -> {
			buscadas.add(a[0]);
			try {
				return StockView.ID.equals(a[0]) ? Fakes.open(stock, shell) : TotalStockView.ID.equals(a[0]) ? Fakes.open(totales, shell) : null;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
		try {
			assertFalse(stock.isCreated() || totales.isCreated());
			new PerspectiveStock().hacerLasVistas(page);
			assertTrue(stock.isCreated() && totales.isCreated());
			assertEquals(Set.of(StockView.ID, ItemStockView.ID, TotalStockView.ID, StockProductoView.ID), buscadas);
		} finally {
			Fakes.close(shell);
		}
	}
}
