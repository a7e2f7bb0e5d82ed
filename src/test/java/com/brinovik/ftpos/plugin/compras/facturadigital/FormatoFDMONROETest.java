/*
 * Tests how FormatoFDMONROE reads MONROE lines by assigning the split fields straight to its
 * values array and then calling its getters. Those getters read whichever line was assigned last.
 * The verificarFormato methods return false when the line is of their kind, so each assertFalse
 * below means "recognised".
 */
package com.brinovik.ftpos.plugin.compras.facturadigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.valores.comprobante.modelo.FacturaCompra;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.conceptos.modelo.SubTipoValorCpto;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.io.BufferedReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;

/**
 * The MONROE supplier file: "Cabecera", "Detalle" and "Impuesto" lines split on , ; | or tab,
 * each kind recognised by its first field and its number of fields.
 */
public class FormatoFDMONROETest {

	/**
	 * Both constructor arguments are null, because the tests only call the parsing and
	 * concept-setting methods.
	 */
	private final FormatoFDMONROE formato = new FormatoFDMONROE(null, null);

	/** A line of the given number of fields, "0" where no value is given. */
	private static String linea(int campos, Object... indiceYValor) {
		// Fields default to "0" so that numeric columns the test does not set still parse;
		// linea(3, 1, "x") gives "0;x;0".
		String[] f = new String[campos];
		Arrays.fill(f, "0");
		for (int i = 0; i < indiceYValor.length; i += 2) {
			f[(Integer) indiceYValor[i]] = (String) indiceYValor[i + 1];
		}
		return String.join(";", f);
	}

	private void leer(String linea) {
		// The line is split with the format's own SEPARADOR, so the ";" joins in linea must be one
		// of the separators it accepts.
		formato.values = linea.split(formato.SEPARADOR);
	}

	@Test
	public void laCabeceraDaComprobanteAutorizacionYTipoDeOperacion() throws Exception {
		// Field 3 loses its letter and gains a dash ("0001A00001234" becomes "0001-00001234"), and
		// the authorization is the digit run taken out of the text in field 5.
		leer(linea(21, 0, "Cabecera", 1, "TX", 2, "A", 3, "0001A00001234", 4, "15/03/2024",
				5, "Comprobante C.A.I. Nro.: 74123456789012 emitido"));

		assertFalse("a 21-field Cabecera line is a header", formato.verificarFormatoHead());
		assertEquals("A", formato.getLetraComprobante());
		assertEquals("0001-00001234", formato.getNumeroComprobante());
		assertEquals("74123456789012", formato.getNumeroAutorizacion());
		assertEquals(AbstractImportadorFacturaCompra.TIPO_OPERACION_PARA_INGRESO_Y_CONTROL_TRANSFERENCIAS,
				formato.getIdTipoOperacionParaComprobante());
		Calendar emision = formato.getFechaEmision();
		assertEquals(15, emision.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.MARCH, emision.get(Calendar.MONTH));
		assertEquals(2024, emision.get(Calendar.YEAR));

		// Only the type in field 1 changes, and FC picks the invoice operation where TX picked the
		// transfer one.
		leer(linea(21, 0, "Cabecera", 1, "FC", 2, "A", 3, "0001A00001234"));
		assertEquals(AbstractImportadorFacturaCompra.TIPO_OPERACION_PARA_INGRESO_Y_CONTROL_FACTURAS,
				formato.getIdTipoOperacionParaComprobante());
	}

	@Test
	public void unArchivoConLaCabeceraMalFormadaNoDaOperacion() {
		// The Cabecera line here has 20 fields, one short of a header, so the whole file gives
		// null instead of an operation.
		String archivo = "TIPO LINEA;COMPROBANTE\n" + linea(20, 0, "Cabecera", 1, "FC") + "\n"
				+ linea(26, 0, "Detalle") + "\n";
		assertNull(formato.procesarArchivoFD(new BufferedReader(new StringReader(archivo))));
	}

	@Test
	public void elDetalleDaPrecioUnitarioYAlicuota() {
		// 26 fields: the rate is read from its column.
		leer(linea(26, 0, "Detalle", 12, "7791234567890", 13, "IBUPROFENO", 15, "200.00", 16, "21.00",
				18, "221.00", 19, "2", 24, "10.5"));
		assertFalse("a 26-field Detalle line is a detail", formato.verificarFormatoBody());
		assertTrue("it is no tax line", formato.verificarFormatoTax());
		// With 26 fields the rate is read directly from field 24.
		assertEquals(new BigDecimal("10.5"), formato.getAlicuotaIVA());
		// (base + IVA) / quantity
		assertEquals(new BigDecimal("110.50000"), formato.getPrecioUnitario());

		// 24 fields carry no rate column: it is worked out from the amounts as a percentage.
		leer(linea(24, 0, "Detalle", 12, "7791234567890", 15, "100.00", 16, "21.00", 18, "121.00", 19, "2"));
		assertFalse(formato.verificarFormatoBody());
		// The rate is IVA over base as a percentage: 21 / 100 gives 21%, and the quantity does not
		// enter into it.
		assertEquals(TipoAlicuotaIva.Tipos.GRAVADO_21, TipoAlicuotaIva.Tipos.valueOf(formato.getAlicuotaIVA()));
		leer(linea(24, 0, "Detalle", 15, "200.00", 16, "21.00", 19, "1"));
		// Here 21 / 200 gives 10.5%.
		assertEquals(TipoAlicuotaIva.Tipos.GRAVADO_10_5, TipoAlicuotaIva.Tipos.valueOf(formato.getAlicuotaIVA()));

		// A Detalle line with 25 fields is not accepted as a detail, so verificarFormatoBody
		// returns true.
		leer(linea(25, 0, "Detalle"));
		assertTrue("25 fields is no detail line", formato.verificarFormatoBody());
	}

	@Test
	public void elNetoGravadoVaAlConceptoDeSuSubtipo() {
		// The subtype carries the 21% net-taxed id and hangs from the net-taxed total concept,
		// which is how setearConceptosTotalNeto finds the ValorConcepto for the GRAVADO_21 entry
		// of the map.
		SubTipoValorCpto neto21 = new SubTipoValorCpto();
		neto21.setId(ConceptoBase.ID_SV_CONCEPTO_TOTAL_NETO_GRAVADO_21);
		neto21.setOrden(1L);
		ConceptoBase netoGravado = new ConceptoBase();
		netoGravado.setId(AbstractImportadorFacturaCompra.ID_CONCEPTO_TOTAL_NETO_GRAVADO);
		neto21.setConcepto(netoGravado);
		FacturaCompra factura = new FacturaCompra();
		ValorConcepto concepto = factura.addValorConcepto(neto21);

		formato.setearConceptosTotalNeto(factura, Collections.singletonMap(TipoAlicuotaIva.Tipos.GRAVADO_21, new BigDecimal("100.00")));
		assertEquals(new BigDecimal("100.00"), concepto.getMonto());
	}
}
