/*
 * Tests of PermisosDeTanda's static helpers. registrarConcesion records a grant for a tanda, an
 * action and some product ids. pendientesDeAutorizar returns, as a set, the ids of a request that
 * still need authorizing for that action.
 */
package com.brinovik.ftpos.plugin.ventas.model;

import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.permisos.modelo.Acciones;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;

/**
 * Stock permissions granted during a bulk confirmation are asked once per product and action.
 */
public class PermisosDeTandaTest {

	@Test
	public void unPermisoDeStockConcedidoNoSeVuelveAPedirEnLaTanda() {
		PermisosDeTanda tanda = new PermisosDeTanda();
		// Products 5 and 7 are granted for VENTA_STOCK_NEGATIVO in this tanda.
		PermisosDeTanda.registrarConcesion(tanda, Acciones.VENTA_STOCK_NEGATIVO, Arrays.asList(5L, 7L), true);

		// Of 5, 9 and 7, only 9 has no grant under this action, so the pending set is {9}.
		assertEquals(new LinkedHashSet<Long>(Arrays.asList(9L)),
				PermisosDeTanda.pendientesDeAutorizar(tanda, Acciones.VENTA_STOCK_NEGATIVO, Arrays.asList(5L, 9L, 7L)));
		// The grant covers its own action only.
		assertEquals(new LinkedHashSet<Long>(Arrays.asList(5L)),
				PermisosDeTanda.pendientesDeAutorizar(tanda, Acciones.VENTA_ROTA_STOCK, Arrays.asList(5L)));
	}

	@Test
	public void sinTandaOFueraDeLasAccionesDeTandaTodoQuedaPendiente() {
		PermisosDeTanda tanda = new PermisosDeTanda();
		// The grant is recorded, but the assertion below expects 5 to stay pending. The test's
		// name puts this action outside the tanda's actions.
		PermisosDeTanda.registrarConcesion(tanda, Acciones.VENTA_STOCK_NEGATIVO_UNIDAD_TRAZABLE, Arrays.asList(5L), true);

		assertEquals(new LinkedHashSet<Long>(Arrays.asList(5L)), PermisosDeTanda.pendientesDeAutorizar(tanda,
				Acciones.VENTA_STOCK_NEGATIVO_UNIDAD_TRAZABLE, Arrays.asList(5L)));
		// A null tanda remembers nothing, and the repeated 5 collapses in the set, so 5, 7, 5
		// gives {5, 7}.
		assertEquals(new LinkedHashSet<Long>(Arrays.asList(5L, 7L)),
				PermisosDeTanda.pendientesDeAutorizar(null, Acciones.VENTA_STOCK_NEGATIVO, Arrays.asList(5L, 7L, 5L)));
	}
}
