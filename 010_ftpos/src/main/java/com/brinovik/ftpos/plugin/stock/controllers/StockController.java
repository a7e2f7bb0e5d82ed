/*
 * Runs the stock perspective of an Eclipse RCP point-of-sale client: it holds the managers and
 * views it is given through setters or Spring autowiring, and it delegates each stock operation to
 * a GenericHelper subclass. Choosing an operation type goes through setTipoOperacion and
 * cambiarTipoOperacion, which match the type id against the OperacionStock cases, ask for
 * identification, swap the helper and activate its key-binding context. The helper, the current
 * type and operacionActiva are the shared state that menu commands, close handling and totals
 * read. The rest builds grid rows from Valor entities per operation, sums those rows into
 * per-group and general totals for the totals view, queries stock per deposit and opens
 * traceability dialogs when a lot or unit item is scanned.
 */
package com.brinovik.ftpos.plugin.stock.controllers;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.dialog.StockDepositosDialog;
import com.brinovik.ftpos.commons.dialog.lote.EventoTzSearchVentasDialog;
import com.brinovik.ftpos.commons.event.CloseEvent;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.preparacion.IPreparacionManager;
import com.brinovik.ftpos.commons.prototipo.PrototipoController;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchGridRow;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.commons.views.ICreateViewPartListener;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.commons.views.producto.ProductoViewer;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.domain.dao.sqlstatistics.QueryStats;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.GrupoProducto;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.stock.Constants;
import com.brinovik.ftpos.plugin.stock.Constants.OperacionStock;
import com.brinovik.ftpos.plugin.stock.PerspectiveStock;
import com.brinovik.ftpos.plugin.stock.TotalesAjusteInventario;
import com.brinovik.ftpos.plugin.stock.TotalesConsultaMovimientos;
import com.brinovik.ftpos.plugin.stock.TotalesDiferenciaInventario;
import com.brinovik.ftpos.plugin.stock.TotalesInventario;
import com.brinovik.ftpos.plugin.stock.TotalesPresupuestoInterno;
import com.brinovik.ftpos.plugin.stock.TotalesRecibirMovimientosDepositos;
import com.brinovik.ftpos.plugin.stock.model.AbstractInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.AbstractItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.AjusteInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemAjusteInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemConsultaMovimientosGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemDiferenciaInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemInventarioGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemPresupuestoInternoGridRow;
import com.brinovik.ftpos.plugin.stock.model.ItemRecibirMovimientosDepositosGridRow;
import com.brinovik.ftpos.plugin.stock.model.StockGridRow;
import com.brinovik.ftpos.plugin.stock.trazabilidad.event.TrazabilidadLoteItemValorSelection;
import com.brinovik.ftpos.plugin.stock.util.ArgoxUtil;
import com.brinovik.ftpos.plugin.stock.views.AbstractItemInventarioGridBuilder;
import com.brinovik.ftpos.plugin.stock.views.ItemStockView;
import com.brinovik.ftpos.plugin.stock.views.StockProductoView;
import com.brinovik.ftpos.plugin.stock.views.StockView;
import com.brinovik.ftpos.plugin.stock.views.TotalStockView;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.stock.manager.IStockManager;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftpos.valor.manager.IValorManager;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.modelo.Estado;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoCodigo;
import com.brinovik.ftweb.gestion.producto.modelo.TipoCodigo;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;

import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.hibernate.collection.internal.PersistentSet;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Acts as both the JFace property listener of the stock view and a selection listener. A static
 * reference to the last constructed controller is kept so code that has no injected reference can
 * reach it through getInstance.
 */
public class StockController extends AbstractController implements IPropertyChangeListener, ISelectionChangedListener {

	/**
	 * Property name carried by the events that fireTotalPropertyChange sends through the stock
	 * view.
	 */
	private static final String PROPERTY_TOTAL = "total";
	
	/**
	 * Command ids dispatched by executeInventarioMenuEvent. The first six change stock or save it,
	 * so each of them is refused in BLOQUEADO mode. The remaining ones only query, print, export,
	 * import or drive the robot, and they run in any mode.
	 */
	public static final String CMD_REEMPLAZAR_STOCK="com.brinovik.stock.reemplazarStock";
	public static final String CMD_SUMAR_STOCK="com.brinovik.stock.suma";
	public static final String CMD_CONTROLAR_DIFERENCIA="com.brinovik.stock.diferencia";
	public static final String CMD_STOCK_A_CERO="com.brinovik.stock.stockCero";
	public static final String CMD_STOCK_A_CERO_MASIVO="com.brinovik.stock.stockCeroMasivo";
	public static final String CMD_GUARDAR_TEMPORALMENTE="com.brinovik.stock.guardarInventario";
	public static final String CMD_CONSULTAR_DEPOSITOS="com.brinovik.stock.consultaStockDepositos";
	public static final String CMD_IMPRIMIR_ARTICULOS="com.brinovik.stock.imprimirArticulos";
	public static final String CMD_CONSULTA_REMITOS="com.brinovik.stock.consultaRemitos";
	public static final String CMD_EXPORTAR_INVENTARIO="com.brinovik.stock.exportarInventario";
	public static final String CMD_IMPORTAR_INVENTARIO="com.brinovik.stock.importarInventario";
	public static final String CMD_STOCK_ROBOT="com.brinovik.stock.robot";

	/**
	 * Robot key-binding context. activateRobotContext turns it on only when the current contextId
	 * is a prefix of this id and the station parameter marks this workstation as a robot
	 * interface. contextRobot keeps the activation token, and null means the context is not
	 * active.
	 */
	private final String CONTEXT_ID_ROBOT="com.brinovik.ftpos.plugin.stock.PerspectiveStock.OperacionInventario.Robot";
	private IContextActivation contextRobot;

	//facades	
	private ICoreManager coreManager;
	/**
	 * These managers are filled by the public setters below, not by autowiring, so they stay null
	 * until whoever builds the controller calls them.
	 */
	private INodoManager nodoManager;
	private IStockManager stockManager;
	private IValorManager valorManager;
	private ITalonarioManager talonarioManager;
	private IProductoManager<Producto, Grupo> productoManager;
	private IGrupoDeProductosManager<Producto, Grupo, GrupoProducto,Entidad> grupoDeProductosManager; 
	private IProveedorManager proveedorManager;
	private IDepositoManager depositoManager;
	
	/**
	 * Injected by Spring; a setter exists as well, so a caller may still replace it.
	 */
	@Autowired
	private ITipoBasicManager<Estado> estadoManager;

	/**
	 * Injected by Spring and only exposed through getPreparacionFacade.
	 */
	@Autowired
	private IPreparacionManager preparacionFacade;
	
	/**
	 * Held for callers through its getter and setter; nothing in this class calls it.
	 */
	private PrototipoController prototipoController;
	private IEntidadManager<Caja, EntidadRelacion> cajaManager;	
	//views
	private StockView stockView;
	/**
	 * The product and item views register creation listeners in their setters, so setUp runs when
	 * each view part is really created, not when the reference is set.
	 */
	private StockProductoView productoView;
	private ItemStockView itemStockView;
	private TotalStockView totalStockView;
	/**
	 * Supplies the list of operation types shown in the operation search dialog.
	 */
	private TipoOperacionProvider tipoOperacionProvider;
	//lsessions
	private ILocalSession localSession;
	//listeners and handlers
	private PropertyChangeListener gridViewPropertyChangeListener;
	/**
	 * Grid listeners supplied by helpers. The property and selection listeners are attached and
	 * detached by addListeners/removeListeners, while the cell listener is attached at once by its
	 * setter.
	 */
	private ISelectionChangedListener gridViewSelectionChangedListener;
	private GridCellSelectionEventListener gridCellSelectionEventListener;
	//helper to delegate operations
	private GenericHelper helper;
	/**
	 * Operation type currently shown. setTipoOperacion sets it before the switch and puts the
	 * previous value back if no helper took over.
	 */
	private TipoOperacion tipoOperacion;
	/**
	 * Active stock operation. It picks which totals actualizarTotalesStockView computes, and when
	 * it is non-null both closing and changing operation ask helper.puedeCambiar first.
	 */
	private OperacionStock operacionActiva;
	/**
	 * Static handle set by the constructor; each new instance overwrites it.
	 */
	private static StockController instance;
	private IReportManager reportManager;
	/**
	 * Starts true and is set to false by a runnable queued once all three main views report they
	 * are created.
	 */
	private boolean firstRun = true;

	public IReportManager getReportManager() {
		return reportManager;
	}

	public void setReportManager(IReportManager reportManager) {
		this.reportManager = reportManager;
	}

	/**
	 * Passes the perspective class to AbstractController and publishes this object as the static
	 * instance before any other setup.
	 */
	public StockController() {
		super(PerspectiveStock.class);
		StockController.setInstance(this);
	}

	/**
	 * Wires global handlers; stockView must already be set, because the first step registers this
	 * controller on it. Calling init twice would register each Publisher handler twice.
	 */
	public void init() {	
		ArgoxUtil.init();
		stockView.addPartPropertyListener(this);
		Publisher.addHandler(new EventHandler<CloseEvent>(CloseEvent.class) {
			@Override
			public void preEvent(CloseEvent e) {
				// A close goes ahead when no operation is active; otherwise the current helper
				// decides, and a refusal cancels the event.
				boolean cambiar = true;
				if(operacionActiva != null) {
					cambiar = helper.puedeCambiar();
				}

				if(!cambiar){
					e.cancelar();
				}
			}
		});	

		Publisher.addHandler(new EventHandler<TrazabilidadLoteItemValorSelection>(TrazabilidadLoteItemValorSelection.class) {
			@Override
			public void runEvent(TrazabilidadLoteItemValorSelection e) {
				// A missing barcode-reader flag counts as false before the event data is handed to
				// openLoteDialog.
				boolean desdeLectorBarras = e.getDesdeLectorBarras()!=null?e.getDesdeLectorBarras().booleanValue():false;
			    openLoteDialog(e.getSource(), e.getItem(), e.getTzScanned(),e.getItems(), e.getItemsCompOriginal(), e.isCrearNuevoET(),desdeLectorBarras);
			}
		});
	
		// Read once here; rows built before init see the field's default of false.
		reponeAjusteStock = Parametro.getManagerInstance().reponeAjusteStock();
		
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		logger.debug("----------------");
		AbstractInventarioGridRow selectedRow = getAjusteInventarioSelectedRow((IStructuredSelection)event.getSelection());
		logger.debug("selectionChanged - "+(selectedRow != null ? selectedRow.getClass() : null));
		logger.debug("----------------");
		
		handleSelection((IStructuredSelection) event.getSelection());
	}

	/**
	 * Forwards the first selected row's Valor, or null for an empty selection, so listeners can
	 * also clear themselves.
	 */
	private void handleSelection(IStructuredSelection selection) {

		AbstractInventarioGridRow row = getAjusteInventarioSelectedRow(selection);
		if(row != null){
			fireValorChanged(row.getValor());
		}else{
			fireValorChanged(null);
		}
	}

	/**
	 * Looks only at the first element of the selection; every element is expected to be an
	 * IGridRow wrapping an AbstractInventarioGridRow, and any other element type fails on the
	 * cast. A null or empty selection returns null.
	 */
	private AbstractInventarioGridRow getAjusteInventarioSelectedRow(IStructuredSelection selection) {
		AbstractInventarioGridRow row= null;
		if(selection != null) {
			Iterator<IGridRow<AjusteInventarioGridRow>> it = selection.iterator();
			if(it.hasNext()){
				row = (AbstractInventarioGridRow) it.next().getRow();
			}
		}
		return row;
	}

	private void fireValorChanged(Valor valor) {
		logger.debug("FALTA... fireValorChanged...");
	}

	/**
	 * Wraps the values in a JFace PropertyChangeEvent named PROPERTY_TOTAL and lets the stock view
	 * notify its own listeners.
	 */
	public void fireTotalPropertyChange(Object source,Object oldValue,Object newValue) {
		getStockView().firePropertyChange(new PropertyChangeEvent(source, PROPERTY_TOTAL, oldValue, newValue));
	}
	
	/**
	 * Receives the part property events of the stock view registered in init; no action is taken
	 * for any property.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
	}
	
	/**
	 * With no active operation the search dialog opens straight away; with one, the helper can
	 * veto the change, for example while there are pending edits it reports.
	 */
	public void cambiarOperacion() {
	    boolean cambiar = false;
	    if(operacionActiva != null)
	    {
		cambiar = helper.puedeCambiar();		
	    }else{
		cambiar = true;
	    }
	    if(cambiar){
		openTipoOperacionSearchDialog();
	    }
	}

	/**
	 * Lists the provider's types; a cancelled dialog returns null and leaves the current type
	 * untouched, while a choice goes through setTipoOperacion with its rollback rules.
	 */
	private void openTipoOperacionSearchDialog() {
		TipoOperacionSearchDialog dialog = new TipoOperacionSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), tipoOperacionProvider.getTiposOperaciones());
		TipoOperacionSearchGridRow row = dialog.show();
		if(row != null){
			logger.trace("Seleccionó tipo de operación de stock: " + row.getTipo().getDescripcion());
			setTipoOperacion(row.getTipo());
		}
	}

	/**
	 * Builds "perspective - type - application". For a perspective labelled Stock, a type printing
	 * as Ajuste and an application named POS the title is "Stock - Ajuste - POS". With no type the
	 * middle part is empty, giving "Stock - POS". When the workbench page cannot be read, the
	 * fixed perspective label in the catch is used instead.
	 */
	private void setWindowTitle(){
		String perspectiva;
		try{
			perspectiva = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getLabel();
		}catch(Exception e){
			perspectiva = "6 - Stock";
		}
		// A null current type makes toString throw; the catch turns that into an empty segment
		// instead of failing the title update.
		String tipoOperacion;
		try{
			tipoOperacion = tipoOperacion = getTipoOperacion().toString() + " - ";
		}catch(Exception e){
			tipoOperacion = "";
		}
		super.getConfigurer().setTitle(perspectiva +" - " + tipoOperacion + super.getAppName()); 
	}

	/**
	 * Order matters: the parent first reactivates the last context, which sets contextId, and the
	 * robot check runs last because it tests that id.
	 */
	public void onPerspectiveActivated(){	
		setWindowTitle();
		reactivateLastContext();		
		activateRobotContext();
	}
	
	/**
	 * Both contexts are released so the perspective's key bindings stop applying while another
	 * perspective is shown.
	 */
	@Override
	protected void onPerspectiveDeactivated() {		
		deactivateContext();
		deactivateRobotContext();
	}

	/**
	 * The prefix test reads contextId, so it passes only after an operation context has been
	 * activated. A contextId equal to the part of CONTEXT_ID_ROBOT before ".Robot" passes, while a
	 * different operation's id fails. The null guard on contextRobot prevents stacking a second
	 * activation.
	 */
	private void activateRobotContext() {
		boolean puestoActualEsInterfaceRobot=Parametro.getManagerInstance().isPuestoActualInterfaceRobot();
		if(contextRobot==null && contextId!=null && CONTEXT_ID_ROBOT.startsWith(contextId) && puestoActualEsInterfaceRobot){
			contextRobot = getContextService().activateContext(CONTEXT_ID_ROBOT);
		}
	}

	/**
	 * Clearing the token lets a later activateRobotContext activate the context again.
	 */
	private void deactivateRobotContext() {
		if(contextRobot!=null){
			getContextService().deactivateContext(contextRobot);
			contextRobot=null;
		}
	}

	/**
	 * Compares the numeric ids. A mismatch returns false at once, without a prompt and without
	 * touching the label. A match asks for identification using the operation's description and
	 * security key, then shows either the description or the refusal text in the operation label.
	 * tipoOperacion must not be null, because it is unboxed.
	 */
	public boolean isOperacionAndAuthorized(Long tipoOperacion,OperacionStock operacionConcreta) {
		if(operacionConcreta.getId().longValue() == tipoOperacion.longValue()) {
			if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),operacionConcreta.getDescripcion(), operacionConcreta.getSegKey())){ 
				this.getStockView().getLabelOperacion().setText(operacionConcreta.getDescripcion());
				return true;
			}
			else {
				this.getStockView().getLabelOperacion().setText("- Operación no autorizada -");
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Switches the active stock operation. Only the case whose OperacionStock id matches prompts
	 * for identification and replaces the helper. If no case matches or identification is refused,
	 * helper keeps its previous value and the switch ends without running it again. Returns
	 * whether the helper was replaced.
	 */
	private boolean cambiarTipoOperacion(Long tipoOperacion) { 
		   
		// QueryStats is reset here and logged on both exits, so the log covers the database work
		// of one switch only.
		QueryStats.reset("Inicio cambiarTipoOperacion "+tipoOperacion);
		
		// The robot context belongs to the outgoing operation, so it is dropped first and
		// re-evaluated on each exit.
		deactivateRobotContext();
		
		// The old reference is kept to detect, by identity, whether any case below installed a new
		// helper.
		GenericHelper helperAnterior = helper;
		// The six checks run one after another, and each builds a helper bound to this controller.
		// If two cases shared an id the later one would win; when none matches, no prompt appears.
		if(isOperacionAndAuthorized(tipoOperacion, OperacionStock.AJUSTE_INVENTARIO))
			helper = new AjusteInventarioHelper(this);

		if(isOperacionAndAuthorized(tipoOperacion, OperacionStock.INVENTARIO))
			helper = new InventarioHelper(this);

		if(isOperacionAndAuthorized(tipoOperacion, Constants.OperacionStock.DIFERENCIAS_INVENTARIO))
			helper = new DiferenciaInventarioHelper(this);

		if(isOperacionAndAuthorized(tipoOperacion, Constants.OperacionStock.PRESUPUESTO_INTERNO))
			helper = new PresupuestoInternoHelper(this);
		
		if(isOperacionAndAuthorized(tipoOperacion, Constants.OperacionStock.RECIBIR_MOVIMIENTOS_DEPOSITOS))
			helper = new RecibirMovimientosDepositosHelper(this);
		
		if(isOperacionAndAuthorized(tipoOperacion, Constants.OperacionStock.CONSULTA_MOVIMIENTOS))
			helper = new ConsultaMovimientosHelper(this);

		// Same reference means no id matched or identification was refused. The previous helper
		// stays in place, and returning false makes setTipoOperacion restore the previous type.
		if(helper == helperAnterior) {
			activateRobotContext();
			QueryStats.log("Fin cambiarTipoOperacion "+tipoOperacion);
			return false;
		}

		//init operation
		helper.runOperation();
		// The operation is started before its selection listeners are attached and its context is
		// activated. The helper builds the grids those listeners attach to.
		setUpSelectionEventListeners();

		// The helper's context is activated first because activateRobotContext compares
		// CONTEXT_ID_ROBOT against the contextId set here.
		activateContext(helper.getContextId());
		activateRobotContext();
		QueryStats.log("Fin cambiarTipoOperacion "+tipoOperacion);
		return true;
	}
	

	/**
	 * Without a current type there is nothing to listen to, so the helper is not asked to wire its
	 * listeners.
	 */
	private void setUpSelectionEventListeners() {
		if(getTipoOperacion() == null){
			return;
		}
		helper.setUpSelectionEventListeners();
	}
	/**
	 * Package-visible flag loaded in init. It is passed into the adjustment and
	 * movement-consultation row constructors and returned by reponePresupuestoInterno.
	 */
	boolean reponeAjusteStock;

	/**
	 * Se invoca al crearse la vista de items: configura la grilla de ajuste
	 * y verifica si todas las vistas ya se encuentran creadas.
	 */
	public void setUp(ItemStockView itemStockView){
		
		// A null parameter leaves GenericHelper's current maximum number of stocks as it is.
		Integer cantidadDeStocks = Parametro.getManagerInstance().getCantidadDeStocks();
		if(cantidadDeStocks != null) {
			GenericHelper.setMaxAStock(cantidadDeStocks);
		}
		
		// The adjustment grid may not exist yet; when it does, each cell selection asks the
		// current helper to refresh the detail, so a helper must be installed before the user
		// clicks.
		if(getItemStockView().getItemAjusteInventarioGrid()!=null) {
			getItemStockView().getItemAjusteInventarioGrid().addGridCellSelectionEventListener(new GridCellSelectionEventListener<AbstractItemInventarioGridRow>() {
				@Override
				public void selection(GridCellSelectionEvent<AbstractItemInventarioGridRow> event) {
					helper.setDetalle();
				}
			});
		}
		
		// Each view's setUp ends with this check, so whichever view is created last completes the
		// first-run step.
		checkViewAllCreated();
	}

	public GenericHelper getHelper() {
		return helper;
	}

	/**
	 * Se invoca al crearse la vista de producto: la registra como listener de seleccion
	 * de la vista de items y verifica si todas las vistas ya se encuentran creadas.
	 * @param viewer
	 */
	protected void setUp(ProductoViewer viewer){
		// The product viewer follows the selection of the item view part identified by
		// ItemStockView.ID, so picking a grid row updates the product panel.
		viewer.getSite().getPage().addSelectionListener(ItemStockView.ID,viewer);
		checkViewAllCreated();
	}

	/**
	 * Runs only on the UI thread, because it uses Display.getCurrent. Every call made while all
	 * three views exist and firstRun is still true queues another runnable, and each of them just
	 * sets the flag to false.
	 */
	protected void checkViewAllCreated(){
		if(getItemStockView().isCreated() && getStockView().isCreated() && getTotalStockView().isCreated()){
			if(firstRun){
				Display.getCurrent().asyncExec(new Runnable() {			
					@Override
					public void run() {
						firstRun = false;
					}
				});
			}
		}
	}

	/**
	 * Each removal is guarded so a view without a property support or selection provider, or a
	 * listener never supplied, is skipped. The cell listener removed here is the one attached by
	 * setGridCellSelectionEventListener.
	 */
	protected void removeListeners(){
		if(getItemStockView().getPropertyChangeSupport() != null && getGridViewPropertyChangeListener() != null){
				getItemStockView().getPropertyChangeSupport().removePropertyChangeListener(getGridViewPropertyChangeListener());
		} 
		if(getItemStockView().getSelectionProvider() != null && getGridViewSelectionChangedListener() != null){
				getItemStockView().getSelectionProvider().removeSelectionChangedListener(getGridViewSelectionChangedListener());
		}
		if(gridCellSelectionEventListener != null){
			getItemStockView().removeGridCellSelectionEventListener(gridCellSelectionEventListener);
		}
	}

	/**
	 * Attaches only the property and selection listeners; the grid-cell listener is attached by
	 * its own setter.
	 */
	protected void addListeners(){
		if(getItemStockView().getPropertyChangeSupport() != null && getGridViewPropertyChangeListener() != null){
				getItemStockView().getPropertyChangeSupport().addPropertyChangeListener(getGridViewPropertyChangeListener());
		} 
		if(getItemStockView().getSelectionProvider() != null && getGridViewSelectionChangedListener() != null){
				getItemStockView().getSelectionProvider().addSelectionChangedListener(getGridViewSelectionChangedListener());
		}
	}

	/**
	 * Turns stock Valor entities into adjustment rows, one per ItemValor. A null list gives an
	 * empty list. Each Valor's items are first loaded, then filled with stock data for its
	 * creation node, and only then read for the row.
	 */
	public List<? extends AbstractItemInventarioGridRow> getAjusteInventarioRowItems(List<Valor> stocks) {
		List<ItemAjusteInventarioGridRow> r = new ArrayList<>();
		if(stocks != null) {
			for (Valor stock : stocks) {
				// A Hibernate lazy set that has not been loaded yet is loaded through the valor
				// manager before it is iterated.
				if (PersistentSet.class.isInstance(stock.getItemsValor())) {
					if (!((PersistentSet)stock.getItemsValor()).wasInitialized()) {
						coreManager.getValorManager().initialize(stock, stock.getItemsValor());
					}
				}
				// Stock is filled before the loop so that getStockActual below returns the figures
				// for the Valor's creation node.
				stockManager.fillStockItems(stock.getItemsValor(), stock.getNodoCreacion(), true);
				for(ItemValor iv:stock.getItemsValor()) {
					coreManager.getValorManager().getItemValorManager().initialize(iv, stock.getItemsValor());
					
					try {
						// In single-deposit mode the accumulated stock shows the exact integer, so
						// 12.00 becomes "12". A fractional value such as 2.5 makes
						// toBigIntegerExact throw, and a null stock throws too. Both are
						// swallowed, which leaves that field unchanged while the row is still
						// built.
						if (!Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
							iv.getProducto().setStockActualyAcumulado(iv.getProducto().getStockActual().toBigIntegerExact().toString());
						}
					}catch(Exception cp) {
						
					}

					ItemAjusteInventarioGridRow isgr= new ItemAjusteInventarioGridRow(iv, reponeAjusteStock);
					isgr.setSubTipoValor(stock.getSubTipoValor());
					// Looks up the confirm-adjustment type for each item. The first permitted
					// TipoOperaValor with the same value type as the item's Valor sets whether the
					// row raises or lowers stock; with no match the row keeps its own default.
					ITipoOperacionManager tipoOperacionManager = getCoreManager().getOperacionManager().getTipoOperacionManager();
					TipoOperacion tipoOp = tipoOperacionManager.findById(TipoOperacion.ID_CONFIRMAR_AJUSTE_DE_STOCK);
					Iterator<TipoOperaValor> tiposOperaValor = tipoOperacionManager.getTiposOperaValorPermitidos(tipoOp).iterator();
					while (tiposOperaValor.hasNext()) {
						TipoOperaValor tov = tiposOperaValor.next();
						if (tov.getTipoValor().equals(isgr.getItemValor().getValor().getTipoValor())) {
							isgr.setModificaStock(tov.getModificaStock());
							break;
						}
					}
					// A product without stock figures shows zero instead of null.
					BigDecimal stockActual = iv.getProducto().getStockActual();
					isgr.setStock(stockActual != null ? stockActual : BigDecimal.ZERO);
					r.add(isgr);				
				}
			}
			return r;
		}		
		return r;
	}
	
	/**
	 * Same loading steps as the adjustment builder, but the row gets no replenish flag, no stock
	 * figure and no stock-direction value.
	 */
	public List<? extends AbstractItemInventarioGridRow> getPresupuestoInternoRowItems(List<Valor> stocks) {
		List<ItemPresupuestoInternoGridRow> r = new ArrayList<>();
		if(stocks != null) {
			for (Valor stock : stocks) {
				if (PersistentSet.class.isInstance(stock.getItemsValor())) {
					if (!((PersistentSet)stock.getItemsValor()).wasInitialized()) {
						coreManager.getValorManager().initialize(stock, stock.getItemsValor());
					}
				}
				stockManager.fillStockItems(stock.getItemsValor(), stock.getNodoCreacion(), true);
				for(ItemValor iv:stock.getItemsValor()) {
					coreManager.getValorManager().getItemValorManager().initialize(iv, stock.getItemsValor());
					
					try {
						if (!Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
							iv.getProducto().setStockActualyAcumulado(iv.getProducto().getStockActual().toBigIntegerExact().toString());
						}
					}catch(Exception cp) {
						
					}

					ItemPresupuestoInternoGridRow isgr= new ItemPresupuestoInternoGridRow(iv);
					isgr.setSubTipoValor(stock.getSubTipoValor());
					ITipoOperacionManager tipoOperacionManager = getCoreManager().getOperacionManager().getTipoOperacionManager();
					TipoOperacion tipoOp = tipoOperacionManager.findById(TipoOperacion.ID_PRESUPUESTO_INTERNO);
					Iterator<TipoOperaValor> tiposOperaValor = tipoOperacionManager.getTiposOperaValorPermitidos(tipoOp).iterator();
					while (tiposOperaValor.hasNext()) {
						TipoOperaValor tov = tiposOperaValor.next();
						if (tov.getTipoValor().equals(isgr.getItemValor().getValor().getTipoValor())) {
							break;
						}
					}
					BigDecimal stockActual = iv.getProducto().getStockActual();
					r.add(isgr);				
				}
			}
			return r;
		}		
		return r;
	}
	
	/**
	 * Builds deposit-reception rows. Here each item also gets its manufacturer for the creation
	 * node, and items the helper lets the user edit are marked "EDITA".
	 */
	public List<? extends AbstractItemInventarioGridRow> getRecibirMovimientosDepositosRowItems(List<Valor> stocks) {
		List<ItemRecibirMovimientosDepositosGridRow> r = new ArrayList<>();
		if(stocks != null) {
			for (Valor stock : stocks) {
				if (PersistentSet.class.isInstance(stock.getItemsValor())) {
					if (!((PersistentSet)stock.getItemsValor()).wasInitialized()) {
						coreManager.getValorManager().initialize(stock, stock.getItemsValor());
					}
				}
				stockManager.fillStockItems(stock.getItemsValor(), stock.getNodoCreacion(), true);
				for(ItemValor iv:stock.getItemsValor()) {
					coreManager.getValorManager().getItemValorManager().initialize(iv, stock.getItemsValor());

					try {
						// Fabricante is looked up in its own try, so a failure there does not
						// affect the edit mark or accumulated stock, and the row is still added.
						iv.getProducto().setFabricante(getProductoManager().getFabricante(iv.getProducto(), stock.getNodoCreacion()));
					}catch(Exception cp) {
						logger.error("Error al obtener el fabricante del producto.", cp);
					}

					// permiteEditarItem is called on the current helper. If it throws, the
					// single-deposit accumulated stock in the same try is skipped as well, yet the
					// row is still added.
					try {
						if(helper.permiteEditarItem()) {
							iv.setCodigoRta("EDITA");
						}

						if (!Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
							iv.getProducto().setStockActualyAcumulado(iv.getProducto().getStockActual().toBigIntegerExact().toString());
						}
					}catch(Exception cp) {
						
					}
					
					ItemRecibirMovimientosDepositosGridRow isgr = new ItemRecibirMovimientosDepositosGridRow(iv);
					isgr.setSubTipoValor(stock.getSubTipoValor());
					ITipoOperacionManager tipoOperacionManager = getCoreManager().getOperacionManager().getTipoOperacionManager();
					TipoOperacion tipoOp = tipoOperacionManager.findById(TipoOperacion.ID_RECIBIR_MOVIMIENTOS_DEPOSITOS);
					Iterator<TipoOperaValor> tiposOperaValor = tipoOperacionManager.getTiposOperaValorPermitidos(tipoOp).iterator();
					while (tiposOperaValor.hasNext()) {
						TipoOperaValor tov = tiposOperaValor.next();
						if (tov.getTipoValor().equals(isgr.getItemValor().getValor().getTipoValor())) {
							break;
						}
					}
					r.add(isgr);				
				}
			}
			return r;
		}		
		return r;
	}

	/**
	 * Builds inventory rows. The manufacturer lookup sits outside any try, so a failure there
	 * aborts the whole list. The bar code comes from the product's ID_BARRAS code, or "" when
	 * missing. Saldo and stockActual both start at the current stock, with null shown as zero.
	 */
	public List<ItemInventarioGridRow> getInventarioRowItems(List<Valor> inventarios) {
		List<ItemInventarioGridRow> r = new ArrayList<>();
		if(inventarios != null) {
			for (Valor inventario : inventarios) {
				if (PersistentSet.class.isInstance(inventario.getItemsValor())) {
					if (!((PersistentSet)inventario.getItemsValor()).wasInitialized()) {
						coreManager.getValorManager().initialize(inventario, inventario.getItemsValor());
					}
				}
				stockManager.fillStockItems(inventario.getItemsValor(), inventario.getNodoCreacion(), true);
				for(ItemValor iv:inventario.getItemsValor()) {
					coreManager.getValorManager().getItemValorManager().initialize(iv, inventario.getItemsValor());
					
 					try {
						if (!Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
							iv.getProducto().setStockActualyAcumulado(iv.getProducto().getStockActual().toBigIntegerExact().toString());
						}
					}catch(Exception cp) {
						
					}
					iv.getProducto().setFabricante(getProductoManager().getFabricante(iv.getProducto(), inventario.getNodoCreacion()));
									
					ItemInventarioGridRow iigr= new ItemInventarioGridRow(iv);
					iigr.setSubTipoValor(inventario.getSubTipoValor());
					ProductoCodigo productoCodigo = getProductoManager().buscarCodigo(iv.getProducto(), TipoCodigo.ID_BARRAS);
					iigr.setCodBarras(productoCodigo != null && productoCodigo.getCodigo() != null ? productoCodigo.getCodigo() : "");
					BigDecimal stockActual = iv.getProducto().getStockActual();
					iigr.setSaldo(stockActual != null ? stockActual : BigDecimal.ZERO);
					iigr.setStockActual(stockActual != null ? stockActual : BigDecimal.ZERO);
					r.add(iigr);				
				}
			}
			return r;
		}		
		return r;
	}

	/**
	 * Builds inventory-difference rows the same way as inventory rows, but only stockActual is
	 * filled, not the saldo.
	 */
	public List<ItemDiferenciaInventarioGridRow> getDiferenciaInventarioRowItems(List<Valor> diferencias) {
		List<ItemDiferenciaInventarioGridRow> r = new ArrayList<>();
		if(diferencias != null) {
			for (Valor diferencia : diferencias) {
				if (PersistentSet.class.isInstance(diferencia.getItemsValor())) {
					if (!((PersistentSet)diferencia.getItemsValor()).wasInitialized()) {
						coreManager.getValorManager().initialize(diferencia, diferencia.getItemsValor());
					}
				}
				stockManager.fillStockItems(diferencia.getItemsValor(), diferencia.getNodoCreacion(), true);
				for(ItemValor iv:diferencia.getItemsValor()) {
					coreManager.getValorManager().getItemValorManager().initialize(iv, diferencia.getItemsValor());
					
 					try {
						if (!Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
							iv.getProducto().setStockActualyAcumulado(iv.getProducto().getStockActual().toBigIntegerExact().toString());
						}
					}catch(Exception cp) {
						
					}
					iv.getProducto().setFabricante(getProductoManager().getFabricante(iv.getProducto(), diferencia.getNodoCreacion()));
									
					ItemDiferenciaInventarioGridRow idgr = new ItemDiferenciaInventarioGridRow(iv);
					idgr.setSubTipoValor(diferencia.getSubTipoValor());
					ProductoCodigo productoCodigo = getProductoManager().buscarCodigo(iv.getProducto(), TipoCodigo.ID_BARRAS);
					idgr.setCodBarras(productoCodigo != null && productoCodigo.getCodigo() != null ? productoCodigo.getCodigo() : "");
					BigDecimal stockActual = iv.getProducto().getStockActual();
					idgr.setStockActual(stockActual != null ? stockActual : BigDecimal.ZERO);
					r.add(idgr);				
				}
			}
			return r;
		}		
		return r;
	}
	
	/**
	 * Same shape as the adjustment builder, except that the stock direction comes from the
	 * multiple-movements consultation type; the row also takes the replenish flag.
	 */
	public List<? extends AbstractItemInventarioGridRow> getConsultaMovimientosRowItems(List<Valor> stocks) {
		List<ItemConsultaMovimientosGridRow> r = new ArrayList<>();
		if(stocks != null) {
			for (Valor stock : stocks) {
				if (PersistentSet.class.isInstance(stock.getItemsValor())) {
					if (!((PersistentSet)stock.getItemsValor()).wasInitialized()) {
						coreManager.getValorManager().initialize(stock, stock.getItemsValor());
					}
				}
				stockManager.fillStockItems(stock.getItemsValor(), stock.getNodoCreacion(), true);
				for(ItemValor iv:stock.getItemsValor()) {
					coreManager.getValorManager().getItemValorManager().initialize(iv, stock.getItemsValor());
					
 					try {
						if (!Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
							iv.getProducto().setStockActualyAcumulado(iv.getProducto().getStockActual().toBigIntegerExact().toString());
						}
					}catch(Exception cp) {
						
					}
						
					ItemConsultaMovimientosGridRow isgr= new ItemConsultaMovimientosGridRow(iv, reponeAjusteStock);
					isgr.setSubTipoValor(stock.getSubTipoValor());
					ITipoOperacionManager tipoOperacionManager = getCoreManager().getOperacionManager().getTipoOperacionManager();
					TipoOperacion tipoOp = tipoOperacionManager.findById(TipoOperacion.ID_CONSULTA_MULTIPLE_MOVIMIENTOS);
					Iterator<TipoOperaValor> tiposOperaValor = tipoOperacionManager.getTiposOperaValorPermitidos(tipoOp).iterator();
					while (tiposOperaValor.hasNext()) {
						TipoOperaValor tov = tiposOperaValor.next();
						if (tov.getTipoValor().equals(isgr.getItemValor().getValor().getTipoValor())) {
							isgr.setModificaStock(tov.getModificaStock());
							break;
						}
					}
					BigDecimal stockActual = iv.getProducto().getStockActual();
					isgr.setStock(stockActual != null ? stockActual : BigDecimal.ZERO);
					r.add(isgr);				
				}
			}
			return r;
		}		
		return r;
	}

	/**
	 * One summary row per Valor, with no provider, so each row shows the entity's short name. A
	 * null list would throw here.
	 */
	protected List<StockGridRow> getStockRowList(List<? extends Valor> valores) {		
		List<StockGridRow> lista = new ArrayList<>();
		for (Valor valor : valores) {
			lista.add(getRow(valor,null));
		}
		return lista;
	}
	
	/**
	 * Nothing happens unless the helper allows removal and the user confirms the question. Totals
	 * are recomputed right after, so the totals view never shows the removed row.
	 */
	public void quitarItemRow(){
		if (helper.permiteQuitarItem() && OptionDialog.openQuestion("¡Se eliminará el elemento!", "¿Desea eliminar el elemento seleccionado?"))
		{
			helper.quitarItemRow();
			actualizarTotalesStockView();
		}
	}

	/**
	 * The id-bearing columns come straight from the Valor; the third column is always "". A
	 * non-null proveedor replaces the entity's short name, and missing creator or modifier users
	 * show "Sin usuario". The Valor's estado must be non-null, and so must its entidad when
	 * proveedor is null.
	 */
	public StockGridRow getRow(Valor valor,String proveedor){
		return new StockGridRow(valor,
				valor.getId(),
				"",
				valor.getFechaCreacion(),
				valor.getFechaModificacion(),
				valor.getEstado().getNombre(),
				valor.getMontoPrincipal(),
				proveedor != null?proveedor:valor.getEntidad().getNombreCorto(),
			    valor.getObjUsuarioCreacion() != null?valor.getObjUsuarioCreacion().getAlias():"Sin usuario",
				valor.getObjUsuarioModificacion() != null?valor.getObjUsuarioModificacion().getAlias():"Sin usuario");
	}

	/**
	 * Compares numeric ids, so an equal id counts as active even for a different enum instance;
	 * with nothing active the result is false.
	 */
	protected boolean isOperacionActiva(OperacionStock operacion){
		boolean resultado = false;
		if(getOperacionActiva() != null && getOperacionActiva().getId().longValue() == operacion.getId().longValue()){
			resultado = true;
		}
		return resultado;
	}

	/**
	 * At most one branch fires, chosen by the active enum constant; with no active operation the
	 * totals view is left as it is.
	 */
	public void actualizarTotalesStockView(){

		if(operacionActiva == OperacionStock.AJUSTE_INVENTARIO)
			getTotalStockView().setTotalesAjusteInventario(calcularTotalesAjusteInventario());

		if(operacionActiva == OperacionStock.INVENTARIO)
			getTotalStockView().setTotalesInventario(calcularTotalesInventario());

		if(operacionActiva == OperacionStock.DIFERENCIAS_INVENTARIO)
			getTotalStockView().setTotalesDiferenciaInventario(calcularTotalesDiferenciaInventario());

		if(operacionActiva == OperacionStock.PRESUPUESTO_INTERNO)
			getTotalStockView().setTotalesPresupuestoInterno(calcularTotalesPresupuestoInterno());
		
		if(operacionActiva == OperacionStock.RECIBIR_MOVIMIENTOS_DEPOSITOS)
			getTotalStockView().setTotalesRecibirMovimientosDepositos(calcularTotalesRecibirMovimientosDepositos());
		
		if(operacionActiva == OperacionStock.CONSULTA_MOVIMIENTOS)
			getTotalStockView().setTotalesConsultaMovimientos(calcularTotalesConsultaMovimientos());
		
	}

	/**
	 * Groups reception rows by motivo and adds every row to the general "TOTALES" entry as well.
	 * Quantities are truncated to int, so 2.7 counts as 2. Each row's value is quantity times the
	 * node sale price, with a missing price counting as 0. Rows that leave stock equal only add to
	 * the item count. Groups come back in HashMap order, with TOTALES last.
	 */
	protected List<TotalesRecibirMovimientosDepositos> calcularTotalesRecibirMovimientosDepositos() {
		List<TotalesRecibirMovimientosDepositos> totalesList = new ArrayList<>();
		HashMap<String, TotalesRecibirMovimientosDepositos> totalesHashMap = new HashMap();
		ITipoOperacionManager tipoOperacionManager = getCoreManager().getOperacionManager().getTipoOperacionManager();
		TotalesRecibirMovimientosDepositos totales;
		TotalesRecibirMovimientosDepositos totalGral = crearTotalesRecibirMovimientosDepositos("TOTALES");
		if (getItemStockView().getItemRecibirMovimientosDepositosGrid()!=null) {
			for(ItemRecibirMovimientosDepositosGridRow itemRow : getItemStockView().getItemRecibirMovimientosDepositosGrid().getRows()) {
				// Groups are created lazily and keyed by their subtipo, which crearTotales sets to
				// the motivo, so a repeated motivo finds the same group.
				if (totalesHashMap.containsKey(itemRow.getMotivo())) {
					totales = totalesHashMap.get(itemRow.getMotivo());
				}
				else {
					totales = crearTotalesRecibirMovimientosDepositos(itemRow.getMotivo());
					totalesHashMap.put(totales.getSubtipo(), totales);
				}
				// Hay que calcular la modificación siendo el Motivo el SubtipoValor.
				Iterator<TipoOperaValor> tiposOperaValor;
				TipoOperacion tipoOp = tipoOperacionManager.findById(TipoOperacion.ID_RECIBIR_MOVIMIENTOS_DEPOSITOS);
				tiposOperaValor = tipoOperacionManager.getTiposOperaValorPermitidos(tipoOp).iterator();
				// Example: motivo A with quantity 3 at price 10 that raises stock, and motivo B
				// with quantity 2, no price, that lowers it. A ends with 3 items, 3 positives and
				// 30.0. B ends with 2 items, 2 negatives and 0.0. TOTALES ends with 5 items,
				// positives 3, negatives 2, positive sum 30.0.
				int cantidad = itemRow.getCantidad().intValue();
				String modificaStock = TipoOperacion.IGUAL;
				// A row without an ItemValor skips the lookup and keeps IGUAL, so it only adds to
				// the item count.
				while(tiposOperaValor.hasNext() && (itemRow.getItemValor() != null )) {
					TipoOperaValor tov = tiposOperaValor.next();
					if (tov.getTipoValor().equals(itemRow.getItemValor().getValor().getTipoValor())) {
						modificaStock = tov.getModificaStock();
						break;
					}
				}
				double sumaValorizada = 0;
				if (itemRow.getItemValor() != null) { 
					BigDecimal precio = itemRow.getItemValor().getProducto().getPrecioVentaNodo();
					sumaValorizada = cantidad * (precio != null ? precio.doubleValue() : 0);
				}
				totales.setCantidadItems(totales.getCantidadItems().intValue() + cantidad);
				totalGral.setCantidadItems(totalGral.getCantidadItems().intValue() + cantidad);
				if (modificaStock.equals(TipoOperacion.AUMENTA)) {
					totales.setPositivos(totales.getPositivos().intValue() + cantidad);
					totales.setSumaPositivos(totales.getSumaPositivos() + sumaValorizada);
					totalGral.setPositivos(totalGral.getPositivos().intValue() + cantidad);
					totalGral.setSumaPositivos(totalGral.getSumaPositivos() + sumaValorizada);
				}
				else if (modificaStock.equals(TipoOperacion.DISMINUYE)) {
					totales.setNegativos(totales.getNegativos().intValue() + cantidad);
					totales.setSumaNegativos(totales.getSumaNegativos() + sumaValorizada);
					totalGral.setNegativos(totalGral.getNegativos().intValue() + cantidad);
					totalGral.setSumaNegativos(totalGral.getSumaNegativos() + sumaValorizada);
				}
				else if (modificaStock.equals(TipoOperacion.IGUAL)) {
					//No hay columna "sin cambios"
				}
			}
		}
		totalesList.addAll(totalesHashMap.values());
		totalesList.add(totalGral);		
		return totalesList;
	}

	/**
	 * Same grouping and valuation as the reception totals, but rows that leave stock equal are
	 * counted and valued in the no-change columns. Every row also adds its replenish units to the
	 * group and to TOTALES.
	 */
	protected List<TotalesAjusteInventario> calcularTotalesAjusteInventario() {
		List<TotalesAjusteInventario> totalesList = new ArrayList<>();
		HashMap<String, TotalesAjusteInventario> totalesHashMap = new HashMap();
		ITipoOperacionManager tipoOperacionManager = getCoreManager().getOperacionManager().getTipoOperacionManager();
		TotalesAjusteInventario totales;
		TotalesAjusteInventario totalGral = crearTotalesAjusteInventario("TOTALES");
		if (getItemStockView().getItemAjusteInventarioGrid()!=null) {
			for(ItemAjusteInventarioGridRow itemRow : getItemStockView().getItemAjusteInventarioGrid().getRows()) {
				if (totalesHashMap.containsKey(itemRow.getMotivo())) {
					totales = totalesHashMap.get(itemRow.getMotivo());
				}
				else {
					totales = crearTotalesAjusteInventario(itemRow.getMotivo());
					totalesHashMap.put(totales.getSubtipo(), totales);
				}
				// Hay que calcular la modificación siendo el Motivo el SubtipoValor.
				Iterator<TipoOperaValor> tiposOperaValor;
				// The type and its permitted value types are fetched again for each row, so the
				// database work grows with the number of rows.
				TipoOperacion tipoOp = tipoOperacionManager.findById(TipoOperacion.ID_CONFIRMAR_AJUSTE_DE_STOCK);
				tiposOperaValor = tipoOperacionManager.getTiposOperaValorPermitidos(tipoOp).iterator();
				int cantidad = itemRow.getCantidad().intValue();
				String modificaStock = TipoOperacion.IGUAL;
				while(tiposOperaValor.hasNext() && (itemRow.getItemValor() != null )) {
					TipoOperaValor tov = tiposOperaValor.next();
					if (tov.getTipoValor().equals(itemRow.getItemValor().getValor().getTipoValor())) {
						modificaStock = tov.getModificaStock();
						break;
					}
				}
				double sumaValorizada = 0;
				if (itemRow.getItemValor() != null) { 
					BigDecimal precio = itemRow.getItemValor().getProducto().getPrecioVentaNodo();
					sumaValorizada = cantidad * (precio != null ? precio.doubleValue() : 0);
				}
				totales.setCantidadItems(totales.getCantidadItems().intValue() + cantidad);
				totalGral.setCantidadItems(totalGral.getCantidadItems().intValue() + cantidad);
				if (modificaStock.equals(TipoOperacion.AUMENTA)) {
					totales.setPositivos(totales.getPositivos().intValue() + cantidad);
					totales.setSumaPositivos(totales.getSumaPositivos() + sumaValorizada);
					totalGral.setPositivos(totalGral.getPositivos().intValue() + cantidad);
					totalGral.setSumaPositivos(totalGral.getSumaPositivos() + sumaValorizada);
				}
				else if (modificaStock.equals(TipoOperacion.DISMINUYE)) {
					totales.setNegativos(totales.getNegativos().intValue() + cantidad);
					totales.setSumaNegativos(totales.getSumaNegativos() + sumaValorizada);
					totalGral.setNegativos(totalGral.getNegativos().intValue() + cantidad);
					totalGral.setSumaNegativos(totalGral.getSumaNegativos() + sumaValorizada);
				}
				else if (modificaStock.equals(TipoOperacion.IGUAL)) {
					totales.setSinMovimiento(totales.getSinMovimiento().intValue() + cantidad);
					totales.setSumaSinCambios(totales.getSumaSinCambios() + sumaValorizada);
					totalGral.setSinMovimiento(totalGral.getSinMovimiento().intValue() + cantidad);
					totalGral.setSumaSinCambios(totalGral.getSumaSinCambios() + sumaValorizada);
				}
				totales.setUnidadesConRep(totales.getUnidadesConRep().intValue() + itemRow.getReponer().intValue());
				totalGral.setUnidadesConRep(totalGral.getUnidadesConRep().intValue() + itemRow.getReponer().intValue());
			}
		}
		totalesList.addAll(totalesHashMap.values());
		totalesList.add(totalGral);		
		return totalesList;
	}

	/**
	 * Groups internal-budget rows by motivo. It takes the stock direction from the
	 * confirm-adjustment type, not from the internal-budget type used when the rows were built.
	 * There are no replenish units here.
	 */
	protected List<TotalesPresupuestoInterno> calcularTotalesPresupuestoInterno() {
		List<TotalesPresupuestoInterno> totalesList = new ArrayList<>();
		HashMap<String, TotalesPresupuestoInterno> totalesHashMap = new HashMap();
		ITipoOperacionManager tipoOperacionManager = getCoreManager().getOperacionManager().getTipoOperacionManager();
		TotalesPresupuestoInterno totales;
		TotalesPresupuestoInterno totalGral = crearTotalesPresupuestoInterno("TOTALES");
		if (getItemStockView().getItemPresupuestoInternoGrid()!=null) {
			for(ItemPresupuestoInternoGridRow itemRow : getItemStockView().getItemPresupuestoInternoGrid().getRows()) {
				if (totalesHashMap.containsKey(itemRow.getMotivo())) {
					totales = totalesHashMap.get(itemRow.getMotivo());
				}
				else {
					totales = crearTotalesPresupuestoInterno(itemRow.getMotivo());
					totalesHashMap.put(totales.getSubtipo(), totales);
				}
				// Hay que calcular la modificación siendo el Motivo el SubtipoValor.
				Iterator<TipoOperaValor> tiposOperaValor;
				TipoOperacion tipoOp = tipoOperacionManager.findById(TipoOperacion.ID_CONFIRMAR_AJUSTE_DE_STOCK);
				tiposOperaValor = tipoOperacionManager.getTiposOperaValorPermitidos(tipoOp).iterator();
				int cantidad = itemRow.getCantidad().intValue();
				String modificaStock = TipoOperacion.IGUAL;
				while(tiposOperaValor.hasNext() && (itemRow.getItemValor() != null )) {
					TipoOperaValor tov = tiposOperaValor.next();
					if (tov.getTipoValor().equals(itemRow.getItemValor().getValor().getTipoValor())) {
						modificaStock = tov.getModificaStock();
						break;
					}
				}
				double sumaValorizada = 0;
				if (itemRow.getItemValor() != null) { 
					BigDecimal precio = itemRow.getItemValor().getProducto().getPrecioVentaNodo();
					sumaValorizada = cantidad * (precio != null ? precio.doubleValue() : 0);
				}
				totales.setCantidadItems(totales.getCantidadItems().intValue() + cantidad);
				totalGral.setCantidadItems(totalGral.getCantidadItems().intValue() + cantidad);
				if (modificaStock.equals(TipoOperacion.AUMENTA)) {
					totales.setPositivos(totales.getPositivos().intValue() + cantidad);
					totales.setSumaPositivos(totales.getSumaPositivos() + sumaValorizada);
					totalGral.setPositivos(totalGral.getPositivos().intValue() + cantidad);
					totalGral.setSumaPositivos(totalGral.getSumaPositivos() + sumaValorizada);
				}
				else if (modificaStock.equals(TipoOperacion.DISMINUYE)) {
					totales.setNegativos(totales.getNegativos().intValue() + cantidad);
					totales.setSumaNegativos(totales.getSumaNegativos() + sumaValorizada);
					totalGral.setNegativos(totalGral.getNegativos().intValue() + cantidad);
					totalGral.setSumaNegativos(totalGral.getSumaNegativos() + sumaValorizada);
				}
				else if (modificaStock.equals(TipoOperacion.IGUAL)) {
					totales.setSinMovimiento(totales.getSinMovimiento().intValue() + cantidad);
					totales.setSumaSinCambios(totales.getSumaSinCambios() + sumaValorizada);
					totalGral.setSinMovimiento(totalGral.getSinMovimiento().intValue() + cantidad);
					totalGral.setSumaSinCambios(totalGral.getSumaSinCambios() + sumaValorizada);
				}
			}
		}
		totalesList.addAll(totalesHashMap.values());
		totalesList.add(totalGral);		
		return totalesList;
	}

	/**
	 * Groups inventory rows by manufacturer and only sums the truncated quantities; each group
	 * starts at zero from crearTotalesInventario.
	 */
	protected List<TotalesInventario> calcularTotalesInventario() {
		List<TotalesInventario> totalesList = new ArrayList<>();
		HashMap<String, TotalesInventario> totalesHashMap = new HashMap();
		ITipoOperacionManager tipoOperacionManager = getCoreManager().getOperacionManager().getTipoOperacionManager();
		TotalesInventario totales;
		TotalesInventario totalGral = crearTotalesInventario("TOTALES");
		if (getItemStockView().getItemInventarioGrid()!=null) {
			for(ItemInventarioGridRow itemRow : getItemStockView().getItemInventarioGrid().getRows()) {
				if (totalesHashMap.containsKey(itemRow.getFabricante())) {
					totales = totalesHashMap.get(itemRow.getFabricante());
				}
				else {
					totales = crearTotalesInventario(itemRow.getFabricante());
					totalesHashMap.put(totales.getFabricante(), totales);
				}
				Iterator<TipoOperaValor> tiposOperaValor;
				TipoOperacion tipoOp = tipoOperacionManager.findById(TipoOperacion.ID_CONFIRMAR_REEMPLAZO_DE_INVENTARIO);
				tiposOperaValor = tipoOperacionManager.getTiposOperaValorPermitidos(tipoOp).iterator();
				int cantidad = itemRow.getCantidad().intValue();
				while(tiposOperaValor.hasNext() && (itemRow.getItemValor() != null )) {
					TipoOperaValor tov = tiposOperaValor.next();
					if (tov.getTipoValor().equals(itemRow.getItemValor().getValor().getTipoValor())) {
						break;
					}
				}
				totales.setCantidadItems(totales.getCantidadItems().intValue() + cantidad);
				totalGral.setCantidadItems(totalGral.getCantidadItems().intValue() + cantidad);
			}
		}
		totalesList.addAll(totalesHashMap.values());
		totalesList.add(totalGral);		
		return totalesList;
	}
	
	/**
	 * Groups difference rows by the description of their value subtype, so getSubTipoValor must be
	 * non-null on every row. Rows are valued at the suggested sale price, with null as zero, and
	 * current stock is summed as ints. Rows that leave stock equal affect only the item and stock
	 * counts.
	 */
	protected List<TotalesDiferenciaInventario> calcularTotalesDiferenciaInventario() {
		List<TotalesDiferenciaInventario> totalesList = new ArrayList<>();
		HashMap<String, TotalesDiferenciaInventario> totalesHashMap = new HashMap();
		ITipoOperacionManager tipoOperacionManager = getCoreManager().getOperacionManager().getTipoOperacionManager();
		TotalesDiferenciaInventario totales;
		TotalesDiferenciaInventario totalGral = crearTotalesDiferenciaInventario("TOTALES");
		if (getItemStockView().getItemDiferenciaGrid()!=null) {
			for(ItemDiferenciaInventarioGridRow itemRow : getItemStockView().getItemDiferenciaGrid().getRows()) {
				if (totalesHashMap.containsKey(itemRow.getSubTipoValor().getDescripcion())) {
					totales = totalesHashMap.get(itemRow.getSubTipoValor().getDescripcion());
				}
				else {
					totales = crearTotalesDiferenciaInventario(itemRow.getSubTipoValor().getDescripcion());
					totalesHashMap.put(totales.getSubtipo(), totales);
				}
				// Hay que calcular la modificación siendo el Motivo el SubtipoValor.
				Iterator<TipoOperaValor> tiposOperaValor;
				TipoOperacion tipoOp = tipoOperacionManager.findById(TipoOperacion.ID_DIFERENCIAS_DE_INVENTARIO);
				tiposOperaValor = tipoOperacionManager.getTiposOperaValorPermitidos(tipoOp).iterator();
				int cantidad = itemRow.getCantidad().intValue();
				String modificaStock = TipoOperacion.IGUAL;
				while(tiposOperaValor.hasNext() && (itemRow.getItemValor() != null )) { 
					TipoOperaValor tov = tiposOperaValor.next();
					if (tov.getTipoValor().equals(itemRow.getItemValor().getValor().getTipoValor())) { 
						modificaStock = tov.getModificaStock();
						break;
					}
				}
				double sumaValorizada = 0;
				if (itemRow.getItemValor() != null) { 
					BigDecimal pvs = itemRow.getItemValor().getProducto().getPrecioVentaSugerido() != null ? itemRow.getItemValor().getProducto().getPrecioVentaSugerido() : BigDecimal.ZERO;
					sumaValorizada = cantidad * (pvs.doubleValue());
				}
				totales.setCantidadItems(totales.getCantidadItems().intValue() + cantidad);
				totalGral.setCantidadItems(totalGral.getCantidadItems().intValue() + cantidad);
				totales.setStockActual(totales.getStockActual().intValue() + itemRow.getStockActual().intValue());
				totalGral.setStockActual(totalGral.getStockActual().intValue() + itemRow.getStockActual().intValue());
				if (modificaStock.equals(TipoOperacion.AUMENTA)) {
					totales.setPositivos(totales.getPositivos().intValue() + cantidad);
					totales.setSumaPositivos(totales.getSumaPositivos() + sumaValorizada);
					totalGral.setPositivos(totalGral.getPositivos().intValue() + cantidad);
					totalGral.setSumaPositivos(totalGral.getSumaPositivos() + sumaValorizada);
				}
				else if (modificaStock.equals(TipoOperacion.DISMINUYE)) {
					totales.setNegativos(totales.getNegativos().intValue() + cantidad);
					totales.setSumaNegativos(totales.getSumaNegativos() + sumaValorizada);
					totalGral.setNegativos(totalGral.getNegativos().intValue() + cantidad);
					totalGral.setSumaNegativos(totalGral.getSumaNegativos() + sumaValorizada);
				}
			}
		}
		totalesList.addAll(totalesHashMap.values());
		totalesList.add(totalGral);		
		return totalesList;
	}
	
	/**
	 * Same accumulation as the adjustment totals, including replenish units, with the direction
	 * read from the multiple-movements consultation type.
	 */
	protected List<TotalesConsultaMovimientos> calcularTotalesConsultaMovimientos() {
		List<TotalesConsultaMovimientos> totalesList = new ArrayList<>();
		HashMap<String, TotalesConsultaMovimientos> totalesHashMap = new HashMap();
		ITipoOperacionManager tipoOperacionManager = getCoreManager().getOperacionManager().getTipoOperacionManager();
		TotalesConsultaMovimientos totales;
		TotalesConsultaMovimientos totalGral = crearTotalesConsultaMovimientos("TOTALES");
		if (getItemStockView().getItemConsultaMovimientosGrid()!=null) {
			for(ItemConsultaMovimientosGridRow itemRow : getItemStockView().getItemConsultaMovimientosGrid().getRows()) {
				if (totalesHashMap.containsKey(itemRow.getMotivo())) {
					totales = totalesHashMap.get(itemRow.getMotivo());
				}
				else {
					totales = crearTotalesConsultaMovimientos(itemRow.getMotivo());
					totalesHashMap.put(totales.getSubtipo(), totales);
				}
				// Hay que calcular la modificación siendo el Motivo el SubtipoValor.
				Iterator<TipoOperaValor> tiposOperaValor;
				TipoOperacion tipoOp = tipoOperacionManager.findById(TipoOperacion.ID_CONSULTA_MULTIPLE_MOVIMIENTOS);
				tiposOperaValor = tipoOperacionManager.getTiposOperaValorPermitidos(tipoOp).iterator();
				int cantidad = itemRow.getCantidad().intValue();
				String modificaStock = TipoOperacion.IGUAL;
				while(tiposOperaValor.hasNext() && (itemRow.getItemValor() != null )) {
					TipoOperaValor tov = tiposOperaValor.next();
					if (tov.getTipoValor().equals(itemRow.getItemValor().getValor().getTipoValor())) {
						modificaStock = tov.getModificaStock();
						break;
					}
				}
				double sumaValorizada = 0;
				if (itemRow.getItemValor() != null) { 
					BigDecimal precio = itemRow.getItemValor().getProducto().getPrecioVentaNodo();
					sumaValorizada = cantidad * (precio != null ? precio.doubleValue() : 0);
				}
				totales.setCantidadItems(totales.getCantidadItems().intValue() + cantidad);
				totalGral.setCantidadItems(totalGral.getCantidadItems().intValue() + cantidad);
				if (modificaStock.equals(TipoOperacion.AUMENTA)) {
					totales.setPositivos(totales.getPositivos().intValue() + cantidad);
					totales.setSumaPositivos(totales.getSumaPositivos() + sumaValorizada);
					totalGral.setPositivos(totalGral.getPositivos().intValue() + cantidad);
					totalGral.setSumaPositivos(totalGral.getSumaPositivos() + sumaValorizada);
				}
				else if (modificaStock.equals(TipoOperacion.DISMINUYE)) {
					totales.setNegativos(totales.getNegativos().intValue() + cantidad);
					totales.setSumaNegativos(totales.getSumaNegativos() + sumaValorizada);
					totalGral.setNegativos(totalGral.getNegativos().intValue() + cantidad);
					totalGral.setSumaNegativos(totalGral.getSumaNegativos() + sumaValorizada);
				}
				else if (modificaStock.equals(TipoOperacion.IGUAL)) {
					totales.setSinMovimiento(totales.getSinMovimiento().intValue() + cantidad);
					totales.setSumaSinCambios(totales.getSumaSinCambios() + sumaValorizada);
					totalGral.setSinMovimiento(totalGral.getSinMovimiento().intValue() + cantidad);
					totalGral.setSumaSinCambios(totalGral.getSumaSinCambios() + sumaValorizada);
				}
				totales.setUnidadesConRep(totales.getUnidadesConRep().intValue() + itemRow.getReponer().intValue());
				totalGral.setUnidadesConRep(totalGral.getUnidadesConRep().intValue() + itemRow.getReponer().intValue());
			}
		}
		totalesList.addAll(totalesHashMap.values());
		totalesList.add(totalGral);		
		return totalesList;		
	}
	
	/**
	 * Every counter starts at zero because the calculators read each value and add to it, so a
	 * missing start value would fail on unboxing.
	 */
	private TotalesAjusteInventario crearTotalesAjusteInventario(String subtipo) {
		TotalesAjusteInventario totalesAjusteInventario = new TotalesAjusteInventario();
		totalesAjusteInventario.setCantidadItems(0);
		totalesAjusteInventario.setPositivos(0);
		totalesAjusteInventario.setNegativos(0);
		totalesAjusteInventario.setSinMovimiento(0);
		totalesAjusteInventario.setSubtipo(subtipo);
		totalesAjusteInventario.setUnidadesConRep(0);
		totalesAjusteInventario.setSumaPositivos(0.0);
		totalesAjusteInventario.setSumaNegativos(0.0);
		totalesAjusteInventario.setSumaSinCambios(0.0);
		return totalesAjusteInventario;
	}
	
	private TotalesPresupuestoInterno crearTotalesPresupuestoInterno(String subtipo) {
		TotalesPresupuestoInterno totalesPresupuestoInterno = new TotalesPresupuestoInterno();
		totalesPresupuestoInterno.setCantidadItems(0);
		totalesPresupuestoInterno.setPositivos(0);
		totalesPresupuestoInterno.setNegativos(0);
		totalesPresupuestoInterno.setSinMovimiento(0);
		totalesPresupuestoInterno.setSubtipo(subtipo);
		totalesPresupuestoInterno.setUnidadesConRep(0);
		totalesPresupuestoInterno.setSumaPositivos(0.0);
		totalesPresupuestoInterno.setSumaNegativos(0.0);
		totalesPresupuestoInterno.setSumaSinCambios(0.0);
		return totalesPresupuestoInterno;
	}

	/**
	 * Inventory totals only carry a manufacturer and an item count.
	 */
	private TotalesInventario crearTotalesInventario(String fabricante) {
		TotalesInventario totalesInventario = new TotalesInventario();
		totalesInventario.setFabricante(fabricante);
		totalesInventario.setCantidadItems(0);
		return totalesInventario;
	}

	/**
	 * Difference totals start their item, positive, negative and stock counts at zero; no money
	 * sums are set here.
	 */
	private TotalesDiferenciaInventario crearTotalesDiferenciaInventario(String subtipo) {
		TotalesDiferenciaInventario totalesDiferencaInventario = new TotalesDiferenciaInventario();
		totalesDiferencaInventario.setCantidadItems(0);
		totalesDiferencaInventario.setPositivos(0);
		totalesDiferencaInventario.setNegativos(0);
		totalesDiferencaInventario.setStockActual(0);
		totalesDiferencaInventario.setSubtipo(subtipo);
		return totalesDiferencaInventario;
	}
	
	/**
	 * Reception totals have no no-change or replenish columns, matching what
	 * calcularTotalesRecibirMovimientosDepositos updates.
	 */
	private TotalesRecibirMovimientosDepositos crearTotalesRecibirMovimientosDepositos(String subtipo) {
		TotalesRecibirMovimientosDepositos totalesRecibirMovimientosDepositos = new TotalesRecibirMovimientosDepositos();
		totalesRecibirMovimientosDepositos.setCantidadItems(0);
		totalesRecibirMovimientosDepositos.setPositivos(0);
		totalesRecibirMovimientosDepositos.setNegativos(0);
		totalesRecibirMovimientosDepositos.setSubtipo(subtipo);
		totalesRecibirMovimientosDepositos.setSumaPositivos(0.0);
		totalesRecibirMovimientosDepositos.setSumaNegativos(0.0);
		return totalesRecibirMovimientosDepositos;
	}
	
	/**
	 * Starts every counter and sum of the consultation totals at zero, replenish units included.
	 */
	private TotalesConsultaMovimientos crearTotalesConsultaMovimientos(String subtipo) {
		TotalesConsultaMovimientos totalesConsultaMovimientos = new TotalesConsultaMovimientos();
		totalesConsultaMovimientos.setCantidadItems(0);
		totalesConsultaMovimientos.setPositivos(0);
		totalesConsultaMovimientos.setNegativos(0);
		totalesConsultaMovimientos.setSinMovimiento(0);
		totalesConsultaMovimientos.setSubtipo(subtipo);
		totalesConsultaMovimientos.setUnidadesConRep(0);
		totalesConsultaMovimientos.setSumaPositivos(0.0);
		totalesConsultaMovimientos.setSumaNegativos(0.0);
		totalesConsultaMovimientos.setSumaSinCambios(0.0);
		return totalesConsultaMovimientos;		
	}


	/**
	 * Images are loaded for the session node before the event is fired, so listeners see a product
	 * ready to display. A null product still fires an empty ProductoSelection, which lets the
	 * product view clear itself.
	 */
	public void fireProductoChanged(Producto producto){
		if (producto != null) {
			productoManager.fillImagen(Arrays.asList(producto), nodoManager.getNodoSesion());
			productoManager.fillImagenArchivo(producto);			
		}
		getItemStockView().fireSelectionChanged(
				new SelectionChangedEvent(getItemStockView(),new ProductoSelection(producto)));
	}

	/**
	 * Keeps a row that is valid and has an item, or that is currently selected (&& binds before
	 * ||), and removes the rest. A selected blank row therefore stays, while an unselected invalid
	 * one goes. A missing or disposed grid is left alone.
	 */
	@SuppressWarnings("rawtypes")
	public void limpiarRows() {
		if(getItemStockView().getActiveGrid() != null && !getItemStockView().getActiveGrid().isDisposed()){
			AbstractItemInventarioGridBuilder<?> grid = getItemStockView().getActiveGrid();
			for(AbstractItemInventarioGridRow row : grid.getGridRows()){
				if(row.isValid() && row.getItemValor() != null || grid.getSelectedRow() == row){
					//se conserva la fila
				}else{
					grid.removeRow(row);
				}
			}
		}
	}

	public TipoOperacion getTipoOperacion() {
		return tipoOperacion;
	}

	/**
	 * tipoOper must be non-null, because equals is called on it. Choosing the current type again
	 * does nothing, except for the multiple-movements consultation, which reruns the switch every
	 * time. The new type is stored before the switch so the title and listener setup see it, and
	 * the totals grid is cleared first.
	 */
	public void setTipoOperacion(TipoOperacion tipoOper) {				
		if(!tipoOper.equals(this.tipoOperacion)|| TipoOperacionBase.ID_CONSULTA_MULTIPLE_MOVIMIENTOS.equals(tipoOper.getId())){
			TipoOperacion tipoAnterior = this.tipoOperacion;
			this.tipoOperacion = tipoOper;
			this.setWindowTitle();
			getTotalStockView().clearActiveGrid();
			// When no helper takes over, the previous type and its title come back, so the field
			// and the installed helper keep matching.
			if(!cambiarTipoOperacion(this.tipoOperacion.getId())) {
				this.tipoOperacion = tipoAnterior;
				this.setWindowTitle();
			}
		}
	}

	public void setOperacionActiva(OperacionStock operacionActiva) {
		// The active operation is pushed to both views so their menus and grids follow the same
		// operation as the controller.
		this.operacionActiva = operacionActiva;
		getStockView().setOperacionActiva(operacionActiva);
		getItemStockView().setOperacionActiva(operacionActiva);
	}

	public OperacionStock getOperacionActiva() {
		return operacionActiva;
	}

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}

	public IStockManager getStockManager() {
		return stockManager;
	}

	public void setStockManager(IStockManager stockManager) {
		this.stockManager = stockManager;
	}

	public StockView getStockView() {
		return stockView;
	}

	public void setStockView(StockView stockView) {
		this.stockView = stockView;
	}

	public StockProductoView getProductoView() {
		return productoView;
	}

	/**
	 * The listener calls setUp once the viewer part exists, so its selection link to the item view
	 * is made only after creation.
	 */
	public void setProductoView(StockProductoView productoView) {
		this.productoView = productoView;
		this.productoView.addCreationListener(new ICreateViewPartListener<ProductoViewer>() {
			@Override
			public void viewCreated(ProductoViewer viewPart) {
				setUp(viewPart);
			}
		});
	}

	public ItemStockView getItemStockView() {
		return itemStockView;
	}

	/**
	 * The item view's creation triggers setUp(ItemStockView), which applies the stock limit and
	 * wires the adjustment grid.
	 */
	public void setItemStockView(ItemStockView itemStockView) {
		this.itemStockView = itemStockView;
		this.itemStockView.addCreationListener(new ICreateViewPartListener<ItemStockView>() {
			@Override
			public void viewCreated(ItemStockView viewPart) {
				setUp(viewPart);
			}
		});
	}

	public TotalStockView getTotalStockView() {
		return totalStockView;
	}

	public void setTotalStockView(TotalStockView totalStockView) {
		this.totalStockView = totalStockView;
	}

	public TipoOperacionProvider getTipoOperacionProvider() {
		return tipoOperacionProvider;
	}

	public void setTipoOperacionProvider(
			TipoOperacionProvider tipoOperacionProvider) {
		this.tipoOperacionProvider = tipoOperacionProvider;
	}

	public PropertyChangeListener getGridViewPropertyChangeListener() {
		return gridViewPropertyChangeListener;
	}

	public void setGridViewPropertyChangeListener(
			PropertyChangeListener gridViewPropertyChangeListener) {
		this.gridViewPropertyChangeListener = gridViewPropertyChangeListener;
	}

	/**
	 * Also attaches the listener to the item view right away, so setItemStockView must have been
	 * called before this setter.
	 */
	public void setGridCellSelectionEventListener(
			GridCellSelectionEventListener gridCellSelectionEventListener) {
		this.gridCellSelectionEventListener = gridCellSelectionEventListener;
		getItemStockView().addGridCellSelectionEventListener(gridCellSelectionEventListener);
	}

	public GridCellSelectionEventListener getGridCellSelectionEventListener() {
		return gridCellSelectionEventListener;
	}
	
	public ISelectionChangedListener getGridViewSelectionChangedListener() {
		return gridViewSelectionChangedListener;
	}

	public void setGridViewSelectionChangedListener(
			ISelectionChangedListener gridViewSelectionChangedListener) {
		this.gridViewSelectionChangedListener = gridViewSelectionChangedListener;
	}


	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	/**
	 * Null until the first controller is constructed; afterwards the most recently built one.
	 */
	public static StockController getInstance() {
		return instance;
	}

	public static void setInstance(StockController instance) {
		StockController.instance = instance;
	}

    public void setValorManager(final IValorManager valorManager) {
        this.valorManager = valorManager;
    }

    public IValorManager getValorManager() {
        return valorManager;
    }

    public void setTalonarioManager(ITalonarioManager talonarioManager) {
        this.talonarioManager = talonarioManager;
    }

    public ITalonarioManager getTalonarioManager() {
        return talonarioManager;
    }

	public void setProductoManager(IProductoManager<Producto, Grupo> productoManager) {
		this.productoManager = productoManager;
	}

	public IProductoManager<Producto, Grupo> getProductoManager() {
		return productoManager;
	}
	
	public void setGrupoDeProductosManager(IGrupoDeProductosManager<Producto, Grupo, GrupoProducto, Entidad> grupoDeProductosManager) {
		this.grupoDeProductosManager = grupoDeProductosManager;
	}

	public IGrupoDeProductosManager<Producto, Grupo, GrupoProducto, Entidad> getGrupoManager() {
		return grupoDeProductosManager;
	}
	public void setProveedorManager(IProveedorManager proveedorManager) {
		this.proveedorManager = proveedorManager;
	}

	public IProveedorManager getProveedorManager() {
		return proveedorManager;
	}
	public void setDepositoManager(IDepositoManager depositoManager) {
		this.depositoManager = depositoManager;
	}

	public IDepositoManager getDepositoManager() {
		return depositoManager;
	}

	public IPreparacionManager getPreparacionFacade() {
		return preparacionFacade;
	}

    public void executeAjusteInventarioMenuEvent (String commandId) {
	}

	/**
	 * Unknown ids do nothing. For the six write commands modoBloqueado is evaluated inside the
	 * condition, so in blocked mode the warning appears once and the else-if chain then finds no
	 * other match. Replace, add and zero-stock also ask for identification against their Acciones
	 * key before the helper saves with the matching confirmation type.
	 */
	public void executeInventarioMenuEvent(String commandId) {

		if(CMD_REEMPLAZAR_STOCK.equals(commandId) && !modoBloqueado()){
			if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),"Reemplazar Stock", Acciones.REEMPLAZARSTOCK.toString())){
				helper.salvarOperacion(TipoOperacionBase.ID_CONFIRMAR_REEMPLAZO_DE_INVENTARIO);
			}
		}else if(CMD_SUMAR_STOCK.equals(commandId) && !modoBloqueado()){
			if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),"Sumar Stock",  Acciones.SUMARSTOCK.toString())){ 
				helper.salvarOperacion(TipoOperacionBase.ID_CONFIRMAR_SUMA_DE_STOCK);			
			}
		}else if(CMD_CONTROLAR_DIFERENCIA.equals(commandId) && !modoBloqueado()){
			// Difference control saves without an identification prompt, unlike replace, add and
			// zero-stock.
			helper.salvarOperacion(TipoOperacionBase.ID_CONFIRMAR_CONTROL_DE_DIFERENCIAS);			
		}else if(CMD_STOCK_A_CERO.equals(commandId)  && !modoBloqueado()){
			if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),"Stock a cero",  Acciones.STOCKACERO.toString())){
				helper.salvarOperacion(TipoOperacionBase.ID_CONFIRMAR_STOCK_A_CERO);
			}
		}else if(CMD_STOCK_A_CERO_MASIVO.equals(commandId)  && !modoBloqueado()){
			helper.stockCeroMasivo();
		}else if(CMD_GUARDAR_TEMPORALMENTE.equals(commandId)  && !modoBloqueado()){
			helper.salvarOperacionTemporal();
		}else if(CMD_CONSULTAR_DEPOSITOS.equals(commandId)){
			helper.consultaStockDepositos();
		}else if(CMD_IMPRIMIR_ARTICULOS.equals(commandId)){
			helper.impresion(false);
		}else if(CMD_CONSULTA_REMITOS.equals(commandId)){
			helper.consultaRemitos();
		}else if(CMD_EXPORTAR_INVENTARIO.equals(commandId)){
			helper.exportar();
		}else if(CMD_IMPORTAR_INVENTARIO.equals(commandId)){
			helper.importar();
		}else if(CMD_STOCK_ROBOT.equals(commandId)){
			helper.stockRobot();
		}
		
		
	}
	
	/**
	 * Proteccion en modo BLOQUEADO
	 */
	protected Boolean modoBloqueado() {
		
		// Returns true after warning the user when the application runs in BLOQUEADO mode; the
		// message keys are resolved by MessagesManager with the mode name as argument.
		ApplicationConfigurations.Modo modo = ApplicationConfigurations.getModo();
		if(ApplicationConfigurations.Modo.BLOQUEADO.equals(modo)) {
			NotifierDialog.notify("@@NotAllowed", MessagesManager.tra("@@CannotConfirmOperationInMode", modo.toString()), NotificationType.WARN);
			return true;
		}
		return false;
	}

	public void executeDiferenciaInventarioMenuEvent(String commandId) {
	}
	
    public PrototipoController getPrototipoController() {
		return prototipoController;
	}

	public void setPrototipoController(PrototipoController prototipoController) {
		this.prototipoController = prototipoController;
	}

	/**
	 * Without an installed helper the confirmation is silently ignored.
	 */
	public void confirmarOperacion(){
    	if (helper != null) {
    		helper.confirmar();
    	}
    	
    }

	 /**
	  * Internal budgets use the same replenish flag that init loads for stock adjustments.
	  */
	 public boolean reponePresupuestoInterno(){
	    return reponeAjusteStock;
	 }

	public IEntidadManager<Caja, EntidadRelacion> getCajaManager() {
		return cajaManager;
	}

	public void setCajaManager(IEntidadManager<Caja, EntidadRelacion> cajaManager) {
		this.cajaManager = cajaManager;
	}
	
	/**
	 * Only in multi-deposit mode; the active grid must exist. Products are looked up by each row's
	 * product id into a LinkedHashSet, so repeated products appear once in grid order. With no
	 * rows nothing is shown.
	 */
	public void consultaStockDepositos() {
		if(Parametro.getManagerInstance().getUsaMultiplesDepositos()) {
			Set<Producto> productos = new LinkedHashSet<>();
			List<? extends AbstractItemInventarioGridRow> rows = itemStockView.getActiveGrid().getRows();
			for (AbstractItemInventarioGridRow row : rows) {
				productos.add(productoManager.findById(row.getProductoId()));
			}
	
			if(!productos.isEmpty()) {
				
				//Obtener deposito principal
				Short miDeposito = getLocalSession().getDepositoOrDefault1();
			
				try {
					//Obtener sucursal actual
					Nodo nodoPropio = getNodoManager().getNodoSesion();
					// The own deposit code is passed along so the list holds the visible deposits
					// plus the session's own.
					List<Deposito> depositos = getDepositoManager().findDepositosVisiblesMasPropio(miDeposito,nodoPropio);
					
					try{
						//Ordenar
						try { 
					       // Sorts deposits by numeric code, so "9" comes before "10", which a
					       // plain string sort would reverse. A non-numeric code throws inside the
					       // sort, and the empty catch keeps the list in whatever order it then
					       // has.
					       Collections.sort(depositos, new Comparator< Deposito >(){
					    		 public int compare(Deposito d1, Deposito d2){
							        	int compareDeposito = Integer.valueOf(d1.getCodigo()).compareTo(Integer.valueOf(d2.getCodigo()));
							        	
							        	if (compareDeposito != 0) return compareDeposito;
	
							        	return Integer.valueOf(d1.getCodigo()).compareTo(Integer.valueOf(d2.getCodigo()));
					    		 }  
					    	});  
						} catch(Exception e) {}
						
						
						Map<Long,Map<Short,BigDecimal>> consultaDepositoStockRes = obtenerStockProductosDepositos(productos, nodoPropio, depositos );
										
						// A null result or an exception thrown in this block is reported to the
						// user as a failed query.
						if(consultaDepositoStockRes!=null) {
								    		
			    		// The dialog is opened later on the UI thread, and the method returns
			    		// right away; productos, depositos and the result map are captured by the
			    		// runnable.
			    		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {									
								@Override
								public void run() {

									new StockDepositosDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
											productos,		
											depositos,	
											consultaDepositoStockRes).show();
								
								}									
							});	
			    		return;
						} else {					
			    			logger.error("Error al acceder al servicio de consulta de depósitos de stock.");
			    			notificarErrorConsultaDepositos();
						}				
						
					} catch (Exception e) {
						e.printStackTrace();
						notificarErrorConsultaDepositos();
					}
				} catch (Exception e) {
					e.printStackTrace();
					notificarErrorConsultaDepositos();
				}
								
				return;
       
        }
		}
	}
	
	/**
	 * Queued through asyncExec so the notification runs on the UI thread.
	 */
	private void notificarErrorConsultaDepositos() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				NotifierDialog.notify("Error en Consulta",  "No se pudo realizar la consulta de Depósitos de Stock", NotificationType.ERROR);
			}
		});
	}

	/**
	 * For each product and each deposit, stock is filled for that single deposit and read back,
	 * giving product id to deposit key to stock. The key is the deposit's idCodigo when it is a
	 * Short; otherwise it is a fallback counter that starts at 9900 and advances on every deposit.
	 * Example: three deposits where only the second lacks a Short code give the keys first code,
	 * 9901, third code. Equal keys overwrite each other, and the TreeMap orders keys ascending.
	 */
	public Map<Long,Map<Short,BigDecimal>> obtenerStockProductosDepositos(Set<Producto> productos, Nodo nodoPropio, List<Deposito> depositos) {
		
		Map<Long, Map<Short, BigDecimal>> productoDepositoStockMap = new HashMap<Long, Map<Short, BigDecimal>>(); 

		for (Producto producto : productos) {
			Map<Short,BigDecimal> depositoStockMap = new HashMap<>();
			Short sinnro = 9900;
			for (Deposito deposito : depositos) {
				Short nro = sinnro++;
					try {
						if(deposito.getIdCodigo() instanceof Short) {
							nro = deposito.getIdCodigo();
						}
					} catch (Exception e) {}
				coreManager.getValorManager().getItemValorManager().getProductoManager().fillStock(producto, nodoPropio, Arrays.asList(nro));
				BigDecimal stockActualDeposito = producto.getStockActual(Arrays.asList(nro));
				depositoStockMap.put(nro, stockActualDeposito);
			}

			TreeMap<Short, BigDecimal> ordenado = new TreeMap(depositoStockMap);
			productoDepositoStockMap.put(producto.getId(), ordenado);
		}
		
		
		return productoDepositoStockMap;
		
	}
	
	/**
	 * Devuelve el nombre del deposito principal de la sesion, o su codigo
	 * si no se encuentra entre los depositos visibles.
	 */
	public String getNombreDepositoPrincipal() {
		// The session deposit number is compared with each code as text, so number 3 matches code
		// "3" but not "03"; when nothing matches, that number itself is returned.
		String depositoPrincipal = getLocalSession().getDepositoOrDefault1().toString();
	     
		Nodo nodoPropio = getNodoManager().getNodoSesion();
		List<Deposito> depositos = getDepositoManager().findDepositosVisibles(nodoPropio);
		for(Deposito deposito : depositos) {
			if (deposito.getCodigo().equals(depositoPrincipal)){
				return deposito.getNombre();
			}
		}
		
		return depositoPrincipal;
	}
	
	public Short getCodigoDepositoPrincipal(){
		//Obtener deposito principal
		return getLocalSession().getDepositoOrDefault1();
	}
	
	
	/**
	 * An item that can be traced by lot opens the search dialog in lot mode; otherwise, if
	 * traceable by unit, it opens it in unit mode, and otherwise no dialog opens. Annulments open
	 * the dialog without unit search.
	 */
	public void openLoteDialog(Operacion operacion, ItemValor item, DatosTrazabilidad tzScanned,
			List<ItemValor> itemsValor, List<ItemValor> itemsCompOriginal, boolean crearNuevoET,boolean desdeLectorBarras) {
		ItemValor itemTzLote =null;
		ItemValor itemTzUnidad =null;
		if(esTrazableLote(operacion.getTipoOperacion(), item)){
			itemTzLote=item;
		} else if(esTrazableUnidad(operacion.getTipoOperacion(), item)){
			itemTzUnidad=item;
		}
		boolean permitirBuscarUnidadesTrazables = abreBusqueda(operacion);
		boolean trazaLoteUnidad = false;
		if(itemTzLote!=null){
		    RCPUtils.doEvents();
		    EventoTzSearchVentasDialog utVentasDialog = new EventoTzSearchVentasDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), (IUnidadTrazableManager)productoManager.getUnidadTrazableManager(),coreManager,
					itemTzLote, tzScanned,desdeLectorBarras,itemsValor, itemsCompOriginal, true, permitirBuscarUnidadesTrazables, crearNuevoET);

			utVentasDialog.myShow();
			trazaLoteUnidad = true;
		}
		if(itemTzUnidad!=null){
		    RCPUtils.doEvents();
		    EventoTzSearchVentasDialog utVentasDialog = new EventoTzSearchVentasDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), (IUnidadTrazableManager)productoManager.getUnidadTrazableManager(),coreManager,
					itemTzUnidad, tzScanned,desdeLectorBarras,itemsValor, itemsCompOriginal, false, permitirBuscarUnidadesTrazables, crearNuevoET);

			utVentasDialog.myShow();
			trazaLoteUnidad = true;
		}
		// After a dialog, each item of the same Valor gets its traceability events marked "N", and
		// its quantity becomes the running sum of their quantities, so events of 2 and 3 give 5.
		// In inventory or adjustment-building operations the selected grid row gets that quantity
		// too; with no active operation the resulting exception is caught and printed.
		if(trazaLoteUnidad) {
			for(ItemValor iv: item.getValor().getItemsValor()) {
				BigDecimal cantidad = BigDecimal.ZERO;
				if(iv.getEventosTrazabilidad()!=null) {
					for(EventoTrazabilidad et: iv.getEventosTrazabilidad()) {
						et.setEstado("N");
						cantidad = cantidad.add(et.getCantidad());
						iv.setCantidad(cantidad);
						try {
							if(TipoOperacion.ID_INVENTARIO.equals(getOperacionActiva().getId()) && getItemStockView().getItemInventarioGrid().getSelectedRow()!=null){
								getItemStockView().getItemInventarioGrid().getSelectedRow().setCantidad(iv.getCantidad());
							}
							if(TipoOperacion.ID_ARMAR_AJUSTE_DE_STOCK.equals(getOperacionActiva().getId())  && getItemStockView().getItemAjusteInventarioGrid().getSelectedRow()!=null){
								getItemStockView().getItemAjusteInventarioGrid().getSelectedRow().setCantidad(iv.getCantidad());
							}
						}catch (Exception e) {
							System.out.println(e.getMessage());
							e.printStackTrace();
						}
					}
				}
			}
			System.out.println( new StringBuilder("28-01-2022")
					.append(" - ")
					.append(item.getNombreCortoImprimible())
					.append(" -> dato cargado!!")
					.toString());
		}
		
	}
	
	/**
	 * When the item is linked to a voucher item, that item and its Valor's subtype decide lot
	 * traceability; otherwise the item itself does.
	 */
	protected boolean esTrazableLote(TipoOperacion tipoOperacion, ItemValor item){
		ItemValor ivVta = coreManager.getItemValorManager().obtenerItemComprobanteVale(item);
		IPrototipoCoreManager protMan = coreManager.getValorManager().getPrototipoCoreManager();
		boolean ret = false;
		if(ivVta!=null){
			ret = protMan.isProductoTrazablePorLote(ivVta, tipoOperacion, ivVta.getValor().getSubTipoValor());
		}else{
			ret = protMan.isProductoTrazablePorLote(item, tipoOperacion, item.getValor().getSubTipoValor());
		}
		return ret;
	}
	/**
	 * Same choice between the linked voucher item and the item itself, asking about traceability
	 * per unit.
	 */
	protected boolean esTrazableUnidad(TipoOperacion tipoOperacion, ItemValor item){
		ItemValor ivVta = coreManager.getItemValorManager().obtenerItemComprobanteVale(item);
		IPrototipoCoreManager protMan = coreManager.getValorManager().getPrototipoCoreManager();
		if(ivVta!=null){
			return protMan.isProductoTrazablePorUnidad(ivVta, tipoOperacion, ivVta.getValor().getSubTipoValor());
		}else{
			return protMan.isProductoTrazablePorUnidad(item, tipoOperacion, item.getValor().getSubTipoValor());
			}
	}
	
	/**
	 * Unit search is offered for every operation except annulments.
	 */
	private boolean abreBusqueda(final Operacion operacion) {		
	    if(operacion.isAnulacion()){
	        return false;
	    }
	
	    return true;
	}
	public ITipoBasicManager<Estado> getEstadoManager() {
		return estadoManager;
	}

	public void setEstadoManager(ITipoBasicManager<Estado> estadoManager) {
		this.estadoManager = estadoManager;
	}
	
}
