/*
 * Runs the ARBA rate lookup against a local HTTP server bound to loopback port 8080, which records
 * each request body and sends back the reply text the test has set. One test reads both rates from
 * a successful answer and checks the form fields and the month range that were posted. Another
 * turns an error reply into a code and a message. A third goes through the retention helper, where
 * error 11 gets the default perception rate.
 */
package coop.tecso.arba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftweb.contabilidad.modelo.AlicuotasImpuesto;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.operaciones.impuestos.AlicuotaArbaHelper;
import com.brinovik.ftweb.operaciones.tesoreria.pago.RetencionDAOHelper;
import com.brinovik.parametro.manager.IParametroProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The POS asks ARBA for a taxpayer's perception and retention rates: the service posts the node's
 * user, password and the request file for the month of the date, and reads the rates of the
 * answer. The shipped configuration points the service at this machine
 * (conf/homologacion/arba_service.properties, port 8080), where a local HTTP server answers.
 */
public class ConsultaAlicuotaArbaTest {

	private HttpServer server;
	/**
	 * Read by the handler only when a request arrives, so each test must set it before calling a
	 * helper.
	 */
	private String respuesta;
	/**
	 * The last request body, decoded as ISO-8859-1 like the reply, so the assertions can search it
	 * as text.
	 */
	private String pedido;
	private final Nodo nodo = new Nodo();

	@Before
	public void setUp() throws Exception {
		// The endpoint is reached on this fixed port; if another process holds the port, create
		// throws and every test fails here.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8080), 0);
		server.createContext("/arba/consulta", exchange -> {
			pedido = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			byte[] cuerpo = respuesta.getBytes(StandardCharsets.ISO_8859_1);
			exchange.sendResponseHeaders(200, cuerpo.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(cuerpo);
			}
		});
		server.start();
		// The environment comes from the general parameters, as the retention managers set them;
		// none means homologation.
		AlicuotaArbaHelper.setParametroProvider((IParametroProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IParametroProvider.class }, (p, m, a) -> null));
		// These credentials are what the request must carry as its user and password form fields.
		nodo.setArbaUsuario("20999999995");
		nodo.setArbaClave("clave-arba");
	}

	@After
	public void tearDown() {
		// Stopping with no delay frees port 8080 for the next test's setUp.
		server.stop(0);
	}

	@Test
	public void lasAlicuotasDelCuitSeLeenDeLaRespuestaDelMes() throws Exception {
		// The perception rate uses a decimal comma and the retention rate a point; both must read
		// as two-decimal BigDecimals.
		respuesta = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><DFEServicioConsulta><contribuyentes class=\"list\">"
				+ "<contribuyente><cuitContribuyente>20123456786</cuitContribuyente><alicuotaPercepcion>3,50</alicuotaPercepcion>"
				+ "<alicuotaRetencion>1.75</alicuotaRetencion><grupoPercepcion>4</grupoPercepcion></contribuyente>"
				+ "</contribuyentes></DFEServicioConsulta>";

		// The CUIT is passed with dashes; the result and the request both carry only its digits.
		AlicuotasImpuesto alicuota = AlicuotaArbaHelper.getAlicuota(nodo, "20-12345678-6", new GregorianCalendar(2024, 1, 15), null);

		assertEquals("20123456786", alicuota.getCuit());
		assertEquals(new BigDecimal("3.50"), alicuota.getPercepcion());
		assertEquals(new BigDecimal("1.75"), alicuota.getRetencion());
		assertNull(alicuota.getErrorCode());
		// Each field's value follows the blank line that ends its part headers and is closed by
		// CRLF, as multipart/form-data lays it out.
		assertTrue(pedido, pedido.matches("(?s).*name=\"user\".*\r\n\r\n20999999995\r\n.*"));
		assertTrue(pedido, pedido.matches("(?s).*name=\"password\".*\r\n\r\nclave-arba\r\n.*"));
		// February 15, 2024 (month index 1) asks for the whole month, the 1st to the 29th, since
		// 2024 is a leap year.
		assertTrue(pedido, pedido.contains("<fechaDesde>20240201</fechaDesde><fechaHasta>20240229</fechaHasta>"));
		assertTrue(pedido, pedido.contains("<cuitContribuyente>20123456786</cuitContribuyente>"));
	}

	@Test
	public void unErrorDeArbaVuelveConSuCodigoYMensaje() throws Exception {
		// The code is padded with spaces, and the expected code is "11", so it is trimmed.
		respuesta = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><DFEServicioError><tipoError>Negocio</tipoError>"
				+ "<codigoError> 11 </codigoError><mensajeError>CUIT no se encuentra en el padron</mensajeError></DFEServicioError>";

		AlicuotasImpuesto alicuota = AlicuotaArbaHelper.getAlicuota(nodo, "20123456786", new GregorianCalendar(2024, 0, 31), null);

		assertEquals("11", alicuota.getErrorCode());
		assertEquals("CUIT no se encuentra en el padron", alicuota.getErrorMessage());
		// An error answer leaves the rates unset.
		assertNull(alicuota.getPercepcion());
	}

	/**
	 * A sale of a Buenos Aires perception agent (jurisdiction 902) asks ARBA; a CUIT outside ARBA's register
	 * (its error 11) gets the perception rate by default of the general parameters, and the error stays.
	 */
	@Test
	public void laVentaEnBuenosAiresPideLaAlicuotaAArbaYFueraDelPadronTomaLaDeDefecto() throws Exception {
		// Only methods whose names end in "Default" answer, with 2.00; every other parameter is
		// null.
		RetencionDAOHelper.setParametroProvider((IParametroProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IParametroProvider.class }, (p, m, a) -> m.getName().endsWith("Default") ? new BigDecimal("2.00") : null));
		respuesta = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><DFEServicioConsulta><contribuyentes class=\"list\">"
				+ "<contribuyente><cuitContribuyente>30712345671</cuitContribuyente><alicuotaPercepcion>3,50</alicuotaPercepcion>"
				+ "<alicuotaRetencion>1,75</alicuotaRetencion></contribuyente></contribuyentes></DFEServicioConsulta>";
		// Month index 11 is December.
		GregorianCalendar fecha = new GregorianCalendar(2026, 11, 17);

		// A CUIT that is in the register gets ARBA's rate, the 3,50 of the answer read as 3.50,
		// not the default.
		assertEquals(new BigDecimal("3.50"), RetencionDAOHelper.getAlicuotaIIBBParaJurisdiccion(nodo, "30712345671", null, fecha, 902, null).getPercepcion());

		respuesta = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><DFEServicioError><tipoError>Negocio</tipoError>"
				+ "<codigoError>11</codigoError><mensajeError>CUIT 30712222227 no se encuentra en el padron</mensajeError></DFEServicioError>";
		AlicuotasImpuesto fuera = RetencionDAOHelper.getAlicuotaIIBBParaJurisdiccion(nodo, "30712222227", null, fecha, 902, null);
		assertEquals("11", fuera.getErrorCode());
		// The error code stays on the result next to the default rate.
		assertEquals(new BigDecimal("2.00"), fuera.getPercepcion());
	}
}
