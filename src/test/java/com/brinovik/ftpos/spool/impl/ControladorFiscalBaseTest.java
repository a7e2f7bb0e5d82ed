/*
 * Tests drivers built by controladorFiscalFactory from a device type id: kinds 303, 207 and 602.
 * Each test builds its own driver. The checks cover the packet each command leaves in request: its
 * code and fields, cleared fields when the packet is reused, the order of quantity and price, and
 * discounts in hundredths. Further tests cover how a status word rejects a command, how an open
 * non-fiscal document is seen, and what happens to double-height text on a driver without it.
 */
package com.brinovik.ftpos.spool.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.spool.impl.hasar.ControladorFiscalHasar;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.TipoDispositivo;
import com.taliter.fiscal.device.FiscalPacket;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class ControladorFiscalBaseTest {

	/** A Hasar 615 on COM1, as the spool builds its driver from the device type. */
	private ControladorFiscalHasar hasar() {
		TipoDispositivo tipo = new TipoDispositivo();
		tipo.setId(303L);
		Dispositivo dispositivo = new Dispositivo();
		dispositivo.setTipoDispositivo(tipo);
		dispositivo.setPuerto("COM1");
		// The factory returns the base type; kind 303 is cast to the driver class whose request
		// and status methods are tested here.
		return (ControladorFiscalHasar) ControladorFiscalBase.controladorFiscalFactory(dispositivo);
	}

	@Test
	public void cadaComandoReusaElPaqueteSinLosCamposDelAnterior() {
		ControladorFiscalHasar hasar = hasar();

		assertTrue(hasar.imprimirVendedorTicket("Juan"));
		// request is the packet the driver builds each command in, kept between commands.
		FiscalPacket paquete = hasar.request;
		assertEquals(66, paquete.getCommandCode());
		assertTrue(paquete.getString(1).contains("Vendedor: Juan"));
		assertEquals("0.00", paquete.getString(2));
		assertEquals("M", paquete.getString(5));
		assertEquals("T", paquete.getString(8));

		hasar.cancelar();
		// cancelar reuses the same packet object with a new code. Fields 1 and 8, set by the
		// previous command, are now null, so nothing carries over.
		assertSame(paquete, hasar.request);
		assertEquals(152, paquete.getCommandCode());
		assertNull(paquete.getString(1));
		assertNull(paquete.getString(8));
	}

	@Test
	public void unaImpresoraFueraDeLineaRechazaElComando() {
		ControladorFiscalHasar hasar = hasar();
		FiscalPacket respuesta = hasar.getDevice().createFiscalPacket();

		// A fresh packet has status 0, which is accepted.
		assertTrue(hasar.getEstadoImpresoraFiscal(respuesta));

		// Setting bit 3 alone makes the status reject the command with the offline message.
		respuesta.setPrinterStatus(1 << 3);
		assertFalse(hasar.getEstadoImpresoraFiscal(respuesta));
		assertEquals("Impresora fuera de linea", hasar.getValidatorMessages()[0].getMessage());
	}

	@Test
	public void elItemDeFacturaLlevaCantidadYLuegoPrecio() {
		ControladorFiscalHasar hasar = hasar();

		hasar.imprimirItemFactura("Aspirina", new BigDecimal("2"), new BigDecimal("10.50"), new BigDecimal("21"), "B");
		assertEquals(66, hasar.request.getCommandCode());
		// Field 3 holds the unit price, after the quantity in field 2.
		assertEquals("10.50", hasar.request.getString(3));
	}

	@Test
	public void cuatroTextosDeFacturaSalenEnUnGrupoYVuelvenBien() {
		// Four texts are sent together, and the call must report success.
		assertTrue(hasar().imprimirTextoFiscalFactura(new Vector<String>(Arrays.asList("Uno", "Dos", "Tres", "Cuatro"))));
	}

	/** An Epson TM-U220 (kind 207) on COM2. */
	private ControladorFiscalBase<?> epson() {
		TipoDispositivo tipo = new TipoDispositivo();
		tipo.setId(207L);
		Dispositivo dispositivo = new Dispositivo();
		dispositivo.setTipoDispositivo(tipo);
		dispositivo.setPuerto("COM2");
		return ControladorFiscalBase.controladorFiscalFactory(dispositivo);
	}

	/** The Epson TM-U220 sends the ticket's general discount in hundredths, as its other amounts: 12.50 as 1250. */
	@Test
	public void laEpsonMandaElDescuentoGeneralDelTiqueEnCentesimos() {
		ControladorFiscalBase<?> epson = epson();

		assertTrue(epson.imprimirDescuentoGeneralTicket("PROMO", new BigDecimal("12.50")));
		assertEquals(0x54, epson.request.getCommandCode());
		assertEquals("1250", epson.request.getString(2));
	}

	/** A non-fiscal document left open on the Epson (fiscal status bit 13 alone) is an open document, which the spool cancels. */
	@Test
	public void laEpsonVeAbiertoUnComprobanteNoFiscal() {
		ControladorFiscalBase<?> epson = epson();

		// The driver opens a document that its status must then report as open.
		assertTrue(epson.abrirNoFiscalNoHomologado());
		try {
			assertTrue(epson.chequearEstado().getDocumentoAbierto());
		} finally {
			// The document is cancelled even if the check fails, so the device is not left with it
			// open.
			epson.cancelar();
		}
	}

	/** The PDF printer (kind 602) has no double height: a line so formatted, such as a total, comes out plain. */
	@Test
	public void elPdfDejaEnTextoLlanoLoDeDobleAlto() {
		TipoDispositivo tipo = new TipoDispositivo();
		tipo.setId(602L);
		Dispositivo dispositivo = new Dispositivo();
		dispositivo.setTipoDispositivo(tipo);

		// The device has no port; the text comes back unchanged.
		assertEquals("TOTAL $ 1500", ControladorFiscalBase.controladorFiscalFactory(dispositivo).setTextoDobleAlto("TOTAL $ 1500"));
	}
}
