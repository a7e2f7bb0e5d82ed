package com.brinovik.ftpos.spool.fiscal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.comprobante.modelo.ImpresionCierreAFIP;
import com.brinovik.ftpos.valores.comprobante.modelo.ReimpresionCierre;
import com.brinovik.ftpos.valores.comprobante.modelo.TicketVenta;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.parametro.manager.IParametroProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The spool asks a Hasar second-generation printer (device kind 333, its driver over HTTP at the
 * device's host:port) to reprint the last fiscal document when the job is the ticket it printed last; and the
 * Cierres view's AFIP report and Z reprint on it.
 */
public class FiscalServiceReimpresionTest {

	private static final List<String> LOGS_PREVIOS = Arrays.asList(new File(".").list());
	/** One printer for the class: the driver keeps its connection to the first host and port it was given. */
	private static final List<String> comandos = new ArrayList<String>();
	private static HttpServer impresora;

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@After
	public void tearDown() {
		comandos.clear();
		ParametroProvider.setInstanceForTest(null);
		FiscalServiceBase.setUltimoComprobanteFiscalImpreso("");
	}

	/** The protocol's log (fiscal.log in the working folder) that the driver opened. */
	@AfterClass
	public static void cerrarLog() {
		impresora.stop(0);
		for (Handler h : Logger.getLogger("HASAR").getHandlers()) {
			h.close();
		}
		for (String nombre : new File(".").list()) {
			if (nombre.startsWith("fiscal.log") && !LOGS_PREVIOS.contains(nombre)) {
				new File(nombre).delete();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T nulo(Class<T> tipo) {
		return (T) Proxy.newProxyInstance(tipo.getClassLoader(), new Class<?>[] { tipo }, (proxy, method, args) -> {
			Class<?> r = method.getReturnType();
			if (args != null && args.length > 0 && r.isInstance(args[0])) {
				return args[0];
			}
			if (r.isPrimitive() && r != void.class) {
				return Array.get(Array.newInstance(r, 1), 0);
			}
			if (r == Boolean.class) {
				return false;
			}
			for (Object vacio : new Object[] { new ArrayList<Object>(), new HashSet<Object>(), new HashMap<Object, Object>() }) {
				if (r.isInstance(vacio)) {
					return vacio;
				}
			}
			return r.isInterface() ? nulo(r) : null;
		});
	}

	/**
	 * A Hasar 2G (kind 333) at a printer of the test that logs each command and answers it with its state, one
	 * block of a report (the last) and the dates of the Z closings asked for.
	 */
	private Dispositivo hasar2G() throws Exception {
		ParametroProvider.setInstanceForTest(nulo(IParametroProvider.class));
		if (impresora == null) {
			impresora = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			impresora.createContext("/fiscal.xml", exchange -> {
				Matcher m = Pattern.compile("<(\\w+)").matcher(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8).replace("<?xml", ""));
				String comando = m.find() ? m.group(1) : "";
				comandos.add(comando);
				byte[] bytes = ("<" + comando + "><Estado><Fiscal></Fiscal></Estado><EstadoInterno>EnJornadaFiscal</EstadoInterno><Informacion>Z 0001"
						+ "</Informacion><Registro>BloqueFinal</Registro><FechaInicial>261217</FechaInicial><FechaFinal>261217</FechaFinal></" + comando + ">")
						.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			});
			impresora.start();
		}
		TipoDispositivo hasar2g = new TipoDispositivo();
		hasar2g.setId((long) Dispositivo.HASAR_1000F);
		hasar2g.setCodigo("HA");
		Dispositivo dispositivo = new Dispositivo();
		dispositivo.setId(29001L);
		dispositivo.setTipoDispositivo(hasar2g);
		dispositivo.setPuerto("localhost:" + impresora.getAddress().getPort());
		dispositivo.setCarpetaImpresiones(carpeta.getRoot().getPath());
		return dispositivo;
	}

	/** The weekly AFIP report of the Z closings 1 to 1 (operation 511) is downloaded into the print folder. */
	@Test
	public void armaElInformeAfipDeLaHasar2G() throws Exception {
		Dispositivo dispositivo = hasar2G();
		Valor informe = new ImpresionCierreAFIP();
		informe.setObservaciones("1-1");
		FiscalResponse respuesta = new FiscalServiceCierre(dispositivo, nulo(IReportManager.class), ControladorFiscalBase.controladorFiscalFactory(dispositivo),
				nulo(ICoreManager.class), null).imprimir(new Impresion(), FiscalServiceCierreProgramacionTest.pedido(TipoOperacionBase.ID_ARMAR_INFORME_AFIP, informe));

		assertNull(respuesta.getException());
		assertEquals("ReporteAuditoriaNumero1-1.pem|ReporteCompletoAFIP1-1.pem|ReporteMemoriaFiscal1-1.pem", String.join("|", new TreeSet<String>(Arrays.asList(carpeta.getRoot().list()))));
	}

	/** The reprint of the Z closings 1 to 1 (operation 251) is asked of the Hasar 2G and answers the last one. */
	@Test
	public void reimprimeLosCierresZDeLaHasar2G() throws Exception {
		Dispositivo dispositivo = hasar2G();
		Valor reimpresion = new ReimpresionCierre();
		reimpresion.setObservaciones("1-1");
		FiscalResponse respuesta = new FiscalServiceCierre(dispositivo, nulo(IReportManager.class), ControladorFiscalBase.controladorFiscalFactory(dispositivo),
				nulo(ICoreManager.class), null).imprimir(new Impresion(), FiscalServiceCierreProgramacionTest.pedido(TipoOperacionBase.ID_REIMPRIMIR_INFORMEZ, reimpresion));

		assertNull(respuesta.getException());
		assertEquals("00001", respuesta.getNumeroResumen());
		assertTrue(comandos.toString(), comandos.contains("ReportarZetasPorNumeroZeta"));
	}

	@Test
	public void reimprimeElUltimoTiqueEnLaHasar2G() throws Exception {
		Dispositivo dispositivo = hasar2G();

		TicketVenta ticket = new TicketVenta();
		ticket.setId(1L);
		ticket.setCodificacion("0001-00000007");
		EntidadThin entidad = new EntidadThin();
		entidad.setId(111L);
		ticket.setEntidad(entidad);
		Operacion operacion = new Operacion();
		operacion.setId(1L);
		OperacionValor ov = operacion.addOperacionValor(ticket, true);
		Impresion impresion = new Impresion();
		impresion.setOperacionValor(ov);
		impresion.setCopias((short) 1);
		impresion.setRealizadas((short) 0);
		FiscalServiceBase.setUltimoComprobanteFiscalImpreso("0001-00000007");

		FiscalServiceBase<?> servicio = FiscalServiceBase.newInstance(impresion, dispositivo, nulo(IReportManager.class), nulo(ICoreManager.class), null);
		assertEquals(FiscalServiceReimprimeUltimoTicket.class, servicio.getClass());
		FiscalResponse respuesta = servicio.imprimir(impresion, ov);

		assertNull(respuesta.getException());
		assertTrue(comandos.toString(), comandos.contains("PedirReimpresion"));
	}
}
