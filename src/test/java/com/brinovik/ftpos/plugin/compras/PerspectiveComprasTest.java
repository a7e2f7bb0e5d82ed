package com.brinovik.ftpos.plugin.compras;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Test;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.plugin.compras.views.ComprasProductoView;
import com.brinovik.ftpos.plugin.compras.views.ItemsValorComprasView;
import com.brinovik.ftpos.plugin.compras.views.PedidoView;
import com.brinovik.ftpos.plugin.compras.views.TotalesComprasView;

/**
 * Compras restored at the start with Ítems zoomed (Ctrl+I) left its other views unmade, and "Pedidos
 * activos" (F2) loaded its totals and product into nothing: Totales and Producto stayed blank. Opening Compras makes
 * them, as the workbench makes a view found.
 */
public class PerspectiveComprasTest {

	@Test
	public void openingComprasMakesTheViewsAZoomLeftUnmade() {
		Shell shell = new Shell(Display.getDefault());
		TotalesComprasView totales = new TotalesComprasView();
		Set<Object> buscadas = new HashSet<>();
		IWorkbenchPage page = fake(IWorkbenchPage.class, Map.of("findView", a -> {
			buscadas.add(a[0]);
			try {
				return TotalesComprasView.ID.equals(a[0]) ? Fakes.open(totales, shell) : null;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
		try {
			new PerspectiveCompras().hacerLasVistas(page);
			assertTrue(totales.isCreated());
			assertEquals(Set.of(PedidoView.ID, ItemsValorComprasView.ID, TotalesComprasView.ID, ComprasProductoView.ID), buscadas);
		} finally {
			Fakes.close(shell);
		}
	}

	/**
	 * "Pedidos activos", then "Reclamos, devoluciones y retiros", then "Recibir pedidos pendientes" (F2)
	 * leave Totales with the reception's grid alone: the returns' grid went with the switch, not beside the new one.
	 */
	@Test
	public void switchingOperationsLeavesTheTotalsOfTheLastOneAlone() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			TotalesComprasView totales = Fakes.open(new TotalesComprasView(), shell);
			totales.setGrillaTotalesPedidos();
			totales.setGrillaTotalesDevoluciones();
			totales.setGrillaTotalesRecepcionPedidos();
			assertTrue(totales.getTotalesDevolucionesGridBuilder().isDisposed());
		} finally {
			Fakes.close(shell);
		}
	}
}
