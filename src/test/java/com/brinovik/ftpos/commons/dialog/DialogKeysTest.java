package com.brinovik.ftpos.commons.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchGridRow;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.GridAnnotatedBuilderTest;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.compras.model.DiferenciasPedidoFDGridRow;
import com.brinovik.ftpos.plugin.compras.views.DiferenciasPedidoFDDialog;
import com.brinovik.ftpos.plugin.facturaelectronica.irsa.FacturaElectronicaIrsaDialog;
import com.brinovik.ftpos.plugin.tef.util.UIMensagemTEF;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * A dialog's keys are its own from the moment it shows and, once it closes, the window behind it has the
 * keyboard again, whatever the window manager does with the focus (here, without one, nothing does).
 */
public class DialogKeysTest {

	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);
	private final IEclipseContext workbench = EclipseContextFactory.create();
	private final Listener dialogos = DialogosModales.instalar(display, workbench);

	@After
	public void tearDown() {
		for (int type : new int[] { SWT.Show, SWT.Hide, SWT.Dispose }) {
			display.removeFilter(type, dialogos);
		}
		Fakes.close(shell);
	}

	/** The key pressed on the control that has the focus. */
	private static void press(int key) {
		Event event = new Event();
		event.keyCode = key;
		Display.getDefault().getFocusControl().notifyListeners(SWT.KeyDown, event);
	}

	private static TipoOperacion tipo(String descripcion) {
		TipoOperacion tipo = new TipoOperacion();
		tipo.setDescripcion(descripcion);
		return tipo;
	}

	/**
	 * F10 typed as the operations' picker (F3, F2 "Operaciones") opens is the picker's: nothing the
	 * display holds is run before it shows (a key then went to the screen behind, whose F10 confirmed it), and from
	 * then on the perspectives' handlers leave the keys to it, until the key that closes it is taken.
	 */
	@Test
	public void aKeyTypedAsAPickerOpensIsThePickers() {
		shell.open();
		List<TipoOperacion> tipos = List.of(tipo("Ajuste de stock"), tipo("Inventario"));
		TipoOperacionSearchDialog picker = new TipoOperacionSearchDialog(shell, tipos);
		List<Object> seen = new ArrayList<>();
		display.asyncExec(() -> {
			seen.add(picker.getShell() != null && picker.getShell().isVisible());
			seen.add(workbench.get(DialogosModales.DIALOGO_ABIERTO));
			picker.getShell().forceActive();
			Fakes.runUntil(() -> picker.getSelection() != null && display.getFocusControl() != null, 5000);
			press(SWT.F10);
			seen.add(Fakes.runUntil(() -> picker.getShell() == null, 2000) || !picker.close());
		});
		TipoOperacionSearchGridRow row = picker.show();

		assertEquals(List.of(true, true, true), seen);
		assertEquals("Ajuste de stock", row.getTipo().getDescripcion());
		assertEquals(Boolean.TRUE, workbench.get(DialogosModales.DIALOGO_ABIERTO));
		Fakes.runUntil(() -> false, 100);
		assertEquals(Boolean.FALSE, workbench.get(DialogosModales.DIALOGO_ABIERTO));
	}

	/**
	 * The operations' picker's "Go To Filter F5" gives its Filtro the keyboard, as the voucher search's
	 * does, so what is typed next filters; the picker took only its F10 and ESC buttons.
	 */
	@Test
	public void thePickersF5GoesToItsFilter() {
		shell.open();
		TipoOperacionSearchDialog picker = new TipoOperacionSearchDialog(shell, List.of(tipo("Ajuste de stock"), tipo("Inventario")));
		List<Object> seen = new ArrayList<>();
		display.asyncExec(() -> {
			picker.getShell().forceActive();
			Fakes.runUntil(() -> picker.getSelection() != null && display.getFocusControl() != null, 5000);
			press(SWT.F5);
			seen.add(Fakes.runUntil(() -> display.getFocusControl() == picker.getFilter().getTextField(), 2000));
			picker.close();
		});
		picker.show();

		assertEquals(List.of(true), seen);
	}

	/** F10 on the control the dialog gives the focus, once it listens to keys; whether that closed it. */
	private void pressF10(AbstractFTPosDialog dialog, List<Boolean> confirmed) {
		display.asyncExec(() -> {
			dialog.getShell().forceActive();
			Fakes.runUntil(() -> display.getFocusControl() != null && display.getFocusControl().getShell() == dialog.getShell()
					&& System.currentTimeMillis() > dialog.creationTime + AbstractFTPosDialog.MAX_TIME_TO_WAIT_FOR_LISTENING_TO_KEY_EVENTS + 200, 5000);
			press(SWT.F10);
			confirmed.add(dialog.getShell() == null || !dialog.close());
		});
	}

	/**
	 * "Diferencias entre el pedido y la Load Robot" and "… la Digital invoice" go on with F10, on the
	 * control they give the focus (their message, first, listens to no key).
	 */
	@Test
	public void theDifferencesDialogTakesF10() {
		shell.open();
		DiferenciasPedidoFDDialog diferencias = new DiferenciasPedidoFDDialog(shell, List.of(new DiferenciasPedidoFDGridRow(
				"PARACETAMOL 500 MG X 20 COMP", new BigDecimal(4), null, new BigDecimal(3), null)), "la Load Robot", "la carga de robot");
		List<Boolean> confirmed = new ArrayList<>();
		pressF10(diferencias, confirmed);
		assertEquals(Window.OK, diferencias.show());
		assertEquals(List.of(true), confirmed);
	}

	/** "Generar archivo irsa" (Alt+E, F4) takes F10 as it opens (its label, first, listens to no key). */
	@Test
	public void theIrsaDialogTakesF10AsItOpens() {
		shell.open();
		Date hoy = new Date();
		FacturaElectronicaIrsaDialog irsa = new FacturaElectronicaIrsaDialog(shell, hoy, hoy);
		List<Boolean> confirmed = new ArrayList<>();
		pressF10(irsa, confirmed);
		assertEquals(Window.OK, irsa.open());
		assertEquals(List.of(true), confirmed);
	}

	/**
	 * Once a dialog ("Promociones aplicadas") closes, the window behind it is active again with
	 * no click, so the next key (the sale's F10, a code, Alt+F4 and the Salida dialog's s) acts there.
	 */
	@Test
	public void theWindowBehindADialogHasTheKeyboardBack() {
		shell.open();
		shell.forceActive();
		assertTrue(Fakes.runUntil(() -> display.getActiveShell() == shell, 5000));
		display.timerExec(1000, () -> shell.getShells()[0].close());
		OptionDialog.openInformation(shell, "Promociones aplicadas", "1 vez x 'ANALGESICOS 10%'", 0, false);

		assertTrue(Fakes.runUntil(() -> display.getActiveShell() == shell, 5000));
	}

	/**
	 * The question that must be answered when an authorisation the sale needs is refused ("¿Seguro que desea
	 * cancelar?"): closing its window (the frame, Esc) left it with no choice made; it stays up for Si or No.
	 */
	@Test
	public void theQuestionThatMustBeAnsweredStaysUpWhenItsWindowIsClosed() {
		List<Boolean> abierta = new ArrayList<>();
		display.timerExec(500, () -> shell.getShells()[0].close());
		display.timerExec(1000, () -> {
			abierta.add(shell.getShells().length > 0);
			for (Shell dialogo : shell.getShells()) {
				dialogo.dispose();
			}
		});
		OptionDialog.openQuestionDecisionObligatoria(shell, "@@MassConfirmation", "¿Seguro que desea cancelar?");

		assertEquals(List.of(true), abierta);
	}

	/**
	 * "Promociones aplicadas" shown by the sale's F10 with the new item row open; what the
	 * dialog confirmed closed the item's editor, and once it closed nothing had the keyboard (F10, codes did nothing
	 * until a click). The editor's grid has it back.
	 */
	@Test
	public void theGridHasTheKeyboardBackWhenItsEditorWentWhileADialogWasUp() {
		Canvas items = new Canvas(shell, SWT.NONE);
		items.setSize(200, 50);
		Text editor = new Text(items, SWT.BORDER);
		editor.pack();
		shell.open();
		shell.forceActive();
		editor.setFocus();
		assertTrue(Fakes.runUntil(() -> display.getFocusControl() == editor, 5000));
		display.timerExec(500, editor::dispose);
		display.timerExec(1000, () -> shell.getShells()[0].close());
		OptionDialog.openInformation(shell, "Promociones aplicadas", "1 vez x 'ANALGESICOS 10%'", 0, false);

		assertTrue(Fakes.runUntil(() -> display.getFocusControl() == items, 5000));
	}

	/**
	 * At a Brazilian node, after the TEF's message (Ctrl+Shift+A, "NAO HA COMPROVANTE PARA REIMPRIMIR"), which
	 * disables the window behind it while it is open, the sale's items have the keyboard again: F2, codes and F10
	 * reached nothing until a click. The item's cell editor, closed once it lost the keyboard, leaves it to its grid.
	 */
	@Test
	public void theSaleHasTheKeyboardBackAfterTheTefMessage() {
		Canvas items = new Canvas(shell, SWT.NONE);
		items.setSize(200, 50);
		Text editor = new Text(items, SWT.BORDER);
		editor.pack();
		shell.open();
		shell.forceActive();
		editor.setFocus();
		assertTrue(Fakes.runUntil(() -> display.getFocusControl() == editor, 5000));
		display.timerExec(500, editor::dispose);
		UIMensagemTEF.exibirMensagemUI("NAO HA COMPROVANTE PARA REIMPRIMIR", 1);

		assertTrue(Fakes.runUntil(() -> display.getFocusControl() == items, 5000));
	}

	/**
	 * At a Brazilian node, after the Aviso "Sessão de caixa não iniciada!" (Alt+V, F2, Esc) the sale is reset
	 * twice, each reset opening the item's editor: the first, still open, lost the keyboard to the second and, closing,
	 * gave it back in the middle of that, so nothing had it; codes did nothing until a click. It closes first now.
	 */
	@Test
	public void aSecondEditorOfTheGridHasTheKeyboard() {
		shell.setLayout(new FillLayout());
		GridAnnotatedBuilder<GridAnnotatedBuilderTest.Item> grid = new GridAnnotatedBuilder<>(shell, GridAnnotatedBuilderTest.Item.class);
		grid.build();
		GridAnnotatedBuilderTest.Item item = new GridAnnotatedBuilderTest.Item();
		item.setAmount(BigDecimal.ONE);
		grid.addRow(item);
		shell.setSize(600, 300);
		shell.open();
		shell.forceActive();
		assertTrue(Fakes.runUntil(() -> display.getActiveShell() == shell, 5000));
		grid.edit(item, "amount", null);
		assertTrue(Fakes.runUntil(() -> display.getFocusControl() instanceof Text, 5000));
		Control first = display.getFocusControl();
		grid.edit(item, "amount", null);

		assertTrue(first.isDisposed());
		assertTrue(Fakes.runUntil(() -> display.getFocusControl() instanceof Text, 2000));
	}

	/**
	 * Ctrl+W on an empty sale shows "El comprobante no tiene ítems" and, once it is accepted, the
	 * preview at once, before the window behind is active again (nothing has the keyboard as it shows); after the
	 * preview's Esc the items' grid has the keyboard, as the first dialog found it.
	 */
	@Test
	public void theGridHasTheKeyboardBackAfterADialogThatFollowsAnother() {
		Canvas items = new Canvas(shell, SWT.NONE);
		items.setSize(200, 50);
		Text editor = new Text(items, SWT.BORDER);
		editor.pack();
		shell.open();
		shell.forceActive();
		editor.setFocus();
		assertTrue(Fakes.runUntil(() -> display.getFocusControl() == editor, 5000));
		display.timerExec(500, editor::dispose);
		display.timerExec(1000, () -> shell.getShells()[0].close());
		OptionDialog.openError(shell, "Errores", "El comprobante no tiene ítems.");
		display.timerExec(1000, () -> shell.getShells()[0].close());
		OptionDialog.openInformation(shell, "Vista previa", "", 0, false);

		assertTrue(Fakes.runUntil(() -> display.getFocusControl() == items, 5000));
	}
}
