/*
 * Builds a Convenio with two items, each pointing back to it and holding a modified ItemValor, and
 * checks the covered and uncovered totals. It then spreads an affiliate discount over the items
 * and clears the discounts again.
 */
package com.brinovik.ftpos.valores.convenio.modelo;

import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.valores.modelo.ItemValor;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;

/** The coverage totals of a Convenio are summed over its items. */
public class ConvenioTest {

	/**
	 * Uses the same quantity for the item and its modified ItemValor. The affiliate discount
	 * starts at zero so the sums start clean.
	 */
	private static ItemConvenio item(Convenio convenio, int nro, String cantidad, String precioBase, String cubierto) {
		ItemValor modificado = new ItemValor(nro);
		modificado.setCantidad(new BigDecimal(cantidad));
		ItemConvenio ic = new ItemConvenio();
		ic.setValor(convenio);
		ic.setNumeroOcurrencia((short) nro);
		ic.setCantidad(new BigDecimal(cantidad));
		ic.setItemValorModificado(modificado);
		ic.setPrecioUnitarioBase(new BigDecimal(precioBase));
		ic.setMontoTotalCubierto(new BigDecimal(cubierto));
		ic.setDescuentoAfiliado(BigDecimal.ZERO);
		return ic;
	}

	@Test
	public void coverageAndAffiliateDiscountAreSummedOverTheItems() {
		Convenio convenio = new Convenio();
		// LinkedHashSet keeps the items in the order added, number 1 first.
		Set<ItemConvenio> items = new LinkedHashSet<ItemConvenio>();
		items.add(item(convenio, 1, "2", "100", "150"));
		items.add(item(convenio, 2, "1", "50", "0"));
		convenio.setItemsConvenio(items);

		// assertEquals on BigDecimal compares scale too, so the sum must come out as "150" and not
		// "150.00".
		assertEquals(new BigDecimal("150"), convenio.getMontoTotalCubierto());
		// 2 x 100 - 150 and 1 x 50 - 0
		assertEquals(new BigDecimal("100"), convenio.getMontoNoCubierto());

		// The expected 7.50 for item 1 equals 10 × 30 / (30 + 10); the two item shares add up to
		// the 10.00 total checked next.
		convenio.addDescuentoAfiliado(new BigDecimal("10"), Arrays.asList(new BigDecimal("30"), new BigDecimal("10")));
		assertEquals(new BigDecimal("7.50"), convenio.findItemConvenio((short) 1).getDescuentoAfiliado());
		// The total carries two decimals, so "10" with scale 0 would not be equal here.
		assertEquals(new BigDecimal("10.00"), convenio.getDescuentoAfiliado());
		// montoPrincipal 0 + descuento afiliado 10 + descuento general 0
		assertEquals(0, new BigDecimal("10").compareTo(convenio.getTotalBruto()));

		convenio.eliminarDescuentos();
		// Expects exactly BigDecimal.ZERO, scale 0, after eliminarDescuentos.
		assertEquals(BigDecimal.ZERO, convenio.getDescuentoAfiliado());
	}
}
