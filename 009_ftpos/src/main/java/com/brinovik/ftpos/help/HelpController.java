/*
 * Opens the help dialog for the active window and runs the command the user picks in it. init must
 * run once before show, because it stores this controller as the static instance that show uses
 * and registers it for the view's selection events. showHelp sets the model's perspective from the
 * active page, or null with no page, rebuilds the model and opens a new dialog each time.
 */
package com.brinovik.ftpos.help;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;

public class HelpController implements HelpEventListener{

	private HelpModel model;
	private HelpView view;
	private IWorkbenchWindow activeWindow;
	private HelpDialog dialog;
	private static HelpController instance;
	
	public HelpModel getModel() {
		return model;
	}

	public void setModel(HelpModel model) {
		this.model = model;
	}

	public HelpView getView() {
		return view;
	}

	public void setView(HelpView view) {
		this.view = view;
	}

	public void init() {
		instance = this;
		view.addHelpEventListener(this);
	}

	public static void show(ExecutionEvent event) {
		instance.showHelp(event);
	}
	
	public void showHelp(ExecutionEvent event) {
		activeWindow = HandlerUtil.getActiveWorkbenchWindow(event);
		if (activeWindow != null) {
			model.setPerspectiva(activeWindow.getActivePage() != null ? 
					activeWindow.getActivePage().getPerspective() : null);
			model.buildFromExtensionRegistry();
			dialog = new HelpDialog(HandlerUtil.getActiveShell(event));
			dialog.setHelpView(view);
			dialog.open();
		}
	}

	@Override
	public void helpSelect(HelpEvent event) {
		if (event.getKeyCode() == SWT.ESC) {
			dialog.close();
		} else if (event.getCommandId() != null) {
			// The dialog is closed and pending events are dispatched until none remain, so it is
			// gone before the chosen command runs.
			dialog.close();
			while (activeWindow.getShell().getDisplay().readAndDispatch());
			try {
				IHandlerService service = activeWindow.getService( IHandlerService.class );
				service.executeCommand(event.getCommandId(), null);
			} catch (Exception e) {
				// si falla no se debe hacer nada
			}
		}
	}
}
