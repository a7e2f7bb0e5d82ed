/*
 * Calls DrogueriaDelSudWSManager.obtenerComprobante against a local HTTP server bound to loopback.
 * The server records the request body and Authorization header and answers with whatever XML the
 * test stored in respuesta. The client gets its session node, user and sale point from proxies
 * that answer by method name. Each test must set respuesta before calling the manager, and setUp
 * must run before it, because the server's port is only known once it is bound.
 */
package com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.client.impl.ObtenerComprobanteDelSudWebServiceClientImpl;
import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.result.ComprobanteDelSudResultWS;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Asks the Del Sud web service for an invoice by its number: an XML request with Basic credentials
 * is posted to the supplier's URL plus the method name, and the XML answer is read back. A local
 * HTTP server stands in for the supplier.
 */
public class DrogueriaDelSudWSManagerTest {

	/**
	 * Namespace that the XML answers declare; the reply is built in it.
	 */
	private static final String API = "http://www.delsud.com.ar/api";

	private HttpServer server;
	/**
	 * Read by the handler when a request arrives, not when the handler is registered, so each test
	 * can set a different answer.
	 */
	private String respuesta;
	/**
	 * Filled by the handler so the tests can assert on what the client actually sent; a test
	 * resets it to null to detect that no call was made.
	 */
	private String pedidoRecibido;
	private String autorizacionRecibida;
	private final DrogueriaDelSudWSManager manager = new DrogueriaDelSudWSManager();
	private final NodoPorEntidad nxe = new NodoPorEntidad();

	/** The JAXB 2.1 runtime that CXF 2.7 brings needs this on Java 9+; so does the program at run time. */
	@BeforeClass
	public static void sinOptimizacionDeJaxb() {
		System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, and the loopback address keeps the server off
		// the network.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The path is the "/api/" base URL plus the method name, which is how the manager
		// addresses the call; a request to any other path has no handler here.
		server.createContext("/api/ObtenerFacturasPorNroComprobante", exchange -> {
			pedidoRecibido = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			autorizacionRecibida = exchange.getRequestHeaders().getFirst("Authorization");
			byte[] cuerpo = respuesta.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/xml");
			// The exact body length is sent, so the response uses a fixed Content-Length rather
			// than chunking.
			exchange.sendResponseHeaders(200, cuerpo.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(cuerpo);
			}
		});
		server.start();

		Nodo nodo = new Nodo();
		nodo.setId(3L);
		nodo.setNombre("FARMACIA CENTRO");
		SegUsuario usuario = new SegUsuario();
		usuario.setId(8L);
		usuario.setAlias("compras");
		PuestoVentaThin puesto = new PuestoVentaThin();
		puesto.setNombre("PUESTO 1");

		ObtenerComprobanteDelSudWebServiceClientImpl cliente = new ObtenerComprobanteDelSudWebServiceClientImpl();
		// Proxy answers: getNodoSesion gives the node, and the session gives the user and sale
		// point.
		cliente.setNodoManager(proxy(INodoManager.class, Map.of("getNodoSesion", nodo)));
		cliente.setLocalSession(proxy(ILocalSession.class, Map.of("getUsuarioSesion", usuario, "getPuestoVenta", puesto)));
		manager.setObtenerComprobanteDelSudWebServiceClient(cliente);

		nxe.setCodigo("4711");
		// Built from the address the server really bound, with a trailing slash, so that appending
		// the method name hits the registered context.
		nxe.setUrl("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/api/");
		nxe.setUsuario("farmacia");
		nxe.setClave("secreto");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> tipo, Map<String, Object> respuestas) {
		// Every call returns the map entry for the method name and ignores the arguments. Unlisted
		// methods return null, so any of them with a primitive return type would fail on unboxing.
		return (T) Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] { tipo },
				(p, metodo, args) -> respuestas.get(metodo.getName()));
	}

	@Test
	public void laFacturaPedidaPorNumeroSeLeeDeLaRespuesta() {
		respuesta = "<Factura xmlns=\"" + API + "\"><Cabecera><Comprobante>A0001-00001234</Comprobante>"
				+ "<ImpTotal>121.00</ImpTotal></Cabecera><Lineas><FacturaLinea><CodigoBarra>7791234567890</CodigoBarra>"
				+ "<Cantidad>2</Cantidad></FacturaLinea></Lineas></Factura>";

		ComprobanteDelSudResultWS factura = manager.obtenerComprobante("A0001-00001234", nxe);

		assertNotNull(factura);
		assertEquals("A0001-00001234", factura.getCabecera().getComprobante());
		assertEquals("121.00", factura.getCabecera().getImpTotal());
		assertEquals("7791234567890", factura.getLineas().get(0).getCodigoBarra());
		// The request body must carry both the invoice number and the client code 4711; the body
		// is passed as the message so a failure shows it.
		assertTrue(pedidoRecibido, pedidoRecibido.contains("A0001-00001234"));
		assertTrue(pedidoRecibido, pedidoRecibido.contains("4711"));
		// The expected header is Basic plus the Base64 of "usuario:clave", taken from the
		// NodoPorEntidad credentials.
		assertEquals("Basic " + Base64.getEncoder().encodeToString("farmacia:secreto".getBytes(StandardCharsets.UTF_8)),
				autorizacionRecibida);
	}

	@Test
	public void unaRespuestaSinCabeceraOSinCodigoDeClienteNoDaFactura() {
		// A Factura with no Cabecera gives null, not an empty invoice.
		respuesta = "<Factura xmlns=\"" + API + "\"></Factura>";
		assertNull(manager.obtenerComprobante("A0001-00009999", nxe));

		// With an empty client code the manager returns null before sending anything, so
		// pedidoRecibido, cleared here, stays null.
		nxe.setCodigo("");
		pedidoRecibido = null;
		assertNull(manager.obtenerComprobante("A0001-00001234", nxe));
		assertNull("no request is sent without a client code", pedidoRecibido);
	}
}
