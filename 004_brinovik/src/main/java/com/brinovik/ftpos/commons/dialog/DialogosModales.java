package com.brinovik.ftpos.commons.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The keys follow the modal dialogs, whatever the window manager does with the focus. From the moment one shows,
 * the workbench's variable {@link #DIALOGO_ABIERTO} is true, so the perspectives' handlers, whose expression
 * com.brinovik.ftpos.frontend.sinDialogo reads it, leave their keys to it even before the window manager activates
 * it (a picker's F10 typed as it opened confirmed the screen behind it). Once the last one has closed, and the key
 * that closed it is taken, the variable is false again and the window behind, if nothing has the keyboard, takes it,
 * and gives it to the control that had it before the first dialog showed, or to its parent when that control went
 * while the dialog was up (the sale's item editor, closed by what the dialog confirmed, leaves it to its grid).
 */
public final class DialogosModales implements Listener {

	public static final String DIALOGO_ABIERTO = "com.brinovik.ftpos.frontend.dialogoAbierto";

	private static final int MODAL = SWT.APPLICATION_MODAL | SWT.SYSTEM_MODAL | SWT.PRIMARY_MODAL;

	private final List<Shell> abiertos = new ArrayList<Shell>();

	private final IEclipseContext context;

	/**
	 * The control that had the keyboard when the first dialog showed, and its parent; kept when nothing had it then (a
	 * dialog that follows another before the window behind is active again: Ctrl+W's preview after its errors).
	 */
	private Control[] foco = {};

	private DialogosModales(IEclipseContext context) {
		this.context = context;
	}

	/** Follows the dialogs of the workbench's display. */
	public static void instalar() {
		instalar(PlatformUI.getWorkbench().getDisplay(), PlatformUI.getWorkbench().getService(IEclipseContext.class));
	}

	/** Follows the dialogs of the display with the context's variable; the filter of its Show, Hide and Dispose. */
	public static Listener instalar(Display display, IEclipseContext context) {
		DialogosModales dialogos = new DialogosModales(context);
		display.addFilter(SWT.Show, dialogos);
		display.addFilter(SWT.Hide, dialogos);
		display.addFilter(SWT.Dispose, dialogos);
		return dialogos;
	}

	@Override
	public void handleEvent(Event event) {
		if (!(event.widget instanceof Shell) || (((Shell) event.widget).getStyle() & MODAL) == 0) {
			return;
		}
		final Shell shell = (Shell) event.widget;
		if (event.type == SWT.Show) {
			Control control = event.display.getFocusControl();
			if (abiertos.isEmpty() && control != null && control.getShell() != shell) {
				foco = new Control[] { control, control.getParent() };
			}
			abiertos.remove(shell);
			abiertos.add(shell);
			context.set(DIALOGO_ABIERTO, Boolean.TRUE);
		} else if (abiertos.remove(shell)) {
			final Shell detras = shell.getParent() != null ? shell.getParent().getShell() : null;
			event.display.asyncExec(new Runnable() {
				public void run() {
					context.set(DIALOGO_ABIERTO, !abiertos.isEmpty());
					Shell siguiente = abiertos.isEmpty() ? detras : abiertos.get(abiertos.size() - 1);
					if (siguiente == null || siguiente.isDisposed()) {
						return;
					}
					if (abiertos.isEmpty() && siguiente.getDisplay().getActiveShell() == siguiente) {
						devolverFoco(siguiente);
					} else if (abiertos.isEmpty()) {
						siguiente.addListener(SWT.Activate, new Listener() {
							public void handleEvent(Event activado) {
								siguiente.removeListener(SWT.Activate, this);
								devolverFoco(siguiente);
							}
						});
					}
					if (siguiente.getDisplay().getActiveShell() == null) {
						siguiente.forceActive();
					}
				}
			});
		}
	}

	/** The window behind, active again with no control that has the keyboard, gives it back. */
	private void devolverFoco(Shell detras) {
		if (detras.getDisplay().getFocusControl() != null || !abiertos.isEmpty()) {
			return;
		}
		for (Control control : foco) {
			if (control != null && !control.isDisposed() && control.getShell() == detras && control.setFocus()) {
				return;
			}
		}
	}
}
