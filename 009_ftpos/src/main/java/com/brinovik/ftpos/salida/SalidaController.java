/*
 * Opens the exit dialog and acts on what the user picks in it. init must run first: it stores this
 * object as the static instance used by show and subscribes it to the view. showSalida records the
 * triggering event, the window and the active perspective, then opens a SalidaDialog built around
 * the shared view. salidaSelect later closes that dialog and may run a command with the saved
 * event.
 */
package com.brinovik.ftpos.salida;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;

public class SalidaController implements SalidaEventListener {
	
	private SalidaModel model;
	private SalidaView view;
	private ISalidaManager salidaManager;
	private ExecutionEvent parentEvent;
	private IWorkbenchWindow activeWindow;
	private SalidaDialog dialog;
	
	
	public SalidaModel getModel() {
		return model;
	}

	public void setModel(SalidaModel model) {
		this.model = model;
	}

	public SalidaView getView() {
		return view;
	}

	public void setView(SalidaView view) {
		this.view = view;
	}

	public ISalidaManager getSalidaManager() {
		return salidaManager;
	}

	public void setSalidaManager(ISalidaManager salidaManager) {
		this.salidaManager = salidaManager;
	}

	public void init() {
		// show reads this static field, so calling show before init fails with a
		// NullPointerException.
		instance = this;
	
		view.addSalidaEventListener(this);
	}
	
	
	private static SalidaController instance;
	
	public static void show(ExecutionEvent event) {
		instance.showSalida(event);
	}
	
	public void showSalida(ExecutionEvent event) {
		// Kept so that salidaSelect can pass the original event to the command it executes.
		parentEvent = event;
		
		activeWindow = HandlerUtil.getActiveWorkbenchWindow(event);
		
		if( activeWindow != null ) {
			IPerspectiveDescriptor perspectiva = null;
			if(activeWindow.getActivePage() != null) {
				perspectiva = activeWindow.getActivePage().getPerspective();
			}
			model.setPerspectiva(perspectiva);
			
			// The active shell is used as the dialog parent when there is one, so the dialog
			// stacks over any open popup; otherwise the window's shell is used.
			if(Display.getCurrent().getActiveShell() != null) {
				this.dialog= new SalidaDialog( Display.getCurrent().getActiveShell());
			}
			else {
				this.dialog = new SalidaDialog( activeWindow.getShell());
			}
		} else {
			// Used when the handler event carries no window, so the dialog still gets a parent
			// shell and a perspective.
			activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IPerspectiveDescriptor perspectiva = null;
			if(activeWindow.getActivePage() != null) {
				perspectiva = activeWindow.getActivePage().getPerspective();
			}
			model.setPerspectiva(perspectiva);
			
			this.dialog = new SalidaDialog( activeWindow.getShell());
		}
		dialog.setSalidaView(view);
		dialog.open();
		
	}
	
	public void salidaSelect(SalidaEvent event) {
		int character = event.getCharacter();
		// ESC, from the key or from the Cancel button, only closes the dialog.
		if( event.getCharacter() == SWT.ESC ) {
			dialog.close();
		} else if( event.getCommandId() != null) {
			dialog.close();
			
			//forzar la llegada de los eventos previos.
			while(activeWindow.getShell().getDisplay().readAndDispatch());
			
			try {
				ICommandService service = activeWindow.getService(ICommandService.class);
				Command command = service.getCommand(event.getCommandId());
				
				// Runs only for a known, enabled, defined and handled command; any exception from
				// executeWithChecks is swallowed.
				if(command != null && command.isEnabled() && command.isDefined() && command.isHandled())
					command.executeWithChecks(parentEvent);
			}catch(Exception e) {
				// se ignora el error al ejecutar el comando
			}
		}
		
		
	}

}
