/*
 * Tests ConsultaProductoView opened on a plain shell through Fakes, with a product manager whose
 * methods answer nothing. One test checks that showing a second product with the same description
 * updates the price; the other checks that disposing the window disposes each label's clipboard.
 * Both walk the widget tree recursively to find the rows and labels the view built.
 */
package com.brinovik.ftpos.commons.views.producto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.controls.FTPosRow;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.productos.views.ConsultaProductoView;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

public class ProductoViewerTest {

	/**
	 * JUnit makes a new instance per test, so each test gets its own shell, closed in tearDown.
	 */
	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void tearDown() {
		Fakes.close(shell);
	}

	private static Producto producto(String precio) {
		Producto producto = new Producto();
		// The description is fixed, so two products from this helper differ only in price.
		producto.setDescripcion("Amoxicilina 500 mg, 16 cápsulas");
		producto.setPrecioVentaNodo(new BigDecimal(precio));
		return producto;
	}

	private static void textos(Control control, List<String> textos) {
		// A row's text is taken and its children are not searched further; any other composite is
		// searched.
		if (control instanceof FTPosRow) {
			textos.add(((FTPosRow) control).getFieldText());
		} else if (control instanceof Composite) {
			for (Control hijo : ((Composite) control).getChildren()) {
				textos(hijo, textos);
			}
		}
	}

	/** A product with the same description as the one shown still shows its own price. */
	@Test
	public void theNextProductIsShownEvenWithTheSameDescription() throws Exception {
		ConsultaProductoView view = new ConsultaProductoView();
		view.setProductoManager(Fakes.fake(IProductoManager.class));
		Fakes.open(view, shell);
		List<String> textos = new ArrayList<>();
		view.selectionChanged(producto("3200"));
		// The condition never holds, so this runs the display's pending events for the full 300
		// ms, letting whatever the view posted to the display happen before the next step.
		Fakes.runUntil(() -> false, 300);
		view.selectionChanged(producto("2150"));
		Fakes.runUntil(() -> false, 300);
		textos(shell, textos);
		// The expected text uses the configured decimal format, and the failure message lists
		// every row text found.
		assertTrue(textos.toString(), textos.contains("$ " + ApplicationConfigurationsFormatters.formatDecimal(new BigDecimal("2150"))));
	}

	private static void portapapeles(Control control, List<Clipboard> portapapeles) throws Exception {
		if (control instanceof FTPosLabel) {
			// The clipboard is a private field, so it is read by reflection; the next check is
			// separate, so a label that is also a composite still has its children searched.
			Field clipboard = FTPosLabel.class.getDeclaredField("clipboard");
			clipboard.setAccessible(true);
			portapapeles.add((Clipboard) clipboard.get(control));
		}
		if (control instanceof Composite) {
			for (Control hijo : ((Composite) control).getChildren()) {
				portapapeles(hijo, portapapeles);
			}
		}
	}

	/** Closing the view's window releases the clipboard of each of its labels. */
	@Test
	public void closingTheWindowReleasesEachLabelsClipboard() throws Exception {
		ConsultaProductoView view = new ConsultaProductoView();
		view.setProductoManager(Fakes.fake(IProductoManager.class));
		Fakes.open(view, shell);
		List<Clipboard> portapapeles = new ArrayList<>();
		portapapeles(shell, portapapeles);
		assertFalse(portapapeles.isEmpty());
		shell.dispose();
		for (Clipboard clipboard : portapapeles) {
			assertTrue(clipboard.isDisposed());
		}
	}
}
