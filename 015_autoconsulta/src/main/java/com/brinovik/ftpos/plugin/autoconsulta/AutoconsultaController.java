/*
 * Drives the product lookup screen by wiring the main search view, the product detail view, a
 * group browser and a group search view to the product, group and node managers and to barcode
 * readers. Typed text, a scanned code, a leaf group picked in the browser and confirmed groups all
 * end in setProductos. That method fills prices and manufacturers, fills the list and shows its
 * first product. Showing a product publishes it and restarts a background timer that later clears
 * the search. The setters must run before init, because init and the creation listeners read the
 * views and managers they store.
 */
package com.brinovik.ftpos.plugin.autoconsulta;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.ActionListener;
import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.controls.FTPosCodeBarReaderNoGridHelper;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.commons.search.grupo.multiple.GrupoDeProductosMultipleSearchGridRow;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.commons.views.producto.ProductoViewer;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.autoconsulta.actions.ActionAutoconsultaListener;
import com.brinovik.ftpos.plugin.autoconsulta.events.ProductoBrowserGrupoSeleccionado;
import com.brinovik.ftpos.plugin.autoconsulta.events.ProductoSelectionChange;
import com.brinovik.ftpos.plugin.autoconsulta.views.AutoconsultaGrupoView;
import com.brinovik.ftpos.plugin.autoconsulta.views.AutoconsultaProductoBrowserView;
import com.brinovik.ftpos.plugin.autoconsulta.views.AutoconsultaProductoView;
import com.brinovik.ftpos.plugin.autoconsulta.views.AutoconsultaView;
import com.brinovik.ftpos.plugin.autoconsulta.views.ProductoGridRow;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;

public class AutoconsultaController extends AbstractController {

    private  AutoconsultaView view;

    private  AutoconsultaProductoView productoView;

    private AutoconsultaProductoBrowserView autoconsultaProductoBrowserView;

    private AutoconsultaGrupoView autoconsultaGrupoView;

    private IProductoManager<Producto, Grupo> productoManager;

    private IGrupoDeProductosManager grupoDeProductosManager;

    private INodoManager nodoManager;

    /**
     * Thread of the pending clear-out, kept so that a new start can interrupt the previous
     * countdown while it sleeps; null until the first start.
     */
    private Thread timerResetearBusqueda = null;

    private IReportManager reportManager;

    private ILocalSession localSession;

    /**
     * This reader is created on the browser view's parent and armed from the browser's insert
     * action. The next one is created on the main view's parent and armed from the main view's
     * insert action. Both stay null until their view is created.
     */
    private FTPosCodeBarReaderNoGridHelper codeBarReaderIcon;
    private FTPosCodeBarReaderNoGridHelper codeBarReader;


    public IReportManager getReportManager() {
        return reportManager;
    }

    public void setReportManager(IReportManager reportManager) {
        this.reportManager = reportManager;
    }

    public AutoconsultaController() {
        super(PerspectiveAutoconsulta.class);
    }

    /**
     * Must run after the views and managers are injected. Registers the browser's creation work,
     * both insert actions and the handler for groups picked in the browser.
     */
    public void init(){
    	autoconsultaProductoBrowserView.addCreationListener(viewPart -> {
    			// The group tree is loaded for this session's sale point and this perspective's
    			// ID, and only once the browser widgets exist.
    			this.autoconsultaProductoBrowserView.setGruposArbol(productoManager.getGrupoDeProductosManager().getGruposArbol(this.localSession.getPuestoVenta(),
    					PerspectiveAutoconsulta.ID));
    			codeBarReaderIcon = createCodeBarReader(autoconsultaProductoBrowserView.getParent());
    	});
    	autoconsultaProductoBrowserView.addActionRequiredListener(new ActionListener() {
			@Override
			public void onInsert() {
				// Before the browser view is created this reader is null, and activateCaptureMode
				// just returns false.
				activateCaptureMode(codeBarReaderIcon);
			}
		});
    	view.addActionRequiredListener(new ActionListener() {
			@Override
			public void onInsert() {
				// The search box is emptied before the reader is armed; storeReadCode later writes
				// the read code into it.
				view.setText("");
				activateCaptureMode(codeBarReader);
			}
		});
    	Publisher.addHandler(new EventHandler<ProductoBrowserGrupoSeleccionado>(ProductoBrowserGrupoSeleccionado.class) {
			@Override
			public void runEvent(ProductoBrowserGrupoSeleccionado e) {
				Grupo grupo = e.getSource();
				logger.trace("Se seleccionó el grupo " + grupo.getNombre() + " en el browser de productos (Autoconsulta)");
				// A null child list is fetched first. After that, a non-empty list opens the next
				// level, and an empty one treats the group as a leaf whose products are listed.
				if(grupo.getHijos() == null){
					productoManager.getGrupoDeProductosManager().getGruposHijosArbol(localSession.getPuestoVenta(), grupo);
				}
				if(!grupo.getHijos().isEmpty()){
					autoconsultaProductoBrowserView.showChildGroups(grupo);
				}else{
					autoconsultaProductoBrowserView.disposeChildrenGroup();
					Nodo nodo = nodoManager.getNodoSesion();
					// The leaf search uses empty text, the session node and only this group's ID.
					// The result asks for prices, groups and image, but not stock, unlike the text
					// search.
					ProductoFiltro filtro = ProductoFiltro.crear().conTextoBusqueda("").conNodo(nodo).conIdsGrupos(Collections.singletonList(grupo.getId()));
					ProductoResultado resultado = ProductoResultado.crear().conPrecios().conGrupos().conImagen();
					List<Producto> productos = productoManager.findEnabledByNameExpression(filtro, IProductoManager.SimilaritySearch.ASK, resultado,false);
					setProductos(productos);
					if(productos.size() == 0){
						fireProductoChanged(null);
					}
				}
			}
		});
    	addListeners();
    }

	private void addListeners() {
		this.autoconsultaGrupoView.addActionRequiredListener(new ActionAutoconsultaListener() {
			@Override
			public void onConfirm() {
				logger.trace("Se confirmó la búsqueda por grupo en Autoconsulta");
				searchProductByGroup();
			}
		});
	}

	/**
	 * Opera junto con {@link AutoconsultaController#addListeners()}.
	 * Permite, según los grupos seleccionados en la grilla, obtener los productos correspondientes.
	 * */
	private void searchProductByGroup() {
		// Only rows ticked in the group grid are searched.
		List<Grupo> grupos = new ArrayList<Grupo>();
		for(GrupoDeProductosMultipleSearchGridRow row : getAutoconsultaGrupoView().getGrid().getGridRows()) {
			if(row.isSelected()) {
				grupos.add(row.getGrupo());
			}
		}
		List<Long> idsGrupos = new ArrayList<Long>();
		for(Grupo grupo : grupos) {
			idsGrupos.add(grupo.getId());
		}
		Nodo nodo = nodoManager.getNodoSesion();
		// Null text with the collected group IDs and the purchase search type; the result includes
		// stock as well as prices, groups and image.
		ProductoFiltro filtro = ProductoFiltro.crear().conTextoBusqueda(null).conNodo(nodo).conIdsGrupos(idsGrupos).conTipoBusquedaCompra();
		ProductoResultado resultado = ProductoResultado.crear().conPrecios().conGrupos().conStock().conImagen();
		setProductos(productoManager.findEnabledByNameExpression(filtro, IProductoManager.SimilaritySearch.ASK, resultado,false));
	}

	public void setView(AutoconsultaView view){
        this.view = view;
        // Search, typing and grid listeners are attached through this creation callback, once the
        // view's widgets exist.
        view.addCreationListener(viewPart -> setUp());
    }

    public AutoconsultaView getView(){
        return this.view;
    }


    public void setProductoView(AutoconsultaProductoView productoView) {
        this.productoView = productoView;
        // The created part is handed to setUp(ProductoViewer), which subscribes the detail view to
        // selections from the main search view.
        productoView.addCreationListener(viewPart -> setUp(viewPart));
    }

    public AutoconsultaProductoView getProductoView() {
        return productoView;
    }

    public void setAutoconsultaProductoBrowserView(
			AutoconsultaProductoBrowserView autoconsultaProductoBrowserView) {
		this.autoconsultaProductoBrowserView = autoconsultaProductoBrowserView;
	}

	public AutoconsultaProductoBrowserView getAutoconsultaProductoBrowserView() {
		return autoconsultaProductoBrowserView;
	}

	public AutoconsultaGrupoView getAutoconsultaGrupoView() {
		return autoconsultaGrupoView;
	}

	public void setAutoconsultaGrupoView(AutoconsultaGrupoView autoconsultaGrupoView) {
		this.autoconsultaGrupoView = autoconsultaGrupoView;
		// The group search listener is attached only when the group view is created.
		autoconsultaGrupoView.addCreationListener(viewPart -> detectarNuevaBusquedaGrupo());
	}

	public void setProductoManager(IProductoManager productoManager) {
        this.productoManager = productoManager;
    }

    public IProductoManager getProductoManager() {
        return productoManager;
    }

    public INodoManager getNodoManager() {
        return nodoManager;
    }

    public void setNodoManager(INodoManager nodoManager) {
        this.nodoManager = nodoManager;
    }

    public void setLocalSession(ILocalSession localSession) {
        this.localSession = localSession;
    }

    /**
     * Runs once the main view exists. detectarNuevaBusqueda also creates the main view's barcode
     * reader, so that reader is null before this point.
     */
    private void setUp(){
        detectarNuevaBusqueda();
        detectarEscribiendoProducto();
        detectarSeleccionGrilla();
    }

    private void detectarEscribiendoProducto(){
        // Every keystroke that leaves text restarts the clear-out timer, so the view resets only
        // after the configured idle time; the reset emptying the box starts no new one.
        view.addModifyListener(e -> { if (!view.getText().isEmpty()) activarTimerLimpieza(); });
    }

    private void detectarNuevaBusqueda(){
		view.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                logger.debug("widgetSelected");
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
				// Pressing Enter (default selection) clears the group view first, then searches
				// the box's text.
				autoconsultaGrupoView.reset();
                String productoSearch = getView().getText();
				logger.trace("Se ingresó búsqueda de producto en Autoconsulta: "+productoSearch);
                buscarProductos(productoSearch);
            }
        });
		this.codeBarReader = createCodeBarReader(view.getParent());
	}

	private void buscarProductos(String productoSearch) {
		Nodo nodo = nodoManager.getNodoSesion();
		// Null or empty text runs no query and leaves the list as it is.
		if(productoSearch != null && !productoSearch.isEmpty()){
			// The text search is restricted to the session node, and unlike the leaf-group search
			// it also loads stock.
			ProductoFiltro filtro = ProductoFiltro.crear().conTextoBusqueda(productoSearch).conNodo(nodo);
			ProductoResultado resultado = ProductoResultado.crear().conPrecios().conGrupos().conStock().conImagen();
			List<Producto> productos = productoManager.findEnabledByNameExpression(filtro, IProductoManager.SimilaritySearch.ASK, resultado,false);
            setProductos(productos);
            if(productos.size() == 0){
                fireProductoChanged(null);
            }
		}
	}

	private void detectarNuevaBusquedaGrupo(){
		autoconsultaGrupoView.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                logger.debug("widgetSelected");
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // Enter here resets the main view before searching groups by name, mirroring the
                // product search.
                view.reset();
                String grupoSearch = getAutoconsultaGrupoView().getText();
				logger.trace("Se ingresó búsqueda de grupo en Autoconsulta: "+grupoSearch);
                nodoManager.getNodoSesion();
				if(grupoSearch != null && !grupoSearch.isEmpty()){
					// A leading % is added, so "lac" reaches findByName as "%lac"; null or empty
					// text runs no query.
					grupoSearch = "%" + grupoSearch;
					List<Grupo> grupos = grupoDeProductosManager.findByName(grupoSearch);
					setGrupos(grupos);
				}
            }
        });
	}

    /**
     * Prices for the whole list are filled in one call for the session node. Then each product
     * gets its manufacturer for that node before being wrapped in a row.
     */
    public void setProductos(List<Producto> productos) {
        List<ProductoGridRow> listaGrilla = new ArrayList<ProductoGridRow>();
        Nodo nodoSesion = nodoManager.getNodoSesion();
        productoManager.fillPrecio(productos, nodoSesion);
        for(Producto p : productos){
            p.setFabricante(productoManager.getFabricante(p, nodoSesion));
            ProductoGridRow row = new ProductoGridRow(p);
            listaGrilla.add(row);
        }
        getView().setProductos(listaGrilla);
		// The first row's product is shown, which also publishes it and restarts the clear-out
		// timer. An empty list is still passed to the view, but nothing is shown or published.
		if (!listaGrilla.isEmpty()) {
			ProductoGridRow row = listaGrilla.get(0);
			fireProductoChanged(row.getProducto());
		}
    }
    
    public void setGrupos(List<Grupo> grupos) {
        List<GrupoDeProductosMultipleSearchGridRow> listaGrilla = new ArrayList<GrupoDeProductosMultipleSearchGridRow>();
        for(Grupo g : grupos){
            GrupoDeProductosMultipleSearchGridRow row = new GrupoDeProductosMultipleSearchGridRow(g);
            // Every found group starts ticked, so confirming without changes searches all of them.
            row.setSelected(true);
            listaGrilla.add(row);
        }
        getAutoconsultaGrupoView().setGrupos(listaGrilla);
    }

    protected void setUp(ProductoViewer productoView) {
        // Registers the detail view as a page selection listener for AutoconsultaView.ID, so
        // selections the main view publishes reach it.
        productoView.getSite().getPage().addSelectionListener(AutoconsultaView.ID, productoView);
    }
    
    private void detectarSeleccionGrilla(){
    	getView().getSelectionProvider().addSelectionChangedListener(event -> handleSelection((IStructuredSelection)event.getSelection()));
    }
    
    /**
     * Only the first selected row is shown, and an empty selection does nothing. A null selection
     * goes through fireProductoChanged(null).
     */
    private void handleSelection(IStructuredSelection selection){
        if(selection != null){
            Iterator<IGridRow<ProductoGridRow>> it = selection.iterator();
            if(it.hasNext()){
            	ProductoGridRow row = it.next().getRow();
            	fireProductoChanged(row.getProducto());
            }
        }else{
        	fireProductoChanged(null);
        }
    }

    private void fireProductoChanged(Producto producto){
		// Acts only for a non-null product: it fires a ProductoSelection on the main view,
		// publishes ProductoSelectionChange and restarts the clear-out timer. A null product skips
		// all of these steps.
		if(producto != null){
			// The product's picture file is loaded before it is shown, as the sale's product view does.
			productoManager.fillImagenArchivo(producto);
			getView().fireSelectionChanged(new SelectionChangedEvent(getView(), new ProductoSelection(producto)));
			Publisher.pushEvent(new ProductoSelectionChange(producto));
			activarTimerLimpieza();
		}
	}

    private void activarTimerLimpieza(){
        // The catch block swallows the InterruptedException, so the interrupted thread ends
        // without resetting the view.
        if(timerResetearBusqueda != null){
            timerResetearBusqueda.interrupt();
        }
        timerResetearBusqueda = new Thread(() -> {
            try {
                // The delay is read when the thread runs and is passed to Thread.sleep in
                // milliseconds. With no configured value it falls back to 10000, so the view
                // resets ten seconds after the last keystroke or shown product.
                Integer tiempo = Parametro.getManagerInstance().getTiempoAutoConsultaProductos();
                if(tiempo == null){
                    tiempo = 10000;
                }
                Thread.sleep(tiempo);
                getView().reset();
                fireProductoChanged(null);
            } catch (InterruptedException e) {}
        }, "timerResetearBusqueda");
        timerResetearBusqueda.start();
    }

    /**
     * Debe llamarse cada vez que se activa esta perspectiva.
     */
    @Override
    protected void onPerspectiveActivated() {
        // A PartInitException from opening the main view is logged, not rethrown, so activation
        // carries on.
        try {
            RCPUtils.showViewIfLoaded(AutoconsultaView.ID);
        } catch (PartInitException e) {
            this.logger.error(e.getMessage(), e);
        }
    }

    public IGrupoDeProductosManager getGrupoDeProductosManager() {
		return grupoDeProductosManager;
	}

	public void setGrupoDeProductosManager(IGrupoDeProductosManager grupoDeProductosManager) {
		this.grupoDeProductosManager = grupoDeProductosManager;
	}
	

	protected FTPosCodeBarReaderNoGridHelper createCodeBarReader(Composite parent) {
		// Both readers route scans the same way: the code is written into the main search box and
		// then searched as text, even for the reader created on the browser view's parent.
		return new FTPosCodeBarReaderNoGridHelper(parent, "AutoconsultaController") {

			@Override
			protected void storeReadCode(String newValue) {
				// A null code leaves the search box untouched.
				if (newValue != null) {
					view.setText(newValue);
				}
			}

			@Override
			protected void fireChangeEvent(String newValue) {
				buscarProductos(newValue);
			}
			@Override
			protected void fireChangeEvent(DatosTrazabilidad newValue) {
			}
		};
	}
	
	public boolean activateCaptureMode(FTPosCodeBarReaderNoGridHelper codeBarReader) {
		// Returns false when the reader has not been created yet, otherwise the reader's own
		// result.
		if (codeBarReader == null) return false;
		return codeBarReader.activateCaptureMode();
	}
	

}
