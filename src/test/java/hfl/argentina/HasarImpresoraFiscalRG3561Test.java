/*
 * Drives the HASAR printer driver against a local HTTP server on a free port. The server answers
 * each POST to /fiscal.xml with the next queued reply and records the request body. impresora
 * queues the replies and connects; connecting itself sends one request and takes the first reply,
 * so command requests start at index 1. The tests cover a status query, and an item print whose
 * busy answer leads to a wait-state poll and a listener notice. They also cover a printer error
 * raised as HasarException, the last error read back, and UTF-8 text followed by an unreadable
 * reply. Log files created during the run are deleted afterwards.
 */
package hfl.argentina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;

public class HasarImpresoraFiscalRG3561Test {

	/**
	 * Names present in the working folder before any test, so the cleanup deletes only the log
	 * files this run created.
	 */
	private static final List<String> LOGS_PREVIOS = Arrays.asList(new File(".").list());
	private final List<String> pedidos = new ArrayList<String>();
	/**
	 * Each request takes the first reply, in queue order; removeFirst throws once the queue is
	 * empty.
	 */
	private final LinkedList<String> respuestas = new LinkedList<String>();
	private HttpServer server;

	private HasarImpresoraFiscalRG3561 impresora(String... xml) throws Exception {
		respuestas.addAll(Arrays.asList(xml));
		// Port 0 lets the system pick a free port, which is then handed to conectar as host:port.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/fiscal.xml", exchange -> {
			pedidos.add(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
			byte[] bytes = respuestas.removeFirst().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		HasarImpresoraFiscalRG3561 h = new HasarImpresoraFiscalRG3561();
		h.conectar("localhost:" + server.getAddress().getPort());
		return h;
	}

	@After
	public void detener() {
		// Each test creates its own server through impresora, so each one is stopped after its
		// test.
		server.stop(0);
	}

	@AfterClass
	public static void cerrarLog() {
		// The handlers are closed first so that none still holds a log file open when the files
		// are deleted.
		for (Handler h : Logger.getLogger("HASAR").getHandlers()) {
			h.close();
		}
		for (String nombre : new File(".").list()) {
			if (nombre.startsWith("fiscal.log") && !LOGS_PREVIOS.contains(nombre)) {
				new File(nombre).delete();
			}
		}
	}

	@Test
	public void comandoYRespuestaPasanPorElProtocolo() throws Exception {
		final List<Estados_Fiscales_RG3561.EstadoImpresora> avisos = new ArrayList<>();
		// The replies answer the connection, the status query, the item's first attempt with a
		// busy answer, and then the wait poll with the item's final answer.
		HasarImpresoraFiscalRG3561 h = impresora("<ConsultarEstado/>",
				"<ConsultarEstado><Estado><Fiscal>MemoriaFiscalInicializada</Fiscal></Estado>"
						+ "<EstadoInterno>EnJornadaFiscal</EstadoInterno><NumeroUltimoComprobante>1234</NumeroUltimoComprobante></ConsultarEstado>",
				"<ControladorOcupado/>",
				"<ImprimirItem><Estado><Fiscal>DocumentoFiscalAbierto</Fiscal><Impresora>TapaAbierta</Impresora></Estado></ImprimirItem>");
		HasarImpresoraFiscalRG3561.RespuestaConsultarEstado estado = h.ConsultarEstado();
		assertEquals(HasarImpresoraFiscalRG3561.EstadosFiscales.EN_JORNADA_FISCAL, estado.getEstadoInterno());
		assertEquals(1234L, estado.getNumeroUltimoComprobante());
		assertTrue(h.ObtenerUltimoEstadoFiscal().getMemoriaFiscalInicializada());
		// The listener is added after the status query, so it collects only the states of the
		// item's answers.
		h.addFiscalListener((PrinterEventListener) e -> avisos.add(e.getEventoImpresora().getPrinterStatus()));

		h.ImprimirItem("Leche & Cafe", new BigDecimal("2"), new BigDecimal("10.50"),
				HasarImpresoraFiscalRG3561.CondicionesIVA.GRAVADO, new BigDecimal("21.00"),
				HasarImpresoraFiscalRG3561.ModosDeMonto.MODO_SUMA_MONTO,
				HasarImpresoraFiscalRG3561.ModosDeImpuestosInternos.II_VARIABLE_PORCENTUAL, BigDecimal.ZERO,
				HasarImpresoraFiscalRG3561.ModosDeDisplay.DISPLAY_NO,
				HasarImpresoraFiscalRG3561.ModosDePrecio.MODO_PRECIO_TOTAL, 1, "7791234567890", "A130",
				HasarImpresoraFiscalRG3561.UnidadesMedida.UNIDAD);

		String item = pedidos.get(2);
		// The ampersand in the description is escaped in the XML request.
		assertTrue(item, item.contains("<Descripcion>Leche &amp; Cafe</Descripcion>"));
		assertTrue(item, item.contains("<PrecioUnitario>10.50</PrecioUnitario>"));
		assertTrue(item, item.contains("<ModoBaseTotal>ModoPrecioTotal</ModoBaseTotal>"));
		// The busy answer makes the driver send a ConsultarEstadoEspera request, whose reply is
		// the item's answer.
		assertTrue("busy answer polls the wait state", pedidos.get(3).contains("<ConsultarEstadoEspera"));
		assertTrue(h.ObtenerUltimoEstadoFiscal().getDocumentoFiscalAbierto());
		// The whole fiscal state is replaced by the latest answer's, so the flag set by the
		// earlier status reply is now false.
		assertFalse(h.ObtenerUltimoEstadoFiscal().getMemoriaFiscalInicializada());
		// The printer part of the answer's state reaches the listeners, here with the cover open.
		assertTrue(avisos.get(avisos.size() - 1).getTapaAbierta());
	}

	@Test
	public void unErrorDeLaImpresoraEsHasarException() throws Exception {
		// The Error reply carries a description, a context, an identifier and a fiscal state.
		HasarImpresoraFiscalRG3561 h = impresora("<ConsultarEstado/>",
				"<Error><Descripcion>Comando invalido</Descripcion><Contexto>AbrirDocumento</Contexto>"
						+ "<Identificador>E123</Identificador><Estado><Fiscal>ErrorEstado</Fiscal></Estado></Error>");
		try {
			h.AbrirDocumento(HasarImpresoraFiscalRG3561.TiposComprobante.TIQUE_FACTURA_B);
			fail();
		} catch (HasarException e) {
			// The exception's message includes the printer's error identifier.
			assertTrue(e.getMessage(), e.getMessage().contains("E123"));
		}
		assertTrue(pedidos.get(1), pedidos.get(1).contains("<CodigoComprobante>TiqueFacturaB</CodigoComprobante>"));
		// The state inside an error reply also becomes the last fiscal state.
		assertTrue(h.ObtenerUltimoEstadoFiscal().getErrorEstado());
	}

	/** The printer's last error, asked after a failed command, is read from its answer, which the next command does not change. */
	@Test
	public void elUltimoErrorSeLeeDeSuRespuesta() throws Exception {
		HasarImpresoraFiscalRG3561 h = impresora("<ConsultarEstado/>",
				"<ConsultarUltimoError><UltimoError>123</UltimoError><NumeroParametro>3</NumeroParametro>"
						+ "<NombreParametro>PrecioUnitario</NombreParametro><Descripcion>Campo invalido</Descripcion>"
						+ "<Contexto>ImprimirItem</Contexto></ConsultarUltimoError>",
				"<ConsultarEstado/>");
		HasarImpresoraFiscalRG3561.RespuestaConsultarUltimoError error = h.ConsultarUltimoError();
		h.ConsultarEstado();
		// The error number is read from its text as an int.
		assertEquals(123, error.getUltimoError());
		assertEquals("PrecioUnitario", error.getNombreParametro());
		assertEquals("Campo invalido", error.getDescripcion());
	}

	/**
	 * A discount's text reaches the printer in the UTF-8 that the command declares, and a reply that does not
	 * parse is an anomalous answer, not the previous reply read again.
	 */
	@Test
	public void elTextoVaEnUtf8YUnaRespuestaIlegibleEsAnomala() throws Exception {
		// The third reply is not well-formed, because its element is never closed.
		HasarImpresoraFiscalRG3561 h = impresora("<ConsultarEstado/>", "<ImprimirDescuentoItem/>", "<ImprimirDescuentoItem>");
		h.ImprimirDescuentoItem("Descuento Pe\u00f1a", BigDecimal.ONE, HasarImpresoraFiscalRG3561.ModosDeDisplay.DISPLAY_NO,
				HasarImpresoraFiscalRG3561.ModosDePrecio.MODO_PRECIO_TOTAL);
		// The ñ arrives unchanged, because the body is decoded as UTF-8 as well.
		assertTrue(pedidos.get(1), pedidos.get(1).contains("<Descripcion>Descuento Pe\u00f1a</Descripcion>"));
		try {
			h.ImprimirDescuentoItem("Descuento", BigDecimal.ONE, HasarImpresoraFiscalRG3561.ModosDeDisplay.DISPLAY_NO,
					HasarImpresoraFiscalRG3561.ModosDePrecio.MODO_PRECIO_TOTAL);
			fail();
		} catch (HasarException e) {
			// The message names the command whose reply could not be read.
			assertTrue(e.getMessage(), e.getMessage().contains("ImprimirDescuentoItem Respuesta an\u00f3mala"));
		}
	}
}
