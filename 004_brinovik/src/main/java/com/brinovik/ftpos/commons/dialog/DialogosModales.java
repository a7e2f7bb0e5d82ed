package com.brinovik.ftpos.commons.dialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.SWT;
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
 * that closed it is taken, the variable is false again and the window behind, if nothing has the keyboard, takes it.
 */
public final class DialogosModales implements Listener {

	public static final String DIALOGO_ABIERTO = "com.brinovik.ftpos.frontend.dialogoAbierto";

	private static final int MODAL = SWT.APPLICATION_MODAL | SWT.SYSTEM_MODAL | SWT.PRIMARY_MODAL;

	private final List<Shell> abiertos = new ArrayList<Shell>();

	private final IEclipseContext context;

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
			abiertos.remove(shell);
			abiertos.add(shell);
			context.set(DIALOGO_ABIERTO, Boolean.TRUE);
		} else if (abiertos.remove(shell)) {
			final Shell detras = shell.getParent() != null ? shell.getParent().getShell() : null;
			event.display.asyncExec(new Runnable() {
				public void run() {
					context.set(DIALOGO_ABIERTO, !abiertos.isEmpty());
					Shell siguiente = abiertos.isEmpty() ? detras : abiertos.get(abiertos.size() - 1);
					if (siguiente != null && !siguiente.isDisposed() && siguiente.getDisplay().getActiveShell() == null) {
						siguiente.forceActive();
					}
				}
			});
		}
	}
}
