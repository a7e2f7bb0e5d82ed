package com.brinovik.ftpos.commons.views.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.modelo.Direccion;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * Job 68: a customer's address shown on the map. MapView loads its page (map.html), which takes the maps
 * service's script from this machine (http://localhost:18068/, stubs/mapas as ./pos.sh serves it; served here
 * when nothing answers there). A marker added before the page is up shows once it is; reset leaves the map
 * with no marker, centered on the default address.
 */
public class MapViewTest {

	private final Shell shell = new Shell(Display.getDefault());
	private HttpServer server;

	@After
	public void tearDown() {
		Fakes.close(shell);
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

	private void serviceOnThisMachine() throws Exception {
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

	@Test
	public void showsTheCustomersAddressAndResets() throws Exception {
		serviceOnThisMachine();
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
