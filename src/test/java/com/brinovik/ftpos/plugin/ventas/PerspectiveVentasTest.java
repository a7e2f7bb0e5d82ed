package com.brinovik.ftpos.plugin.ventas;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Test;

/**
 * Jobs 151, 96: with another perspective restored at the start and the sale's layout saved with its customer view
 * zoomed (F6), Alt+V showed the customer alone, the payments view was never made and the sale stayed on
 * INICIALIZANDO OPERACIONES... with no item row (#57): the sale opens with its views; once they are made (a zoom of
 * the same session) the zoom stays.
 */
public class PerspectiveVentasTest {

	@Test
	public void theSaleOpensWithItsViewsWhenItsPaymentsAreUnmade() {
		Map<Object, Object> estados = new HashMap<>();
		IViewReference cliente = fake(IViewReference.class);
		IViewReference sinHacer = fake(IViewReference.class, Map.of("getPart", a -> null)), hecha = fake(IViewReference.class);
		Map<Object, IViewReference> pagos = new HashMap<>(Map.of("pagos", hecha));
		IWorkbenchPage page = fake(IWorkbenchPage.class, Map.of("findViewReference", a -> pagos.get("pagos"),
				"getViewReferences", a -> new IViewReference[] { cliente, pagos.get("pagos") },
				"getPartState", a -> estados.getOrDefault(a[0], IWorkbenchPage.STATE_RESTORED),
				"setPartState", a -> estados.put(a[0], a[1])));
		estados.put(cliente, IWorkbenchPage.STATE_MAXIMIZED);

		PerspectiveVentas.mostrarLaVenta(page);
		assertEquals(IWorkbenchPage.STATE_MAXIMIZED, estados.get(cliente));
		pagos.put("pagos", sinHacer);
		PerspectiveVentas.mostrarLaVenta(page);
		assertEquals(IWorkbenchPage.STATE_RESTORED, estados.get(cliente));
	}
}
