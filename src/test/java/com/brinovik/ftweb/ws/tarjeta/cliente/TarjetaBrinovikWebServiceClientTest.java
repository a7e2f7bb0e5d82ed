/*
 * On GET the server serves the WSDL resource with ENDPOINT replaced by this run's URL. On POST it
 * keeps the request body in pedido and answers with the SOAP text in respuesta. A test sets
 * respuesta before calling the client, then reads pedido with namespace prefixes stripped. The
 * factory method must return the same client for the same URL and throw ConnectionException once
 * the server is gone.
 */
package com.brinovik.ftweb.ws.tarjeta.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brinovik.ftweb.ws.tarjeta.cliente.exceptions.ConnectionException;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A card or current-account sale goes to the card web service as an ADESFA message through the
 * SOAP operation validar, and its answer tells whether it was approved and under which ticket. A
 * local HTTP server serves the service's WSDL and answers.
 */
public class TarjetaBrinovikWebServiceClientTest {

	/**
	 * The namespace bound to the t: prefix in the canned response.
	 */
	private static final String NS = "validartarjetans";

	private HttpServer server;
	private String url;
	private String pedido;
	private String respuesta;

	/** The JAXB 2.1 runtime that CXF 2.7 brings needs this on Java 9+; so does the program at run time. */
	@BeforeClass
	public static void sinOptimizacionDeJaxb() {
		System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
	}

	@Before
	public void setUp() throws Exception {
		// Bound to the loopback address on a system-chosen port, which the URL then uses.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		url = "http://localhost:" + server.getAddress().getPort() + "/ftweb/tarjetaws/ValidarTarjeta";
		String wsdl;
		try (InputStream in = getClass().getResourceAsStream("ValidarTarjeta.wsdl")) {
			// The WSDL's address becomes this server, so the client posts back to it.
			wsdl = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("ENDPOINT", url);
		}
		server.createContext("/ftweb/tarjetaws/ValidarTarjeta", exchange -> {
			String cuerpo = wsdl;
			// Only POST is recorded; every other method gets the WSDL.
			if ("POST".equals(exchange.getRequestMethod())) {
				pedido = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				cuerpo = respuesta;
			}
			byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void laVentaSeEnviaYSuRespuestaDiceSiSeAproboYConQueTicket() throws Exception {
		respuesta = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<t:validarResponse xmlns:t=\"" + NS + "\"><t:MensajeADESFA><t:EncabezadoMensaje>"
				+ "<t:NroReferencia>T-4711</t:NroReferencia><t:Rta><t:CodRtaGeneral>0</t:CodRtaGeneral>"
				+ "<t:Descripcion>APROBADA</t:Descripcion></t:Rta></t:EncabezadoMensaje></t:MensajeADESFA>"
				+ "</t:validarResponse></soap:Body></soap:Envelope>";

		// As the current-account payment connects and then authorizes a sale.
		TarjetaBrinovikWebServiceClient cliente = TarjetaBrinovikWebServiceClientImpl.tarjetaBrinovikWebServiceClient(
				url + "?wsdl", null, 120000, "TOUCHANDSALE", "1.0");
		// The assertions show the mapping: card number to Numero, document to NroDoc, product code
		// to Codigo, amount to MontoTrx, installments to CantidadCuotas and the last text to
		// SetCaracteres.
		VentaConTarjeta venta = cliente.ventaConTarjetaConObservacion("", "6042-0001", "C-77", "001.002",
				new BigDecimal("150.50"), (short) 3, "caja 2");

		// CodRtaGeneral 0 reads as approved, NroReferencia gives the ticket and Descripcion the
		// text.
		assertTrue(venta.isRespuestaOk());
		assertEquals("T-4711", venta.nroDeTicket());
		assertEquals("APROBADA", venta.descripcionRespuesta());
		// The test passes no CodAccion, so the client supplies 590020, and Nombre carries the name
		// given to the factory.
		String[] enviados = { "<CodAccion>590020</CodAccion>", "<Numero>6042-0001</Numero>", "<NroDoc>C-77</NroDoc>",
				"<Codigo>001.002</Codigo>", "<MontoTrx>150.50</MontoTrx>", "<CantidadCuotas>3</CantidadCuotas>",
				"<SetCaracteres>caja 2</SetCaracteres>", "<Nombre>TOUCHANDSALE</Nombre>" };
		// Drops the prefix from opening and closing tags, so <ns1:Numero> becomes <Numero>.
		String sinPrefijos = pedido.replaceAll("<(/?)\\w+:", "<$1");
		for (String enviado : enviados) {
			assertTrue(enviado + " in " + pedido, sinPrefijos.contains(enviado));
		}
		assertFalse("a blank over-amount authorization is not sent", sinPrefijos.contains("<Preautorizacion>"));
	}

	@Test
	public void elMismoServicioReusaElClienteYUnoInalcanzableNoConecta() throws Exception {
		TarjetaBrinovikWebServiceClient cliente = TarjetaBrinovikWebServiceClientImpl.tarjetaBrinovikWebServiceClient(
				url + "?wsdl", null, 120000, "TOUCHANDSALE", "1.0");
		// Spaces around the URL are ignored, so the current client comes back unchanged.
		assertSame(cliente, TarjetaBrinovikWebServiceClientImpl.tarjetaBrinovikWebServiceClient(" " + url + "?wsdl ", cliente,
				120000, "TOUCHANDSALE", "1.0"));

		server.stop(0);
		try {
			// With the server stopped, a different URL makes the factory connect again, and that
			// must throw ConnectionException.
			TarjetaBrinovikWebServiceClientImpl.tarjetaBrinovikWebServiceClient(url + "?wsdl&otro", cliente, 120000,
					"TOUCHANDSALE", "1.0");
			fail("an unreachable service must not give a client");
		} catch (ConnectionException expected) {
		}
	}
}
