package com.brinovik.ftpos.plugin.caja;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.Test;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.plugin.caja.views.ComprobanteCajaView;

/**
 * Caja restored at the start with Ítems zoomed (Ctrl+I) left its Comprobantes view unmade, and F6's load
 * ended in a NullPointerException on its grid: opening Caja makes the view, as the workbench makes a view found.
 */
public class PerspectiveCajaTest {

	@Test
	public void openingCajaMakesTheComprobantesAZoomLeftUnmade() {
		Shell shell = new Shell(Display.getDefault());
		ComprobanteCajaView comprobantes = new ComprobanteCajaView();
		IWorkbenchPage page = fake(IWorkbenchPage.class, Map.of("findView", a -> {
			try {
				return ComprobanteCajaView.ID.equals(a[0]) ? Fakes.open(comprobantes, shell) : null;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}));
		try {
			assertNull(comprobantes.getGrid());
			new PerspectiveCaja().hacerLasVistas(page);
			assertNotNull(comprobantes.getGrid());
		} finally {
			Fakes.close(shell);
		}
	}
}
