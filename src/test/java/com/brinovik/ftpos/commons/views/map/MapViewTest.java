package com.brinovik.ftpos.commons.views.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.dialog.DialogosModales;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.modelo.Direccion;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A customer's address shown on the map. MapView loads its page (map.html), which takes the maps
 * service's script from this machine (http://localhost:18068/, stubs/mapas as ./pos.sh serves it; served here
 * when nothing answers there). A marker added before the page is up shows once it is; reset leaves the map
 * with no marker, centered on the default address.
 */
public class MapViewTest {

	private final Shell shell = new Shell(Display.getDefault());
	private static HttpServer server;

	@After
	public void tearDown() {
		Fakes.close(shell);
	}

	@AfterClass
	public static void stopService() {
		if (server != null) {
			server.stop(0);
		}
	}

	private static Direccion direccion(String nombre, String calle, String numero) {
		EntidadComercial cliente = new EntidadComercial();
		cliente.setNombre(nombre);
		Direccion direccion = new Direccion();
		direccion.setCalle(calle);
		direccion.setNumero(numero);
		direccion.setLocalidad("CIUDAD AUTONOMA DE BUENOS AIRES");
		direccion.setEntidadComercial(cliente);
		return direccion;
	}

	/**
	 * One server for the class, as ./pos.sh's stand-in is one for the session: the browser keeps its connection to
	 * the server that served the first page, so a second server on the port would leave the next page loading.
	 */
	@BeforeClass
	public static void serviceOnThisMachine() throws Exception {
		try (Socket answers = new Socket("localhost", 18068)) {
			return;
		} catch (Exception none) {
			server = HttpServer.create(new InetSocketAddress("localhost", 18068), 0);
			server.createContext("/mapa.js", exchange -> {
				byte[] script = Files.readAllBytes(Paths.get("stubs/mapas/mapa.js"));
				exchange.sendResponseHeaders(200, script.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(script);
				}
			});
			server.start();
		}
	}

	private static String marcas(Browser browser) {
		return (String) browser.evaluate("return typeof marcas == 'undefined' ? null"
				+ " : Object.keys(marcas).join(',') + '|' + document.getElementById('mapa').lastChild.innerText.replace(/\\s+/g, ' ').trim();");
	}

	/**
	 * A customer picked from the list of several (F6 GOMEZ MARIA) is taken with the list's own F10: while a dialog is
	 * active the sale's confirm handler, which F10 is bound to, is not, as the workbench evaluates its declaration. The
	 * same for the other sale keys the voucher search's buttons use (its Reimprimir F9 zoomed Pagos instead;
	 * the deposits' window's ESC cleared the sale), and in every perspective the keys its dialogs use: the new
	 * customer's F4 (Cons. ARCA, not the receipt), the concomitant sale's Delete, the fiscal menu's Ctrl+D and Espelho MFD's Ctrl+B, the stock's,
	 * the spool's, SNGPC's and the register's F10 and ESC, and the perspectives' Alt keys (Alt+S, the questions' Sí);
	 * the e-invoice's F4 and F10 ("Generar archivo irsa", the spool's login); and while a modal dialog is
	 * open, even before it is active (a picker's F10 typed as it opened confirmed the screen behind it).
	 */
	@Test
	public void thePerspectivesKeysAreLeftToTheDialogs() throws Exception {
		EvaluationContext venta = new EvaluationContext(null, new Object());
		venta.addVariable("activeContexts", Arrays.asList("org.eclipse.ui.contexts.window", "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas"));
		venta.addVariable(DialogosModales.DIALOGO_ABIERTO, false);
		EvaluationContext lista = new EvaluationContext(null, new Object());
		lista.addVariable("activeContexts", Arrays.asList("org.eclipse.ui.contexts.dialog", "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas"));
		lista.addVariable(DialogosModales.DIALOGO_ABIERTO, true);
		EvaluationContext abriendo = new EvaluationContext(venta, new Object()); // a modal dialog shown, not yet active
		abriendo.addVariable(DialogosModales.DIALOGO_ABIERTO, true);
		List<String> comandos = new ArrayList<>(Arrays.asList("ventas.confirm", "ventas.cancel", "ventas.totales.totalesview.show",
				"ventas.convenio.convenioview.show", "ventas.producto.ventasproductoview.show", "ventas.cliente.ventasclienteview.show",
				"ventas.cliente.modificar", "ventas.cliente.recibo", "ventas.delete", "ventas.openProductSearch", "ventas.activatePrototype", "stock.confirm",
				"stock.cancel", "spool.confirm", "spool.cancel", "trazabilidad.confirm", "caja.confirm", "stock.PerspectiveStock.open",
				"productos.PerspectiveConsultaProductos.open", "ventas.PerspectiveVentas.open", "compras.PerspectiveCompras.open",
				"facturaelectronica.confirm", "facturaelectronica.irsa"));
		List<org.w3c.dom.Document> plugins = new ArrayList<>();
		for (File plugin : new File(".").listFiles()) {
			File bundles = new File(plugin, "src/main/bundles");
			for (File bundle : bundles.isDirectory() ? bundles.listFiles() : new File[0]) {
				File xml = new File(bundle, "plugin.xml");
				if (xml.exists()) {
					plugins.add(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml));
				}
			}
		}
		Map<String, Element> definiciones = new HashMap<>(); // the expressions the handlers' activeWhen reference
		for (org.w3c.dom.Document xml : plugins) {
			NodeList definidas = xml.getElementsByTagName("definition");
			for (int i = 0; i < definidas.getLength(); i++) {
				definiciones.put(((Element) definidas.item(i)).getAttribute("id"), (Element) definidas.item(i));
			}
		}
		for (org.w3c.dom.Document xml : plugins) {
			NodeList handlers = xml.getElementsByTagName("handler");
			for (int i = 0; i < handlers.getLength(); i++) {
				Element handler = (Element) handlers.item(i);
				String comando = handler.getAttribute("commandId").replace("com.brinovik.ftpos.plugin.", "");
				if (comandos.remove(comando)) {
					Element definicion = definiciones.get(((Element) handler.getElementsByTagName("reference").item(0)).getAttribute("definitionId"));
					Expression activo = ExpressionConverter.getDefault().perform((Element) definicion.getElementsByTagName("not").item(0));
					assertEquals(comando, EvaluationResult.TRUE, activo.evaluate(venta));
					assertEquals(comando, EvaluationResult.FALSE, activo.evaluate(lista));
					assertEquals(comando, EvaluationResult.FALSE, activo.evaluate(abriendo));
				}
			}
		}
		assertEquals(Collections.emptyList(), comandos);
	}

	/** The first showing of the map (its page still loading when the view is activated) frames its marker, as later ones do. */
	@Test
	public void framesTheCustomerTheFirstTime() throws Exception {
		shell.setLayout(new FillLayout());
		shell.setSize(800, 600);
		MapView map = new MapView();
		map.setDefaultMapCenterAddress(direccion("CASA CENTRAL", "AV. CORRIENTES", "1234"));
		map.addMarker("31501", direccion("GOMEZ MARIA", "AV. RIVADAVIA", "5200"));
		map.create(shell);
		shell.open();
		map.onActivation();
		Browser browser = (Browser) shell.getChildren()[0];
		assertTrue(Fakes.runUntil(() -> Boolean.TRUE.equals(browser.evaluate("if (typeof marcas == 'undefined' || !marcas['31501']) return false;"
				+ " var p = marcas['31501'].punto, v = document.querySelector('svg').getAttribute('viewBox').split(' ').map(Number);"
				+ " return p.x > v[0] && p.x < v[0] + v[2] && p.y > v[1] && p.y < v[1] + v[3];")), 20000));
	}

	@Test
	public void showsTheCustomersAddressAndResets() throws Exception {
		shell.setLayout(new FillLayout());
		shell.setSize(800, 600);
		MapView map = new MapView();
		map.setDefaultMapCenterAddress(direccion("CASA CENTRAL", "AV. CORRIENTES", "1234"));
		map.addMarker("31501", direccion("GOMEZ MARIA", "AV. RIVADAVIA", "5200"));
		map.create(shell);
		shell.open();
		Browser browser = (Browser) shell.getChildren()[0];

		assertTrue(Fakes.runUntil(() -> String.valueOf(marcas(browser)).startsWith("31501|"), 20000));
		assertEquals("31501|Marcas GOMEZ MARIA AV. RIVADAVIA 5200, CIUDAD AUTONOMA DE BUENOS AIRES", marcas(browser));

		map.addMarker("112", direccion("FARMACIA DEL CENTRO SRL", "SARMIENTO", "850"));
		map.removeMarker("31501");
		assertTrue(Fakes.runUntil(() -> marcas(browser).startsWith("112|"), 5000));
		assertEquals("112|Marcas FARMACIA DEL CENTRO SRL SARMIENTO 850, CIUDAD AUTONOMA DE BUENOS AIRES", marcas(browser));

		map.reset();
		assertTrue(Fakes.runUntil(() -> marcas(browser).equals("|Marcas"), 5000));
	}
}
