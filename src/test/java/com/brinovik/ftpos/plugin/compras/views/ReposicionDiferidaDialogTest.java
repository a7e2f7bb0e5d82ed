package com.brinovik.ftpos.plugin.compras.views;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.compras.manager.IPedidoSugeridoManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.compras.controllers.ItemValorComprasController;
import com.brinovik.ftpos.plugin.compras.controllers.PedidoSugeridoHelper;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoDiferidoGridRow;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.ia.wf.forms.ValidationException;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/** Deferred replenishment: the "Diferidos" window of the suggested order. */
public class ReposicionDiferidaDialogTest {

	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);

	@After
	public void tearDown() {
		Fakes.close(shell);
	}

	private static ItemValor item(Valor valor, Producto producto) {
		ItemValor item = new ItemValor();
		item.setProducto(producto);
		item.setCantidad(new BigDecimal(3));
		valor.addItemValor(item);
		return item;
	}

	/**
	 * F10 on the marked rows, then Esc on the copy-or-move question, the key its "ESC Mover" names: the rows go
	 * to the supplier's suggested order and leave the deferred one (Esc closed the question with no button, and that
	 * copied).
	 */
	@Test
	public void escOnTheQuestionMovesTheRows() throws Exception {
		Valor diferido = new Valor();
		ItemValor enSugerido = escOnTheQuestion(diferido, false);

		assertTrue(diferido.getItemsValor().isEmpty());
		assertEquals(new BigDecimal(6), enSugerido.getCantidad());
	}

	/** Moved with Esc into a suggested order that fails to save, the rows stay in the deferred one (they were lost). */
	@Test
	public void rowsWhoseSuggestedOrderFailsToSaveStayDeferred() throws Exception {
		Valor diferido = new Valor();
		escOnTheQuestion(diferido, true);

		assertEquals(1, diferido.getItemsValor().size());
	}

	/** F10 on the deferred order's marked rows and Esc on the question; gives the suggested order's line. */
	private ItemValor escOnTheQuestion(Valor diferido, boolean guardadoFalla) throws ValidationException {
		EntidadThin monroe = new EntidadThin();
		monroe.setId(3002L);
		monroe.setNombreCorto("MONROE");
		Producto alcohol = new Producto();
		alcohol.setId(3L);
		alcohol.setNombre("ALCOHOL EN GEL 250 ML");
		diferido.setEntidadThin(monroe);
		item(diferido, alcohol);
		Valor sugerido = new Valor();
		sugerido.setEntidadThin(monroe);
		ItemValor enSugerido = item(sugerido, alcohol);
		PedidoSugeridoHelper sugeridos = new PedidoSugeridoHelper() {
			@Override
			public List<Valor> getPedidosSugeridosSeleccionado() {
				return List.of(sugerido);
			}
		};
		ItemValorComprasController controller = new ItemValorComprasController() {
			@Override
			public PedidoSugeridoHelper getPedidoSugeridoHelper() {
				return sugeridos;
			}

			@Override
			public ICoreManager getCoreManager() {
				return fake(ICoreManager.class);
			}

			@Override
			public ItemValor actualizarCostoYCondicionesDeCompra(ItemValor iv) {
				return iv;
			}

			@Override
			public void save(Valor valor, boolean grabarItemsValor, boolean grabarPrototipos) throws ValidationException {
				if (guardadoFalla && valor == sugerido) {
					throw new ValidationException("El cambio que desea realizar produce inconsistencias en la base de datos");
				}
			}
		};
		ReposicionDiferidaDialog dialog = new ReposicionDiferidaDialog(shell, controller,
				fake(IPedidoSugeridoManager.class, Map.of("getPedidoDiferido", a -> List.of(diferido))),
				fake(IValorManager.class), fake(IProveedorManager.class), null, false);
		shell.open();
		display.asyncExec(() -> {
			for (ItemPedidoDiferidoGridRow row : dialog.getSearchGrid().getGridRows()) {
				row.setSelected(true);
			}
			dialog.getShell().forceActive();
			Fakes.runUntil(() -> display.getActiveShell() == dialog.getShell(), 5000);
			display.timerExec(500, () -> dialog.getShell().getShells()[0].traverse(SWT.TRAVERSE_ESCAPE));
			dialog.okPressed();
		});
		dialog.myShow();
		return enSugerido;
	}
}
