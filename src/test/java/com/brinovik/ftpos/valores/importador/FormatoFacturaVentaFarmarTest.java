/*
 * Feeds tab-separated text to FormatoFacturaVentaFarmar through an in-memory UTF-8 stream and
 * checks the invoices procesarArchivo returns. The cases are a full header with two items, one of
 * them split over two D lines; a header cut short before the authorization field; and a file
 * holding a record of an unknown kind, for which the whole result is null rather than a list.
 */
package com.brinovik.ftpos.valores.importador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.valores.importador.modelo.FacturaVentaFarmar;
import com.brinovik.ftpos.valores.importador.modelo.ItemFacturaFarmar;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** A Farmar invoice file: a C header, D items (a record ends at twenty zeros) and an I tax line. */
public class FormatoFacturaVentaFarmarTest {

	/**
	 * The amounts are in hundredths: 10000, 2100 and 12900 are read as 100, 21 and 129. The total
	 * 12900 equals 10000 + 500 + 2100 + 0 + 300. The date 15032024 is read as 15 March, and
	 * 00012000045 yields the voucher number "0001-000045".
	 */
	private static final String CABECERA = String.join("\t", "C", "000123", "A", "00012000045", "Farmacia Sur", "OP1",
			"R1", "10000", "500", "2100", "0", "300", "12900", "15032024", "P77", "X", "AUT99", "16032024",
			"20123456789", "Y", "Z");

	/**
	 * Joins the lines with \n and ends with one more, so the last record is complete; the second
	 * constructor argument is null.
	 */
	private static List<FacturaVentaFarmar> procesar(String... lineas) {
		String texto = String.join("\n", lineas) + "\n";
		return new FormatoFacturaVentaFarmar(new ByteArrayInputStream(texto.getBytes(StandardCharsets.UTF_8)), null)
				.procesarArchivo();
	}

	@Test
	public void headerItemsAndTaxAreReadWithAmountsInHundredths() {
		// Quantity 2 at 1550 gives a price of 15.50 and an amount of 31.00. The code 0000779 is
		// read as "779". The twenty zeros close the record, followed by a trailing tab.
		String item1 = String.join("\t", "D", "000123", "X", "00012000045", "X", "X", "0000779", "IBUPROFENO", "X",
				"X", "X", "IVA 21%", "2", "1550", "X", "3100", "00000000000000000000") + "\t";
		// A second item whose record goes on over two D lines; the fields go on counting.
		String item2a = String.join("\t", "D", "000123", "X", "00012000045", "X", "X", "0000000", "AGUA", "X");
		// Continues the record begun by item2a: its fields go on from where that line stopped,
		// giving type IVA 0%, amount 200 read as 2, and code 0000000 read as "0".
		String item2b = String.join("\t", "D", "X", "IVA 0%", "1", "200", "X", "200", "00000000000000000000") + "\t";

		List<FacturaVentaFarmar> facturas = procesar(CABECERA, item1, item2a, item2b, "I\t7962\t300");

		assertEquals(1, facturas.size());
		FacturaVentaFarmar factura = facturas.get(0);
		assertEquals("0001-000045", factura.getNroComprobante());
		assertEquals(0, new BigDecimal("100").compareTo(factura.getConceptoTotalGrabado()));
		assertEquals(0, new BigDecimal("21").compareTo(factura.getConceptoIva()));
		assertEquals(0, new BigDecimal("129").compareTo(factura.getConceptoTotalComprobante()));
		assertEquals(15, factura.getFecha().get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.MARCH, factura.getFecha().get(Calendar.MONTH));
		assertEquals("AUT99", factura.getAutorizacion());
		assertEquals("7962", factura.getConcepto());
		assertEquals(0, new BigDecimal("300").compareTo(factura.getImpuesto()));
		// The observations start with the client code and name taken from the header's second and
		// fifth fields.
		assertTrue(factura.getObservaciones().startsWith("Código Cliente: 000123 | Nombre del Cliente: Farmacia Sur"));

		List<ItemFacturaFarmar> items = factura.getItemsValorGenerico();
		assertEquals(2, items.size());
		ItemFacturaFarmar ibuprofeno = items.get(0);
		assertEquals("779", ibuprofeno.getCodigoExterno());
		assertEquals("IVA 21%", ibuprofeno.getTipoIva());
		assertEquals("2", ibuprofeno.getCantidad());
		assertEquals(0, new BigDecimal("15.50").compareTo(ibuprofeno.getPrecio()));
		assertEquals(0, new BigDecimal("31.00").compareTo(ibuprofeno.getMonto()));
		ItemFacturaFarmar agua = items.get(1);
		assertEquals("0", agua.getCodigoExterno());
		assertEquals("IVA 0%", agua.getTipoIva());
		assertEquals(0, new BigDecimal("2").compareTo(agua.getMonto()));
	}

	@Test
	public void aHeaderOfSixteenFieldsIsReadWithoutAuthorizationDateAndCuit() {
		// Cutting before AUT99 leaves sixteen fields, ending at X. The voucher number is still
		// read, while the authorization date and the CUIT stay null.
		FacturaVentaFarmar factura = procesar(CABECERA.substring(0, CABECERA.indexOf("\tAUT99")), "I\t7962\t300").get(0);
		assertEquals("0001-000045", factura.getNroComprobante());
		assertNull(factura.getFechaAutorizacionCalendar());
		assertNull(factura.getCuit());
	}

	@Test
	public void aLineOfAnotherKindRejectsTheWholeFile() {
		// A single line starting with X is enough to turn the whole result into null, even after a
		// valid header.
		assertNull(procesar(CABECERA, "X\tnada"));
	}
}
