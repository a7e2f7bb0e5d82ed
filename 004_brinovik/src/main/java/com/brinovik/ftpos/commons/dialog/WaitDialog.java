package com.brinovik.ftpos.commons.dialog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialogo de espera sin botones que el usuario no puede cerrar ni minimizar. Solo se cierra mediante el close() de
 * esta clase.
 */
public class WaitDialog extends BaseDialog {

	/**
	 * Volatile because close() and isClosed() may be called from threads other than the UI thread.
	 */
	private volatile boolean closed = false;
	private volatile boolean allowClose = false;

	public WaitDialog(Shell parentShell, String title, String message) {
		// An empty button map gives a dialog with no buttons.
		super(parentShell, title, null, message, 2, getWaitButtonLabels(), 0);
	}

	private static Map<String, int[]> getWaitButtonLabels() {
		return new LinkedHashMap<String, int[]>();
	}

	/*
	 * Show
	 */

	public static WaitDialog show(String title, String message) {
		// On the UI thread the dialog is built directly. Otherwise syncExec builds it on the UI
		// thread and waits, so the holder is filled before the return.
		if (Display.getCurrent() != null) {
			Shell shell = Display.getDefault().getActiveShell();
			WaitDialog dialog = new WaitDialog(shell, title, message);
			initializeDialog(dialog);
			return dialog;
		} else {
			final WaitDialog[] waitDialogHolder = new WaitDialog[1];
			Display.getDefault().syncExec(() -> {
				Shell shell = Display.getDefault().getActiveShell();
				WaitDialog dialog = new WaitDialog(shell, title, message);
				initializeDialog(dialog);
				waitDialogHolder[0] = dialog;
			});
			return waitDialogHolder[0];
		}
	}

	private static void initializeDialog(WaitDialog dialog) {

		// Crear dialogo
		dialog.create();
		Shell dialogShell = dialog.getShell();

		// Deshabilitar ventana
		dialogShell.setEnabled(false);

		// Listener para ESC: evita que se cierre el dialogo
		dialogShell.addListener(SWT.Traverse, (Event event) -> {
			if (event.detail == SWT.TRAVERSE_ESCAPE) {
				event.doit = false;
			}
		});

		// Listener para cerrar: se cierra solo cuando se autoriza que se cierre
		// mediante el close() de esta clase
		dialogShell.addListener(SWT.Close, (Event event) -> {
			// allowClose only becomes true in internalClose, so only this class's close() gets
			// past this check.
			if (!dialog.allowClose) {
				event.doit = false;
			}
		});

		// Listener para minimizar (que no puedan minimizarlo)
		dialogShell.addListener(SWT.Iconify, (Event event) -> dialogShell.setMinimized(false));

		// Abrir dialogo
		dialogShell.open();
		// Shell.open does not block, so show returns while the dialog stays visible.
		dialog.setClosed(false);
	}

	/*
	 * Close
	 */

	@Override
	public boolean close() {
		// Calls from any thread are routed to the UI thread. Once the shell is disposed, further
		// calls do nothing.
		if (Display.getCurrent() == null) {
			Display.getDefault().syncExec(() -> internalClose());
		} else {
			internalClose();
		}
		return true;
	}

	private void internalClose() {
		Shell shell = WaitDialog.this.getShell();

		if (shell != null && !shell.isDisposed()) {

			// Habilitar ventana
			shell.setEnabled(true);

			allowClose = true;
			super.close();
			// closed is set only after the shell has actually been closed.
			setClosed(true);
		}
	}

	/*
	 * Getters & Setters
	 */

	public boolean isClosed() {
		return this.closed;
	}

	private void setClosed(boolean closed) {
		this.closed = closed;
	}
}
