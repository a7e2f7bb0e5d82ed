package com.brinovik.ftpos.plugin.compras.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.plugin.compras.views.ItemsValorComprasView;
import com.brinovik.ftpos.plugin.compras.views.PedidoView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/** Compras' claims. */
public class DevolucionesYReclamosHelperTest {

	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);

	@After
	public void tearDown() {
		Fakes.close(shell);
	}

	/**
	 * Picked in F2's operations, the claims list has the keyboard, so Insert opens the claim's entry at once
	 * (the previous operation's grid, which had it, went with the pick; nothing had it until a click).
	 */
	@Test
	public void theClaimsListHasTheKeyboardAfterThePick() throws Exception {
		shell.setLayout(new FillLayout());
		ItemValorComprasController controller = new ItemValorComprasController();
		PedidoView pedidos = Fakes.open(new PedidoView(), new Composite(shell, SWT.NONE));
		ItemsValorComprasView items = Fakes.open(new ItemsValorComprasView(), new Composite(shell, SWT.NONE));
		controller.setPedidoView(pedidos);
		controller.setView(items);
		DevolucionesYReclamosHelper helper = controller.getDevolucionesHelper();
		helper.configurePedidosView();
		helper.configureItemsValorComprasView();
		shell.open();
		shell.forceActive();
		items.getActiveGrid().forceFocus();
		assertTrue(Fakes.runUntil(() -> display.getFocusControl() != null, 5000));
		helper.runOperation();

		Control focus = display.getFocusControl();
		while (focus != null && focus != pedidos.getDevolucionesGridBuilder()) {
			focus = focus.getParent();
		}
		assertTrue(String.valueOf(display.getFocusControl()), focus != null);
	}

	/** Run again on the same claims list (after a claim is ignored or resolved), F6 and the ticks still act once. */
	@Test
	public void theClaimsListKeepsOneListenerWhenTheOperationRunsAgain() throws Exception {
		ItemValorComprasController controller = new ItemValorComprasController();
		PedidoView pedidos = Fakes.open(new PedidoView(), new Composite(shell, SWT.NONE));
		ItemsValorComprasView items = Fakes.open(new ItemsValorComprasView(), new Composite(shell, SWT.NONE));
		controller.setPedidoView(pedidos);
		controller.setView(items);
		DevolucionesYReclamosHelper helper = controller.getDevolucionesHelper();
		helper.configurePedidosView();
		helper.configureItemsValorComprasView();
		helper.runOperation();
		helper.runOperation();

		assertEquals(1, pedidos.getDevolucionesGridBuilder().getPropertyChangeSupport().getPropertyChangeListeners().length);
	}

	/** Run again (after a claim is resolved or its informing fails), the items list keeps one listener of the controller. */
	@Test
	public void theItemsListKeepsOneSelectionListenerWhenTheOperationRunsAgain() throws Exception {
		ItemValorComprasController controller = new ItemValorComprasController();
		PedidoView pedidos = Fakes.open(new PedidoView(), new Composite(shell, SWT.NONE));
		ItemsValorComprasView items = Fakes.open(new ItemsValorComprasView(), new Composite(shell, SWT.NONE));
		controller.setPedidoView(pedidos);
		controller.setView(items);
		DevolucionesYReclamosHelper helper = controller.getDevolucionesHelper();
		helper.configurePedidosView();
		helper.configureItemsValorComprasView();
		java.lang.reflect.Field listeners = items.getSelectionProvider().getClass().getDeclaredField("listeners");
		listeners.setAccessible(true);
		helper.runOperation();
		int unaVez = ((java.util.Set<?>) listeners.get(items.getSelectionProvider())).size();
		helper.runOperation();

		assertEquals(unaVez, ((java.util.Set<?>) listeners.get(items.getSelectionProvider())).size());
	}
}
