package com.brinovik.ftpos.commons.perspective;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.views.Fakes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.junit.Test;

/**
 * After Alt+C or Alt+S the part left active was the help toolbar the perspectives share, which takes no
 * key, so F2, F3 and the Alt keys did nothing until a click; the perspective's first view that takes the focus
 * takes them.
 */
public class PerspectiveTest {

	@Test
	public void afterASwitchTheFirstViewTakesTheKeys() {
		Shell shell = new Shell(Display.getDefault());
		try {
			shell.setLayout(new FillLayout());
			Text items = new Text(shell, SWT.BORDER), pedidos = new Text(shell, SWT.BORDER);
			shell.open();
			shell.forceActive();
			items.forceFocus();
			Fakes.runUntil(() -> false, 200);
			items.setVisible(false); // the sale's views, hidden by the switch
			IViewPart barra = fake(IViewPart.class), vistaPedidos = fake(IViewPart.class), totales = fake(IViewPart.class);
			List<Object> activadas = new ArrayList<>();
			IWorkbenchPage page = fake(IWorkbenchPage.class, Map.of("getViewReferences", a -> new IViewReference[] {
					referencia(barra), referencia(vistaPedidos), referencia(totales) }, "activate", a -> {
						activadas.add(a[0]);
						if (a[0] == vistaPedidos) {
							pedidos.forceFocus();
						}
						return null;
					}));
			Perspective.enfocarLaPrimeraVista(page);
			assertEquals(Arrays.asList(barra, vistaPedidos), activadas);
		} finally {
			Fakes.close(shell);
		}
	}

	/**
	 * Entering the ECF perspective again (Alt+F there, or the start that restores it) left the help
	 * toolbar active with its tabs holding the focus, so Down and Return reached no ECF: its first view takes the keys.
	 */
	@Test
	public void withTheToolbarsTabsFocusedTheFirstViewTakesTheKeys() {
		Shell shell = new Shell(Display.getDefault());
		try {
			shell.setLayout(new FillLayout());
			Text pestanas = new Text(shell, SWT.BORDER), grilla = new Text(shell, SWT.BORDER);
			shell.open();
			shell.forceActive();
			assertTrue(Fakes.runUntil(() -> pestanas.forceFocus(), 5000));
			IViewPart barra = fake(IViewPart.class), ecf = fake(IViewPart.class), instalacion = fake(IViewPart.class);
			String[] activa = { "com.brinovik.ftpos.help.toolbarview" };
			List<Object> activadas = new ArrayList<>();
			IWorkbenchPage page = fake(IWorkbenchPage.class, Map.of("getViewReferences", a -> new IViewReference[] {
					referencia(barra), referencia(ecf), referencia(instalacion) }, "getActivePartReference",
					a -> fake(IWorkbenchPartReference.class, Map.of("getId", b -> activa[0])), "activate", a -> {
						activadas.add(a[0]);
						if (a[0] == ecf) {
							grilla.forceFocus();
							activa[0] = "com.brinovik.ftpos.plugin.menufiscal.views.ecfView";
						}
						return null;
					}));
			Perspective.enfocarLaPrimeraVista(page);
			assertEquals(Arrays.asList(barra, ecf), activadas);
		} finally {
			Fakes.close(shell);
		}
	}

	private static IViewReference referencia(IViewPart vista) {
		return fake(IViewReference.class, Map.of("getPart", a -> vista));
	}
}
