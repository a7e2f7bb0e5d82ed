/*
 * Checks MonroeWSManager against an HttpServer on the loopback interface, which setUp starts on a
 * free port and tearDown stops after each test. For the availability query, the server serves both
 * WSDL documents, with the main one pointed back at its own host and port. It records the SOAP
 * request body in pedido and answers every call with one fixed envelope of two items. The test
 * then checks the request and how the items' states map to ResultadoConsultStockWS. The receipt
 * test adds its own JSON context to the same server, which answers one receipt number and gives
 * 404 for any other.
 */
package com.brinovik.ftpos.commons.ws.monroe.manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.ws.ResultadoConsultStockWS;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Monroe's availability service (the supplier stock query's too) is asked, through the WSDL at the
 * ente validador's url, for the products of an order with their quantities; its states become the program's.
 * A local HTTP server stands in for Monroe, with the WSDL of stubs/servicios/monroe.py.
 */
public class MonroeWSManagerTest {

	/**
	 * Created fresh for each test on port 0, so the OS picks a free port; the receipt test adds a
	 * second context to it.
	 */
	private HttpServer server;
	/**
	 * Body of the last SOAP call, written by the handler on the server's thread and read by the
	 * test after consultaDisponibilidadProducto returns; null until a call arrives.
	 */
	private String pedido;
	private String url;

	@BeforeClass
	public static void sinOptimizacionDeJaxb() {
		// The property is JVM-wide and never cleared, so it also holds for any test run after this
		// class in the same JVM; setting it in @BeforeClass puts it in place before any SOAP call.
		System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
	}

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The text that replaces the WSDL's HOST placeholder, so the service address the WSDL
		// advertises leads back to this server.
		String host = "localhost:" + server.getAddress().getPort();
		server.createContext("/monroe", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String texto;
			// Three kinds of request share the context and are told apart by the query string
			// alone: ?wsdl, ?wsdl=wsmasa for the second document, and anything else as the
			// operation call.
			if ("wsdl".equals(query)) {
				texto = wsdl("monroe.wsdl").replace("HOST", host);
			} else if ("wsdl=wsmasa".equals(query)) {
				texto = wsdl("wsmasa.wsdl");
			} else {
				// The answer ignores what was asked: it always lists 7790001 with state 1 and
				// quantity 6, then 7790002 with state 2 and quantity 2.
				pedido = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				texto = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
						+ "<m:RespuestaConsultaDisponibilidadProducto xmlns:m=\"wsmasa\"><Respuesta><Resultado>OK</Resultado></Respuesta><Items>"
						+ item("7790001", 1, 6) + item("7790002", 2, 2)
						+ "</Items></m:RespuestaConsultaDisponibilidadProducto></soap:Body></soap:Envelope>";
			}
			byte[] cuerpo = texto.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
			// The length sent is the UTF-8 byte count, not the string length, so Content-Length
			// stays right if a WSDL holds non-ASCII text.
			exchange.sendResponseHeaders(200, cuerpo.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(cuerpo);
			}
		});
		server.start();
		url = "http://" + host + "/monroe?wsdl";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * The name has no leading slash, so it resolves in this class's package; any failure, a
	 * missing resource included, becomes an unchecked IllegalStateException, so the handler can
	 * call this inside an expression.
	 */
	private static String wsdl(String nombre) {
		try {
			return new String(MonroeWSManagerTest.class.getResourceAsStream(nombre).readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * One response Item: estado is the stock state the manager maps (1 and 2 here), and cantidad
	 * is the quantity reported for the barcode codigo.
	 */
	private static String item(String codigo, int estado, int cantidad) {
		return "<Item><Respuesta><Resultado>Stock</Resultado><Stock><Estado>" + estado + "</Estado><Descripcion>x</Descripcion></Stock>"
				+ "</Respuesta><Producto><ItemIdDrogueria>1</ItemIdDrogueria><CodigoBarras>" + codigo + "</CodigoBarras><Nombre>P</Nombre>"
				+ "</Producto><Cantidad>" + cantidad + "</Cantidad></Item>";
	}

	private static Producto producto(long id, String codigo) {
		Producto producto = new Producto();
		producto.setId(id);
		producto.setCodigoBarra(codigo);
		producto.setNombre("PRODUCTO " + id);
		return producto;
	}

	@Test
	public void asksTheAvailabilityOfTheOrdersProducts() {
		NodoPorEntidad nxe = new NodoPorEntidad();
		nxe.setUrl(url);
		nxe.setUsuario("farmacia");
		nxe.setClave("monroe1234");
		nxe.setCodigo("25001");
		// The map gives the products no fixed order in the request; the results are checked by
		// position against the response's item order, with 7790001 first.
		HashMap<ProductoBase, Integer> productos = new HashMap<>();
		productos.put(producto(1, "7790001"), 6);
		productos.put(producto(2, "7790002"), 2);

		List<ResultadoConsultStockWS> resultado = new MonroeWSManager().consultaDisponibilidadProducto(nxe, productos);

		// The node's codigo is expected in the request as CodigoClienteDomicilio, and each
		// product's barcode as CodigoBarras.
		assertTrue(pedido, pedido.contains("<CodigoClienteDomicilio>25001</CodigoClienteDomicilio>"));
		assertTrue(pedido, pedido.contains("<CodigoBarras>7790002</CodigoBarras>"));
		assertEquals(2, resultado.size());
		// State 1 in the response is expected as DISPONIBLE, and state 2 as INSUFICIENTE.
		assertEquals(ResultadoConsultStockWS.DISPONIBLE, resultado.get(0).getEstado());
		assertEquals("7790001", resultado.get(0).getProducto().getCodigoBarra());
		assertEquals(ResultadoConsultStockWS.INSUFICIENTE, resultado.get(1).getEstado());
		// For 7790002, both the asked quantity and the response's Cantidad are 2, so this checks 2
		// without telling which one the result carries.
		assertEquals(0, resultado.get(1).getCantidadConsultada().intValue() - 2);
	}

	/**
	 * The receipt asked by its number (FC-A-0003-00000125) is fetched from Monroe's receipt service
	 * at the url of the ente validador's node entry and handed on as the map the importer reads; an unknown one is none.
	 */
	@Test
	public void fetchesAReceiptByItsNumber() {
		// createContext matches by prefix, so every path under /comprobantes/ reaches this
		// handler; only a path ending in the known receipt number gets the JSON body with 200, and
		// any other gets {} with 404.
		server.createContext("/comprobantes/", exchange -> {
			boolean existe = exchange.getRequestURI().getPath().endsWith("/FC-A-0003-00000125");
			byte[] cuerpo = (existe ? "{\"Comprobante\":{\"Cabecera\":{\"Resumen\":{\"numero\":\"00000125\"}},"
					+ "\"Detalle\":{\"arrayItems\":[{\"producto_id\":3,\"codigo_barra\":\"7790003\",\"unidades\":2}]}}}"
					: "{}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(existe ? 200 : 404, cuerpo.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(cuerpo);
			}
		});
		NodoPorEntidad nxe = new NodoPorEntidad();
		nxe.setUrl("http://localhost:" + server.getAddress().getPort() + "/comprobantes/");
		// The JSON comes back as nested maps and lists, so each level is cast on the way down to
		// the first item of Detalle.arrayItems.
		java.util.Map<?, ?> recibo = (java.util.Map<?, ?>) new MonroeWSManager().obtenerComprobante("FC-A-0003-00000125", nxe);
		java.util.Map<?, ?> item = (java.util.Map<?, ?>) ((List<?>) ((java.util.Map<?, ?>) ((java.util.Map<?, ?>) recibo.get("Comprobante"))
				.get("Detalle")).get("arrayItems")).get(0);
		assertEquals("7790003", item.get("codigo_barra"));
		// Read through Number because the parser may return the integer 3 as any numeric type.
		assertEquals(3L, ((Number) item.get("producto_id")).longValue());
		// The 404 for an unknown number is expected as null rather than an exception.
		org.junit.Assert.assertNull(new MonroeWSManager().obtenerComprobante("FC-A-0003-00000999", nxe));
	}
}
