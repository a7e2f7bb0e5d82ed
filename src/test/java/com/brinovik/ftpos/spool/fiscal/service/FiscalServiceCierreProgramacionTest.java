package com.brinovik.ftpos.spool.fiscal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.spool.impl.hasar.ControladorFiscalHasarP441;
import com.brinovik.ftpos.spool.impl.ControladorFiscalBase;
import com.brinovik.ftpos.spool.impl.epson.ControladorFiscalEpsonTMU220;
import com.brinovik.ftpos.spool.impl.epson2G.ControladorFiscalEpson900AF;
import com.brinovik.ftpos.spool.message.AbrirComprobante;
import com.brinovik.ftpos.spool.impl.textLogger.ControladorTextLogger;
import com.brinovik.ftpos.spool.message.FiscalResponse;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.comprobante.modelo.InformeZ;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.brinovik.parametro.manager.IParametroProvider;

import com.taliter.fiscal.device.FiscalDevice;
import com.taliter.fiscal.device.FiscalPacket;
import com.sun.jna.NativeLibrary;
import com.sun.jna.platform.unix.LibC;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the spool does with the requests of the spool perspective's Cierres and Programación views: a
 * Z closing and the header lines, on the Hasar P-441 driver of device 903 over the fiscal printer stand-in.
 */
public class FiscalServiceCierreProgramacionTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	private Dispositivo dispositivo;
	private ControladorFiscalHasarP441 hasar;

	@Before
	public void setUp() {
		System.setProperty("ftpos.fiscal.dir", carpeta.getRoot().getPath());
		ParametroProvider.setInstanceForTest(nulo(IParametroProvider.class));
		TipoDispositivo p441 = new TipoDispositivo();
		p441.setId((long) Dispositivo.HASAR_P441);
		p441.setCodigo("H4");
		dispositivo = new Dispositivo();
		dispositivo.setId(903L);
		dispositivo.setTipoDispositivo(p441);
		dispositivo.setPuerto("/dev/ttyS0");
		hasar = new ControladorFiscalHasarP441(dispositivo);
	}

	@After
	public void tearDown() {
		System.clearProperty("ftpos.fiscal.dir");
		ParametroProvider.setInstanceForTest(null);
	}

	/** A manager whose methods do nothing (as FiscalServiceTicketVentaTest's). */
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

	static OperacionValor pedido(long tipoOperacion, Valor valor) {
		TipoOperacion tipo = new TipoOperacion();
		tipo.setId(tipoOperacion);
		Operacion operacion = new Operacion();
		operacion.setId(1L);
		operacion.setTipoOperacion(tipo);
		valor.setId(1L);
		// the voucher's entity, the default customer, as the controllers set it
		Cliente consumidorFinal = new Cliente();
		consumidorFinal.setId(111L);
		EntidadThin thin = new EntidadThin();
		thin.setId(111L);
		valor.setEntidad(thin);
		valor.setEntidadHeavy(consumidorFinal);
		valor.setNodoCreacion(new Nodo());
		return operacion.addOperacionValor(valor, true);
	}

	private static Impresion impresion() {
		Impresion impresion = new Impresion();
		impresion.setCopias((short) 0);
		return impresion;
	}

	/** A Z closing (operation 77) comes back with the printer's point of sale and the closing's number. */
	@Test
	public void elCierreZVuelveNumerado() {
		FiscalResponse respuesta = new FiscalServiceCierre(dispositivo, nulo(IReportManager.class), hasar, nulo(ICoreManager.class), null)
				.imprimir(impresion(), pedido(TipoOperacionBase.ID_ARMAR_INFORMEZ, new InformeZ()));
		assertNull(respuesta.getException());
		assertEquals("00001", respuesta.getNumeroComprobante());
	}

	/** The header lines saved on the printer are read back from it. */
	@Test
	public void losEncabezadosGrabadosSeLeenDeLaImpresora() {
		FiscalServiceProgramacion servicio = new FiscalServiceProgramacion(dispositivo, nulo(IReportManager.class), hasar,
				nulo(ICoreManager.class), null);
		Valor grabar = new Valor();
		grabar.setObservaciones("save·NFARMACIA CASA CENTRAL|NCUIT 30-12345678-9|N");
		servicio.imprimir(impresion(), pedido(TipoOperacionBase.ID_PROGRAMAR_CONTROLADOR_FISCAL, grabar));
		Valor leer = new Valor();
		leer.setObservaciones("read");
		servicio.imprimir(impresion(), pedido(TipoOperacionBase.ID_PROGRAMAR_CONTROLADOR_FISCAL, leer));
		assertTrue(leer.getObservaciones(), leer.getObservaciones().startsWith("1|H|NFARMACIA CASA CENTRAL\n2|H|NCUIT 30-12345678-9\n3|H|"));
	}

	/** The driver that the spool picks for a device of kind 0, the text logger, takes the same Z closing. */
	@Test
	public void elCierreZSaleTambienPorElRegistroDeTexto() {
		TipoDispositivo registro = new TipoDispositivo();
		registro.setId(0L);
		registro.setCodigo("LO");
		Dispositivo prueba = new Dispositivo();
		prueba.setId(29550L);
		prueba.setTipoDispositivo(registro);
		ControladorFiscalBase<?> controlador = ControladorFiscalBase.controladorFiscalFactory(prueba);

		FiscalResponse respuesta = new FiscalServiceCierre(prueba, nulo(IReportManager.class), controlador, nulo(ICoreManager.class), null)
				.imprimir(impresion(), pedido(TipoOperacionBase.ID_ARMAR_INFORMEZ, new InformeZ()));

		assertTrue(Dispositivo.isFiscal(prueba) && controlador instanceof ControladorTextLogger);
		assertNull(respuesta.getException());
		assertNotNull(respuesta.getNumeroComprobante());
	}

	/**
	 * An Epson TM-U220 (kind 207, code EU) of the port /dev/ttyS2 takes the Z closing with its own command
	 * set and reads the closing's number and its last credit notes A and B from the printer's answer.
	 */
	@Test
	public void elCierreZSaleTambienPorLaEpson() throws Exception {
		Files.write(new File(carpeta.getRoot(), "ttyS2.properties").toPath(), "NCA=7\nNCB=3\n".getBytes());
		Dispositivo epson = epsonTMU220();
		ControladorFiscalBase<?> controlador = ControladorFiscalBase.controladorFiscalFactory(epson);

		FiscalResponse respuesta = new FiscalServiceCierre(epson, nulo(IReportManager.class), controlador, nulo(ICoreManager.class), null)
				.imprimir(impresion(), pedido(TipoOperacionBase.ID_ARMAR_INFORMEZ, new InformeZ()));

		assertTrue(Dispositivo.isFiscal(epson) && controlador instanceof ControladorFiscalEpsonTMU220);
		assertNull(respuesta.getException());
		assertEquals("00001", respuesta.getNumeroComprobante());
		assertEquals(Long.valueOf(7), respuesta.getCierreFiscal().getUltimoNotaCreditoA());
		assertEquals(Long.valueOf(3), respuesta.getCierreFiscal().getUltimaNotaCreditoB());
	}

	/** The Epson TM-U220 (kind 207, code EU) of the port /dev/ttyS2. */
	private static Dispositivo epsonTMU220() {
		TipoDispositivo tmu220 = new TipoDispositivo();
		tmu220.setId(207L);
		tmu220.setCodigo("EU");
		Dispositivo epson = new Dispositivo();
		epson.setId(29560L);
		epson.setTipoDispositivo(tmu220);
		epson.setPuerto("/dev/ttyS2");
		return epson;
	}

	/** The driver of the Epson TM-U220, its port failing on the commands given. */
	private static ControladorFiscalEpsonTMU220 sinRespuestaA(Dispositivo epson, Integer... comandos) {
		return new ControladorFiscalEpsonTMU220(epson) {
			@Override
			protected FiscalDevice getDevice() {
				FiscalDevice puerto = super.getDevice();
				return (FiscalDevice) Proxy.newProxyInstance(FiscalDevice.class.getClassLoader(), new Class<?>[] { FiscalDevice.class },
						(proxy, method, args) -> {
							if (method.getName().equals("execute") && Arrays.asList(comandos).contains(((FiscalPacket) args[0]).getCommandCode())) {
								throw new IOException("Sin respuesta del puerto");
							}
							return method.invoke(puerto, args);
						});
			}
		};
	}

	/**
	 * An Epson TM-U220 whose port fails on a command of the Z closing: with no answer to the closing, or to its reprint,
	 * it reports that no closing came; with none to the point of sale's query, the closing keeps the default "0000".
	 */
	@Test
	public void elCierreZDeUnaEpsonQueNoRespondeNoSaleYLoDice() {
		Dispositivo epson = epsonTMU220();
		FiscalServiceCierre servicio = new FiscalServiceCierre(epson, nulo(IReportManager.class), sinRespuestaA(epson, 0x39, 0x3b),
				nulo(ICoreManager.class), null);

		assertEquals("NO fue posible emitir correctamente el Cierre Fiscal",
				servicio.imprimir(impresion(), pedido(TipoOperacionBase.ID_ARMAR_INFORMEZ, new InformeZ())).getException().getMessage());
		assertEquals("NO fue posible reimprimir correctamente el Cierre Fiscal",
				servicio.imprimir(impresion(), pedido(TipoOperacionBase.ID_REIMPRIMIR_INFORMEZ, new InformeZ())).getException().getMessage());
		FiscalResponse cierre = new FiscalServiceCierre(epson, nulo(IReportManager.class), sinRespuestaA(epson, 0x2a),
				nulo(ICoreManager.class), null).imprimir(impresion(), pedido(TipoOperacionBase.ID_ARMAR_INFORMEZ, new InformeZ()));
		assertNull(cierre.getException());
		assertEquals("0000", cierre.getPuntoVenta());
	}

	/**
	 * An Epson of the second generation (kind 208, code E9) drives the stand-in of its native library
	 * (stubs/epson-fiscal-interface.c, built as ./pos.sh builds it): the ticket takes the printer's number, a second
	 * ticket cannot open over it, a closing the printer refuses gives no number, and the Z closing reads its number and
	 * the day's sales from the printer's answers.
	 */
	@Test
	public void elTicketYElCierreZSalenPorLaEpsonDeSegundaGeneracion() throws Exception {
		cargarLaLibreriaDeLaEpson();
		TipoDispositivo segunda = new TipoDispositivo();
		segunda.setId(208L);
		segunda.setCodigo("E9");
		Dispositivo epson = new Dispositivo();
		epson.setId(29570L);
		epson.setTipoDispositivo(segunda);
		epson.setPuerto("/dev/ttyS3");
		epson.setBaudios("9600");
		ControladorFiscalEpson900AF controlador = (ControladorFiscalEpson900AF) ControladorFiscalBase.controladorFiscalFactory(epson);

		assertTrue(controlador.abrirTicket(new AbrirComprobante()));
		assertTrue(controlador.imprimirItemTicket("PARACETAMOL 500", new BigDecimal(2), new BigDecimal("980.50"), new BigDecimal(21)));
		AbrirComprobante otro = new AbrirComprobante();
		assertTrue(!controlador.abrirTicket(otro) && otro.getMensajeErrorImpresion().endsWith("Ya hay un comprobante abierto"));
		assertEquals("1", controlador.cerrarTicket(BigDecimal.ZERO));
		assertNull(controlador.cerrarTicket(BigDecimal.ZERO));
		FiscalResponse respuesta = new FiscalServiceCierre(epson, nulo(IReportManager.class), controlador, nulo(ICoreManager.class), null)
				.imprimir(impresion(), pedido(TipoOperacionBase.ID_ARMAR_INFORMEZ, new InformeZ()));

		assertTrue(Dispositivo.isFiscal(epson));
		assertNull(respuesta.getException());
		assertEquals("00001", respuesta.getNumeroComprobante());
		assertEquals(new BigDecimal("1961.00"), respuesta.getCierreFiscal().getMontoTotalDocumentosFiscales());
	}

	/**
	 * An Epson of the second generation (kind 209) on the stand-in of its native library prints a non-fiscal text
	 * as it is written, only the printer's control sequences taken out.
	 */
	@Test
	public void laEpsonDeSegundaGeneracionImprimeElTextoNoFiscalComoEsta() throws Exception {
		cargarLaLibreriaDeLaEpson();
		TipoDispositivo tipo = new TipoDispositivo();
		tipo.setId(209L);
		Dispositivo dispositivo = new Dispositivo();
		dispositivo.setTipoDispositivo(tipo);
		dispositivo.setPuerto("/dev/ttyS4");
		dispositivo.setBaudios("9600");
		ControladorFiscalBase<?> epson = ControladorFiscalBase.controladorFiscalFactory(dispositivo);

		assertTrue(epson.abrirNoFiscalNoHomologado());
		assertTrue(epson.imprimirTextoNoFiscal("\u001b! Gracias! Vuelva pronto\u001b!\0 - Lote AV01 - mm"));
		assertNotNull(epson.cerrarNoFiscalNoHomologado()); // the library's stand-in holds one open document for every port
		String log = new String(Files.readAllBytes(new File(carpeta.getRoot(), "epson2g-5.log").toPath()));
		assertTrue(log, log.contains("ImprimirTextoLibre [Gracias! Vuelva pronto - Lote AV01 - mm]"));
	}

	/** Builds the stand-in of the second generation's native library as ./pos.sh does, its files in the test's folder. */
	private void cargarLaLibreriaDeLaEpson() throws Exception {
		File lib = carpeta.newFolder("lib");
		assertEquals(0, new ProcessBuilder("gcc", "-shared", "-fPIC", "-o", new File(lib, "libEpsonFiscalInterface.so").getPath(),
				"stubs/epson-fiscal-interface.c").inheritIO().start().waitFor());
		NativeLibrary.addSearchPath("EpsonFiscalInterface", lib.getPath());
		LibC.INSTANCE.setenv("FTPOS_FISCAL_DIR", carpeta.getRoot().getPath(), 1);
	}
}
