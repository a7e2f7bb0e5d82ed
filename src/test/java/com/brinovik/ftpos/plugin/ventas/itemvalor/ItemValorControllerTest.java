package com.brinovik.ftpos.plugin.ventas.itemvalor;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.parametro.manager.IParametroProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The customer FARMACIA (F6, F10) turns the sale into an invoice, whose new row is added while the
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
			assertSame(fila, agregarNuevoItem(items, factura));
			assertEquals(List.of("nombreProducto"), seleccionadas);
		} finally {
			ParametroProvider.setInstanceForTest(null);
		}
	}

	/**
	 * The customer's receipt (F6 GOMEZ MARIA, F10, F4, No to the delivery) shows its one row,
	 * MONTO CUENTA CORRIENTE, that OperacionController.crearReciboCliente adds; a receipt adds no row, so the items,
	 * shown again, selected none, and the amount typed (1500) reached no cell until a click on it.
	 */
	@Test
	public void theReceiptsRowTakesItsAmountWhenTheItemsShowAgain() throws Exception {
		ParametroProvider.setInstanceForTest(fake(IParametroProvider.class, Map.of("getUsoStockReservado", a -> false)));
		try {
			ItemValor item = new ItemValor();
			item.setNumeroOcurrencia((short) 1);
			ItemValorGridRow monto = new ItemValorGridRow(item) {
				@Override
				public ItemValor getItemValor() {
					return item;
				}
			};
			List<String> seleccionadas = new ArrayList<>();
			ItemValorView items = new ItemValorView() {
				@Override
				protected ItemValorGridRow createRow(ItemValor item) {
					return null;
				}

				@Override
				public ItemValorGridRow getLastRow() {
					return monto;
				}

				@Override
				public ItemValorGridRow getSelectedRow() {
					return null;
				}

				@Override
				public void select(ItemValorGridRow row, String propertyName) {
					seleccionadas.add(row == monto ? propertyName : null);
				}
			};
			TipoOperacion tipo = new TipoOperacion();
			tipo.setId(TipoOperacion.ID_INGRESAR_RECIBO_CLIENTE);
			Operacion recibo = new Operacion();
			recibo.setTipoOperacion(tipo);
			OperacionModel model = new OperacionModel() {
				@Override
				public boolean permiteAgregarItems() {
					return false;
				}

				@Override
				public Operacion getOperacion() {
					return recibo;
				}
			};

			assertNull(agregarNuevoItem(items, model));
			assertEquals(List.of("precioUnitarioBruto"), seleccionadas);
		} finally {
			ParametroProvider.setInstanceForTest(null);
		}
	}

	/** The row the sale asks for as its items show (ItemValorInsert), through the items' controller. */
	private static Object agregarNuevoItem(ItemValorView items, OperacionModel model) throws Exception {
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
				return model;
			}

			@Override
			protected ItemValorView getItemsValorView() {
				return items;
			}
		};
		Method agregarNuevoItem = ItemValorController.class.getDeclaredMethod("agregarNuevoItem");
		agregarNuevoItem.setAccessible(true);
		return agregarNuevoItem.invoke(controller);
	}
}
