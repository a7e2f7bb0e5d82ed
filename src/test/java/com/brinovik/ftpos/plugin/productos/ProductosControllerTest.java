package com.brinovik.ftpos.plugin.productos;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.productos.events.EliminarItemEvent;
import com.brinovik.ftpos.plugin.productos.views.ConsultaProductoBrowserView;
import com.brinovik.ftpos.plugin.productos.views.ProductoGridRow;
import com.brinovik.ftpos.plugin.productos.views.ProductosView;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoPrecio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Product query: Enter on the search text lists the matching enabled products of the session's
 * node with their price, maker, category, sales ethic and origin as the product manager fills them;
 * the delete action then takes the marked rows off the list, or the focused row when none is marked.
 */
public class ProductosControllerTest {

	private final Nodo nodo = new Nodo();
	private final List<Producto> encontrados = new ArrayList<>();
	private final List<ProductoFiltro> busquedas = new ArrayList<>();
	private final List<String> llenados = new ArrayList<>();
	private final ProductosView view = new ProductosView();
	private Shell shell;

	private static Grupo grupo(String nombre) {
		Grupo g = new Grupo();
		g.setNombreCorto(nombre);
		return g;
	}

	private static Producto producto(String descripcion, String precio) {
		Producto p = new Producto();
		p.setDescripcion(descripcion);
		NodoPorProductoPrecio npp = new NodoPorProductoPrecio();
		npp.setPrecioVenta(new BigDecimal(precio));
		p.setNodoPorProductoPrecio(npp);
		return p;
	}

	@Before
	public void setUp() throws Exception {
		ProductosController controller = new ProductosController();
		controller.setNodoManager(fake(INodoManager.class, Map.of("getNodoSesion", a -> nodo)));
		controller.setProductoManager(fake(IProductoManager.class, Map.of(
				"findEnabledByNameExpression", a -> { busquedas.add((ProductoFiltro) a[0]); return encontrados; },
				"fillNodosPorProducto", a -> llenados.add("nodos"),
				"fillPoliticaReposicionYProvForzado", a -> llenados.add("reposicion"),
				"fillPrecio", a -> llenados.add("precio"),
				"getFabricante", a -> grupo("NORTE"),
				"getRubro", a -> grupo("ANALGESICOS"),
				"getEticaVenta", a -> grupo("VENTA LIBRE"),
				"getOrigen", a -> grupo("NACIONAL"))));
		controller.setView(view);
		controller.setConsultaProductoBrowserView(new ConsultaProductoBrowserView());
		controller.init();
		shell = new Shell(Display.getDefault());
		Fakes.open(view, shell);
	}

	@After
	public void tearDown() {
		Fakes.close(shell);
	}

	private List<String> filas() {
		return view.getGridRows().stream().map(ProductoGridRow::getDescripcion).collect(Collectors.toList());
	}

	@Test
	public void loBuscadoSeListaConLoQueElNodoLeDaYSeQuitanLasFilasMarcadasOLaEnfocada() {
		encontrados.addAll(Arrays.asList(producto("ASPIRINA x 10", "850.00"), producto("ASPIRINETAS x 20", "990.50"),
				producto("ASPIRINA C x 10", "1200.00")));
		Text busqueda = (Text) shell.getChildren()[0];
		busqueda.setText("aspiri");
		busqueda.notifyListeners(SWT.DefaultSelection, null);

		assertEquals("aspiri", busquedas.get(0).getTextoBusqueda());
		assertSame(nodo, busquedas.get(0).getNodo());
		assertEquals(Arrays.asList("nodos", "reposicion", "precio"), llenados);
		assertEquals(Arrays.asList("ASPIRINA x 10", "ASPIRINETAS x 20", "ASPIRINA C x 10"), filas());
		ProductoGridRow fila = view.getGridRows().get(1);
		assertEquals(Arrays.asList("NORTE", "ANALGESICOS", "VENTA LIBRE", "NACIONAL"),
				Arrays.asList(fila.getFabricante(), fila.getRubro(), fila.getEtica(), fila.getOrigen()));
		assertEquals(new BigDecimal("990.50"), fila.getPrecioVenta());

		view.getGridRows().get(1).setSelected(true);
		view.getGridRows().get(2).setSelected(true);
		Publisher.pushEvent(new EliminarItemEvent());
		assertTrue(filas().toString(), Fakes.runUntil(() -> filas().size() == 1, 3000));
		assertEquals(Arrays.asList("ASPIRINA x 10"), filas());

		// Nothing marked: the focused row (the first one listed) goes.
		Fakes.runUntil(() -> !Publisher.hasPendingEvents(EliminarItemEvent.class), 3000);
		Publisher.pushEvent(new EliminarItemEvent());
		assertTrue(filas().toString(), Fakes.runUntil(() -> filas().isEmpty(), 3000));
	}
}
