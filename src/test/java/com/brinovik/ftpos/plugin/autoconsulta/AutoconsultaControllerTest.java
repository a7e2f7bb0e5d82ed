/*
 * Wires an AutoconsultaController to fakes for the node, product and settings services, opens its
 * view in a real SWT shell, and drives it by typing into the search Text and firing
 * DefaultSelection. The product fake records each ProductoFiltro and returns the shared
 * encontrados list; it also gives every product a price of 12.50 and one maker. A selection
 * listener records each product shown. The test then checks the filter sent, the grid rows, the
 * image cell's width, that an empty search changes nothing, and that the idle clearing happens
 * once without starting another wait.
 */
package com.brinovik.ftpos.plugin.autoconsulta;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.plugin.autoconsulta.views.AutoconsultaGrupoView;
import com.brinovik.ftpos.plugin.autoconsulta.views.AutoconsultaProductoBrowserView;
import com.brinovik.ftpos.plugin.autoconsulta.views.AutoconsultaView;
import com.brinovik.ftpos.plugin.autoconsulta.views.ProductoGridRow;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.parametro.manager.IParametroProvider;

import com.brinovik.ftweb.gestion.imagen.modelo.Imagen;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoImagen;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Self-service lookup: the customer types a product and presses Enter; the enabled products of the
 * session's node that match are listed with their price and maker, the first one is shown, and
 * after the configured idle time the screen clears itself for the next customer, and then waits.
 */
public class AutoconsultaControllerTest {

	private final Nodo nodo = new Nodo();
	private final Grupo fabricante = new Grupo();
	private final List<Producto> encontrados = new ArrayList<>();
	private final List<ProductoFiltro> busquedas = new ArrayList<>();
	private final List<Object> mostrados = new ArrayList<>();
	private final AutoconsultaView view = new AutoconsultaView();
	/**
	 * The global settings provider is kept before setUp registers a fake, and tearDown puts it
	 * back so later tests see the real settings.
	 */
	private final IParametroProvider parametros = ParametroProvider.getInstance();
	private Shell shell;
	private Text busqueda;

	@Before
	public void setUp() throws Exception {
		fabricante.setNombre("LAB. NORTE");
		// The idle time read from the settings is 300, short enough that the clearing comes within
		// the 3000 ms the test waits for it.
		ParametroProvider.registerInstance(fake(IParametroProvider.class, Map.of("getTiempoAutoConsultaProductos", a -> 300)));

		AutoconsultaController controller = new AutoconsultaController();
		controller.setNodoManager(fake(INodoManager.class, Map.of("getNodoSesion", a -> nodo)));
		controller.setProductoManager(fake(IProductoManager.class, Map.of(
				"findEnabledByNameExpression", a -> { busquedas.add((ProductoFiltro) a[0]); return encontrados; },
				"fillPrecio", a -> { ((List<?>) a[0]).forEach(p -> ((Producto) p).setPrecioVentaNodo(new BigDecimal("12.50"))); return null; },
				"getFabricante", a -> fabricante)));
		controller.setView(view);
		controller.setAutoconsultaProductoBrowserView(new AutoconsultaProductoBrowserView());
		controller.setAutoconsultaGrupoView(new AutoconsultaGrupoView());
		controller.init();
		// Each selection event's product is recorded, so the test can check that only the first
		// match is ever shown.
		view.addSelectionChangedListener(e -> mostrados.add(((ProductoSelection) e.getSelection()).producto));

		shell = new Shell(Display.getDefault());
		Fakes.open(view, shell);
		// The search Text is taken to be the shell's first child once the view is open; a change
		// in the view's child order breaks this lookup.
		busqueda = (Text) shell.getChildren()[0];
	}

	@After
	public void tearDown() {
		Fakes.close(shell);
		ParametroProvider.registerInstance(parametros);
	}

	private void buscar(String texto) {
		busqueda.setText(texto);
		// DefaultSelection is the event SWT sends for Enter in a Text, so this runs the
		// controller's search without a keyboard.
		busqueda.notifyListeners(SWT.DefaultSelection, null);
	}

	private static Producto producto(String descripcion) {
		Producto p = new Producto();
		p.setDescripcion(descripcion);
		return p;
	}

	@Test
	public void loBuscadoSeListaSeMuestraElPrimeroYLuegoSeLimpia() {
		// The first description has two spaces before the dose, and its grid row shows one, so the
		// name shown differs from the stored text.
		encontrados.addAll(Arrays.asList(producto("IBUPROFENO  400 mg x 10"), producto("IBUPROFENO 600 mg x 20")));
		// the first one has a picture, 32 pixels wide
		ImageLoader png = new ImageLoader();
		// A 32 by 24 image at 24 bits per pixel with direct red, green and blue masks, saved as
		// PNG, gives the cell painter a known width to report.
		png.data = new ImageData[] { new ImageData(32, 24, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		png.save(bytes, SWT.IMAGE_PNG);
		Imagen imagen = new Imagen();
		imagen.setThumbnail(bytes.toByteArray());
		encontrados.get(0).setNodoPorProductoImagen(new NodoPorProductoImagen(encontrados.get(0), nodo, imagen));

		buscar("ibupro");

		assertEquals(1, busquedas.size());
		assertEquals("ibupro", busquedas.get(0).getTextoBusqueda());
		assertSame(nodo, busquedas.get(0).getNodo());
		List<ProductoGridRow> filas = view.getProductoGrid().getGridRows();
		assertEquals(2, filas.size());
		assertEquals("IBUPROFENO 400 mg x 10", filas.get(0).getNombre());
		assertEquals(new BigDecimal("12.50"), filas.get(0).getPrecio());
		assertEquals("LAB. NORTE", filas.get(1).getFabricante());
		// Selection may fire more than once, so the check asks only that at least one event came
		// and that every one carried the first product; the list is the failure message.
		assertTrue(mostrados.toString(), !mostrados.isEmpty() && mostrados.stream().allMatch(p -> p == encontrados.get(0)));
		// its "Imagen" cell (the first column after the row numbers) paints it
		shell.setSize(800, 600);
		shell.layout(true, true);
		NatTable tabla = (NatTable) Arrays.stream(view.getProductoGrid().getChildren()).filter(c -> c instanceof NatTable).findFirst().get();
		// Column 1 skips the row-number column and row 1 skips the header row, giving the first
		// product's image cell.
		ILayerCell celda = tabla.getCellByPosition(1, 1);
		GC gc = new GC(tabla);
		assertTrue(tabla.getConfigRegistry().getConfigAttribute(CellConfigAttributes.CELL_PAINTER, DisplayMode.NORMAL,
				celda.getConfigLabels()).getPreferredWidth(celda, gc, tabla.getConfigRegistry()) >= 32);
		gc.dispose();

		// An empty search asks for nothing and keeps the list.
		buscar("");
		assertEquals(1, busquedas.size());
		assertEquals(2, view.getProductoGrid().getGridRows().size());

		// The idle time passes: the screen is emptied, once; emptying it starts no new idle wait.
		assertTrue(Fakes.runUntil(() -> view.getProductoGrid().getGridRows().isEmpty(), 3000));
		// This short run drains the events left by the clearing itself, so the modify listener
		// added next can only see a second clearing, which must not come.
		Fakes.runUntil(() -> false, 200);
		int[] vaciados = { 0 };
		busqueda.addModifyListener(e -> vaciados[0]++);
		Fakes.runUntil(() -> false, 1000);
		assertEquals(0, vaciados[0]);
	}
}
