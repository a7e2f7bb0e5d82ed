/*
 * Checks that choosing a product loads, in the video view's browser, the video address stored in
 * the product's NodoPorProducto for the session's node. The subclass Video exposes mostrarVideo so
 * the product is passed in directly. The node filter fake returns the given rows only when asked
 * for that same node, and null otherwise. The view opens in a real shell, and the test waits for
 * the browser's URL to end with the temporary file's name.
 */
package com.brinovik.ftpos.plugin.autoconsulta.video;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.autoconsulta.views.AutoconsultaVideoView;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.domain.manager.IFiltroPorNodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * The kiosk's video: the product chosen in the kiosk shows, in the video view, the video
 * that the session's node gives it. The product is handed as the controller's handler of
 * ProductoSelectionChange hands it: the Publisher runs handlers on the workbench's display, which
 * tests do not have.
 */
public class AutoconsultaVideoControllerTest {

	private static class Video extends AutoconsultaVideoController {
		void elegido(Producto producto) {
			mostrarVideo(producto);
		}
	}

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void tearDown() {
		Fakes.close(shell);
	}

	@Test
	public void elProductoElegidoMuestraElVideoQueLeDaElNodo() throws Exception {
		// A real HTML file is written so the browser has a page to load and its URL can be matched
		// by the file's unique name.
		File video = File.createTempFile("video-ibuprofeno", ".html");
		video.deleteOnExit();
		Files.writeString(video.toPath(), "<html><body>Ibuprofeno 400 mg: modo de uso</body></html>");
		Nodo nodo = new Nodo();
		IFiltroPorNodoManager filtro = fake(IFiltroPorNodoManager.class,
				Map.of("filtrarPorNodo", a -> a[1] == nodo ? new ArrayList<>((Collection<?>) a[0]) : null));
		Video controller = new Video();
		controller.setNodoManager(fake(INodoManager.class, Map.of("getNodoSesion", a -> nodo)));
		controller.setGenericEntidadManager(fake(IGenericEntidadManager.class, Map.of("getNodoPorEntidadManager",
				a -> fake(INodoPorEntidadManager.class, Map.of("getFiltroPorNodoManager", b -> filtro)))));
		AutoconsultaVideoView view = new AutoconsultaVideoView();
		controller.setVideoView(view);
		controller.init();
		Fakes.open(view, shell);

		Producto producto = new Producto();
		producto.setDescripcion("IBUPROFENO 400 mg x 10");
		NodoPorProducto delNodo = new NodoPorProducto();
		delNodo.setVideo(video.toURI().toString());
		producto.getNodosPorProducto().add(delNodo);
		controller.elegido(producto);

		// Loading is asynchronous, so the event loop runs for up to 5000 ms until the URL matches;
		// String.valueOf covers a null URL before loading starts, and the URL is the failure
		// message.
		assertTrue(view.getUrl(), Fakes.runUntil(() -> String.valueOf(view.getUrl()).endsWith(video.getName()), 5000));
	}
}
