package com.brinovik.ftpos.frontend;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.commons.dialog.DialogosModales;
import com.brinovik.ftpos.commons.views.Fakes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

/**
 * The perspective the start restores opens through its command, as its key opens it: the restored
 * Imagen asks its identification, and refused the start goes on to another perspective; the sale makes its views.
 */
public class StartupTest {

	@Test
	public void theRestoredPerspectiveOpensAsItsKeyOpensIt() throws Exception {
		List<Object> comandos = new ArrayList<>();
		IHandlerService handlers = fake(IHandlerService.class, Map.of("executeCommand",
				a -> comandos.add(a[0]) && !a[0].toString().contains("Imagen")));

		assertEquals(false, Startup.abrir(perspectiva("com.brinovik.ftpos.plugin.imagen.PerspectiveImagen"), handlers));
		assertEquals(true, Startup.abrir(perspectiva("com.brinovik.ftpos.plugin.ventas.PerspectiveVentas"), handlers));
		assertEquals(Arrays.asList("com.brinovik.ftpos.plugin.imagen.PerspectiveImagen.open",
				"com.brinovik.ftpos.plugin.ventas.PerspectiveVentas.open"), comandos);
	}

	/**
	 * Esc on the restored spool's or Imagen's identification goes on to the sale, which opens through its command too
	 * (saved zoomed, it came up with its customer alone and no sale), once the dialog's keys are no longer its: the
	 * perspectives' commands have no handler until then.
	 */
	@Test
	public void afterARefusedIdentificationTheSaleOpensOnceTheDialogHasGone() {
		Display display = Display.getDefault();
		IEclipseContext workbench = EclipseContextFactory.create();
		Listener dialogos = DialogosModales.instalar(display, workbench);
		Shell ventana = new Shell(display);
		try {
			new Shell(ventana, SWT.APPLICATION_MODAL).open();
			ventana.getShells()[0].close();
			List<Object> dialogoAbierto = new ArrayList<>();
			Startup.abrirLuego(perspectiva("com.brinovik.ftpos.plugin.ventas.PerspectiveVentas"), fake(IHandlerService.class,
					Map.of("executeCommand", a -> dialogoAbierto.add(workbench.get(DialogosModales.DIALOGO_ABIERTO)))));
			Fakes.runUntil(() -> !dialogoAbierto.isEmpty(), 2000);
			assertEquals(List.of(false), dialogoAbierto);
		} finally {
			for (int type : new int[] { SWT.Show, SWT.Hide, SWT.Dispose }) {
				display.removeFilter(type, dialogos);
			}
			Fakes.close(ventana);
		}
	}

	private static IPerspectiveDescriptor perspectiva(String id) {
		return fake(IPerspectiveDescriptor.class, Map.of("getId", a -> id));
	}
}
