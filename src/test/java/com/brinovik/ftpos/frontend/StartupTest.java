package com.brinovik.ftpos.frontend;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

/**
 * Jobs 151, 96: the perspective the start restores opens through its command, as its key opens it (#57): the restored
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

	private static IPerspectiveDescriptor perspectiva(String id) {
		return fake(IPerspectiveDescriptor.class, Map.of("getId", a -> id));
	}
}
