/*
 * Tests how TotalesComprobantesRow adds up the collected vouchers for each payment form, which
 * rows accept an "abona con" amount, and how TotalesComprobantesDialog orders the rows. Each test
 * builds its rows from a TipoValor that carries only an id, which is what tells a cash row from
 * any other.
 */
package com.brinovik.ftpos.plugin.caja.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.modelo.Efectivo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The per-payment totals of the collected vouchers: sales add, credit notes subtract, and only the
 * cash row gives change.
 */
public class TotalesComprobantesRowTest {

	/**
	 * Only the id is set, because that id alone decides whether a row is treated as cash.
	 */
	private static TipoValor tipoValor(Long id) {
		TipoValor tipoValor = new TipoValor();
		tipoValor.setId(id);
		return tipoValor;
	}

	@Test
	public void efectivoNetaNotasDeCreditoYDaVuelto() {
		TotalesComprobantesRow efectivo = new TotalesComprobantesRow(tipoValor(TipoValor.ID_BILLETE), null, "Efectivo", true);

		// The first argument goes to the subtotal and the second to "abona con": 150 + 50 - 30 =
		// 170 and 200 + 50 - 0 = 250, so the change is 250 - 170 = 80.
		efectivo.acumularMonto(new BigDecimal("150.00"), new BigDecimal("200.00"));
		efectivo.acumularMonto(new BigDecimal("50.00"), new BigDecimal("50.00"));
		efectivo.restarMonto(new BigDecimal("30.00"), BigDecimal.ZERO);

		assertEquals(new BigDecimal("170.00"), efectivo.getSubtotal());
		assertEquals(new BigDecimal("250.00"), efectivo.getAbonaCon());
		assertEquals(new BigDecimal("80.00"), efectivo.getVuelto());
	}

	@Test
	public void soloElEfectivoEditableAceptaAbonaConYDaVuelto() {
		// A card row that has accumulated an amount still gives a null change rather than zero.
		TotalesComprobantesRow tarjeta = new TotalesComprobantesRow(tipoValor(TipoValor.ID_CUOTA_TARJETA), null, "Visa", true);
		tarjeta.acumularMonto(new BigDecimal("100.00"), new BigDecimal("100.00"));
		TotalesComprobantesRow.AbonaConEditableChecker checker = new TotalesComprobantesRow.AbonaConEditableChecker();

		assertNull(tarjeta.getVuelto());
		// The checker is true only for a cash row whose last constructor argument is true, and a
		// row with a null TipoValor gives false.
		assertEquals(false, checker.check(tarjeta));
		assertEquals(true, checker.check(new TotalesComprobantesRow(tipoValor(TipoValor.ID_BILLETE), null, "Efectivo", true)));
		assertEquals(false, checker.check(new TotalesComprobantesRow(tipoValor(TipoValor.ID_BILLETE), null, "Efectivo", false)));
		assertEquals(false, checker.check(new TotalesComprobantesRow(null, null, "TOTAL TICKET", true)));
	}

	/** The cash rows go first and keep the order they were found in, as two cash rows of two currencies do. */
	@Test
	public void lasFilasDeEfectivoVanPrimeroEnSuOrden() {
		TotalesComprobantesRow tarjeta = new TotalesComprobantesRow(tipoValor(TipoValor.ID_CUOTA_TARJETA), new Tarjeta(), "Visa", true);
		TotalesComprobantesRow pesos = new TotalesComprobantesRow(tipoValor(TipoValor.ID_BILLETE), new Efectivo(), "Pesos", true);
		TotalesComprobantesRow dolares = new TotalesComprobantesRow(tipoValor(TipoValor.ID_BILLETE), new Efectivo(), "Dolares", true);
		List<TotalesComprobantesRow> filas = new ArrayList<>(Arrays.asList(tarjeta, pesos, dolares));

		// The dialog is built with a null parent and no vouchers, which is enough for the sort,
		// since it reorders the given list in place.
		new TotalesComprobantesDialog(null, new ArrayList<>(), true).ordenarFormasPagos(filas);

		assertEquals(Arrays.asList(pesos, dolares, tarjeta), filas);
	}
}
