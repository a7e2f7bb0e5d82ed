package com.brinovik.ftpos.plugin.stock.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.parametro.manager.IParametroProvider;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The difference of an inventory against the stock: a row of a saved difference shows the
 * stock, the current count and the difference, and editing the count moves the difference.
 */
public class ItemDiferenciaInventarioGridRowTest {

	@BeforeClass
	public static void sinStockReservado() {
		// Every parameter answers its empty value; the reserved stock is off.
		ParametroProvider.setInstanceForTest((IParametroProvider) Proxy.newProxyInstance(
				IParametroProvider.class.getClassLoader(), new Class<?>[] { IParametroProvider.class },
				(proxy, method, args) -> method.getReturnType() == Boolean.class
						|| method.getReturnType() == boolean.class ? Boolean.FALSE : null));
	}

	@Test
	public void elConteoEditadoCorreLaDiferencia() {
		Grupo fabricante = new Grupo();
		fabricante.setNombre("LAB");
		Producto producto = new Producto();
		producto.setId(5L);
		producto.setFabricante(fabricante);
		producto.setStockActualyAcumulado("12 / 30");
		ItemValor iv = new ItemValor();
		iv.setProducto(producto);
		iv.setCantidad(new BigDecimal("3"));
		iv.setCantidadAReponer(new BigDecimal("10"));

		ItemDiferenciaInventarioGridRow row = new ItemDiferenciaInventarioGridRow(iv);

		assertEquals(new BigDecimal("7"), row.getNewStock());
		assertEquals(new BigDecimal("10"), row.getNewConteo());
		assertEquals(new BigDecimal("12"), row.getNewStockActualyAcumulado());
		assertEquals(new BigDecimal("15"), row.getNewConteoActual());
		assertEquals(new BigDecimal("3"), row.getNewDiffActual());

		row.setModificado(false);
		row.actualizarConteoActual(new BigDecimal("15"), new BigDecimal("18"));

		assertEquals(new BigDecimal("6"), row.getNewDiffActual());
		assertTrue(row.isModificado());
	}
}
