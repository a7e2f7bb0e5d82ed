package com.brinovik.ftpos.plugin.imagen.controller;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.plugin.imagen.PerspectiveImagen;
import com.brinovik.ftpos.plugin.imagen.views.SeleccionMultipleView;
import com.brinovik.ftpos.plugin.imagen.views.database.DatabaseImagenFinderView;
import com.brinovik.ftpos.plugin.imagen.views.file.FileImagenFinderView;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;
import com.brinovik.ftweb.imagen.manager.IImagenManager;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.junit.Test;

/**
 * A layout restored with "Base de datos" in front of the finders' folder has not
 * created the Disco view behind it, and Ctrl+F6 (Cambiar directorio) failed on its missing site;
 * the view is found, and so made, before the "Directorio" chooser opens over it. On
 * a first entry the Disco tab is in front and "Base de datos" is not made; Ctrl+F7 searches at once.
 */
public class PerspectiveImagenControllerTest {

	@Test
	public void ctrlF6OpensTheChooserWithTheDiscoViewNotYetCreated() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		boolean[] abierto = { false }, cerrado = { false };
		FileImagenFinderView disco = new FileImagenFinderView() {
			@Override
			public FileImagenFinderView getViewInstance() {
				return abrir(this, shell);
			}
		};
		disco.setLocalSession(sesion());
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

	/**
	 * On a first entry (Disco in front) Ctrl+F7 searches the "Base de datos" view, which nothing had made
	 * yet (NullPointerException on its name field), and brings it in front with the images found.
	 */
	@Test
	public void ctrlF7SearchesWithTheDatabaseViewNotYetCreated() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		List<Object> enFrente = new ArrayList<>();
		IWorkbenchPage page = fake(IWorkbenchPage.class, Map.of("bringToTop", a -> enFrente.add(a[0])));
		DatabaseImagenFinderView baseDeDatos = new DatabaseImagenFinderView() {
			@Override
			public DatabaseImagenFinderView getViewInstance() {
				try {
					init(fake(IViewSite.class, Map.of("getShell", a -> shell, "getPage", a -> page)));
				} catch (PartInitException e) {
					throw new IllegalStateException(e);
				}
				createPartControl(shell);
				return this;
			}
		};
		baseDeDatos.setLocalSession(sesion());
		Imagen naranja = new Imagen();
		naranja.setNombre("CAJA NARANJA");
		naranja.setNodoCreacion(new Nodo());
		PerspectiveImagenController controller = new PerspectiveImagenController();
		controller.setSeleccionMultipleView(new SeleccionMultipleView());
		controller.setDatabaseImagenFinderView(baseDeDatos);
		controller.setLocalSession(sesion());
		controller.setImagenManager(fake(IImagenManager.class, Map.of("findByCustomParams", a -> List.of(naranja))));
		controller.init();
		try {
			PerspectiveImagen.getDefaultActionExecutor().onSearchDatabase();
			assertEquals(1, baseDeDatos.getGrid().rowCount());
			assertSame(naranja, baseDeDatos.getGrid().getRow(0).getRowEntity());
			assertEquals(List.of(baseDeDatos), enFrente);
		} finally {
			Fakes.close(shell);
		}
	}

	/** Makes the view on the shell, as the workbench makes the view of a tab behind when it is looked for. */
	private static <V extends ViewPart> V abrir(V view, Shell shell) {
		try {
			return Fakes.open(view, shell);
		} catch (PartInitException e) {
			throw new IllegalStateException(e);
		}
	}

	private static ILocalSession sesion() {
		return fake(ILocalSession.class, Map.of("getUsuarioSecundario", a -> new SegUsuario(), "getNodoSesion",
				a -> new Nodo(), "getUsuarioManager", a -> fake(IFTPosUsuarioManager.class,
						Map.of("getNodosRamaPermiso", b -> new ArrayList<Nodo>()))));
	}
}
