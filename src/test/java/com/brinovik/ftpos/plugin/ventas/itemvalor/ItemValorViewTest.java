package com.brinovik.ftpos.plugin.ventas.itemvalor;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.plugin.ventas.itemvalor.mode.ItemValorViewSync;
import com.brinovik.parametro.manager.IParametroProvider;

import java.util.Map;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Test;

/**
 * The agreement picked in the customer's "Convenios" (F6 GARCIA, F10, Enter) goes
 * into the sale with the items' auto focus off, and the items, made active meanwhile, took no keyboard; the customer
 * view that had it was left, so F8, F3, a code and Ctrl+S did nothing (after OSEP's "Datos Adicionales", F10 too).
 * Turned on again, the items take the keyboard that nothing has.
 */
public class ItemValorViewTest {

	@Test
	public void theItemsTakeTheKeyboardThatNothingHasOnceTheirAutoFocusIsBack() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		IParametroProvider parametros = ParametroProvider.getInstance();
		ParametroProvider.setInstanceForTest(fake(IParametroProvider.class));
		try {
			ItemValorView view = new ItemValorViewSync();
			IWorkbenchPage page = fake(IWorkbenchPage.class, Map.of("getActivePart", a -> view));
			view.init(fake(IViewSite.class, Map.of("getShell", a -> shell, "getPage", a -> page)));
			view.createPartControl(shell);
			Text cliente = new Text(shell, 0);
			shell.open();
			shell.forceActive();
			assertTrue(Fakes.runUntil(() -> cliente.setFocus() && display.getFocusControl() == cliente, 5000));
			view.setAutoFocus(false);
			// the customer view's search, which had the keyboard, is hidden as the agreements are put in the sale
			cliente.setVisible(false);
			Fakes.runUntil(() -> false, 100);
			assertEquals(null, display.getFocusControl());

			view.setAutoFocus(true);
			Fakes.runUntil(() -> display.getFocusControl() != null, 2000);
			Control foco = display.getFocusControl();
			assertTrue(String.valueOf(foco), foco != null && foco.getParent() == view.getGrid());
		} finally {
			ParametroProvider.setInstanceForTest(parametros);
			Fakes.close(shell);
		}
	}
}
