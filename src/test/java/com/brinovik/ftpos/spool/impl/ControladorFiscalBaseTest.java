package com.brinovik.ftpos.spool.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.spool.impl.hasar.ControladorFiscalHasar;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.sun.jna.NativeLibrary;
import com.sun.jna.platform.unix.LibC;
import com.taliter.fiscal.device.FiscalPacket;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ControladorFiscalBaseTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/** A Hasar 615 on COM1, as the spool builds its driver from the device type. */
	private ControladorFiscalHasar hasar() {
		TipoDispositivo tipo = new TipoDispositivo();
		tipo.setId(303L);
		Dispositivo dispositivo = new Dispositivo();
		dispositivo.setTipoDispositivo(tipo);
		dispositivo.setPuerto("COM1");
		return (ControladorFiscalHasar) ControladorFiscalBase.controladorFiscalFactory(dispositivo);
	}

	@Test
	public void cadaComandoReusaElPaqueteSinLosCamposDelAnterior() {
		ControladorFiscalHasar hasar = hasar();

		assertTrue(hasar.imprimirVendedorTicket("Juan"));
		FiscalPacket paquete = hasar.request;
		assertEquals(66, paquete.getCommandCode());
		assertTrue(paquete.getString(1).contains("Vendedor: Juan"));
		assertEquals("0.00", paquete.getString(2));
		assertEquals("M", paquete.getString(5));
		assertEquals("T", paquete.getString(8));

		hasar.cancelar();
		assertSame(paquete, hasar.request);
		assertEquals(152, paquete.getCommandCode());
		assertNull(paquete.getString(1));
		assertNull(paquete.getString(8));
	}

	@Test
	public void unaImpresoraFueraDeLineaRechazaElComando() {
		ControladorFiscalHasar hasar = hasar();
		FiscalPacket respuesta = hasar.getDevice().createFiscalPacket();

		assertTrue(hasar.getEstadoImpresoraFiscal(respuesta));

		respuesta.setPrinterStatus(1 << 3);
		assertFalse(hasar.getEstadoImpresoraFiscal(respuesta));
		assertEquals("Impresora fuera de linea", hasar.getValidatorMessages()[0].getMessage());
	}

	@Test
	public void elItemDeFacturaLlevaCantidadYLuegoPrecio() {
		ControladorFiscalHasar hasar = hasar();

		hasar.imprimirItemFactura("Aspirina", new BigDecimal("2"), new BigDecimal("10.50"), new BigDecimal("21"), "B");
		assertEquals(66, hasar.request.getCommandCode());
		assertEquals("10.50", hasar.request.getString(3));
	}

	@Test
	public void cuatroTextosDeFacturaSalenEnUnGrupoYVuelvenBien() {
		assertTrue(hasar().imprimirTextoFiscalFactura(new Vector<String>(Arrays.asList("Uno", "Dos", "Tres", "Cuatro"))));
	}

	/**
	 * An Epson of the second generation (kind 209) on the stand-in of its native library prints a non-fiscal text
	 * as it is written, only the printer's control sequences taken out.
	 */
	@Test
	public void laEpsonDeSegundaGeneracionImprimeElTextoNoFiscalComoEsta() throws Exception {
		File lib = carpeta.newFolder("lib");
		assertEquals(0, new ProcessBuilder("gcc", "-shared", "-fPIC", "-o", new File(lib, "libEpsonFiscalInterface.so").getPath(),
				"stubs/epson-fiscal-interface.c").inheritIO().start().waitFor());
		NativeLibrary.addSearchPath("EpsonFiscalInterface", lib.getPath());
		LibC.INSTANCE.setenv("FTPOS_FISCAL_DIR", carpeta.getRoot().getPath(), 1);
		TipoDispositivo tipo = new TipoDispositivo();
		tipo.setId(209L);
		Dispositivo dispositivo = new Dispositivo();
		dispositivo.setTipoDispositivo(tipo);
		dispositivo.setPuerto("/dev/ttyS4");
		dispositivo.setBaudios("9600");
		ControladorFiscalBase<?> epson = ControladorFiscalBase.controladorFiscalFactory(dispositivo);

		assertTrue(epson.abrirNoFiscalNoHomologado());
		assertTrue(epson.imprimirTextoNoFiscal("\u001b! Gracias! Vuelva pronto\u001b!\0 - Lote AV01 - mm"));
		String log = new String(Files.readAllBytes(new File(carpeta.getRoot(), "epson2g-5.log").toPath()));
		assertTrue(log, log.contains("ImprimirTextoLibre [Gracias! Vuelva pronto - Lote AV01 - mm]"));
	}

	/** The PDF printer (kind 602) has no double height: a line so formatted, such as a total, comes out plain. */
	@Test
	public void elPdfDejaEnTextoLlanoLoDeDobleAlto() {
		TipoDispositivo tipo = new TipoDispositivo();
		tipo.setId(602L);
		Dispositivo dispositivo = new Dispositivo();
		dispositivo.setTipoDispositivo(tipo);

		assertEquals("TOTAL $ 1500", ControladorFiscalBase.controladorFiscalFactory(dispositivo).setTextoDobleAlto("TOTAL $ 1500"));
	}
}
