package com.brinovik.ftpos.commons;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.junit.Test;

/**
 * Esc on the sale's Asistente zoomed (Ctrl+A), then F6: the customer view, shown in the stack the
 * Asistente kept maximized, was maximized already, and F6's toggle restored it: the items, no customer search. It is
 * shown zoomed, and F6 there goes back to the sale as before.
 */
public class RCPUtilsTest {

	@Test
	public void f6ShowsTheCustomerZoomedOverTheZoomedAsistente() throws Exception {
		boolean[] maximizada = { true }; // the stack of Producto, Asistente, Cliente and Convenios
		Object[] arriba = { "asistente" };
		IWorkbenchPage[] page = new IWorkbenchPage[1];
		IWorkbenchPartSite site = fake(IWorkbenchPartSite.class, Map.of("getPage", a -> page[0]));
		IViewPart cliente = fake(IViewPart.class, Map.of("getSite", a -> site));
		page[0] = fake(IWorkbenchPage.class, Map.of("findView", a -> cliente, "showView", a -> arriba[0] = cliente,
				"isPartVisible", a -> arriba[0] == a[0], "getReference", a -> fake(IWorkbenchPartReference.class),
				"getPartState", a -> maximizada[0] ? IWorkbenchPage.STATE_MAXIMIZED : IWorkbenchPage.STATE_RESTORED,
				"toggleZoom", a -> maximizada[0] = !maximizada[0]));

		RCPUtils.showViewToggleZoom(page[0], "cliente");
		assertTrue(RCPUtils.isZoomed(cliente));
		RCPUtils.showViewToggleZoom(page[0], "cliente");
		assertFalse(RCPUtils.isZoomed(cliente));
	}
}
