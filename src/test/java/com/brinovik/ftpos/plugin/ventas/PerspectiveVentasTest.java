package com.brinovik.ftpos.plugin.ventas;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.junit.Test;

import com.brinovik.ftpos.commons.RCPUtils;

/**
 * With another perspective restored at the start and the sale's layout saved with its customer view
 * zoomed (F6), Alt+V showed the customer alone, the payments view was never made and the sale stayed on
 * INICIALIZANDO OPERACIONES... with no item row: the sale opens with its views; once they are made (a zoom of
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

	/**
	 * With a view maximized in another perspective (Caja's items, Ctrl+I) the page counts as zoomed, and the sale's
	 * reset zoomed its payments out, that is in: Pagos alone, the items hidden, the code typed lost. A part is
	 * zoomed when its own stack is maximized.
	 */
	@Test
	public void theSalesResetLeavesItsPaymentsAsTheyAreWhileAnotherPerspectiveIsZoomed() {
		Map<Object, Object> estados = new HashMap<>();
		IWorkbenchPartReference pagos = fake(IWorkbenchPartReference.class);
		IWorkbenchPage page = fake(IWorkbenchPage.class, Map.of("isPageZoomed", a -> true, "isPartVisible", a -> true,
				"getReference", a -> pagos,
				"getPartState", a -> estados.getOrDefault(a[0], IWorkbenchPage.STATE_RESTORED),
				"toggleZoom", a -> estados.put(a[0], Integer.valueOf(IWorkbenchPage.STATE_MAXIMIZED).equals(estados.get(a[0]))
						? IWorkbenchPage.STATE_RESTORED : IWorkbenchPage.STATE_MAXIMIZED)));
		IWorkbenchPartSite site = fake(IWorkbenchPartSite.class, Map.of("getPage", a -> page));
		IWorkbenchPart vista = fake(IWorkbenchPart.class, Map.of("getSite", a -> site));

		RCPUtils.zoomOut(vista);
		assertEquals(IWorkbenchPage.STATE_RESTORED, estados.getOrDefault(pagos, IWorkbenchPage.STATE_RESTORED));
		estados.put(pagos, IWorkbenchPage.STATE_MAXIMIZED);
		RCPUtils.zoomOut(vista);
		assertEquals(IWorkbenchPage.STATE_RESTORED, estados.get(pagos));
	}
}
