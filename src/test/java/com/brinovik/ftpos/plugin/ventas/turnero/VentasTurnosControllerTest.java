package com.brinovik.ftpos.plugin.ventas.turnero;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.parametro.manager.IParametroProvider;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The turnero: the view lists the queue server's queues when it opens, and "siguiente" calls the
 * next number of the current queue on behalf of the sale point, the grid and the sale's model
 * taking the number the server answers. A local HTTP server keeps one queue with three tickets.
 */
public class VentasTurnosControllerTest {

	private final List<String> llamados = new ArrayList<>();
	private int actual = 0;
	private final AtomicInteger configs = new AtomicInteger();
	private final CountDownLatch soltar = new CountDownLatch(1);
	private final ExecutorService hilos = Executors.newCachedThreadPool();
	private HttpServer server;
	private IParametroProvider parametrosAnteriores;
	private Shell shell;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			String query = URLDecoder.decode(String.valueOf(ex.getRequestURI().getRawQuery()), "UTF-8");
			String body;
			if (path.endsWith("/get_config")) {
				if (configs.incrementAndGet() == 2) {
					try {
						soltar.await(5, TimeUnit.SECONDS); // the poller's first reading waits for the test
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				body = "{\"colas\":{\"1\":{\"id\":1,\"nombre\":\"Farmacia\",\"prefijo\":\"F\"}}}";
			} else if (path.endsWith("/cola/1/estado")) {
				body = "{\"waiting_in_line\":" + (3 - actual) + "}";
			} else if (path.endsWith("/cola/1/siguiente")) {
				llamados.add(query.replaceAll(".*from=([^&]*).*", "$1"));
				actual++;
				body = "{\"current\":\"" + actual + "\",\"waiting_in_line\":" + (3 - actual) + "}";
			} else {
				body = "{\"current\":\"" + (actual > 0 ? actual : "") + "\",\"waiting_in_line\":" + (3 - actual) + "}";
			}
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.setExecutor(hilos);
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		parametrosAnteriores = ParametroProvider.getInstance();
		ParametroProvider.setInstanceForTest(fake(IParametroProvider.class, Map.of("getUrlZTurnos", a -> url)));
		shell = new Shell(Display.getDefault());
	}

	@After
	public void tearDown() {
		Fakes.close(shell);
		server.stop(0);
		hilos.shutdownNow();
		ParametroProvider.setInstanceForTest(parametrosAnteriores);
	}

	/** The controller of the sale point PUESTO 1 and the view it opens, its queues listed. */
	private VentasTurnosController abrir(OperacionModel model, VentasTurnosBrowserView view) throws Exception {
		PuestoVentaThin puesto = new PuestoVentaThin();
		puesto.setNombreCorto("PUESTO 1");
		VentasTurnosController controller = new VentasTurnosController();
		Field f = VentasTurnosController.class.getDeclaredField("modelFacturador");
		f.setAccessible(true);
		f.set(controller, model);
		controller.setLocalSession(fake(ILocalSession.class, Map.of("getPuestoVenta", a -> puesto)));
		controller.setView(view);
		controller.init();
		Fakes.open(view, shell);
		return controller;
	}

	@Test
	public void siguienteLlamaElProximoNumeroDeLaColaDesdeElPuesto() throws Exception {
		OperacionModel model = new OperacionModel();
		VentasTurnosBrowserView view = new VentasTurnosBrowserView();
		VentasTurnosController controller = abrir(model, view);

		VentasTurnosColasGridRow fila = view.getGridColas().getRows().iterator().next();
		assertEquals("Farmacia", fila.getNombre());
		assertEquals(3, fila.getEsperandoEnFila());

		controller.siguiente();
		controller.siguiente();

		assertEquals(List.of("PUESTO 1", "PUESTO 1"), llamados);
		assertEquals("2", fila.getActual());
		assertEquals(1, fila.getEsperandoEnFila());
		assertEquals("2", model.getNumeroTurnoActual());
	}

	/**
	 * The turnero opened by its key (Ctrl+Shift+keypad *) takes keypad + with no click: the workbench gave
	 * the keyboard to the view's composite, and the queues' keys are its grid's.
	 */
	@Test
	public void theTurneroTakesItsKeysAsItOpens() throws Exception {
		VentasTurnosBrowserView view = new VentasTurnosBrowserView();
		abrir(new OperacionModel(), view);
		shell.open();
		shell.forceActive();
		Fakes.runUntil(() -> Display.getDefault().getActiveShell() == shell, 5000);
		view.setFocus();
		Event mas = new Event();
		mas.keyCode = SWT.KEYPAD_ADD;
		Display.getDefault().getFocusControl().notifyListeners(SWT.KeyDown, mas);

		assertEquals(List.of("PUESTO 1"), llamados);
	}

	/**
	 * With a refresh time set, the queues are polled on after a call: the call stops the poller and starts a new one,
	 * and the old one, stopped while it was reading the queues, leaves the new one running.
	 */
	@Test
	public void pollingGoesOnAfterACall() throws Exception {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		ParametroProvider.setInstanceForTest(fake(IParametroProvider.class,
				Map.of("getUrlZTurnos", a -> url, "getTiempoResfrescoColasTurnero", a -> 20)));
		VentasTurnosController controller = abrir(new OperacionModel(), new VentasTurnosBrowserView());
		Fakes.runUntil(() -> configs.get() == 2, 5000);
		controller.siguiente();
		soltar.countDown();
		boolean sigue = Fakes.runUntil(() -> configs.get() >= 10, 5000);

		Field f = VentasTurnosController.class.getDeclaredField("timer");
		f.setAccessible(true);
		Thread poller = (Thread) f.get(controller);
		if (poller != null) {
			poller.interrupt();
			Fakes.runUntil(() -> !poller.isAlive(), 5000);
		}
		assertTrue(sigue);
	}
}
