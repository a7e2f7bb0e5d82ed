/*
 * Opens a VendaConcomitanteDialog on a 1024x768 shell, with the Brazilian Touch & Sale parameter
 * on and a model that returns an operation with an empty value set. Its button bar is reduced to a
 * single Borrar button. Two items are added to the dialog's list and loaded into the grid. Two Tab
 * traversals then move the focus from the code field to the NatTable, and Up and Delete are sent
 * as key events. A handler registered on Publisher records the source of the
 * CancelarItemConcomitanteEvent, which must be the first item's row. The finally block undoes the
 * static changes: the handler, the shell and the parameter provider.
 */
package com.brinovik.ftpos.plugin.ventas.concomitancia.view;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.plugin.ventas.concomitancia.event.CancelarItemConcomitanteEvent;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.parametro.manager.IParametroProvider;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * In the Brazilian concomitant sale the item's value labels, which hold the buttons' keys, took Tab
 * and kept it, so no key reached the items' grid, whose Delete cancels the item chosen; Tab goes from the code and
 * the quantity to the grid.
 */
public class VendaConcomitanteDialogTest {

	/**
	 * The code doubles as the product's name. The quantity is one and the discount zero, so each
	 * row's total is its price; numero becomes the occurrence number, 1 and 2 below.
	 */
	private static ItemValor item(String codigo, String precio, int numero) {
		Producto producto = new Producto();
		producto.setCodigoBarra(codigo);
		producto.setNombre(codigo);
		ItemValor item = new ItemValor();
		item.setProducto(producto);
		item.setPrecio(new BigDecimal(precio));
		item.setCantidad(BigDecimal.ONE);
		item.setDescuento(BigDecimal.ZERO);
		item.setNumeroOcurrencia((short) numero);
		return item;
	}

	/** The key pressed and released on the control that has the focus. */
	private static void press(int key) {
		// A fresh Event is sent for KeyDown, then KeyUp. Both go to whatever control has the focus
		// at that moment, so press must follow a check that some control has it, or
		// getFocusControl returns null.
		for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
			Event event = new Event();
			event.keyCode = key;
			Display.getDefault().getFocusControl().notifyListeners(type, event);
		}
	}

	@Test
	public void tabTakesTheKeysToTheItemsWhereUpAndDeleteCancelTheItemChosen() {
		// The provider in place is kept so the finally block can put it back for the tests that
		// follow.
		IParametroProvider parametros = ParametroProvider.getInstance();
		ParametroProvider.setInstanceForTest(fake(IParametroProvider.class, Map.of("getUsaTouchAndSaleBrasil", a -> true)));
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setBounds(0, 0, 1024, 768);
		shell.open();
		// Every call returns a new empty Valor.
		Operacion operacion = new Operacion() {
			@Override
			public Valor getComprobante() {
				return new Valor();
			}
		};
		operacion.setOperacionesValor(new HashSet<>());
		OperacionAdapter adapter = new OperacionAdapter(operacion, null);
		// The model hands out the operation and adapter built here.
		OperacionModel model = new OperacionModel() {
			@Override
			public Operacion getOperacion() {
				return operacion;
			}

			@Override
			public OperacionAdapter getOperacionAdapter() {
				return adapter;
			}
		};
		VendaConcomitanteDialog dialog = new VendaConcomitanteDialog(shell, model) {
			@Override
			protected void createButtonsForButtonBar(Composite composite) { // the coloured ones' images are the bundle's
				createFTPosButtonSimpleBR(composite, 105, "Borrar", SWT.NONE, "Delete", SWT.NONE, 0, false);
			}
		};
		// A one-element array lets the anonymous handler store the source, since captured locals
		// must be effectively final.
		Object[] cancelado = { null };
		EventHandler<CancelarItemConcomitanteEvent> cancelar = new EventHandler<CancelarItemConcomitanteEvent>(
				CancelarItemConcomitanteEvent.class) {
			@Override
			public void runEvent(CancelarItemConcomitanteEvent e) {
				cancelado[0] = e.getSource();
			}
		};
		Publisher.addHandler(cancelar);
		try {
			// Without blocking, open returns at once and the test drives the event loop itself
			// through Fakes.runUntil.
			dialog.setBlockOnOpen(false);
			dialog.open();
			ItemValor paracetamol = item("7790002", "980.50", 1);
			dialog.getItemsList().add(paracetamol); // as the sale adds each code typed
			dialog.getItemsList().add(item("7790003", "2300.00", 2));
			dialog.loadItems(dialog.loadGridRows());
			// A condition that never holds makes runUntil spin the event loop for the whole 1000
			// ms.
			Fakes.runUntil(() -> false, 1000); // the dialog gives the code field the keys half a second after it opens
			assertTrue(display.getFocusControl() instanceof Text);
			// The first Tab goes from the code to the quantity and the second to the grid; each is
			// followed by 100 ms of event processing.
			for (int tab = 0; tab < 2; tab++) {
				display.getFocusControl().traverse(SWT.TRAVERSE_TAB_NEXT);
				Fakes.runUntil(() -> false, 100);
			}
			// The message prints the focused control when the check fails.
			assertTrue(String.valueOf(display.getFocusControl()), display.getFocusControl() instanceof NatTable);
			// Up lands on the first row, paracetamol, which the last assertion checks.
			press(SWT.ARROW_UP);
			press(SWT.DEL);
			// runUntil answers whether the condition came true within 3000 ms.
			assertTrue(Fakes.runUntil(() -> cancelado[0] != null, 3000));
			assertSame(paracetamol, ((VendaItemGridRow) cancelado[0]).getItemValor());
		} finally {
			Publisher.removeHandler(cancelar);
			dialog.close();
			Fakes.close(shell);
			ParametroProvider.setInstanceForTest(parametros);
		}
	}
}
