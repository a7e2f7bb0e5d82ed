package com.brinovik.ftpos.commons.identify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.dialog.AbstractFTPosDialog;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.HardwareKeyValidationException;
import com.brinovik.ftpos.mail.manager.IMailManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class IdentifyControllerTest {

	private final Display display = Display.getDefault();
	private final Shell shell = new Shell(display);

	@After
	public void tearDown() {
		Fakes.close(shell);
	}

	/** The text typed into the control that has the focus, and Enter pressed on it. */
	private void type(String text) {
		// The cast assumes the focused control is a Text; any other control fails the test with a
		// ClassCastException.
		Text campo = (Text) display.getFocusControl();
		campo.setText(text);
		Event enter = new Event();
		enter.keyCode = SWT.CR;
		// Enter is sent with only keyCode set, as a KeyDown straight to the field's listeners.
		campo.notifyListeners(SWT.KeyDown, enter);
	}

	/**
	 * Once the login is refused for the machine's hardware key (ENCARGADO / 1234, "Llave de hardware
	 * invalida"), the user's field has the keys, its text selected, so the next user typed replaces it.
	 */
	@Test
	public void afterARefusedHardwareKeyTheUserTakesTheKeys() {
		IdentifyController controller = new IdentifyController();
		// A JDK dynamic proxy in which only identify acts: it throws the hardware-key refusal.
		// Every other method returns null.
		controller.setLocalSession((ILocalSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ILocalSession.class },
				(p, m, a) -> {
					if (m.getName().equals("identify")) {
						throw new HardwareKeyValidationException("Llave de hardware inválida.");
					}
					return null;
				}));
		IdentifyModel model = new IdentifyModel();
		model.setPuestoVentaSaved(true);
		controller.setIdentifyModel(model);
		shell.open();
		List<String> seen = new ArrayList<>();
		// Queued before openIdentifyDialog blocks, so it runs once the dialog's loop is spinning.
		display.asyncExec(() -> {
			long shown = System.currentTimeMillis();
			display.getActiveShell().forceActive();
			// Waits out the span in which the dialog ignores keys, plus 200 ms of margin, so the
			// typed Enter keys are not dropped.
			Fakes.runUntil(() -> System.currentTimeMillis() > shown + AbstractFTPosDialog.MAX_TIME_TO_WAIT_FOR_LISTENING_TO_KEY_EVENTS + 200, 5000);
			// The user is typed first; its Enter is assumed to move focus to the password field,
			// where "1234" and its Enter trigger the refused identify.
			type("ENCARGADO");
			type("1234");
			Text foco = (Text) display.getFocusControl();
			seen.add(foco.getText());
			// Both entries must be "ENCARGADO": the focus is back on the user field, with its
			// whole text selected.
			seen.add(foco.getSelectionText());
			// Closing the dialog lets openIdentifyDialog return, and the assertion below runs.
			foco.getShell().close();
		});
		controller.openIdentifyDialog(shell, SWT.NONE, "Identificacion", null, null, true);
		assertEquals(List.of("ENCARGADO", "ENCARGADO"), seen);
	}

	/** Once the machine's puesto is refused as invalid (PUESTO 1), login gives no session to start with. */
	@Test
	public void aRefusedPuestoGivesNoSession() {
		PuestoVentaThin puesto = new PuestoVentaThin();
		puesto.setNombre("PUESTO 1");
		puesto.setValid(false);
		IdentifyController controller = new IdentifyController();
		// Only getPuestoVenta and toString are answered. getPuestoVenta returns the puesto marked
		// not valid.
		controller.setLocalSession(Fakes.fake(ILocalSession.class, Map.of("getPuestoVenta", a -> puesto, "toString", a -> "la sesion")));
		controller.setCoreManager(Fakes.fake(ICoreManager.class));
		controller.setMailManager(Fakes.fake(IMailManager.class));
		controller.setIdentifyModel(new IdentifyModel());
		controller.init();
		shell.open();
		display.asyncExec(() -> {
			// Waits until a shell other than the test's own is active, that is the window login
			// opened, then closes it unanswered.
			Fakes.runUntil(() -> display.getActiveShell() != null && display.getActiveShell() != shell, 5000);
			display.getActiveShell().close();
		});
		assertNull(IdentifyController.login(shell));
	}
}
