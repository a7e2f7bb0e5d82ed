package com.brinovik.ftpos.plugin.imagen.views;

import static org.junit.Assert.assertEquals;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftweb.gestion.imagen.modelo.TipoImagen;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The toolbar label of the image type is made again each time the perspective is
 * entered, and shows the active type then too, as the node label shows its node.
 */
public class SeleccionMultipleViewTest {

	@Test
	public void theTypesLabelShowsTheActiveTypeOnASecondEntry() throws Exception {
		TipoImagenLabelControl label = new TipoImagenLabelControl();
		SeleccionMultipleView view = new SeleccionMultipleView();
		view.setTipoImagenLabelControl(label);
		view.setNodoImagenLabelControl(new NodoImagenLabelControl());
		view.init();
		Shell shell = new Shell(Display.getDefault());
		try {
			label.createControl(shell);
			Fakes.open(view, shell);
			TipoImagen producto = new TipoImagen();
			producto.setId(TipoImagen.TIPO_IMAGEN_PRODUCTO_ID);
			producto.setNombre("PRODUCTO");
			view.recargarGrillaYVistas(producto);
			Composite otraVez = (Composite) label.createControl(shell);
			assertEquals("PRODUCTO", ((Label) otraVez.getChildren()[0]).getText().trim());
		} finally {
			Fakes.close(shell);
		}
	}
}
