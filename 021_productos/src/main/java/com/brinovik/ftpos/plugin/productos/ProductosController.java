/*
 * Drives the product lookup perspective: it answers search, group-browser and grid-selection
 * events, fills product rows, and produces price reports and product labels. Setters inject the
 * views and managers, and init() then registers the Publisher event handlers, so the browser view
 * must be set before init() runs. Searches and dialog picks pass through setProductos, which
 * enriches each Producto for the session node and hands grid rows to ProductosView. Every product
 * change goes through fireProductoChanged, which feeds both the views and the Publisher. Label
 * output goes to a PDF report, a CSV file or a TXT template printer, and the promo template is
 * printed through IEtiquetasPromoFacade.
 */
package com.brinovik.ftpos.plugin.productos;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.etiquetas.EstadoEmision;
import com.brinovik.ftpos.commons.etiquetas.IEtiquetasPromoFacade;
import com.brinovik.ftpos.commons.etiquetas.LineaEtiqueta;
import com.brinovik.ftpos.commons.etiquetas.PedidoEtiquetasGondola;
import com.brinovik.ftpos.commons.etiquetas.ResultadoEtiquetasPromo;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.commons.report.ReportDialog;
import com.brinovik.ftpos.commons.search.plantilla.PlantillaSearchDialog;
import com.brinovik.ftpos.commons.search.plantilla.PlantillaSearchGridRow;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchGridRow;
import com.brinovik.ftpos.commons.views.ICreateViewPartListener;
import com.brinovik.ftpos.commons.views.producto.ProductoBrowserView;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.commons.views.producto.ProductoViewer;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.productos.events.CambiarFiltrosEvent;
import com.brinovik.ftpos.plugin.productos.events.EliminarItemEvent;
import com.brinovik.ftpos.plugin.productos.events.GenerarEtiquetasEvent;
import com.brinovik.ftpos.plugin.productos.events.ProductoBrowserGrupoSeleccionado;
import com.brinovik.ftpos.plugin.productos.events.ProductoSelectionChange;
import com.brinovik.ftpos.plugin.productos.events.ReemplazarCantidadDeCopiasEvent;
import com.brinovik.ftpos.plugin.productos.events.ReportePreciosEvent;
import com.brinovik.ftpos.plugin.productos.search.ConsultaMultipleProductosDialog;
import com.brinovik.ftpos.plugin.productos.views.ConsultaProductoBrowserView;
import com.brinovik.ftpos.plugin.productos.views.ConsultaProductoView;
import com.brinovik.ftpos.plugin.productos.views.EtiquetaDeProducto;
import com.brinovik.ftpos.plugin.productos.views.FormatoEtiqueta;
import com.brinovik.ftpos.plugin.productos.views.GenerarEtiquetasDialog;
import com.brinovik.ftpos.plugin.productos.views.ProductoGridRow;
import com.brinovik.ftpos.plugin.productos.views.ProductosView;
import com.brinovik.ftpos.spool.fiscal.util.TemplateUtil;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.gestion.producto.modelo.TipoAlicuotaIva;
import com.brinovik.ftweb.gestion.producto.modelo.TipoPoliticaVenta;
import com.brinovik.ftweb.gestion.producto.modelo.TipoReposicion;
import com.brinovik.ftweb.spool.ImpresionRaw;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.spool.TipoImpresion;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.springframework.beans.factory.annotation.Autowired;

public class ProductosController extends AbstractController {

	protected final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Main product grid; it is the source of the selected rows for reports, labels, deletion and
	 * copy counts.
	 */
	private ProductosView view;
	/**
	 * Group tree browser; init() dereferences it, so it must be injected before init() is called.
	 */
	private ConsultaProductoBrowserView consultaProductoBrowserView;
	/**
	 * Used for searches and for enriching products with node-specific data; its setter also
	 * derives tipoAlicuotaIvaManager.
	 */
	private IProductoManager<Producto, Grupo> productoManager;
	private INodoManager nodoManager;
	private IReportManager reportManager;
	private ILocalSession localSession;
	private ITipoBasicManager<Estado> estadoManager;
	private ITipoBasicManager<TipoAlicuotaIva> tipoAlicuotaIvaManager;
	private ITipoBasicManager<TipoPoliticaVenta> tipoPoliticaVentaManager;
	private ITipoBasicManager<TipoReposicion> tipoReposicionManager;
	private IGrupoDeProductosManager grupoDeProductosManager;
	/**
	 * Read only in the TXT label branch, for the session node and the operation adapter that
	 * renders templates.
	 */
	private ICoreManager coreManager;
	/**
	 * Used only by imprimirEtiquetasConPromos, for the promo template.
	 */
	private IEtiquetasPromoFacade etiquetasPromoFacade;
	
	@Autowired
	private IBasicReadOnlyManager<Plantilla> plantillaManager;
		
	public IReportManager getReportManager() {
		return reportManager;
	}

	public void setReportManager(IReportManager reportManager) {
		this.reportManager = reportManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public void setEtiquetasPromoFacade(IEtiquetasPromoFacade etiquetasPromoFacade) {
		this.etiquetasPromoFacade = etiquetasPromoFacade;
	}

	public ProductosController() {
		super(PerspectiveConsultaProductos.class);
	}
	
	/**
	 * Wires the browser's group tree and the Publisher handlers; it needs productoManager,
	 * localSession and consultaProductoBrowserView to be set first.
	 */
	public void init() {
		// The tree is loaded only after the browser part exists, because its widgets are created
		// later than this controller.
		consultaProductoBrowserView.addCreationListener(new ICreateViewPartListener<ProductoBrowserView>() {
			@Override
			public void viewCreated(ProductoBrowserView viewPart) {
				consultaProductoBrowserView.setGruposArbol(productoManager.getGrupoDeProductosManager().getGruposArbol(localSession.getPuestoVenta(), PerspectiveConsultaProductos.ID));
			}
		});
		
		Publisher.addHandler(new EventHandler<CambiarFiltrosEvent>(CambiarFiltrosEvent.class) {
			public void runEvent(CambiarFiltrosEvent e) {
				abrirDialogoConsultaMultipleDeProductos();
			}
		});
		
		Publisher.addHandler(new EventHandler<GenerarEtiquetasEvent>(GenerarEtiquetasEvent.class) {
			public void runEvent(GenerarEtiquetasEvent e) {
				abrirDialogoGenerarEtiquetas();
			}
		});
		
		// The price report event opens the same dialog as the labels event; the chosen format
		// later decides whether a price report is produced.
		Publisher.addHandler(new EventHandler<ReportePreciosEvent>(ReportePreciosEvent.class) {
			public void runEvent(ReportePreciosEvent e) {
				abrirDialogoGenerarEtiquetas();
			}
		});
		
		Publisher.addHandler(new EventHandler<ReemplazarCantidadDeCopiasEvent>(ReemplazarCantidadDeCopiasEvent.class) {
			public void runEvent(ReemplazarCantidadDeCopiasEvent e) {
				reemplazarCantidadDeCopias();
			}
		});
		
		Publisher.addHandler(new EventHandler<EliminarItemEvent>(EliminarItemEvent.class) {
			public void runEvent(EliminarItemEvent e) {
				eliminarItems();
			}
		});
		
		// Walks one level of the group tree per click: a group with children shows them, and a
		// leaf group lists its enabled products.
		Publisher.addHandler(new EventHandler<ProductoBrowserGrupoSeleccionado>(ProductoBrowserGrupoSeleccionado.class) {
			public void runEvent(ProductoBrowserGrupoSeleccionado e) {
				Grupo grupo = e.getSource();
				// Children are requested from the manager only while getHijos() is still null.
				if (grupo.getHijos() == null) {
					productoManager.getGrupoDeProductosManager().getGruposHijosArbol(localSession.getPuestoVenta(), grupo);
				}
				if (!grupo.getHijos().isEmpty()) {
					consultaProductoBrowserView.showChildGroups(grupo);
				} else {
					consultaProductoBrowserView.disposeChildrenGroup();
					Nodo nodo = nodoManager.getNodoSesion();
					// An empty search text, restricted to this one group id and to the session
					// node.
					ProductoFiltro filtro = ProductoFiltro.crear().conTextoBusqueda("").conNodo(nodo).conIdsGrupos(Collections.singletonList(grupo.getId()));
					ProductoResultado resultado = ProductoResultado.crear().conPrecios().conGrupos().conStock().conImagen();
					List<Producto> productos = productoManager.findEnabledByNameExpression(filtro,IProductoManager.SimilaritySearch.ASK, resultado,false);
					// Replaces the grid contents rather than appending to them; an empty result
					// clears the product detail through a null selection.
					setProductos(productos, false);
					if (productos.size() == 0) {
						fireProductoChanged(null);
					}

				}
			}
		});

	}
	
	/**
	 * Runs only when the current user is authorized for the price report action; with no selected
	 * rows it shows a warning, and an output type other than PDF or CSV does nothing.
	 */
	protected void reportePrecios(GenerarEtiquetasDialog dialog, String leyenda, BigDecimal descuento) {
		
		if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
				MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.reporte_precios"), Acciones.RPT_PRODUCTOS_PRECIOS.toString())) {
			List<ProductoGridRow> selected = view.getSelectedRows();
			
			if (selected.size() > 0) {
				if("PDF".equals(dialog.getTipoSalida())){
					Map<String, Object> params = new HashMap<String, Object>();
					// The report receives an empty parameter map, and the selected grid rows serve
					// as its data source.
					byte[] raw = reportManager.execute(Acciones.RPT_PRODUCTOS_PRECIOS.toString(), params, selected);
			        if (raw != null) {
		        		ReportDialog preciosDialog = new ReportDialog(null, "Precios de Productos");
			            preciosDialog.addSelectionListener(new SelectionAdapter() { 
			            	public void widgetSelected(SelectionEvent e) { 
			            		// Only the print button triggers printing; the captured bytes are
			            		// printed without running the report again.
			            		if (e.data == ReportDialog.BUTTON.BUTTON_PRINT){
			            			reportManager.print(Acciones.RPT_PRODUCTOS_PRECIOS.toString(), raw);			            		
			            		}
			            	}
			            });
			            preciosDialog.showRaw(raw);
			        }
				}else if("CSV".equals(dialog.getTipoSalida())){
					generarReportePreciosCSV(selected, leyenda, descuento);						
				}
			} else {
				NotifierDialog.notify("@@Report", "@@ThereAreNoProductsToShow", NotificationType.WARN);
			}
			
		}
	}
	
	/**
	 * Writes one CSV row per label in dataToPrint, so a product with 3 copies yields 3 identical
	 * lines; null text becomes an empty string and a null price becomes zero.
	 */
	private void generarEtiquetaCSV(List<EtiquetaDeProducto> dataToPrint) {
    	
    	List<String> csvHeaderIterable = new ArrayList<String>(Arrays.asList("Producto","Leyenda","Cód Barras","Precio","Precio Sin Impuestos"));		
		List<Iterable<Object>> inputIterable=new ArrayList<Iterable<Object>>();
		
		for (EtiquetaDeProducto producto : dataToPrint) {
			List<Object> productoImprimir = new ArrayList<Object>();

			productoImprimir.add(producto.getProducto()!=null?producto.getProducto():"");
			productoImprimir.add(producto.getLeyenda()!=null?producto.getLeyenda():"");
			productoImprimir.add(producto.getBarcode()!=null?producto.getBarcode():"");
			productoImprimir.add(producto.getPrecio()!=null?producto.getPrecio():new BigDecimal(0));
			productoImprimir.add(producto.getPrecioSinImpuesto()!=null?producto.getPrecioSinImpuesto():new BigDecimal(0));
			
			inputIterable.add(productoImprimir);
		}
		
		// The rows are built before the path is asked for, so cancelling the file dialog discards
		// them and no notification is shown.
		String rutaArchivo = abrirFileDialog();
		if (rutaArchivo == null) {
			return;
		}
		reportManager.printCsv(rutaArchivo, csvHeaderIterable, inputIterable);
		NotifierDialog.notify("@@Report", "@@DataWasExportedCorrectly", NotificationType.INFO);
	}
	
	/**
	 * Writes 14 columns per selected row, in the same order as the header list; leyenda and
	 * descuento are repeated on every row.
	 */
	private void generarReportePreciosCSV(List<ProductoGridRow> productos, String leyenda, BigDecimal descuento) {
    	
    	List<String> csvHeaderIterable = new ArrayList<String>(Arrays.asList("Nodo", "Nombre Producto", "Cód Barras", "Fabricante", "Rubro", "Stock", "Política de Venta", "PVP", "Actualización", "PVP Ant", "F.V.Ant", "Leyenda", "Descuento", "Importe Nuevo"));
		List<Iterable<Object>> inputIterable=new ArrayList<Iterable<Object>>();
		
		for (ProductoGridRow producto : productos) {
			List<Object> productoImprimir = new ArrayList<Object>();

			productoImprimir.add(producto.getNodoCreacion());
			productoImprimir.add(producto.getDescripcion());
			productoImprimir.add(producto.getCodigoDeBarras()!=null?producto.getCodigoDeBarras():"");
			productoImprimir.add(producto.getFabricante()!=null?producto.getFabricante():"");
			productoImprimir.add(producto.getRubro()!=null?producto.getRubro():"");
			// Stock is truncated to an int, so 12.7 is written as 12.
			productoImprimir.add(producto.getStock()!=null?producto.getStock().intValue():"");
			productoImprimir.add(producto.getPoliticaDeVenta()!=null ? producto.getPoliticaDeVenta(): "");
			productoImprimir.add(producto.getPrecioVenta()!=null ? producto.getPrecioVenta().setScale(2, RoundingMode.HALF_UP): BigDecimal.ZERO);
			productoImprimir.add(producto.getFechaActualizacion()!=null ? ApplicationConfigurationsFormatters.formatDateTime(producto.getFechaActualizacion()): "");
			productoImprimir.add(producto.getPrecioVentaAnterior()!=null ? producto.getPrecioVentaAnterior().setScale(2, RoundingMode.HALF_UP): BigDecimal.ZERO);
			productoImprimir.add(producto.getFechaVentaAnterior()!=null ? ApplicationConfigurationsFormatters.formatDate(producto.getFechaVentaAnterior()) : BigDecimal.ZERO);
			productoImprimir.add(leyenda!=null?leyenda:"");
			// The discount is written as given with a percent sign, so 10 becomes "10%".
			productoImprimir.add(descuento!=null?descuento.toString()+"%":"");
			
			// The new amount is price minus price times descuento over 100: 150.00 with descuento
			// 10 gives 1500.00, which movePointLeft turns into 15.0000, and the result rounds to
			// 135.00. A negative descuento raises the amount, and a missing price or discount
			// writes zero.
			if(producto.getPrecioVenta()!=null && descuento!=null){
				BigDecimal valorOriginal = producto.getPrecioVenta();
				BigDecimal valorADescontar = valorOriginal.multiply(descuento);
				
				valorADescontar = valorADescontar.movePointLeft(2);
				
				productoImprimir.add(valorOriginal.subtract(valorADescontar).setScale(2, RoundingMode.HALF_UP));
			}else{
				productoImprimir.add(BigDecimal.ZERO);
			}
			
			inputIterable.add(productoImprimir);
		}
		
		String rutaArchivo = abrirFileDialog();
		if (rutaArchivo == null) {
			return;
		}
		reportManager.printCsv(rutaArchivo, csvHeaderIterable, inputIterable);
		NotifierDialog.notify("@@Report", "@@DataWasExportedCorrectly", NotificationType.INFO);
	}

	/**
	 * setUp runs only once the view part is created, because it registers listeners on the view's
	 * widgets and selection provider.
	 */
	public void setView(ProductosView view) {
		this.view = view;
		view.addCreationListener(viewPart -> setUp());
	}
	
	public void setProductoView(ConsultaProductoView productoView) {
		// The product detail viewer is registered as a page selection listener for
		// ProductosView.ID, so it follows the grid selection.
		productoView.addCreationListener(viewPart -> setUp(viewPart));
	}
	
	public void setConsultaProductoBrowserView(ConsultaProductoBrowserView consultaProductoBrowserView) {
		this.consultaProductoBrowserView = consultaProductoBrowserView;
	}
	
	/**
	 * tipoAlicuotaIvaManager has no setter of its own, so the multiple search dialog depends on
	 * this setter having run.
	 */
	public void setProductoManager(IProductoManager<Producto, Grupo> productoManager) {
		this.productoManager = productoManager;
		this.tipoAlicuotaIvaManager = productoManager.getTipoAlicuotaIvaManager();
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

	public void setEstadoManager(ITipoBasicManager<Estado> estadoManager) {
		this.estadoManager = estadoManager;
	}

	public void setTipoPoliticaVentaManager(ITipoBasicManager<TipoPoliticaVenta> tipoPoliticaVentaManager) {
		this.tipoPoliticaVentaManager = tipoPoliticaVentaManager;
	}

	public void setTipoReposicionManager(ITipoBasicManager<TipoReposicion> tipoReposicionManager) {
		this.tipoReposicionManager = tipoReposicionManager;
	}

	public void setGrupoDeProductosManager(IGrupoDeProductosManager grupoDeProductosManager) {
		this.grupoDeProductosManager = grupoDeProductosManager;
	}
	
	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}
	
	private void setUp() {
		detectarNuevaBusqueda();
		detectarSeleccionGrilla();
	}

	/**
	 * Pressing Enter in the search field (the default selection) runs the search; a null or empty
	 * text is ignored and leaves the grid unchanged.
	 */
	private void detectarNuevaBusqueda() {
		view.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.debug("widgetSelected");
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				logger.trace("Presionó ENTER en búsqueda de productos");
				logger.debug("widgetDefaultSelected");
				String productoSearch = view.getText();
				Nodo nodo = nodoManager.getNodoSesion();
				if (productoSearch != null && !productoSearch.isEmpty()) {
					
					ProductoFiltro filtro = ProductoFiltro.crear().conTextoBusqueda(productoSearch).conNodo(nodo);
					ProductoResultado resultado = ProductoResultado.crear().conPrecios().conGrupos().conStock().conImagen();
					
					// Searches only enabled products that match the text for the session node,
					// loading prices, groups, stock and image.
					List<Producto> productos = productoManager.findEnabledByNameExpression(
							filtro,
							IProductoManager.SimilaritySearch.ASK,
							resultado,false);
					setProductos(productos, false);
					if (productos.size() == 0) {
						fireProductoChanged(null);
					}
				}
			}
			
		});
	}
	
	/**
	 * Enriches the products for the session node and converts them to grid rows; when addProductos
	 * is true the rows are appended, otherwise they replace the grid.
	 */
	public void setProductos(List<Producto> productos, Boolean addProductos) {
		List<ProductoGridRow> listaGrilla = new ArrayList<>();
		Nodo nodoSesion = nodoManager.getNodoSesion();
		
			// These batch fills run over the whole list before the per-product loop, so each row
			// sees node-level prices and policies.
			productoManager.fillNodosPorProducto(productos, nodoSesion);	
			productoManager.fillPoliticaReposicionYProvForzado(productos, nodoSesion);
			productoManager.fillPrecio(productos, nodoSesion);
			
			for (Producto producto : productos) {
				producto.setFabricante( productoManager.getFabricante(producto, nodoSesion));
				producto.setRubro(productoManager.getRubro(producto, nodoSesion));
				// Ethic-of-sale and origin groups are not stored on the Producto; they are passed
				// straight to the grid row.
				Grupo eticaVenta = productoManager.getEticaVenta(producto, nodoSesion);
				Grupo origen = productoManager.getOrigen(producto, nodoSesion);
				productoManager.fillNodoPorTipoAlicuotaIva(producto, nodoSesion);
				
				ProductoGridRow row = new ProductoGridRow(producto, eticaVenta, origen);
				listaGrilla.add(row);
			}
		
		if (addProductos) {
			view.addProductos(listaGrilla);
		} else {
			view.setProductos(listaGrilla);
		}
		// The first new row becomes the shown product; with an empty list nothing fires here,
		// which is why callers fire null themselves.
		if (!listaGrilla.isEmpty()) {
			ProductoGridRow row = listaGrilla.get(0);
			fireProductoChanged(row.getProducto()); //ver si es necesario el disparo
		}
	}
	
	
	protected void setUp(ProductoViewer productoView) {
		productoView.getSite().getPage().addSelectionListener(ProductosView.ID, productoView);
	}
	
	private void detectarSeleccionGrilla() {
		view.getSelectionProvider().addSelectionChangedListener(event -> handleSelection((IStructuredSelection) event.getSelection()));
	}
	
	/**
	 * Only the first selected row is used. A null selection clears the detail, while an empty
	 * non-null selection fires nothing.
	 */
	private void handleSelection(IStructuredSelection selection) {
		if(selection!=null) {
			Iterator<IGridRow<ProductoGridRow>> it = selection.iterator();
			if(it.hasNext()) {
				ProductoGridRow row = it.next().getRow();
				logger.trace("Seleccionó producto en grilla: "+row.getDescripcion());
				fireProductoChanged(row.getProducto());
				return;
			}
		} else {
			fireProductoChanged(null);
		}
		
	}

	/**
	 * Each product change passes through here, with null meaning no product, so the grid
	 * selection, the detail viewer and the Publisher subscribers stay in step.
	 */
	private void fireProductoChanged(Producto producto) {
		// The product's picture file is loaded before it is shown, as the sale's product view does.
		productoManager.fillImagenArchivo(producto);
		view.fireSelectionChanged(new SelectionChangedEvent(view, new ProductoSelection(producto)));
		Publisher.pushEvent(new ProductoSelectionChange(producto));
	}
	
	@Override
	protected void onPerspectiveActivated() {
		try {
			RCPUtils.showViewIfLoaded(ProductosView.ID);
		} catch (PartInitException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Rows from getSelectedRowsSMOnly take precedence; only when that list is empty does the
	 * single selected row get removed, and with nothing selected nothing happens.
	 */
	private void eliminarItems() {
		List<ProductoGridRow> selected = this.view.getSelectedRowsSMOnly();
		if (selected.size() > 0) {
			this.view.removeRows(selected);
		} else {
			ProductoGridRow row = this.view.getSelectedRow();
			if (row != null) {
				view.removeRow(row);
			}
		}
	}
	
	
	/**
	 * Opens the multi-criteria search with VAT, sales policy and replenishment types sorted by
	 * name, then appends the picked products to the grid.
	 */
	private void abrirDialogoConsultaMultipleDeProductos() {
		ConsultaMultipleProductosDialog dialog = new ConsultaMultipleProductosDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
				productoManager, nodoManager, localSession, grupoDeProductosManager, 
				tipoAlicuotaIvaManager.list("nombre"),
				tipoPoliticaVentaManager.list("nombre"),
				tipoReposicionManager.list("nombre"));
		
		dialog.open();
		
		// Only a cancel with no picked rows aborts, so rows picked before cancelling are still
		// added.
		if (dialog.getReturnCode() == ConsultaMultipleProductosDialog.CANCEL
		    && dialog.getRowSeleccionadas().size() <= 0) {
			return;
		}
		
		List<ProductoMultipleSearchGridRow> selected = dialog.getRowSeleccionadas();
		List<Producto> productos = new ArrayList<>();
		
		for (ProductoMultipleSearchGridRow row : selected) {
			productos.add(row.getProducto());
		}
		
		setProductos(productos, true);
		if (productos.size() == 0) {
			fireProductoChanged(null);
		}
		
	}
	
	
	/**
	 * Chooses the output by the format's action and by the output type: the price report action
	 * goes to reportePrecios, PDF or CSV builds label data, and TXT prints through a template.
	 * Closing the dialog without confirming, or with no format, does nothing.
	 */
	private void abrirDialogoGenerarEtiquetas() {
		GenerarEtiquetasDialog dialog = new GenerarEtiquetasDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), Arrays.asList(FormatoEtiqueta.values()));
		dialog.open();
		
		if ( dialog.getConfirmado() ) {
			String leyenda = dialog.getLeyenda();
			BigDecimal descuento = dialog.getDtoRgo();
			if (dialog.getFormato() == null) {
				return;
			}
			FormatoEtiqueta formatoEt = dialog.getFormato();
			final String accion = formatoEt.getAccion().toString();			
			if (dialog.getFormato().getAccion().equals(Acciones.RPT_PRODUCTOS_PRECIOS)) {
				reportePrecios(dialog, leyenda, descuento);
			} else if ( IReportManager.ReportFormat.PDF.toString().equals(dialog.getTipoSalida()) ||
					IReportManager.ReportFormat.CSV.toString().equals(dialog.getTipoSalida())) {
				Map<String, Object> params = new HashMap<String, Object>();
				List<EtiquetaDeProducto> dataToPrint = new ArrayList<EtiquetaDeProducto>();
				// Rows without a sale price are skipped, so they produce no label in any output.
				for (ProductoGridRow row : view.getSelectedRows()) {
	                if (row.getPrecioVenta() == null) {
	                    continue;
	                }
	                
	                BigDecimal valorOriginal = row.getPrecioVenta();
	                
	                // Applies the same percentage as the CSV price report: 200 with descuento 25
	                // gives 200 minus 50, which is 150. The amount is not rounded here;
	                // formatDecimal formats it.
	                if(descuento!=null){
	                	BigDecimal valorADescontar = valorOriginal.multiply(descuento);
	    				
	    				valorADescontar = valorADescontar.movePointLeft(2);

	    				valorOriginal = valorOriginal.subtract(valorADescontar);
	                }

	                String precio = ApplicationConfigurationsFormatters.formatDecimal(valorOriginal).trim();
	                String barcode = null;
	                if (!StringUtils.isEmpty(row.getCodigoDeBarras())) {
	                	barcode = row.getCodigoDeBarras();
	                }
	                
	                // The tax-free text defaults to the final price and is replaced only when the
	                // product has a different node price without VAT; that price is then computed
	                // from the discounted amount.
	                String precioSinImpuesto = precio; 
	                if (row.getProducto().getPrecioVentaNodoSinIVA() != null && BigDecimalUtils.different(row.getPrecioVenta(), row.getProducto().getPrecioVentaNodoSinIVA())) {
	                	BigDecimal valorOriginalSinIva = row.getProducto().getPrecioVentaNodoSinIVA(valorOriginal);
	                	precioSinImpuesto = ApplicationConfigurationsFormatters.formatDecimal(valorOriginalSinIva).trim();
	                }
	                
	                String producto = row.getDescripcion();
	                // Null copies count as zero; fractional counts are truncated, and zero or
	                // negative counts produce no label.
	                for (int i = 0; i < (row.getCantidadDeCopias() != null ? row.getCantidadDeCopias().intValue() : 0); i++) {
	                	String txtPrecioSinImpuesto = "PRECIO SIN IMPUESTOS NACIONALES $ ";
	                	// Longer amounts get a shorter prefix so the line still fits: a
	                	// 9-character amount uses the "NAC." wording, while 8 characters or fewer
	                	// keep the full one.
	                	if (precioSinImpuesto.length() > 8) {
	                		txtPrecioSinImpuesto = "PRECIO SIN IMPUESTOS NAC. $ ";
	                	}
	                	dataToPrint.add(new EtiquetaDeProducto(producto, "$ " + precio, leyenda, barcode, txtPrecioSinImpuesto + precioSinImpuesto));
					}
	            }
				// When no row had both a price and copies, nothing is shown and no message
				// appears.
				if(dataToPrint.size() > 0) {
					if (IReportManager.ReportFormat.PDF.toString().equals(dialog.getTipoSalida())) {
						byte[] raw = reportManager.execute(accion, params, dataToPrint);
						if (raw != null) {
							final ReportDialog etiquetasDialog = new ReportDialog(null, MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.generar_etiquetas"));
							etiquetasDialog.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) { 
									if (e.data == ReportDialog.BUTTON.BUTTON_PRINT) {
										// Printing also goes through imprimirEtiquetas, so it asks
										// for authorization a second time when the button is
										// pressed.
										imprimirEtiquetas(accion, etiquetasDialog.getRaw());			            		
									}
								}
							});
							etiquetasDialog.showRaw(raw);
						}
					} else {
						generarEtiquetaCSV(dataToPrint);
					}
		        }
			} else if ( IReportManager.ReportFormat.TXT.toString().equals(dialog.getTipoSalida())) {
				// The promo template format goes to the facade path and skips the operation and
				// template dialog below.
				if (FormatoEtiqueta.PLANTILLAETIQUETAS.equals(formatoEt)) {
					imprimirEtiquetasConPromos();
					return;
				}
				// A throwaway operation carries the labels to the template. A Valor is added with
				// the flag set, getComprobante() is read right after, and the items below go onto
				// that comprobante.
				Operacion operacion = new Operacion();
				operacion.addOperacionValor(new Valor(), true);
				Valor comp = operacion.getComprobante();
				
				comp.setOrden("1");
				Nodo nodoSesion = coreManager.getNodoManager().getNodoSesion();
				comp.setNodoCreacion(nodoSesion);
				
				for (ProductoGridRow row : view.getSelectedRows()) {
	                if (row.getPrecioVenta() == null) {
	                    continue;
	                }
	                
	                BigDecimal valorOriginal = row.getPrecioVenta();
	                
	                if(descuento!=null){
					    BigDecimal valorADescontar = valorOriginal.multiply(descuento);
					
						valorADescontar = valorADescontar.movePointLeft(2);
				
						valorOriginal = valorOriginal.subtract(valorADescontar);
	                }
	
					// Each copy becomes its own ItemValor at the discounted unit price, so the
					// template renders one entry per physical label.
					for (int i = 0; i < (row.getCantidadDeCopias() != null ? row.getCantidadDeCopias().intValue() : 0); i++) {
						ItemValor iv = new ItemValor();
						ProductoBase productoPB = row.getProducto();
						iv.setProducto(productoPB);
						iv.setPrecioUnitario(valorOriginal);
						comp.addItemValor(iv);
					}
	            }
				ImpresionRaw impresionRaw = getReportManager().getImpresionManager().getImpresionRaw(accion.toString());
				
				TipoImpresion tipoImpresion = impresionRaw.getTipoImpresion();
				Dispositivo dispositivo = getReportManager().getImpresionManager().getDispositivo(localSession.getPuestoVenta(), tipoImpresion);
				// With no print device configured for this point of sale and print type, the
				// method returns without any message.
				if (dispositivo == null) {
					return;
				}
				TipoValor tvImpresionEtiq = new TipoValor();
				// A TipoValor with only its id set restricts the template search to label-printing
				// templates for the device type.
				tvImpresionEtiq.setId(TipoValor.ID_IMPRESION_DE_ETIQUETAS);
				PlantillaSearchDialog dialogPlantilla = new PlantillaSearchDialog(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(), plantillaManager, dispositivo.getTipoDispositivo(),tvImpresionEtiq);
				PlantillaSearchGridRow row = dialogPlantilla.show();
				if (row == null) {
					return;
				}
				
				Plantilla plantilla = row.getPlantilla();
				String textoAImprimir = ejecutarPlantilla(operacion, plantilla, dispositivo);
				
				// The rendered text is sent with the chosen template's version; if rendering
				// failed, it is sent as an empty string.
				reportManager.getImpresionManager().imprimir(localSession.getPuestoVenta(), tipoImpresion, textoAImprimir, (short)0, plantilla.getVersion().shortValue());
			}
		}
	}

	/**
	 * Builds one line per priced row that has positive copies and a product, and counts the rows
	 * with no price; the request is sent to the facade even when no line was built.
	 */
	private void imprimirEtiquetasConPromos() {
		List<LineaEtiqueta> lineas = new ArrayList<>();
		int sinPrecio = 0;
		for (ProductoGridRow row : view.getSelectedRows()) {
			if (row.getPrecioVenta() == null) {
				sinPrecio++;
				continue;
			}
			int copias = row.getCantidadDeCopias() != null ? row.getCantidadDeCopias().intValue() : 0;
			if (copias <= 0 || row.getProducto() == null) {
				continue;
			}
			lineas.add(new LineaEtiqueta(row.getProducto(), row.getPrecioVenta(), copias));
		}
		PedidoEtiquetasGondola pedido = new PedidoEtiquetasGondola(localSession.getPuestoVenta(), lineas);
		ResultadoEtiquetasPromo resultado = etiquetasPromoFacade.imprimirEtiquetasGondola(pedido);
		manejarResultadoEtiquetasPromo(resultado, sinPrecio);
	}

	/**
	 * Configuration failures are checked first, and each shows its own warning and stops. The
	 * count of rows without a price is reported next, and it also stops, so with any unpriced row
	 * the no-products warning is never shown. Without an active window nothing is shown.
	 */
	private void manejarResultadoEtiquetasPromo(ResultadoEtiquetasPromo resultado, int sinPrecio) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return;
		}
		String titulo = MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.generar_etiquetas");
		Shell shell = window.getShell();
		if (EstadoEmision.PLANTILLA_SIMPLE_FALTANTE.equals(resultado.getEstado())) {
			OptionDialog.openWarning(shell, titulo, MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.etiquetas.plantilla_simple_faltante"));
			return;
		}
		if (EstadoEmision.PLANTILLA_PROMO_FALTANTE.equals(resultado.getEstado())) {
			OptionDialog.openWarning(shell, titulo, MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.etiquetas.plantilla_promo_faltante"));
			return;
		}
		if (EstadoEmision.SIN_DISPOSITIVO.equals(resultado.getEstado())) {
			OptionDialog.openWarning(shell, titulo, MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.etiquetas.sin_dispositivo"));
			return;
		}
		if (EstadoEmision.ERROR_CONFIGURACION.equals(resultado.getEstado())) {
			OptionDialog.openWarning(shell, titulo, MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.etiquetas.error_configuracion"));
			return;
		}
		if (sinPrecio > 0) {
			NotifierDialog.notify(titulo, MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.etiquetas.sin_precio",
				new String[]{ String.valueOf(sinPrecio) }), NotificationType.WARN);
			return;
		}
		if (EstadoEmision.SIN_PRODUCTOS.equals(resultado.getEstado())) {
			OptionDialog.openWarning(shell, titulo, MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.etiquetas.sin_productos"));
		}
	}

	/**
	 * The comprobante's own print device wins; the device picked by the caller is only a fallback.
	 * On a render exception the stack trace is printed and an empty string is returned.
	 */
	private String ejecutarPlantilla(Operacion operacion, Plantilla plantilla, Dispositivo dispositivo) {
		StringBuffer sb = new StringBuffer();
		OperacionAdapter operacionAdapter = new OperacionAdapter(operacion, coreManager);
		OperacionValorAdapter ova = operacionAdapter.getOperacionValorComprobante();
		Dispositivo dispositivoImpresion = operacion.getOperacionValorComprobante().getValor().getDispositivoImpresion();
		if (dispositivoImpresion == null) {
			dispositivoImpresion = dispositivo;
		}
		String rta = "";
		try {
			rta = TemplateUtil.render(plantilla, ova, dispositivoImpresion, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sb.append(rta);
		return sb.toString();
	}
	
	/**
	 * Prints already generated bytes only when the user is authorized for the label generation
	 * action.
	 */
	public void imprimirEtiquetas(String accion, byte[] raw) {
		if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
				MessagesManager.tra("@@com.brinovik.ftpos.plugin.productos.generar_etiquetas"), Acciones.RPT_GENERAR_ETIQUETAS_PRODUCTO.toString())) {
 		    reportManager.print(accion, raw);			            		
		}
	}
	
	/**
	 * Sets each grid row's copy count to its stock. A null stock leaves null copies, which the
	 * label loops count as zero, and a fractional stock is truncated when labels are built.
	 */
	protected void reemplazarCantidadDeCopias() {
        for (ProductoGridRow row : this.view.getGridRows()) {
        	BigDecimal stockProducto = row.getStock();
        	row.setCantidadDeCopias(stockProducto);
        }
        this.view.refreshGrid();
	}
	
	/**
	 * Returns null when the user cancels. Overwrite is enabled, so SWT asks for confirmation
	 * before replacing an existing file. It opens over the workbench window, as the other dialogs
	 * here do: right after the labels dialog closes no shell is active yet.
	 */
	private String abrirFileDialog(){
    	FileDialog dialog = new FileDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.SAVE);
	    // The dialog starts at the filesystem root.
	    dialog.setFilterPath("/");
		dialog.setOverwrite(true);
	    
	    // The first filter, CSV files, is the one selected when the dialog opens.
	    String[] filterExt = {"*.csv","*.*"};
	    dialog.setFilterExtensions(filterExt);
	    
	    String fileName = dialog.open();
	    if(fileName == null){
	    	return null;
	    }

	    return fileName;
    }
	
}
