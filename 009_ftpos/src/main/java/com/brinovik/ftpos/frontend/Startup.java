package com.brinovik.ftpos.frontend;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.herramientas.HerramientasController;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

public class Startup implements IStartup {
	private static final Logger logger = Logger.getLogger(Startup.class);
	
	public void earlyStartup() {
		// earlyStartup is called off the UI thread, so workbench access is moved onto the display
		// thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception in this check is only logged, and the workbench stays open.
					IWorkbenchPage currentPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					// se controla si el usuario tiene permisos sobre la perspectiva activa
					boolean autorizado = false;
					IHandlerService comandos = PlatformUI.getWorkbench().getService(IHandlerService.class);
					if (currentPage != null){
						IPerspectiveDescriptor perspectiva = currentPage.getPerspective();
						autorizado = IdentifyController.isAuthorized(perspectiva.getId()) && abrir(perspectiva, comandos);
					}
					if (!autorizado) {
						// si no tiene se busca el primero que tenga y se muestra e informa
						boolean found = false;
						IPerspectiveDescriptor[] perspectivas = PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives();
						// Reorders so that the fallback tries the ventas perspective first, then
						// compras, then the rest.
						ordenarPerspectivas(perspectivas);
						for (IPerspectiveDescriptor p : perspectivas) {
							if (IdentifyController.isAuthorized(p.getId())) {
								found = true;
								RCPUtils.showPerspective(p.getId());
								abrirLuego(p, comandos);
								break;
							}
						}
						if (!found) {
							OptionDialog.openError("Seguridad", "No se encontraron permisos para ninguna perspectiva");
							// With no authorized perspective the workbench closes and the layout
							// restore is never scheduled.
							PlatformUI.getWorkbench().close();
							return;
						}
					}
					programarRestauracionDelDiseno();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}

			private void programarRestauracionDelDiseno() {
				// Queued separately so it runs on a later pass of the event loop, after this
				// runnable has returned.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						HerramientasController.restaurarDisenoAlIniciar();
					}
				});
			}

			// Swaps in place: the ventas perspective moves to index 0 and compras to index 1. The
			// entries they displace take their old slots.
			private void ordenarPerspectivas(IPerspectiveDescriptor[] perspectivas) {
				IPerspectiveDescriptor aux = null;
				for(int i = 0; i != perspectivas.length; i++) {
					if (i != 0 && perspectivas[i].getId().equals("com.brinovik.ftpos.plugin.ventas.PerspectiveVentas")) {
						aux = perspectivas[0];
						perspectivas[0] = perspectivas[i];
						perspectivas[i] = aux;
					}
					if (i != 1 && perspectivas[i].getId().equals("com.brinovik.ftpos.plugin.compras.PerspectiveCompras")) {
						aux = perspectivas[1];
						perspectivas[1] = perspectivas[i];
						perspectivas[i] = aux;
					}
				}
			}
		});
	}


	/**
	 * The perspective restored opens as its key opens it: its identification where it asks one (Imagen, the spool's),
	 * the sale's views and item row. False when the identification is refused; a perspective with no command to open
	 * it stays as it is.
	 */
	static boolean abrir(IPerspectiveDescriptor perspectiva, IHandlerService comandos) throws Exception {
		try {
			return !Boolean.FALSE.equals(comandos.executeCommand(perspectiva.getId() + ".open", null));
		} catch (NotDefinedException sinComando) {
			return true;
		}
	}

	/**
	 * The perspective the start goes on to when the restored one's identification is refused (Esc) opens as its key
	 * opens it (a sale saved zoomed comes up with its views and row) once the identification's dialog has gone: its
	 * keys, and so the perspectives' commands, are the dialog's until then (DialogosModales).
	 */
	static void abrirLuego(IPerspectiveDescriptor perspectiva, IHandlerService comandos) {
		Display.getCurrent().asyncExec(() -> {
			try {
				abrir(perspectiva, comandos);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		});
	}
}
