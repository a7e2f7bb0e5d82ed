package com.brinovik.ftpos.plugin.productos;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.identify.IdentifyModel;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.manager.IBiometricManager;
import com.brinovik.ftpos.mail.manager.IMailManager;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.seguridadHiber.model.SegPermiso;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.plugin.productos.events.EliminarItemEvent;
import com.brinovik.ftpos.plugin.productos.views.ConsultaProductoBrowserView;
import com.brinovik.ftpos.plugin.productos.views.FormatoEtiqueta;
import com.brinovik.ftpos.plugin.productos.views.GenerarEtiquetasDialog;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Product query: Enter on the search text lists the matching enabled products of the session's
 * node with their price, maker, category, sales ethic and origin as the product manager fills them;
 * the delete action then takes the marked rows off the list, or the focused row when none is marked.
 * Labels and the price report (F7): what their dialog hands on, and the listed rows the report gets
 * (the controller opens that dialog on the workbench window's shell, which tests do not have).
 */
public class ProductosControllerTest {

	private final Nodo nodo = new Nodo();
	private final List<Producto> encontrados = new ArrayList<>();
	private final List<ProductoFiltro> busquedas = new ArrayList<>();
	private final List<String> llenados = new ArrayList<>();
	private final List<Object[]> reportes = new ArrayList<>();
	private final ProductosView view = new ProductosView();
	private final ProductosController controller = new ProductosController();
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
		controller.setNodoManager(fake(INodoManager.class, Map.of("getNodoSesion", a -> nodo)));
		controller.setProductoManager(fake(IProductoManager.class, Map.of(
				"findEnabledByNameExpression", a -> { busquedas.add((ProductoFiltro) a[0]); return encontrados; },
				"fillNodosPorProducto", a -> llenados.add("nodos"),
				"fillPoliticaReposicionYProvForzado", a -> llenados.add("reposicion"),
				"fillPrecio", a -> llenados.add("precio"),
				"fillImagenArchivo", a -> a[0] == null || llenados.add("imagen " + ((Producto) a[0]).getDescripcion()),
				"getFabricante", a -> grupo("NORTE"),
				"getRubro", a -> grupo("ANALGESICOS"),
				"getEticaVenta", a -> grupo("VENTA LIBRE"),
				"getOrigen", a -> grupo("NACIONAL"))));
		controller.setReportManager(fake(IReportManager.class, Map.of("execute", a -> {
			reportes.add(a);
			return null;
		})));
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

	/**
	 * The labels' dialog (F7) on the tests' shell instead of the workbench window's, not blocking,
	 * filled as a person fills it: output type, format, discount or surcharge and legend.
	 */
	private static class Etiquetas extends GenerarEtiquetasDialog {
		final List<Control> campos = new ArrayList<>();

		Etiquetas(Shell shell, String tipoSalida, String formato, String dtoRgo, String leyenda) {
			super(shell, Arrays.asList(FormatoEtiqueta.values()));
			setBlockOnOpen(false);
			open();
			juntar(getShell(), campos);
			Combo tipos = (Combo) campos.get(0);
			tipos.setText(tipoSalida);
			tipos.notifyListeners(SWT.Selection, null);
			((Combo) campos.get(1)).setText(formato);
			((Text) campos.get(2)).setText(dtoRgo);
			((Text) campos.get(3)).setText(leyenda);
		}

		private static void juntar(Composite c, List<Control> campos) {
			for (Control hijo : c.getChildren()) {
				if (hijo instanceof Combo || hijo instanceof Text) {
					campos.add(hijo);
				} else if (hijo instanceof Composite) {
					juntar((Composite) hijo, campos);
				}
			}
		}

		void confirmar() {
			okPressed();
		}
	}

	private void buscar(String texto) {
		Text busqueda = (Text) shell.getChildren()[0];
		busqueda.setText(texto);
		busqueda.notifyListeners(SWT.DefaultSelection, null);
	}

	private List<String> filas() {
		return view.getGridRows().stream().map(ProductoGridRow::getDescripcion).collect(Collectors.toList());
	}

	@Test
	public void loBuscadoSeListaConLoQueElNodoLeDaYSeQuitanLasFilasMarcadasOLaEnfocada() {
		encontrados.addAll(Arrays.asList(producto("ASPIRINA x 10", "850.00"), producto("ASPIRINETAS x 20", "990.50"),
				producto("ASPIRINA C x 10", "1200.00")));
		buscar("aspiri");

		assertEquals("aspiri", busquedas.get(0).getTextoBusqueda());
		assertSame(nodo, busquedas.get(0).getNodo());
		assertEquals(Arrays.asList("nodos", "reposicion", "precio"), llenados.subList(0, 3));
		// the first one listed is shown, its picture loaded
		assertEquals("imagen ASPIRINA x 10", llenados.get(llenados.size() - 1));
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

	/** Labels (F7): Confirmar hands on the output type, the format with its report, the discount and the legend. */
	@Test
	public void elDialogoDeEtiquetasEntregaLaSalidaElFormatoElDescuentoYLaLeyenda() {
		Etiquetas dialog = new Etiquetas(shell, "CSV", "A4 - 4x7", "10", "2x1");
		dialog.confirmar();

		assertTrue(dialog.getConfirmado());
		assertEquals("CSV", dialog.getTipoSalida());
		assertSame(FormatoEtiqueta.DEFAULT_FORMAT, dialog.getFormato());
		assertEquals(Acciones.RPT_GENERAR_ETIQUETAS_PRODUCTO, dialog.getFormato().getAccion());
		assertEquals(new BigDecimal("10"), dialog.getDtoRgo());
		assertEquals("2x1", dialog.getLeyenda());
	}

	/** A discount out of range warns and keeps the dialog open, unconfirmed, so Cancelar then generates nothing. */
	@Test
	public void unDescuentoFueraDeRangoDejaLasEtiquetasSinConfirmar() {
		Etiquetas dialog = new Etiquetas(shell, "CSV", "A4 - 4x7", "150", "");
		Display.getDefault().timerExec(500, () -> dialog.getShell().getShells()[0].traverse(SWT.TRAVERSE_ESCAPE));
		dialog.confirmar();

		assertFalse(dialog.getConfirmado());
	}

	/**
	 * F10 on the format picked in its drop-down confirms the labels (the format, disabled as the
	 * dialog was built, had none of the buttons' keys: F10 did nothing until Tab or a click on Confirmar).
	 */
	@Test
	public void f10OnThePickedFormatConfirmsTheLabels() {
		Etiquetas dialog = new Etiquetas(shell, "TXT", "Plantilla etiquetas", "", "");
		Event f10 = new Event();
		f10.keyCode = SWT.F10;
		dialog.campos.get(1).notifyListeners(SWT.KeyDown, f10);

		assertTrue(dialog.getConfirmado());
		assertSame(FormatoEtiqueta.PLANTILLAETIQUETAS, dialog.getFormato());
	}

	/**
	 * Price report (F7, "Reporte de Precios", PDF), asked by a user with the permission: the rows
	 * marked in the list go to the report RPT_PRODUCTOS_PRECIOS.
	 */
	@Test
	public void elReporteDePreciosLlevaLasFilasMarcadasDeLaLista() {
		SegUsuario admin = new SegUsuario();
		admin.setId(1L);
		admin.setAlias("ADMIN");
		IdentifyController identify = new IdentifyController();
		identify.setLocalSession(fake(ILocalSession.class, Map.of("getUsuarioSesion", a -> admin)));
		identify.setUsuarioManager(fake(IFTPosUsuarioManager.class, Map.of(
				"getPermisos", a -> Acciones.RPT_PRODUCTOS_PRECIOS.toString().equals(a[1]) ? List.of(new SegPermiso()) : List.of(),
				"checkHwKey", a -> true)));
		identify.setBiometricManager(fake(IBiometricManager.class));
		identify.setMailManager(fake(IMailManager.class));
		identify.setCoreManager(fake(ICoreManager.class));
		identify.setIdentifyModel(new IdentifyModel());
		identify.init();
		encontrados.addAll(Arrays.asList(producto("ASPIRINA x 10", "850.00"), producto("ASPIRINETAS x 20", "990.50"),
				producto("ASPIRINA C x 10", "1200.00")));
		buscar("aspiri");
		view.getGridRows().get(0).setSelected(true);
		view.getGridRows().get(2).setSelected(true);

		Etiquetas dialog = new Etiquetas(shell, "PDF", "Reporte de Precios", "", "");
		dialog.confirmar();
		controller.reportePrecios(dialog, dialog.getLeyenda(), dialog.getDtoRgo());

		assertEquals(1, reportes.size());
		assertEquals(Acciones.RPT_PRODUCTOS_PRECIOS.toString(), reportes.get(0)[0]);
		assertEquals(Arrays.asList("ASPIRINA x 10", "ASPIRINA C x 10"), ((List<?>) reportes.get(0)[2]).stream()
				.map(r -> ((ProductoGridRow) r).getDescripcion()).collect(Collectors.toList()));
	}
}
