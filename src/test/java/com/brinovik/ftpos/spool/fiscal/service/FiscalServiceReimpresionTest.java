package com.brinovik.ftpos.spool.fiscal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.comprobante.modelo.TicketVenta;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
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
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * Job 39 (#29): the spool asks a Hasar second-generation printer (device kind 333, its driver over HTTP at the
 * device's host:port) to reprint the last fiscal document when the job is the ticket it printed last.
 */
public class FiscalServiceReimpresionTest {

	private static final List<String> LOGS_PREVIOS = Arrays.asList(new File(".").list());
	private final List<String> comandos = new ArrayList<String>();
	private HttpServer impresora;

	@After
	public void tearDown() {
		impresora.stop(0);
		ParametroProvider.setInstanceForTest(null);
		FiscalServiceBase.setUltimoComprobanteFiscalImpreso("");
	}

	/** The protocol's log (fiscal.log in the working folder) that the driver opened. */
	@AfterClass
	public static void cerrarLog() {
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

	@Test
	public void reimprimeElUltimoTiqueEnLaHasar2G() throws Exception {
		ParametroProvider.setInstanceForTest(nulo(IParametroProvider.class));
		impresora = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		impresora.createContext("/fiscal.xml", exchange -> {
			Matcher m = Pattern.compile("<(\\w+)").matcher(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8).replace("<?xml", ""));
			String comando = m.find() ? m.group(1) : "";
			comandos.add(comando);
			byte[] bytes = ("<" + comando + "><Estado><Fiscal></Fiscal></Estado><EstadoInterno>EnJornadaFiscal</EstadoInterno></" + comando + ">")
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		impresora.start();
		TipoDispositivo hasar2g = new TipoDispositivo();
		hasar2g.setId((long) Dispositivo.HASAR_1000F);
		hasar2g.setCodigo("HA");
		Dispositivo dispositivo = new Dispositivo();
		dispositivo.setId(29001L);
		dispositivo.setTipoDispositivo(hasar2g);
		dispositivo.setPuerto("localhost:" + impresora.getAddress().getPort());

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
