package com.brinovik.ftpos.plugin.imagen.controller;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.plugin.imagen.PerspectiveImagen;
import com.brinovik.ftpos.plugin.imagen.views.SeleccionMultipleView;
import com.brinovik.ftpos.plugin.imagen.views.file.FileImagenFinderView;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Job 135 (#66): a layout restored with "Base de datos" in front of the finders' folder has not
 * created the Disco view behind it, and Ctrl+F6 (Cambiar directorio) failed on its missing site;
 * the view is found, and so made, before the "Directorio" chooser opens over it.
 */
public class PerspectiveImagenControllerTest {

	@Test
	public void ctrlF6OpensTheChooserWithTheDiscoViewNotYetCreated() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		boolean[] abierto = { false }, cerrado = { false };
		FileImagenFinderView disco = new FileImagenFinderView() {
			@Override
			public FileImagenFinderView getViewInstance() {
				try { // as the workbench makes the view of a tab behind when it is looked for
					return Fakes.open(this, shell);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
		disco.setLocalSession(fake(ILocalSession.class, Map.of("getUsuarioSecundario", a -> new SegUsuario(),
				"getNodoSesion", a -> new Nodo(), "getUsuarioManager", a -> fake(IFTPosUsuarioManager.class,
						Map.of("getNodosRamaPermiso", b -> new ArrayList<Nodo>())))));
		PerspectiveImagenController controller = new PerspectiveImagenController();
		controller.setSeleccionMultipleView(new SeleccionMultipleView());
		controller.setFileImagenFinderView(disco);
		controller.init();
		try {
			Display.getDefault().timerExec(1000, new Runnable() {
				@Override
				public void run() { // Esc on the chooser while it is open
					if (cerrado[0]) {
						return;
					}
					abierto[0] = true;
					for (int tipo : new int[] { SWT.KeyDown, SWT.KeyUp }) {
						Event esc = new Event();
						esc.type = tipo;
						esc.keyCode = SWT.ESC;
						esc.character = SWT.ESC;
						Display.getDefault().post(esc);
					}
					Display.getDefault().timerExec(1000, this);
				}
			});
			PerspectiveImagen.getDefaultActionExecutor().onChangeDirectory();
			assertTrue(abierto[0]);
		} finally {
			cerrado[0] = true;
			Fakes.close(shell);
		}
	}
}
