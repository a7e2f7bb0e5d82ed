package com.brinovik.ftpos.plugin.ventas.itemvalor;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.parametro.manager.IParametroProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Jobs 164, 49 (#65): the customer FARMACIA (F6, F10) turns the sale into an invoice, whose new row is added while the
 * customer view is still zoomed, so no row is selected; the row the sale then asks for as its items show (the invalid
 * one, that row) was handed back unselected, and codes typed reached no cell, after Ctrl+H's Esc too, until a click.
 */
public class ItemValorControllerTest {

	@Test
	public void theRowLeftUnselectedIsSelectedWhenTheSaleAsksForOne() throws Exception {
		ParametroProvider.setInstanceForTest(fake(IParametroProvider.class, Map.of("getUsoStockReservado", a -> false)));
		try {
			ItemValor vacio = new ItemValor();
			vacio.setNumeroOcurrencia((short) 1);
			ItemValorGridRow fila = new ItemValorGridRow(vacio) {
				@Override
				public ItemValor getItemValor() {
					return vacio;
				}
			};
			List<String> seleccionadas = new ArrayList<>();
			ItemValorView items = new ItemValorView() {
				@Override
				protected ItemValorGridRow createRow(ItemValor item) {
					return null;
				}

				@Override
				public ItemValorGridRow getSelectedRow() {
					return null;
				}

				@Override
				public ItemValorGridRow obtenerGridRow(ItemValor itemValor) {
					return itemValor == vacio ? fila : null;
				}

				@Override
				public void select(ItemValorGridRow row, String propertyName) {
					seleccionadas.add(propertyName);
				}
			};
			OperacionModel factura = new OperacionModel() {
				@Override
				public boolean permiteAgregarItems() {
					return true;
				}

				@Override
				public boolean esVale() {
					return false;
				}

				@Override
				public ItemValor getInvalidItemValor() {
					return vacio;
				}
			};
			ItemValorController controller = new ItemValorController() {
				@Override
				public String getContextId() {
					return null;
				}

				@Override
				public ItemValorView createView() {
					return items;
				}

				@Override
				public OperacionModel getModelFacturador() {
					return factura;
				}

				@Override
				protected ItemValorView getItemsValorView() {
					return items;
				}
			};
			Method agregarNuevoItem = ItemValorController.class.getDeclaredMethod("agregarNuevoItem");
			agregarNuevoItem.setAccessible(true);

			assertSame(fila, agregarNuevoItem.invoke(controller));
			assertEquals(List.of("nombreProducto"), seleccionadas);
		} finally {
			ParametroProvider.setInstanceForTest(null);
		}
	}
}
