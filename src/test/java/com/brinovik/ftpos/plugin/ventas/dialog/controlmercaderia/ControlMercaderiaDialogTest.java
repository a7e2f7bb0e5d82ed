package com.brinovik.ftpos.plugin.ventas.dialog.controlmercaderia;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import com.brinovik.ftpos.valores.modelo.ItemValor;

/**
 * A basket controlled again, whose first item had 2 of its 3 units controlled and whose second item none of
 * its 4: the 5 units left, controlled now, fill the first item's last unit and the second's four; the first took 3
 * more, 5 of 3, and the second stayed 2 short.
 */
public class ControlMercaderiaDialogTest {

	private static ItemValor item(int cantidad, int controlada) {
		ItemValor item = new ItemValor();
		item.setCantidad(BigDecimal.valueOf(cantidad));
		item.setCantidadControlada(BigDecimal.valueOf(controlada));
		return item;
	}

	@Test
	public void theUnitsControlledAgainFillWhatEachItemStillHadPending() {
		ItemValor primero = item(3, 2), segundo = item(4, 0);
		ControlMercaderiaGridRow row = new ControlMercaderiaGridRow(List.of(primero, segundo));
		row.setCantidadControlada(row.getCantidadPendiente());

		ControlMercaderiaDialog.acumularCantidadControlada(row, null);
		assertEquals(0, BigDecimal.valueOf(3).compareTo(primero.getCantidadControlada()));
		assertEquals(0, BigDecimal.valueOf(4).compareTo(segundo.getCantidadControlada()));
	}
}
