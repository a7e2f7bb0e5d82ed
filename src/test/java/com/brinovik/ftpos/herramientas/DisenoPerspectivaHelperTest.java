/*
 * Checks how saved window bounds are fitted onto a screen, and how a perspective's layout is
 * captured and restored. The second part uses a hand-built e4 model of two stacks in a sash. The
 * workbench window and model service are fakes: the model service answers findElements by walking
 * the model tree, and the window hands out that service and a shell.
 */
package com.brinovik.ftpos.herramientas;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.views.Fakes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MAdvancedFactory;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainer;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.workbench.IPresentationEngine;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Test;

public class DisenoPerspectivaHelperTest {

	/**
	 * A 1920x1080 screen at the origin.
	 */
	private static final Rectangle PANTALLA = new Rectangle(0, 0, 1920, 1080);
	/**
	 * The shell's current bounds; their size is used when the saved size is zero.
	 */
	private static final Rectangle SHELL = new Rectangle(10, 10, 800, 600);

	@Test
	public void savedBoundsThatFitAreRestoredAsSaved() {
		assertEquals(new Rectangle(100, 50, 1024, 768),
				DisenoPerspectivaHelper.ajustarAPantalla(new Rectangle(100, 50, 1024, 768), PANTALLA, SHELL));
	}

	/**
	 * Right and bottom: 1800 + 400 = 2200 > 1920, so x = 1920 - 400 = 1520; 900 + 300 = 1200 >
	 * 1080, so y = 780. Second screen: x = -50 lies left of 1920, so x becomes 1920, and y = -20
	 * becomes 0; 1024 fits within 1280.
	 */
	@Test
	public void savedBoundsAreFittedIntoASmallerOrMovedScreen() {
		// crosses the right and bottom edges: moved back inside, size kept
		assertEquals(new Rectangle(1520, 780, 400, 300),
				DisenoPerspectivaHelper.ajustarAPantalla(new Rectangle(1800, 900, 400, 300), PANTALLA, SHELL));
		// larger than the screen: cut to the screen and put at its origin
		assertEquals(new Rectangle(0, 0, 1920, 1080),
				DisenoPerspectivaHelper.ajustarAPantalla(new Rectangle(300, 200, 2500, 1400), PANTALLA, SHELL));
		// left of a second screen: moved onto it
		assertEquals(new Rectangle(1920, 0, 1024, 768),
				DisenoPerspectivaHelper.ajustarAPantalla(new Rectangle(-50, -20, 1024, 768),
						new Rectangle(1920, 0, 1280, 1024), SHELL));
		// no saved size: the shell's current size is kept
		assertEquals(new Rectangle(100, 100, 800, 600),
				DisenoPerspectivaHelper.ajustarAPantalla(new Rectangle(100, 100, 0, 0), PANTALLA, SHELL));
	}

	/**
	 * A stack holding one placeholder whose element id is the view's id.
	 */
	private static MPartStack pila(String vista) {
		MPlaceholder placeholder = MAdvancedFactory.INSTANCE.createPlaceholder();
		placeholder.setElementId(vista);
		MPartStack pila = MBasicFactory.INSTANCE.createPartStack();
		pila.getChildren().add(placeholder);
		return pila;
	}

	/** The model service's search: the elements of the tree of a class, of an id when one is given. */
	private static List<Object> buscar(Object[] a) {
		// The arguments arrive as an array: a[0] is the root, a[1] the element id or null, a[2]
		// the class. eAllContents walks the descendants only, so the root itself is never
		// returned.
		List<Object> encontrados = new ArrayList<>();
		((EObject) a[0]).eAllContents().forEachRemaining(e -> {
			if (((Class<?>) a[2]).isInstance(e) && (a[1] == null || a[1].equals(((MUIElement) e).getElementId()))) {
				encontrados.add(e);
			}
		});
		return encontrados;
	}

	@Test
	public void aRestoredLayoutComesBackWithNoViewZoomed() {
		// Items zoomed when the workbench was last saved: its stack maximized, Pagos's minimized by the zoom
		MPerspective perspectiva = MAdvancedFactory.INSTANCE.createPerspective();
		MPartSashContainer sash = MBasicFactory.INSTANCE.createPartSashContainer();
		MPartStack items = pila("items");
		MPartStack pagos = pila("pagos");
		sash.getChildren().add(items);
		sash.getChildren().add(pagos);
		perspectiva.getChildren().add(sash);
		Shell shell = new Shell(Display.getDefault());
		EModelService modelo = fake(EModelService.class, Map.of("findElements", DisenoPerspectivaHelperTest::buscar));
		// getService returns the fake model service only for EModelService. The window has no
		// active page.
		DisenoPerspectivaHelper helper = new DisenoPerspectivaHelper(fake(IWorkbenchWindow.class,
				Map.of("getService", a -> a[0] == EModelService.class ? modelo : null, "getShell", a -> shell, "getActivePage", a -> null)));
		// Captured before any tags are added, so the saved layout has no zoom. The tags are then
		// added to mimic a workbench that was saved zoomed.
		DisenoUsuario.PerspectivaLayout layout = helper.capturarLayout(perspectiva);
		items.getTags().add(IPresentationEngine.MAXIMIZED);
		pagos.getTags().add(IPresentationEngine.MINIMIZED);
		pagos.getTags().add(IPresentationEngine.MINIMIZED_BY_ZOOM);

		// Restoring here returns 0 and must strip the maximized and minimized tags from both
		// stacks.
		assertEquals(0, helper.restaurarLayout(perspectiva, layout));
		assertEquals("[] []", items.getTags() + " " + pagos.getTags());
		Fakes.close(shell);
	}

	@Test
	public void aStackWhoseViewsWereClosedComesBackWithThem() {
		MPerspective perspectiva = MAdvancedFactory.INSTANCE.createPerspective();
		MPartSashContainer sash = MBasicFactory.INSTANCE.createPartSashContainer();
		MPartStack pagos = pila("pagos");
		sash.getChildren().add(pila("items"));
		sash.getChildren().add(pagos);
		perspectiva.getChildren().add(sash);
		Shell shell = new Shell(Display.getDefault());
		EModelService modelo = fake(EModelService.class, Map.of("findElements", DisenoPerspectivaHelperTest::buscar));
		DisenoPerspectivaHelper helper = new DisenoPerspectivaHelper(fake(IWorkbenchWindow.class,
				Map.of("getService", a -> a[0] == EModelService.class ? modelo : null, "getShell", a -> shell, "getActivePage", a -> null)));
		// Captured with every view open. The placeholder is then hidden and that hidden state is
		// captured and restored, so the last restore must bring both the stack and its view back.
		DisenoUsuario.PerspectivaLayout abiertas = helper.capturarLayout(perspectiva);
		pagos.getChildren().get(0).setToBeRendered(false);
		helper.restaurarLayout(perspectiva, helper.capturarLayout(perspectiva));

		helper.restaurarLayout(perspectiva, abiertas);
		assertTrue("pagos stays hidden", pagos.isToBeRendered() && pagos.getChildren().get(0).isToBeRendered());
		Fakes.close(shell);
	}
}
