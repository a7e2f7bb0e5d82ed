package com.brinovik.ftpos.commons.dialog;

import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.plugin.compras.model.DiferenciasPedidoFDGridRow;
import com.brinovik.ftpos.plugin.compras.views.DiferenciasPedidoFDDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * #57, #60: a dialog's keys are its own.
 */
public class DialogKeysTest {

	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);

	@After
	public void tearDown() {
		Fakes.close(shell);
	}

	/** The key pressed on the control that has the focus. */
	private static void press(int key) {
		Event event = new Event();
		event.keyCode = key;
		Display.getDefault().getFocusControl().notifyListeners(SWT.KeyDown, event);
	}

	/**
	 * Jobs 4 and 11 (#60): "Diferencias entre el pedido y la Load Robot" and "… la Digital invoice" go on with F10, on the
	 * control they give the focus (their message, first, listens to no key).
	 */
	@Test
	public void theDifferencesDialogTakesF10() {
		shell.open();
		DiferenciasPedidoFDDialog diferencias = new DiferenciasPedidoFDDialog(shell, List.of(new DiferenciasPedidoFDGridRow(
				"PARACETAMOL 500 MG X 20 COMP", new BigDecimal(4), null, new BigDecimal(3), null)), "la Load Robot", "la carga de robot");
		List<Boolean> confirmed = new ArrayList<>();
		display.asyncExec(() -> {
			diferencias.getShell().forceActive();
			Fakes.runUntil(() -> display.getFocusControl() != null && display.getFocusControl().getShell() == diferencias.getShell()
					&& System.currentTimeMillis() > diferencias.creationTime + AbstractFTPosDialog.MAX_TIME_TO_WAIT_FOR_LISTENING_TO_KEY_EVENTS + 200, 5000);
			press(SWT.F10);
			confirmed.add(diferencias.getShell() == null || !diferencias.close());
		});
		assertEquals(Window.OK, diferencias.show());
		assertEquals(List.of(true), confirmed);
	}
}
