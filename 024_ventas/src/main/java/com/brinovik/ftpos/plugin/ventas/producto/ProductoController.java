/*
 * Connects the sales product views to the event publisher. init registers handlers that react to a
 * product or item-value selection by filling the product's groups and image for the session node
 * and pushing it into VentasProductoView. Other handlers clear that view when the operation type
 * changes or the operation is reset, and open the stock evolution report for a product. The group
 * browser is driven by loading the group tree once its view is created, then child groups or a
 * leaf group's products on each group click. Every collaborator arrives through a setter, and the
 * setters must run before init.
 */
package com.brinovik.ftpos.plugin.ventas.producto;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.event.ShowReportStockEvent;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.commons.report.ReportManager;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorSelectionChanged;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionReset;
import com.brinovik.ftpos.plugin.ventas.operacion.event.TipoOperacionChanged;
import com.brinovik.ftpos.plugin.ventas.producto.event.ProductoBrowserGrupoSeleccionado;
import com.brinovik.ftpos.plugin.ventas.producto.event.ProductoSelectionChange;
import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.INodoGrupoListaProveedorManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.seguridadHiber.model.SegUsuario;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProductoController {

	protected final Logger logger = Logger.getLogger(getClass());
	
	private OperacionModel model;
	
	private VentasProductoView productoView;
	private VentasProductoBrowserView ventasProductoBrowserView;

	private INodoManager nodoManager;
	private IProductoManager productoManager;
	private IGrupoDeProductosManager grupoManager;
	private IProveedorManager proveedorManager;
	private IDepositoManager depositoManager;
	private INodoGrupoListaProveedorManager nodoGrupoListaProveedorManager;
	private ILocalSession localSession;
	private IReportManager reportManager;
	
	public void setReportManager(IReportManager reportManager) {
		
		this.reportManager = reportManager;
	}
	
	/**
	 * Call this after the setters. It dereferences ventasProductoBrowserView at once, and the
	 * handlers read productoManager, nodoManager, grupoManager, localSession and productoView when
	 * their events arrive.
	 */
	public void init() {
		
		////////////////////////////////////////////////////////////////////////////
		// escuchar seleccion de producto para mostrar informacion del producto
		////////////////////////////////////////////////////////////////////////////
		Publisher.addHandler(new EventHandler<ProductoSelectionChange>(ProductoSelectionChange.class) {
			
			@Override
			public void runEvent(ProductoSelectionChange e) {

				// A selection event with no source gives a null product. That null still goes
				// through setGrupos and fillImagenArchivo and is then shown as a selection holding
				// null.
				Producto producto = e.getSource() == null ? null : e.getSource().getProducto();
				// Groups are resolved against the session node and the image is filled before the
				// view receives the product.
				productoManager.setGrupos(producto, nodoManager.getNodoSesion());
				productoManager.fillImagenArchivo(producto);
				mostrarProducto(producto);
			}
		});
		
		////////////////////////////////////////////////////////////////////////////////////////////
		// escuchar mostrar stock para mostrar detalles de la evolucion del stock de un producto
		////////////////////////////////////////////////////////////////////////////////////////////
		Publisher.addHandler(new EventHandler<ShowReportStockEvent>(ShowReportStockEvent.class) {
			
			@Override
			public void runEvent(ShowReportStockEvent e) {

				// The event's source is the product; showStockPDF does nothing for a null one.
				showStockPDF(e.getSource());
			}
		});
		
		////////////////////////////////////////////////////////////////////////////
		// escuchar evento cambio de tipo de operacion
		////////////////////////////////////////////////////////////////////////////
		Publisher.addHandler(new EventHandler<TipoOperacionChanged>(TipoOperacionChanged.class) {
			
			@Override
			public void runEvent(TipoOperacionChanged e) {

				// A new operation type invalidates the shown product, so the view gets a selection
				// holding null.
				mostrarProducto(null);
			}
		});
		
		////////////////////////////////////////////////////////////////////////////
		// escuchar evento limpiar pantalla operacion
		////////////////////////////////////////////////////////////////////////////
		Publisher.addHandler(new EventHandler<OperacionReset>(OperacionReset.class) {
			
			@Override
			public void postEvent(OperacionReset e) {

				// limpiar seleccion por defecto
				mostrarProducto(null);
			}
		});
		
		Publisher.addHandler(new EventHandler<ItemValorSelectionChanged>(ItemValorSelectionChanged.class) {
			
			@Override
			public void runEvent(ItemValorSelectionChanged e) {
				// Unlike the product-selection handler, an item value without a product leaves the
				// current view untouched instead of clearing it.
				if (e == null || e.getSource() == null || e.getSource().getProducto() == null) {
					return;
				}
			
				final Producto producto = e.getSource().getProducto();
				productoManager.setGrupos(producto, nodoManager.getNodoSesion());
				productoManager.fillImagenArchivo(producto);
				mostrarProducto(producto);
			}
		});
		
		// Once the browser view is created, the group tree for this point of sale and the sales
		// perspective id is fetched on a separate named thread, so view creation does not wait on
		// the manager. setGruposArbol is then called from that thread.
		ventasProductoBrowserView.addCreationListener(view -> new Thread(() -> ventasProductoBrowserView.setGruposArbol(grupoManager.getGruposArbol(localSession.getPuestoVenta(), "com.brinovik.ftpos.plugin.ventas.PerspectiveVentas")), "Cargador de Arbol de Grupos").start());
		 
		Publisher.addHandler(new EventHandler<ProductoBrowserGrupoSeleccionado>(ProductoBrowserGrupoSeleccionado.class) {
			
			@Override
			public void runEvent(ProductoBrowserGrupoSeleccionado e) {

				Grupo grupo = e.getSource();
				// Children are loaded lazily. The return value of getGruposHijosArbol is ignored,
				// so the next getHijos() check relies on that call leaving the children set on
				// grupo.
				if (grupo.getHijos() == null) {
					
					grupoManager.getGruposHijosArbol(localSession.getPuestoVenta(), grupo);				
				}
				// A group with children is navigated into; only a leaf group, whose children list
				// is empty, lists products.
				if (!grupo.getHijos().isEmpty()) {
					
					// mostrar los subgrupos del grupo
					ventasProductoBrowserView.showChildGroups(grupo);
				} else {
					
					// cargar todos los productos del grupo
					ProductoFiltro filtro = ProductoFiltro.crear()
							.conTextoBusqueda("")	// sin filtro de texto
							.conNodo(nodoManager.getNodoSesion())
							.conIdsGrupos(Collections.singletonList(grupo.getId()));
					
					ProductoResultado resultado = ProductoResultado.crear()
							.conPrecios().conGrupos().conStock().conImagen();
					
					// Example: a leaf group with id 15 queries enabled products with empty search
					// text, the session node and the group list [15], returning prices, groups,
					// stock and image.
					List<Producto> productos = productoManager.findEnabledByNameExpression(filtro, IProductoManager.SimilaritySearch.ASK, resultado, false);
					
					ventasProductoBrowserView.mostrarProductos(productos);
				}
			}
		});
	}
	
	/**
	 * Opens the detailed stock evolution report for one product, from dias days ago up to now,
	 * using session node and user data. A null product does nothing.
	 */
	private void showStockPDF(Producto producto) {
		
		// mostrar documento reporte historial desempeno producto
		if (producto != null) {
			
			int res = 0, dias = Parametro.getManagerInstance().getDiasAMostrarEvolucionDetalladaStock();
			// Example: a parameter of 0 yields 60 days, while a parameter of 15 keeps 15 and the
			// range starts 15 days before now.
			dias = dias > 0 ? dias : 60;	// usar 60 dias si el parametro no esta definido
			
			if (res == 0) {
				
				// levantar datos de la sesion para crear parametros para reporte
				
				Nodo nodo = localSession.getNodoSesion();
				SegUsuario usuario = localSession.getUsuarioSesion();
				Calendar now = Calendar.getInstance();
				// fechaDesde is cloned from now, so subtracting days leaves now intact as the end
				// of the range.
				Calendar fechaDesde = (Calendar) now.clone();
				fechaDesde.add(Calendar.DAY_OF_MONTH, -dias);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("nodo_id", nodo.getId().toString());
				params.put("nodo_name", nodo.getNombre());
				params.put("codigoJerarquico", nodo.getCodigoJerarquico());
				// Both dates are sent as text in the default locale's MEDIUM date format.
				params.put("fecDesde", SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(fechaDesde.getTime()));
				params.put("fecHasta", SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(now.getTime()));
				// The product filter is written as a parenthesised list; product id 42 becomes
				// "(42)".
				params.put("productos", new StringBuilder("(").append(producto.getId()).append(")").toString());
				params.put("estado_id", "0");
				params.put("usuario_id", "0");
				params.put("usuario_name", usuario.getAlias());
				params.put("orden", "producto, nodo, fecha, stockid, deposito");
				params.put("hideParamReport", "false");
				params.put("hideHeader", "false");
				params.put("hideParamUser", "false");
				// checkState runs before PATH_REPORTS is read for the subreport and report
				// directories.
				ReportManager.checkState();
				params.put( "SUBREPORT_DIR" , ReportManager.PATH_REPORTS);
				params.put( "repDir" , ReportManager.PATH_REPORTS);
				// The report opens over the product view's shell, so productoView must be set and
				// its site available.
				reportManager.showReportDesc(params, Acciones.RPT_EVOLUCION_DETALLADA_STOCK, productoView.getSite().getShell());
			}
		}
	}

	/**
	 * Pushes the product, or null, into the product view as a new ProductoSelection, with the view
	 * itself passed as the part.
	 */
	private void mostrarProducto(Producto producto) {
		
		productoView.selectionChanged(productoView, new ProductoSelection(producto));
	}

	public void setModel(OperacionModel model) {
		
		this.model = model;
	}

	public void setProductoView(VentasProductoView productoView) {
		
		this.productoView = productoView;
	}

	public void setVentasProductoBrowserView(
			VentasProductoBrowserView ventasProductoBrowserView) {
		
		this.ventasProductoBrowserView = ventasProductoBrowserView;
	}

	public void setProductoManager(IProductoManager productoManager) {
		
		this.productoManager = productoManager;
		// grupoManager has no setter of its own and is taken from the product manager here.
		// Setting productoManager therefore also replaces the group manager the browser handlers
		// use.
		this.grupoManager = productoManager.getGrupoDeProductosManager();
	}
	
	public void setNodoManager(INodoManager nodoManager) {
	
		this.nodoManager = nodoManager;
	}

	public void setProveedorManager(IProveedorManager proveedorManager) {
		
		this.proveedorManager = proveedorManager;
	}

	public void setDepositoManager(IDepositoManager depositoManager) {
		
		this.depositoManager = depositoManager;
	}

	public void setNodoGrupoListaProveedorManager(
			INodoGrupoListaProveedorManager nodoGrupoListaProveedorManager) {
		
		this.nodoGrupoListaProveedorManager = nodoGrupoListaProveedorManager;
	}

	public void setLocalSession(ILocalSession localSession) {
		
		this.localSession = localSession;
	}
}
