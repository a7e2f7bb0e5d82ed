/*
 * Coordinates the purchasing perspective by keeping the injected managers and views and handing
 * each purchase operation to its own helper. A tipoOperacion property change, raised by
 * setTipoOperacion or the search dialog, reaches cambiarTipoOperacion. That method checks
 * authorization, then setOperacionActiva activates the operation's context, has the active helper
 * configure the views and runs it. getActiveHelper maps the stored operacionActiva to a lazily
 * created helper, and the helpers call back here to build grid rows, compute cost, IVA and totals,
 * and save Valor objects. Handlers registered in init answer published events with inter-branch
 * and per-warehouse stock queries and with claim actions.
 */
package com.brinovik.ftpos.plugin.compras.controllers;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.actions.ActionListener;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.dialog.StockDepositosDialog;
import com.brinovik.ftpos.commons.dialog.StockIntersucursalDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.interconsultaStock.IInterconsultaStockWsManager;
import com.brinovik.ftpos.commons.interconsultaStock.InterconsultaStockWsClient;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.preparacion.IPreparacionManager;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.operacion.TipoOperacionSearchDialog;
import com.brinovik.ftpos.commons.trazabilidad.ITrazabilidadManager;
import com.brinovik.ftpos.commons.views.historico.HistoricoProductoViewer;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.commons.views.producto.ProductoViewer;
import com.brinovik.ftpos.commons.ws.IWebServicesProveedores;
import com.brinovik.ftpos.compras.manager.IConsultaDePedidosManager;
import com.brinovik.ftpos.compras.manager.IDevolucionesYReclamosManager;
import com.brinovik.ftpos.compras.manager.IIngresoDeFacturasManager;
import com.brinovik.ftpos.compras.manager.IPedidoActivoManager;
import com.brinovik.ftpos.compras.manager.IPedidoSugeridoManager;
import com.brinovik.ftpos.compras.manager.IRecepcionPedidoManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.domain.dao.sqlstatistics.QueryStats;
import com.brinovik.ftpos.entidad.manager.ITalonarioManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.manager.INodoCondicionProveedorManager;
import com.brinovik.ftpos.gestion.producto.modelo.GrupoProducto;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.json.DetallesPorNodoJS;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.compras.OperacionCompras;
import com.brinovik.ftpos.plugin.compras.PerspectiveCompras;
import com.brinovik.ftpos.plugin.compras.TotalesCompras;
import com.brinovik.ftpos.plugin.compras.actions.ConsultaStockDepositosEvent;
import com.brinovik.ftpos.plugin.compras.actions.InterconsultaStockEvent;
import com.brinovik.ftpos.plugin.compras.events.InformarReclamoEvent;
import com.brinovik.ftpos.plugin.compras.events.ObtenerReclamosEvent;
import com.brinovik.ftpos.plugin.compras.events.ResolucionReclamoConComprobanteEvent;
import com.brinovik.ftpos.plugin.compras.events.ResolucionReclamoConUnidadesEvent;
import com.brinovik.ftpos.plugin.compras.model.ComprasBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoComprasGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.model.OperacionCompraModel;
import com.brinovik.ftpos.plugin.compras.model.PedidoSugeridoBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseGridRow;
import com.brinovik.ftpos.plugin.compras.prototipo.PrototipoComprasController;
import com.brinovik.ftpos.plugin.compras.views.ComprasHistoricoProductoView;
import com.brinovik.ftpos.plugin.compras.views.ComprasProductoView;
import com.brinovik.ftpos.plugin.compras.views.ItemsValorComprasView;
import com.brinovik.ftpos.plugin.compras.views.PedidoView;
import com.brinovik.ftpos.plugin.compras.views.TZItemsPendientesView;
import com.brinovik.ftpos.plugin.compras.views.TotalesComprasView;
import com.brinovik.ftpos.plugin.compras.views.TratamientoFaltasView;
import com.brinovik.ftpos.plugin.compras.webservice.delsud.webservice.manager.IDrogueriaDelSudWSManager;
import com.brinovik.ftpos.plugin.compras.webservice.brinovik.webservice.manager.IDrogueriaBrinovikWSManager;
import com.brinovik.ftpos.stock.manager.IStockManager;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.web.service.client.InterconsultaStockResult;
import com.brinovik.ftpos.web.service.client.InterconsultaStockWebServiceClient;
import com.brinovik.ftpos.web.service.delegate.ISucursalWebServiceDelegate;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.app.webservices.StockProductoSucursal;
import com.brinovik.ftweb.domain.gestion.IDepositoManager;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.domain.gestion.IProveedorManager;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.compras.ItemCondicionProveedor;
import com.brinovik.ftweb.gestion.entidad.modelo.Deposito;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.grupo.modelo.TipoGrupo;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.gestion.producto.IGrupoDeProductosManager;
import com.brinovik.ftweb.gestion.producto.INodoGrupoListaProveedorManager;
import com.brinovik.ftweb.gestion.producto.INodoPorProductoManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoCondicionProveedor;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoPedido;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoTransmision;
import com.brinovik.ftweb.ws.model.InterconsultaStockResponseWS;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.brinovik.util.Util;

import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * Receives tipoOperacion, borrar and insertar property changes from the items view through
 * propertyChange; selectionChanged has an empty body, so selection events are ignored here.
 */
public class ItemValorComprasController extends AbstractController implements IPropertyChangeListener, ISelectionChangedListener{

	private ICoreManager coreManager;
	private INodoManager nodoManager;
	private IProductoManager<Producto, Grupo> productoManager;
	private IProveedorManager proveedorManager;
	private IDepositoManager depositoManager;
	private ITalonarioManager talonarioManager;
	private INodoPorProductoManager nodoPorProductoManager;
	private INodoGrupoListaProveedorManager nodoGrupoListaProveedorManager;
	private INodoCondicionProveedorManager nodoCondicionProveedorManager;
	private ITrazabilidadManager trazabilidadManager;
	private IStockManager stockManager;

	@Autowired private ITipoBasicManager<TipoTransmision> tipoTransmisionManager;
	private IGrupoDeProductosManager grupoDeProductosManager;

	@Autowired private IBasicReadOnlyManager<TipoPedido> tipoPedidoManager;

	private IDrogueriaDelSudWSManager drogueriaDelSudWSManager;
	private IEntidadManager<Caja, EntidadRelacion> cajaManager;
	private PrototipoComprasController prototipoController;
	private ItemsValorComprasView view;
	private PedidoView pedidoView;
	private TotalesComprasView totalesComprasView;
	private ComboViewer cmbTipoOperacion;
	private TipoOperacionProvider tipoOperacionProvider;
	private ComprasProductoView productoView;
	private ComprasHistoricoProductoView historicoProductoView;
	private TratamientoFaltasView faltasView;
	private TZItemsPendientesView tzItemsPendientesView;
	private PropertyChangeListener gridViewPropertyChangeListener;
	private ISelectionChangedListener gridViewSelectionChangedListener;
	private TipoOperacion tipoOperacion;
	private TipoOperacion lastTipoOperacion;
	private IPedidoActivoManager pedidoActivoManager;
	private IPedidoSugeridoManager pedidoSugeridoManager;
	private IRecepcionPedidoManager recepcionPedidoManager;
	private IIngresoDeFacturasManager ingresoFacturasManager;
	private IDevolucionesYReclamosManager devolucionesManager;
	private ILocalSession localSession;
	private PedidoActivoHelper pedidoActivoHelper = null;
	private PedidoSugeridoHelper pedidoSugeridoHelper = null;
	private RecepcionPedidoHelper recepcionPedidoHelper = null;
	private IngresoDeFacturasHelper ingresoDeFacturasHelper = null;
	private DevolucionesYReclamosHelper devolucionesHelper = null;
	/**
	 * The constructor overwrites this field, so getInstance returns the most recently constructed
	 * controller, or null before any has been built.
	 */
	private static ItemValorComprasController instance;
	private OperacionCompras operacionActiva;
	/**
	 * activateTZContext activates this context only when the current contextId is a prefix of it
	 * and the traceability parameter is TRAZAINFORMA.
	 */
	private final String contextIdTZ = "com.brinovik.ftpos.plugin.compras.PerspectiveCompras.PedidoPendiente.Trazabilidad";
	/**
	 * Non-null only while the TZ context is active; activateTZContext uses that to avoid a second
	 * activation, and deactivateTZContext resets it so the context can be activated again.
	 */
	private IContextActivation contextTZ;
	private static final String LABEL_OPERACION_NO_AUTORIZADA = "- Operación no autorizada -";
	/**
	 * Starts true and is set to false on a later UI cycle once checkViewAllCreated sees the items,
	 * pedido and totals views all created.
	 */
	private boolean firstRun = true;
	private IReportManager reportManager;
	private IConsultaDePedidosManager consultaDePedidosManager;
	private ConsultaDePedidosHelper consultaDePedidosHelper;
	private INodoPorEntidadManager nodoPorEntidadManager;
	private InterconsultaStockWebServiceClient interconsultaStockWebServiceClient;
	private ISucursalWebServiceDelegate sucursalWebServiceDelegate;
	private IInterconsultaStockWsManager interconsultaStockWsManager;
	private IDrogueriaBrinovikWSManager drogueriaBrinovikWSManager;

	@Autowired private IBasicReadOnlyManager<Plantilla> plantillaManager;

	public IBasicReadOnlyManager<Plantilla> getPlantillaManager() {
		return plantillaManager;
	}

	public void setInterconsultaStockWebServiceClient(InterconsultaStockWebServiceClient interconsultaStockWebServiceClient) {
		this.interconsultaStockWebServiceClient = interconsultaStockWebServiceClient;
	}

	public IReportManager getReportManager() {
		return reportManager;
	}

	@Override
	public void perspectiveClosed(IWorkbenchPage page,IPerspectiveDescriptor perspective) {
		this.setPedidoSugeridoUtilizado(false);
	}

	/**
	 * Pending edits of the current helper are saved with guardarCambios(false) before both
	 * contexts are dropped; with no mapped operation active, getActiveHelper is null and only the
	 * contexts are deactivated.
	 */
	@Override
	protected void onPerspectiveDeactivated() {
		if (this.getActiveHelper() != null) {
			this.getActiveHelper().guardarCambios(false);
		}
		deactivateContext();
		deactivateTZContext();
	}

	public void setReportManager(IReportManager reportManager) {
		this.reportManager = reportManager;
	}

	/**
	 * Besides registering the perspective class with the base controller, each construction
	 * replaces the shared static instance.
	 */
	public ItemValorComprasController(){
		super(PerspectiveCompras.class);
		instance = this;
	}

	public static ItemValorComprasController getInstance(){
		return instance;
	}

	public OperacionCompras getOperacionActiva() {
		return operacionActiva;
	}

	/**
	 * The field must be assigned first because getActiveHelper reads operacionActiva to pick the
	 * helper that configures the views. The argument must be non-null and one of the six
	 * operations that getActiveHelper maps; for any other operation the helper is null and the two
	 * calls that follow fail.
	 */
	public void setOperacionActiva(OperacionCompras operacionActiva) {
		this.operacionActiva = operacionActiva;
		this.activateContext(operacionActiva.getContextId());
		this.getActiveHelper().configureViews(operacionActiva);
		this.getActiveHelper().runOperation();
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	/**
	 * Each helper getter follows the same pattern: the helper is built on the first call and bound
	 * to this controller, and that same instance is reused on every later operation switch, so
	 * whatever state it keeps survives the switch.
	 */
	public PedidoSugeridoHelper getPedidoSugeridoHelper() {
		if (pedidoSugeridoHelper == null) {
			pedidoSugeridoHelper = new PedidoSugeridoHelper();
			pedidoSugeridoHelper.setController(this);
		}
		return pedidoSugeridoHelper;
	}

	public PedidoActivoHelper getPedidoActivoHelper() {
		if (pedidoActivoHelper == null) {
			pedidoActivoHelper = new PedidoActivoHelper();
			pedidoActivoHelper.setController(this);
		}
		return pedidoActivoHelper;
	}

	public RecepcionPedidoHelper getRecepcionPedidoHelper() {
		if (recepcionPedidoHelper == null) {
			// Unlike the other helpers, this one takes the controller and managerUT through its
			// constructor; managerUT is read at the first call, so the autowired field has to be
			// injected by then.
			recepcionPedidoHelper = new RecepcionPedidoHelper(this, managerUT);
		}
		return recepcionPedidoHelper;
	}

	public IngresoDeFacturasHelper getIngresoDeFacturasHelper() {
		if (ingresoDeFacturasHelper == null) {
			ingresoDeFacturasHelper = new IngresoDeFacturasHelper();
			ingresoDeFacturasHelper.setController(this);
		}
		return ingresoDeFacturasHelper;
	}

	public PropertyChangeListener getGridViewPropertyChangeListener() {
		return gridViewPropertyChangeListener;
	}

	public void setGridViewPropertyChangeListener(PropertyChangeListener gridViewPropertyChangeListener) {
		this.gridViewPropertyChangeListener = gridViewPropertyChangeListener;
	}

	public ISelectionChangedListener getGridViewSelectionChangedListener() {
		return gridViewSelectionChangedListener;
	}

	public void setGridViewSelectionChangedListener(ISelectionChangedListener gridViewSelectionChangedListener) {
		this.gridViewSelectionChangedListener = gridViewSelectionChangedListener;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if ("tipoOperacion".equals(event.getProperty())) {
			cambiarTipoOperacion(((TipoOperacion)event.getNewValue()).getId());
		} else if ("borrar".equals(event.getProperty())) {
			ItemPedidoComprasGridRow selectedRow =
					getItemsValorComprasView().getItemPedidoComprasGrid().getSelectedRow();
			// The index is captured before removal so that a neighbouring row can be selected
			// after the grid shrinks.
			int selectedIndex = getItemsValorComprasView().getItemPedidoComprasGrid().getSelectedRowIndex();
			if (selectedRow != null) {
				try {
					getItemsValorComprasView().getItemPedidoComprasGrid().removeRow(selectedRow);
					getItemsValorComprasView().getItemPedidoComprasGrid().refresh();
					ItemValor selectedItemValor = selectedRow.getItemValor();
					if (selectedItemValor != null) {
						// The item is detached from its Valor and the whole Valor is persisted;
						// any exception from the removal, the save or the reselection ends in the
						// log and the error notice below.
						selectedItemValor.getValor().removeItemValor(selectedItemValor);
						save(selectedItemValor.getValor());
					}
					// Totals are rebuilt from the first remaining row, which carries the order
					// data; an empty grid clears the totals view instead.
					if (getItemsValorComprasView().getItemPedidoComprasGrid().getRows().size() > 0) {
						getPedidoActivoHelper().actualizarTotalesComprasView(getItemsValorComprasView().getItemPedidoComprasGrid().getRow(0));
					} else {
						getTotalesComprasView().clearActiveGrid();
					}
					int totalItems = getItemsValorComprasView().getItemPedidoComprasGrid().getRows().size();
					if (totalItems > 0) {
						// The old index is clamped to the new size. With five rows, deleting index
						// 4 leaves four rows, 4 >= 4, so index 3 is selected; deleting index 1
						// keeps index 1, which is now the row that moved up.
						selectedIndex = selectedIndex >= totalItems ? totalItems-1 : selectedIndex;
						ItemPedidoComprasGridRow toSelectRow =
								getItemsValorComprasView().getItemPedidoComprasGrid().getRow(selectedIndex);
						getItemsValorComprasView().getItemPedidoComprasGrid().selectRow(toSelectRow);
					} else {
						// With no rows left, a null product is published so that the product and
						// history views clear.
						this.fireProductoChanged(null);
					}
				} catch (Exception e) {
					logger.error("Error", e);
					e.printStackTrace();
					NotifierDialog.notify("Error al borrar",
							"No se pudo guardar la eliminación del ítem",
							NotificationType.ERROR);
				}
			}
		} else if ("insertar".equals(event.getProperty())) {
		    // Insertion always goes to the PedidoActivoHelper, whatever operation is active.
		    getPedidoActivoHelper().addNewItemCompras();
		}
	}

	protected boolean isOperacionActiva(OperacionCompras operacion) {
		// equals is called on the argument, so a null operacionActiva gives false instead of
		// failing.
		return(operacion.equals(operacionActiva));
	}

	public INodoGrupoListaProveedorManager getNodoGrupoListaProveedorManager() {
		return nodoGrupoListaProveedorManager;
	}

	public void setNodoGrupoListaProveedorManager(
			INodoGrupoListaProveedorManager nodoGrupoListaProveedorManager) {
		this.nodoGrupoListaProveedorManager = nodoGrupoListaProveedorManager;
	}

	public void setNodoCondicionProveedorManager(
			INodoCondicionProveedorManager nodoCondicionProveedorManager) {
		this.nodoCondicionProveedorManager = nodoCondicionProveedorManager;
	}

	public INodoCondicionProveedorManager getNodoCondicionProveedorManager() {
		return nodoCondicionProveedorManager;
	}

	public IStockManager getStockManager() {
		return stockManager;
	}

	public void setStockManager(IStockManager stockManager) {
		this.stockManager = stockManager;
	}

	public INodoPorProductoManager getNodoPorProductoManager() {
		return this.nodoPorProductoManager;
	}

	public void setNodoPorProductoManager(INodoPorProductoManager nodoPorProductoManager){
		this.nodoPorProductoManager=nodoPorProductoManager;
	}

	public ITipoBasicManager<TipoGrupo> getTipoGrupoManager() {
		return this.grupoDeProductosManager.getTipoGrupoManager();
	}

	public void setGrupoDeProductosManager(IGrupoDeProductosManager grupoDeProductosManager){
		this.grupoDeProductosManager = grupoDeProductosManager;
	}

	public IGrupoDeProductosManager<Producto, Grupo, GrupoProducto, Entidad> getGrupoManager() {
		return this.grupoDeProductosManager;
	}

	public INodoPorEntidadManager getNodoPorEntidadManager() {
		return this.nodoPorEntidadManager;
	}

	public void setNodoPorEntidadManager(INodoPorEntidadManager nodoPorEntidadManager){
		this.nodoPorEntidadManager = nodoPorEntidadManager;
	}

	public ITrazabilidadManager getTrazabilidadManager() {
		return trazabilidadManager;
	}

	public void setTrazabilidadManager(ITrazabilidadManager trazabilidadManager) {
		this.trazabilidadManager = trazabilidadManager;
	}

	public PrototipoComprasController getPrototipoController() {
		return prototipoController;
	}

	public void setPrototipoController(
			PrototipoComprasController prototipoController) {
		this.prototipoController = prototipoController;
	}

	/**
	 * Edits of the current operation are saved before the dialog opens, so cancelling the dialog
	 * still leaves them saved.
	 */
	public void cambiarOperacion(){
		if (this.getActiveHelper() != null) {
			this.getActiveHelper().guardarCambios(false);
		}
		this.openTipoOperacionSearchDialog();
	}

	private void openTipoOperacionSearchDialog() {
		TipoOperacionSearchDialog dialog =
				new TipoOperacionSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),tipoOperacionProvider.getTiposOperaciones());
		TipoBasicSearchGridRow<TipoOperacion> row = dialog.show();
		if (row != null){
			// Because setTipoOperacion skips equal values, clearing the field lets the operation
			// that was already current be chosen again and rerun; lastTipoOperacion then becomes
			// null.
			this.tipoOperacion = null; // Para que dispare el property change al cambiar el tipo de operación.
			logger.trace("Se cambió a la operación "+row.getTipo().toString());
			this.setTipoOperacion(row.getTipo());
		}
	}

	public boolean isOperacionAndAuthorized(Long tipoOperacion, OperacionCompras operacionConcreta) {
		// Ids are compared as long values; when they differ, false comes back without any
		// authorization prompt.
		if (operacionConcreta.getId().longValue() == tipoOperacion.longValue()){
			return (isOperacionAutorizada(operacionConcreta));
		}
		return false;
	}

	public boolean isOperacionAutorizada(OperacionCompras operacionConcreta) {
		// Calls isAuthorized without a display mode. On refusal the label shows the not-authorized
		// text and both grids are cleared. On success the label shows the current tipoOperacion
		// field, not the argument, so the field must already hold the matching type.
		if (!IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
						operacionConcreta.getDescripcion(),operacionConcreta.getSegKey())){
			getPedidoView().getLabelOperacion().setText(LABEL_OPERACION_NO_AUTORIZADA);
			getPedidoView().clearActiveGrid();
			getItemsValorComprasView().clearActiveGrid();
			return false;
		} else {
			String tipoOperacionDesc = getTipoOperacion().toString();
			getPedidoView().getLabelOperacion().setText(tipoOperacionDesc);
			return true;
		}
	}

	public void grabarCambiosPedidoSugerido(){
		this.getPedidoSugeridoHelper().grabarCambiosPedidoSugerido();
	}

	public void setPedidoSugeridoUtilizado(boolean valor) {
		this.getPedidoSugeridoHelper().setPedidoSugeridoUtilizado(valor);
	}

	protected void cambiarTipoOperacion(Long tipoOperacion) {
		// QueryStats is reset at the start and logged at the end, bracketing the queries run by
		// the switch.
		QueryStats.reset("Inicio cambiarTipoOperacion "+ tipoOperacion);
		this.checkViewAllCreated();
		this.deactivateTZContext();
		OperacionCompras operacionActiva = OperacionCompras.getById(tipoOperacion);
		// The TZ context is dropped and the suggested-order flag is reset before authorization, so
		// both happen even when the user is refused; a refusal leaves the previous operacionActiva
		// in place.
		this.setPedidoSugeridoUtilizado(false);

		if (isOperacionAutorizada(operacionActiva)) {
			this.setOperacionActiva(operacionActiva);
		}

		QueryStats.log("Fin cambiarTipoOperacion "+tipoOperacion);
	}

	public void activateTZContext() {
		// contextId comes from the base controller. The prefix test passes when the current
		// context is the TZ context id itself or a parent id such as the one ending in
		// PedidoPendiente.
		if (this.contextTZ == null
				&& this.contextId != null
				&& (contextIdTZ).startsWith(contextId)
				&& Parametros.Trazabilidad.TRAZAINFORMA.equals(Parametro.getManagerInstance().getTrazabilidad() ) ) {
			this.contextTZ = this.getContextService().activateContext(contextIdTZ);
		}
	}

	private void deactivateTZContext() {
		if (this.contextTZ != null) {
			this.getContextService().deactivateContext(contextTZ);
			this.contextTZ = null;
		}
	}

	protected List<PedidosBaseGridRow> getRowList(List<? extends Valor> valores) {
		// Each Valor has its items initialized before its row is built; the null provider name
		// makes getRow fall back to the Valor's entity short name.
		List<PedidosBaseGridRow> lista = new ArrayList<PedidosBaseGridRow>();
		for (Valor valor : valores) {
			this.getCoreManager().getValorManager().initialize(valor, valor.getItemsValor());
			lista.add(getRow(valor, (String)null));
		}
		return lista;
	}

	public PedidosBaseGridRow getRow(Valor valor, String proveedorNombre) {
		// The transmission mode falls back to "VERBAL" when the Valor is not a Pedido or has no
		// TipoTransmision; missing creator or modifier aliases show as "Sin usuario".
		String modoTransmision = "VERBAL";
		if (valor instanceof Pedido) {
			TipoTransmision tipoTransmision =  ((Pedido)valor).getTipoTransmision();
			if (tipoTransmision != null) {
				modoTransmision = tipoTransmision.getDescripcion();
			}
		}
		return new PedidosBaseGridRow(valor, valor.getId(), modoTransmision, valor.getCodificacion(),
				valor.getFechaCreacion(), valor.getFechaModificacion(),
				valor.getEstado().getNombre(), valor.getMontoPrincipal(),
				proveedorNombre != null ? proveedorNombre : valor.getEntidad().getNombreCorto(),
						valor.getObjUsuarioCreacion() != null ? valor.getObjUsuarioCreacion().getAlias() : "Sin usuario",
								valor.getObjUsuarioModificacion() != null ? valor.getObjUsuarioModificacion().getAlias() : "Sin usuario");
	}

	public PedidoSugeridoBaseGridRow getRow(Valor valor, Entidad proveedor) {
		// The mode is always "VERBAL" here; a non-null proveedor supplies the shown name and is
		// also stored in the row, otherwise the Valor's entity name is used.
		return new PedidoSugeridoBaseGridRow(valor, valor.getId(), "VERBAL", valor.getCodificacion(),
				valor.getFechaCreacion(), valor.getFechaModificacion(),
				valor.getEstado().getNombre(), valor.getMontoPrincipal(),
				proveedor != null ? proveedor.getNombreCorto() : valor.getEntidad().getNombreCorto(),
						valor.getObjUsuarioCreacion() != null ? valor.getObjUsuarioCreacion().getAlias() : "Sin usuario",
								valor.getObjUsuarioModificacion() != null ? valor.getObjUsuarioModificacion().getAlias() : "Sin usuario",
										proveedor);
	}

	public void updateRowPedido(PedidosBaseGridRow row, Valor valor, Entidad proveedor) {
		// Unlike getRow, the mode defaults to an empty string. proveedor must be non-null because
		// its short name is read directly; only a null short name falls back to the Valor's
		// entity.
		String modoTransmision = "";
		if (valor instanceof Pedido) {
			TipoTransmision tipoTransmision =  ((Pedido)valor).getTipoTransmision();
			if (tipoTransmision != null) {
				modoTransmision = tipoTransmision.getDescripcion();
			}
		}
		row.set(valor, valor.getId(), modoTransmision, valor.getCodificacion(),
				valor.getFechaCreacion(), valor.getFechaModificacion(),
				valor.getEstado().getNombre(), valor.getMontoPrincipal(),
				proveedor.getNombreCorto() != null ? proveedor.getNombreCorto() : valor.getEntidad().getNombreCorto(),
						valor.getObjUsuarioCreacion() != null ? valor.getObjUsuarioCreacion().getAlias() : "Sin usuario",
								valor.getObjUsuarioModificacion() != null ? valor.getObjUsuarioModificacion().getAlias() : "Sin usuario",
										proveedor);
	}

	public ItemPedidoComprasGridRow getRowItem(ItemPedido ip){
		// Builds the row from the ItemPedido and then fills its computed columns such as stock,
		// weighted average price, reposition data and cost with IVA.
		ItemPedidoComprasGridRow row = new ItemPedidoComprasGridRow(ip);
		row = setInformacionCalculadaBaseItemRow(row, ip);
		return row;
	}

	public void updateRowItem(ItemPedidoComprasGridRow row, ItemPedido ip){
		// Updates the row in place; setInformacionCalculadaBaseItemRow returns the same row it
		// receives, so the reassignment keeps the caller's object.
		row.set(ip);
		row = setInformacionCalculadaBaseItemRow(row, ip);
	}

	public TipoOperacion getTipoOperacion() {
		return tipoOperacion;
	}

	public void setTipoOperacion(TipoOperacion tipoOpera) {
		// lastTipoOperacion is overwritten even when the type does not change. equals is called on
		// the argument, so it must be non-null. A real change updates the window title and calls
		// propertyChange directly, so the whole operation switch runs synchronously inside this
		// call.
		this.lastTipoOperacion = this.tipoOperacion;
		if (!(tipoOpera.equals(this.tipoOperacion))){
			this.tipoOperacion = tipoOpera;
			this.setWindowTitle();
			this.propertyChange(new PropertyChangeEvent(this, "tipoOperacion", this.lastTipoOperacion, this.tipoOperacion));
		}

	}

	private void setWindowTitle(){
		// Each part has its own fallback: "4 - Compras" when the workbench label cannot be read,
		// and no operation segment when tipoOperacion is null. A typical result is perspective
		// label, " - ", operation, " - ", application name.
		String perspectiva;
		try{
			perspectiva = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getLabel();
		} catch (Exception e) {
			perspectiva = "4 - Compras";
		}
		String tipoOperacion;
		try{
			tipoOperacion = this.getTipoOperacion().toString() + " - ";
		} catch (Exception e) {
			tipoOperacion = "";
		}
		super.getConfigurer().setTitle(perspectiva + " - " + tipoOperacion + super.getAppName());
	}

	@Override
	public void onPerspectiveActivated() {
		//Actualiza el título
		this.setWindowTitle();
		// The last context is restored before activateTZContext runs, since the TZ check compares
		// against the current contextId.
		this.reactivateLastContext();
		this.activateTZContext();
	}

	public void setUp(ItemsValorComprasView itemValorView){
		// Once the items view exists, the controller starts listening to its property changes;
		// without this, borrar, insertar and tipoOperacion events are never received.
		this.getItemsValorComprasView().addPropertyChangeListener(this);
		this.checkViewAllCreated();
	}

	public AbstractComprasHelper getActiveHelper(){
		// Maps the active operation to its helper in a fixed order and returns null for any other
		// operation or when none is active, so callers that dereference the result need one of
		// these six operations active.
		if (isOperacionActiva(OperacionCompras.CONSULTA_MULTIPLE_DE_PEDIDOS)) {
			return getConsultaDePedidosHelper();
		} else if (isOperacionActiva(OperacionCompras.INGRESAR_FACTURA_DE_COMPRA)) {
			return getIngresoDeFacturasHelper();
		} else if (isOperacionActiva(OperacionCompras.PEDIDOS_ACTIVOS)) {
			return getPedidoActivoHelper();
		} else if (isOperacionActiva(OperacionCompras.RECIBIR_PEDIDO_PENDIENTE)) {
			return getRecepcionPedidoHelper();
		} else if (isOperacionActiva(OperacionCompras.RECLAMOS_Y_DEVOLUCIONES_A_PROVEEDORES)) {
			return getDevolucionesHelper();
		} else if (isOperacionActiva(OperacionCompras.REPOSICION_SUGERIDA)) {
			return getPedidoSugeridoHelper();
		}
		return null;

	}

	public void setView(ItemsValorComprasView view) {
		this.view = view;
		// The creation callback wires the view up once it exists; init also relies on this field
		// being set, because it registers on the same view.
		this.view.addCreationListener((creado) -> this.setUp(creado));
	}

	public TotalesComprasView getTotalesComprasView() {
		return totalesComprasView;
	}

	public void setTotalesComprasView(TotalesComprasView totalesComprasView) {
		this.totalesComprasView = totalesComprasView;
	}

	public ComprasProductoView getProductoView() {
		return productoView;
	}

	public void setProductoView(ComprasProductoView productoView) {
		this.productoView = productoView;
		// When the view is created, the callback hands it to a setUp overload, which subscribes it
		// to the items view selection.
		this.productoView.addCreationListener((creado) -> this.setUp(creado));
	}

	public ComprasHistoricoProductoView getHistoricoProductoView() {
		return historicoProductoView;
	}

	public void setHistoricoProductoView(
			ComprasHistoricoProductoView historicoProductoView) {
		this.historicoProductoView = historicoProductoView;
		this.historicoProductoView.addCreationListener((creado) -> this.setUp(creado));
	}

	public void setCmbTipoOperacion(ComboViewer cmbTipoOperacion) {
		this.cmbTipoOperacion = cmbTipoOperacion;
	}

	public ComboViewer getCmbTipoOperacion() {
		return cmbTipoOperacion;
	}

	protected void getNextAuthorizedOperation() {
		// Operations are tried in enum order with a silent check (SHOW_MODE.NEVER). The first one
		// that is authorized and has a TipoOperacion with the same id in the provider becomes
		// current through setTipoOperacion, which triggers the full switch. An authorized
		// operation missing from the provider is skipped. If none qualifies, the not-authorized
		// label is shown and both grids are cleared.
		boolean operacionAsignada = false;
		for (int x = 0; x < OperacionCompras.values().length; x++){
			OperacionCompras operacionConcreta = OperacionCompras.values()[x];
			if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
					operacionConcreta.getDescripcion(),operacionConcreta.getSegKey(), IdentifyController.SHOW_MODE.NEVER)){
				for (int i = 0; i < this.getTipoOperacionProvider().getTiposOperaciones().size(); i++){
					TipoOperacion to = this.getTipoOperacionProvider().getTiposOperaciones().get(i);
					if (to.getId().longValue() == operacionConcreta.getId().longValue()){
						this.setTipoOperacion(to);
						operacionAsignada = true;
						return;
					}
				}
			}
		}
		if (!operacionAsignada){
			getPedidoView().getLabelOperacion().setText(LABEL_OPERACION_NO_AUTORIZADA);
			getPedidoView().clearActiveGrid();
			getItemsValorComprasView().clearActiveGrid();
		}
		return;
	}

	protected void setUp(ProductoViewer productoView){
		// Subscribes the product view to selections published under the items view id, which is
		// how fireProductoChanged's ProductoSelection reaches it.
		productoView.getSite().getPage().addSelectionListener("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview", productoView);
		this.checkViewAllCreated();
	}

	protected void setUp(HistoricoProductoViewer historicoProductoView){
		// Same subscription for the history view, so it follows the product selected in the items
		// grid.
		historicoProductoView.getSite().getPage().addSelectionListener("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview", historicoProductoView);
		this.checkViewAllCreated();
	}

	protected void checkViewAllCreated(){
		// Acts only when the items, pedido and totals views all report created. Display.getCurrent
		// is used, so this has to run on the UI thread.
		if (getItemsValorComprasView().isCreated() && getPedidoView().isCreated() &&
				getTotalesComprasView().isCreated()) {
			if (firstRun){
				Display.getCurrent().asyncExec(() -> firstRun = false);
			}
		}
	}

	public void init(){
		// Registers the controller for part property changes of the items view and subscribes one
		// handler per event type with the Publisher; the two resolution handlers stop when
		// modoBloqueado warns about a blocked mode.
		this.view.addPartPropertyListener(this);
		Publisher.addHandler(new EventHandler<InterconsultaStockEvent>(InterconsultaStockEvent.class){
			@Override
			public void runEvent(InterconsultaStockEvent e) {
				interconsultaStock();
			}
		});
		Publisher.addHandler(new EventHandler<ConsultaStockDepositosEvent>(ConsultaStockDepositosEvent.class) {
			@Override
			public void runEvent(ConsultaStockDepositosEvent e) {
				consultaStockDepositos();
			}
		});
		Publisher.addHandler(new EventHandler<InformarReclamoEvent>(InformarReclamoEvent.class) {
			@Override
			public void runEvent(InformarReclamoEvent e) {
				// Opening the claims dialog always uses the returns helper, whatever operation is
				// active.
				getDevolucionesHelper().abrirDialogoInformarReclamos();
			}
		});
		Publisher.addHandler(new EventHandler<ResolucionReclamoConComprobanteEvent>(ResolucionReclamoConComprobanteEvent.class) {
			@Override
			public void runEvent(ResolucionReclamoConComprobanteEvent e) {
				if (!modoBloqueado()) {
					getDevolucionesHelper().resolverReclamosConComprobante();
				}
			}
		});
		Publisher.addHandler(new EventHandler<ResolucionReclamoConUnidadesEvent>(ResolucionReclamoConUnidadesEvent.class) {
			@Override
			public void runEvent(ResolucionReclamoConUnidadesEvent e) {
				if (!modoBloqueado()) {
					getDevolucionesHelper().resolverReclamosConUnidades();
				}
			}
		});
		Publisher.addHandler(new EventHandler<ObtenerReclamosEvent>(ObtenerReclamosEvent.class) {
			@Override
			public void runEvent(ObtenerReclamosEvent e) {
				// Delegates to whatever helper is active, so an operation without a helper makes
				// getActiveHelper return null here.
				getActiveHelper().obtenerReclamosDePedido();
			}
		});
	}

	@Deprecated
	private InterconsultaStockResult interConsultaStockHttpClient(Set<Producto> productos, List<Long>  nodosIds) {
		// Queries remote stock through the HTTP client, using the session node together with the
		// given products and node ids.
		return this.interconsultaStockWebServiceClient.execute(this.nodoManager.getNodoSesion(), productos, nodosIds );
	}

	@Deprecated
	private InterconsultaStockResult interConsultaStockRestTemplate(Set<Producto> productos, List<Long>  nodosIds) {
		// Tries the web service manager first; a null or not-ok response falls back to the HTTP
		// client path.
		InterconsultaStockResponseWS interconsultaStockResponseWS =
				interconsultaStockWsManager.interconsultaStock(
						nodoManager.getNodoSesion().getId(),
						productos,
						nodosIds);
		if (interconsultaStockResponseWS != null && interconsultaStockResponseWS.isOk()) {
			return new InterconsultaStockResult(interconsultaStockResponseWS.getStockProductosSucursales());
		} else {
			return this.interConsultaStockHttpClient(productos, nodosIds);
		}

	}

	private void consultaStockDepositos() {
		// Runs only when the multiple-deposits parameter is set and the active helper supplies at
		// least one product; otherwise nothing happens.
		if (Parametro.getManagerInstance().getUsaMultiplesDepositos()){
			Set<Producto> productos = getActiveHelper().getProductosInterconsultaStock();
			if (!productos.isEmpty()) {

				List<Deposito> depositosVisibles = new ArrayList<>();
				Short codigoDepositoActual = this.getLocalSession().getDepositoOrDefault1();

				try {

					Nodo nodoPropio = this.getNodoManager().getNodoSesion();
					//Buscar todos los depositos visibles del nodo sesion:
					List<Deposito> depositos = depositoManager.findDepositosVisibles(nodoPropio);

					//ordenar los depositos por codigo
					Collections.sort(depositos, (Deposito d1, Deposito d2) -> {
						int compareDeposito = 	(Integer.valueOf(d1.getCodigo())).compareTo(Integer.valueOf(d2.getCodigo()));
						if (compareDeposito != 0) return compareDeposito;
						else return (Integer.valueOf(d1.getCodigo())).compareTo(Integer.valueOf(d2.getCodigo()));
					});

					// A null result takes the error path. Exceptions anywhere in this block also
					// end with the error notice.
					Map<Long,Map<Short,BigDecimal>> consultaDepositoStockRes =
							obtenerStockProductosDepositos(productos, nodoPropio, depositos);
					if (consultaDepositoStockRes != null) {
						// The dialog is opened on the UI thread with asyncExec; the lambda
						// captures the sorted deposit list and the stock map built above.
						PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
							new StockDepositosDialog(
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									productos,
									depositos,
									consultaDepositoStockRes
									).show();
						});
					} else {
						logger.error("Error al acceder al servicio de consulta de depósitos de stock.");
						PlatformUI.getWorkbench().getDisplay().asyncExec(() -> NotifierDialog.notify("Error en Consulta",
								"No se pudo realizar la consulta de Depósitos de Stock",
								NotificationType.ERROR));
					}

				} catch (Exception e) {
					e.printStackTrace();
					logger.error("Error al acceder al servicio de consulta de depósitos de stock.", e);
					PlatformUI.getWorkbench().getDisplay().asyncExec(() -> NotifierDialog.notify("Error en Consulta",
							"No se pudo realizar la consulta de Depósitos de Stock",
							NotificationType.ERROR));
				}
			}
		}
	}

	private Map<Long, Map<Short, BigDecimal>> obtenerStockProductosDepositos(Set<Producto> productos,
			Nodo nodoPropio,
			List<Deposito> depositos) {
		Map<Long, Map<Short, BigDecimal>> productoDepositoStockMap = new HashMap<>();
		for (Producto producto : productos ) {
			Map<Short, BigDecimal> depositoStockMap = new HashMap<>();
			for (Deposito deposito : depositos) {
				coreManager.getValorManager().getItemValorManager().getProductoManager()
				.fillStock(producto, nodoPropio, Arrays.asList(deposito.getIdCodigo()) );
				BigDecimal stockActualDeposito = producto.getStockActual(Arrays.asList(deposito.getIdCodigo()));
				depositoStockMap.put(deposito.getIdCodigo(), stockActualDeposito);
			}
			//Order map by deposito ascending:
			TreeMap<Short, BigDecimal> ordenado = new TreeMap<Short, BigDecimal>(depositoStockMap);
			productoDepositoStockMap.put(producto.getId(), ordenado);
		}
		return productoDepositoStockMap;
	}

	private void interconsultaStock(){
		// Products come from the grid of the suggested or active order when available, keeping
		// grid order through the TreeSet; only when that set is empty is the helper's product set
		// used, and with neither the method returns silently.
		TreeSet<Producto> productosOrdenados = obtenerProductosOrdenadosSegunGrilla();
		Set<Producto> productos = null;
		if (CollectionUtils.isEmpty(productosOrdenados)) {
			productos = getActiveHelper().getProductosInterconsultaStock();
		}
		if(CollectionUtils.isEmpty(productosOrdenados) && CollectionUtils.isEmpty(productos)) return;
		List<String> nodosStr = Parametro.getManagerInstance().getNodosInterconsultaStock();
		List<Nodo> sucursales = this.sucursalWebServiceDelegate.getSucursales();
		if (sucursales == null) {
			logger.error("Error al acceder al servicio web de sucursales. Revise si hay acceso a internet.");
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> NotifierDialog.notify("@@ErrorEnServicioWeb",
					"@@NoSePudoRealizarConsultaSucursales",
					NotificationType.ERROR));
			return;
		}
		// Nodes are the branches whose names match the configured list; when none match, all
		// last-level nodes among the branches are used instead.
		List<Nodo> nodos = nodoManager.getNodosPorNombreSucursal(nodosStr, sucursales);
		if (nodos.size() == 0) {
			nodos = nodoManager.getNodosUltimoNivel(sucursales);
		}
		nodoManager.fillNodoEntidadComercial(nodos, false, false, false);
		Nodo nodoSesion = nodoManager.getNodoSesion();
		InterconsultaStockWsClient icswc = new InterconsultaStockWsClient(localSession);
		Set<Producto> productosOri = null;
		List<DetallesPorNodoJS> detallesPorNodoJS = null;
		if (!CollectionUtils.isEmpty(productosOrdenados)) {
			productosOri = productosOrdenados;
			// Only the non-empty source is sent to the API; productosOri remembers which set was
			// used so the fallback queries the same products.
			detallesPorNodoJS = icswc.interconsultaStockConApi(nodoSesion, productosOrdenados, nodos);
		} else {
			productosOri = productos;
			detallesPorNodoJS = icswc.interconsultaStockConApi(nodoSesion, productos, nodos);
		}
		InterconsultaStockResult interconsultaStockResult = null;
		if (!CollectionUtils.isEmpty(detallesPorNodoJS)) {
			// transformJSAPI runs only when the API returned details; an empty or null answer
			// leaves the result null, which selects the fallback below.
			interconsultaStockResult = icswc.transformJSAPI(detallesPorNodoJS);
		}
		if (interconsultaStockResult == null) {
			interconsultaStockResult = this.interConsultaStockRestTemplate(productosOri, Util.basicToINvec(nodos.iterator()));
		}
		// The API result, or the fallback result when the API gave none, decides whether the
		// dialog opens; a null one ends with an error notice.
		if (interconsultaStockResult == null) {
			logger.error("Error al acceder al servicio web de interconsulta de stock. Revise si hay acceso a internet.");
			PlatformUI.getWorkbench().getDisplay().asyncExec(() -> NotifierDialog.notify("@@ErrorEnServicioWeb",
					"@@NoSePudoRealizarInterconsultaStock",
					NotificationType.ERROR));
			return;
		}
		if (!CollectionUtils.isEmpty(productosOrdenados)) {
			// The dialog gets the same product set that was queried, together with the node list.
			new StockIntersucursalDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), productosOrdenados, nodos, interconsultaStockResult).show();
		} else {
			new StockIntersucursalDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), productos, nodos, interconsultaStockResult).show();
		}
	}

	private TreeSet<Producto> obtenerProductosOrdenadosSegunGrilla() {
		// Only the suggested-order and active-order helpers contribute rows; for any other helper
		// the set stays empty. Being a TreeSet, it orders products by their natural order and
		// drops duplicates, so a product that appears on two rows is listed once.
		TreeSet<Producto> productosOrdenados = new TreeSet<>();
		if (this.getActiveHelper() instanceof PedidoSugeridoHelper &&
				getItemsValorComprasView().getItemPedidoSugeridoComprasGrid() != null &&
				getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getRows() != null ) {
			for (ItemPedidoSugeridoGridRow row : getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getRows()) {
				if (row.getItemValor() != null && row.getItemValor().getProducto() != null) {
					productosOrdenados.add(row.getItemValor().getProducto());
				}
			}
		}
		if (this.getActiveHelper() instanceof PedidoActivoHelper && getItemsValorComprasView() != null &&
				getItemsValorComprasView().getItemPedidoComprasGrid() != null &&
				getItemsValorComprasView().getItemPedidoComprasGrid().getRows() != null ) {
			for (ItemPedidoComprasGridRow row : getItemsValorComprasView().getItemPedidoComprasGrid().getRows()) {
				if (row.getItemPedido() != null && row.getItemPedido().getProducto() != null) {
					productosOrdenados.add(row.getItemPedido().getProducto());
				}
			}
			return productosOrdenados;
		}
		return productosOrdenados;
	}

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager manager) {
		// nodoManager has no setter of its own and is derived here, so it stays null until the
		// core manager is set.
		this.coreManager = manager;
		this.nodoManager = manager.getNodoManager();
	}

	public INodoManager getNodoManager(){
		return this.nodoManager;
	}

	public void setPedidoView(PedidoView pedidoView) {
		this.pedidoView = pedidoView;
		// Creating the pedido view rechecks whether all three main views exist.
		this.pedidoView.addCreationListener((creado) -> this.checkViewAllCreated());
	}

	public PedidoView getPedidoView() {
		return pedidoView;
	}

	public void setTipoOperacionProvider(TipoOperacionProvider tipoOperacionProvider) {
		this.tipoOperacionProvider = tipoOperacionProvider;
	}

	public TipoOperacionProvider getTipoOperacionProvider() {
		return tipoOperacionProvider;
	}

	public void setProveedorManager(IProveedorManager proveedorManager) {
		this.proveedorManager = proveedorManager;
	}

	public IProveedorManager getProveedorManager() {
		return proveedorManager;
	}

	public void setDepositoManager(IDepositoManager depositoManager){
		this.depositoManager = depositoManager;
	}

	public IDepositoManager getDepositoManager(){
		return this.depositoManager;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
	}

	public List<ItemPedidoComprasGridRow> getRowItems(Pedido p, IProgressMonitor monitor) {
		// The monitor receives six worked(1) steps, one per loading stage. Products of all items
		// are collected first so that prices, stock in visible deposits, reposition policy and
		// forced provider, groups and price list items are each loaded in one batch call instead
		// of once per item.
		List<ItemPedidoComprasGridRow> r = new ArrayList<ItemPedidoComprasGridRow>();
		monitor.subTask("Cargando ítems del Pedido de "+p.getEntidad().getNombre());
		this.coreManager.getValorManager().initialize(p, p.getItemsValor());
		monitor.worked(1);
		List<Producto> productos = new ArrayList<Producto>();
		for (ItemPedido ip : p.getItemsPedido()) {
			productos.add(ip.getProducto());
		}
		Nodo nodoSesion = this.nodoManager.getNodoSesion();
		monitor.subTask("Obteniendo precios para "+productos.size()+" productos.");
		this.productoManager.fillPrecio(productos, nodoSesion);
		monitor.worked(1);
		monitor.subTask("Obteniendo stock para " + productos.size()+" productos.");
		this.productoManager.fillStocksDepositosVisibles(productos, nodoSesion, true, false);
		monitor.worked(1);
		monitor.subTask("Obteniendo políticas de reposición y proveedor forzado para " + productos.size()+" productos.");
		this.productoManager.fillPoliticaReposicionYProvForzado(productos, nodoSesion);
		monitor.worked(1);
		monitor.subTask("Obteniendo grupos para " + productos.size()+" productos.");
		this.productoManager.fillGrupos(productos, nodoSesion);
		monitor.worked(1);
		monitor.subTask("Obteniendo lista de precios para " + productos.size()+" productos.");
		this.productoManager.fillItemsListaPrecio(productos);
		monitor.worked(1);
		for (ItemPedido ip : p.getItemsPedido()) {
			ItemPedidoComprasGridRow row = new ItemPedidoComprasGridRow(ip);
			// The IVA rate is filled one product at a time because each row needs it to compute
			// cost with IVA.
			getProductoManager().fillNodoPorTipoAlicuotaIva(ip.getProducto(), nodoSesion);
			BigDecimal iva = BigDecimal.ZERO;
			BigDecimal alicuota = BigDecimal.ZERO;
			if (ip.getProducto() != null && ip.getProducto().getNodoPorTipoAlicuotaIva() != null) {
				alicuota = ip.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
				if ( ip.getPrecioUnitario() != null ) {
					// IVA equals unit price times rate divided by BD_100, rounded to two decimals
					// HALF_UP; for example 100.00 at rate 21 gives 21.00, so the cost with IVA is
					// 121.00. Without a rate the IVA stays zero.
					iva = (ip.getPrecioUnitario().multiply(alicuota)).divide(BigDecimalUtils.BD_100).setScale(2, RoundingMode.HALF_UP);
				}
			}
			// A missing unit price gives zero cost with IVA, and the row's rentabilidad is then
			// computed against that zero cost.
			if ( ip.getPrecioUnitario() != null )
				ip.setPrecioCostoConIva(ip.getPrecioUnitario().add(iva).setScale(2, RoundingMode.HALF_UP));
			else
				ip.setPrecioCostoConIva(BigDecimal.ZERO);
			row.setCostoConIva(ip.getPrecioCostoConIva());
			row.setRentabilidad(row.calcularRentabilidad(row.getCostoConIva(), row.getPrecioVenta()));
			row = this.setInformacionCalculadaBaseItemRow(row, ip);
			// A null editado flag on the item counts as not edited.
			row.setEditado(ip.getEditado() != null ? ip.getEditado().booleanValue() : false);
			r.add(row);
		}
		// Sorting uses the rows' natural order (Collections.sort), so the order is whatever
		// compareTo of the row type defines.
		this.ordenarItemsPorNombre(r);
		return r;
	}

	protected void ordenarItemsPorNombre(List<? extends ComprasBaseGridRow> rows) {
		Collections.sort(rows);
	}

	public <T extends ComprasBaseGridRow> T setInformacionCalculadaBaseItemRow(T row, ItemValor iv) {
		// Stock is loaded over the session node's visible deposits only when the product has no
		// stock node yet; the row then shows the sum over all deposits.
		NodoPorProducto nxp = iv.getProducto().getNodoPorProductoStock();
		if (nxp == null)
			productoManager.fillStock(iv.getProducto(), nodoManager.getNodoSesion(), productoManager.getDepositoManager().findCodigosDepositosVisibles(nodoManager.getNodoSesion()));
		// setear el stock de todos los depositos
		row.setStock(iv.getProducto().getStockActualTodosLosDepositos());
		NodoPorProductoReposicion nxpr = iv.getProducto().getNodoPorProdRepos();
		// Reposition data fills the weighted average price and average sale; without it both
		// columns keep their previous values.
		if (nxpr != null) {
			if (iv.getProducto() != null && iv.getProducto().getNodoPorTipoAlicuotaIva() == null) {
				getProductoManager().fillNodoPorTipoAlicuotaIva(iv.getProducto(), nodoManager.getNodoSesion());
			}
			BigDecimal alicuota = BigDecimal.ZERO;
			if (iv.getProducto() != null && iv.getProducto().getNodoPorTipoAlicuotaIva() != null) {
				alicuota = iv.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
			}
			// The stored weighted average price includes IVA and is shown without it: ppp divided
			// by one plus rate over BD_100, rounded HALF_UP to two decimals. For example 121.00 at
			// rate 21 gives 100.00.
			row.setPrecioPromedioPonderado( nxpr != null && nxpr.getPpp() != null ? nxpr.getPpp().divide(BigDecimal.ONE.add(alicuota.divide(BigDecimalUtils.BD_100)), 5 ).setScale(2, RoundingMode.HALF_UP) : null );
			row.setVentaMedia( nxpr != null && nxpr.getVmd() != null ? nxpr.getVmd() : BigDecimal.ZERO );
		}
		NodoPorProductoReposicion nxprPoliticaReposicion = iv.getProducto().getNodoPorProdReposMasCercanoPoliticaReposicion();
		if (nxprPoliticaReposicion != null && nxprPoliticaReposicion.getTipoReposicion() != null)
			row.setCriterioReposicion( nxprPoliticaReposicion.getTipoReposicion().getDescripcion() );

		row.setUnidadesVendidas(iv.getCantidadVendida());
		// Units in vales default to zero when missing; the other quantity columns are copied as
		// they are, null included.
		row.setUnidadesVales(iv.getCantidadEnVale() == null ? BigDecimal.ZERO : iv.getCantidadEnVale());
		row.setUnidadesEncargadas(iv.getCantidadEncargada());
		row.setUnidadesTransferencia(iv.getCantidadPorTransferencias());
		row.setUnidadesAjusteStock(iv.getCantidadPorAjusteStockOReclamos());
		// The previous-shortage flag is only written when the quantity is known, so a null
		// quantity leaves the row's flag unchanged.
		if(iv.getCantidadPorFaltasEnOtroPedido() != null)
			row.setFaltantePedidoPrevio(iv.getCantidadPorFaltasEnOtroPedido().compareTo(BigDecimal.ZERO) > 0); //Si en el pedido previo quedó faltante, entonces es true.
		// actualizarRentabilidad does one provider-condition lookup per item; rows built in a loop
		// therefore run one lookup each.
		actualizarRentabilidad(iv);
		row.setCostoConIva(iv.getPrecioCostoConIva());
		return row;
	}

	protected List<TotalesCompras> calcularTotalesPedidos(Entidad proveedor, List<? extends ComprasBaseGridRow> rows) {
		// Returns two entries: the given provider's subtotal first, then a "TOTALES" summary whose
		// lines equal the row count and whose percentage is fixed at BD_100.
		TotalesCompras totalesComprasProveedor = new TotalesCompras();
		totalesComprasProveedor.setProveedor(proveedor);
		totalesComprasProveedor.setFechaPago(GregorianCalendar.getInstance());
		totalesComprasProveedor.setUnidades(BigDecimal.ZERO);
		totalesComprasProveedor.setTotal(BigDecimal.ZERO);
		totalesComprasProveedor.setLineas(0L);
		TotalesCompras resumenCompras = new TotalesCompras();
		resumenCompras.setProveedor(null);
		resumenCompras.setProveedorNombre("TOTALES");
		resumenCompras.setPorcentaje(BigDecimalUtils.BD_100);
		resumenCompras.setUnidades(BigDecimal.ZERO);
		resumenCompras.setTotal(BigDecimal.ZERO);
		resumenCompras.setLineas(new Long(rows.size()) );
		for( ComprasBaseGridRow cgr : rows ){
			// Each line amount is costoConIva times cantidad when that cost is present and
			// non-zero, else costo times cantidad, else zero. For example, row A of the provider
			// with costoConIva 12.50 and quantity 2 adds 25.00; row B of another provider with a
			// null costoConIva, costo 25.00 and quantity 3 adds 75.00.
			resumenCompras.setTotal(resumenCompras.getTotal().add(cgr.getCostoConIva() != null && cgr.getCostoConIva().signum() != 0 ? cgr.getCostoConIva().multiply(cgr.getCantidad()) : (cgr.getCosto() != null ? cgr.getCosto().multiply(cgr.getCantidad()) :  BigDecimal.ZERO)));
			resumenCompras.setUnidades(resumenCompras.getUnidades().add(cgr.getCantidad()));
			// Every row must have a non-null provider, since equals is called on it; only matching
			// rows add to the subtotal, units and line count.
			if (cgr.getProveedor().equals(proveedor)) {
				totalesComprasProveedor.setTotal(totalesComprasProveedor.getTotal().add(cgr.getCostoConIva() != null && cgr.getCostoConIva().signum() != 0 ? cgr.getCostoConIva().multiply(cgr.getCantidad()) : (cgr.getCosto() != null ? cgr.getCosto().multiply(cgr.getCantidad()) :  BigDecimal.ZERO)));
				totalesComprasProveedor.setUnidades(totalesComprasProveedor.getUnidades().add(cgr.getCantidad()));
				totalesComprasProveedor.setLineas(totalesComprasProveedor.getLineas() + 1L);
			}
		}
		BigDecimal porcentaje = BigDecimal.ZERO;
		// The percentage stays zero when either total is zero, which also avoids dividing by zero.
		// With the example above, 25.00 of 100.00 gives 0.25, shifted two places to 25.
		if (resumenCompras.getTotal().compareTo(BigDecimal.ZERO) != 0 && totalesComprasProveedor.getTotal().compareTo(BigDecimal.ZERO) != 0) {
			porcentaje = totalesComprasProveedor.getTotal().divide(resumenCompras.getTotal(), 5).movePointRight(2);
		}
		totalesComprasProveedor.setPorcentaje(porcentaje);
		List<TotalesCompras> l = new ArrayList<>();
		l.add(totalesComprasProveedor);
		l.add(resumenCompras);
		return l;
	}

	public void fireProductoChanged(final Producto p) {
		// Runs later on the UI thread. A non-null product gets its groups and visible-deposit
		// stock loaded, prices only when no node sale price exists, the image only when no image
		// node exists, and groups only when there is no fabricante; a null product skips all of
		// this. The ProductoSelection is then fired in both cases, so subscribed views either show
		// the product or clear.
		Display.getDefault().asyncExec(() -> {
			if (p != null){
				Nodo nodoSesion = nodoManager.getNodoSesion();
				productoManager.setGrupos(p, nodoSesion);
				List<Short> depositosVisibles = this.getProductoManager().getDepositoManager().findCodigosDepositosVisibles(nodoSesion);
				ProductoResultado resultado = ProductoResultado.crear().conPrecios(p.getPrecioVentaNodo() == null).conStock(depositosVisibles).conImagen(p.getNodoPorProductoImagen() == null).conGrupos(p.getFabricante() == null);
				productoManager.fillProducto(nodoSesion, p, resultado);
				productoManager.fillImagenArchivo(p);
			}
			getItemsValorComprasView().fireSelectionChanged(new SelectionChangedEvent(getItemsValorComprasView(),  new ProductoSelection(p)));
		});
	}

	protected void removeListeners() {
		// Mirrors addListeners: each listener is handled only when it is set, and the selection
		// listener also needs the view's selection provider.
		if (this.getGridViewPropertyChangeListener() != null) {
			this.getItemsValorComprasView().removePropertyChangeListener(this.getGridViewPropertyChangeListener());
		}
		if (this.getItemsValorComprasView().getSelectionProvider() != null
				&& this.getGridViewSelectionChangedListener() != null){
			this.getItemsValorComprasView().getSelectionProvider().removeSelectionChangedListener(this.getGridViewSelectionChangedListener());
		}
	}

	protected void addListeners() {
		if (this.getGridViewPropertyChangeListener() != null) {
			this.getItemsValorComprasView().addPropertyChangeListener(this.getGridViewPropertyChangeListener());
		}
		if (this.getItemsValorComprasView().getSelectionProvider() != null
				&& this.getGridViewSelectionChangedListener() != null){
			this.getItemsValorComprasView().getSelectionProvider().addSelectionChangedListener(this.getGridViewSelectionChangedListener());
		}
	}

	public IPedidoActivoManager getPedidoActivoManager() {
		return pedidoActivoManager;
	}

	public void setPedidoActivoManager(IPedidoActivoManager pedidoActivoManager) {
		this.pedidoActivoManager = pedidoActivoManager;
	}

	public IPedidoSugeridoManager getPedidoSugeridoManager() {
		return pedidoSugeridoManager;
	}

	public void setPedidoSugeridoManager(IPedidoSugeridoManager pedidoSugeridoManager) {
		this.pedidoSugeridoManager = pedidoSugeridoManager;
	}

	public IRecepcionPedidoManager getRecepcionPedidoManager() {
		return recepcionPedidoManager;
	}

	public void setRecepcionPedidoManager(IRecepcionPedidoManager recepcionPedidoManager) {
		this.recepcionPedidoManager = recepcionPedidoManager;
	}

	public IIngresoDeFacturasManager getIngresoFacturasManager() {
		return ingresoFacturasManager;
	}

	public void setIngresoFacturasManager(
			IIngresoDeFacturasManager ingresoFacturasManager) {
		this.ingresoFacturasManager = ingresoFacturasManager;
	}

	public void setDevolucionesManager(IDevolucionesYReclamosManager devolucionesManager) {
		this.devolucionesManager = devolucionesManager;
	}

	public IDevolucionesYReclamosManager getDevolucionesManager() {
		return devolucionesManager;
	}

	public void confirmarOperacion() {
		// In blocked mode nothing is confirmed. When the helper's result is not cancelled, the
		// totals view and product views are cleared; a cancelled confirmation leaves them as they
		// are.
		if (!modoBloqueado()) {
			if(!this.getActiveHelper().confirmarOperacion().cancel()) {
				this.getTotalesComprasView().setTotalesCompras(null);
				this.fireProductoChanged(null);
			}
		}
	}

	protected Boolean modoBloqueado() {
		// Shows a warning naming the current mode and returns true only for BLOQUEADO; callers use
		// it as a guard before confirming or resolving claims.
		ApplicationConfigurations.Modo modo = ApplicationConfigurations.getModo();
		if (ApplicationConfigurations.Modo.BLOQUEADO.equals(modo)) {
			NotifierDialog.notify("@@NotAllowed",
					MessagesManager.tra("@@CannotConfirmOperationInMode", new String[] {modo.toString()}),
					NotificationType.WARN);
			return true;
		}
		return false;
	}

	/**
	 * Igual que modoBloqueado, pero sin mostrar mensajes.
	 * */
	protected Boolean modoBloqueadoSinMensaje() {
		ApplicationConfigurations.Modo modo = ApplicationConfigurations.getModo();
		if (ApplicationConfigurations.Modo.BLOQUEADO.equals(modo)) {
			return true;
		}
		return false;
	}

	public ItemsValorComprasView getItemsValorComprasView() {
		return view;
	}

	public IProductoManager<Producto, Grupo> getProductoManager() {
		return productoManager;
	}

	public void setProductoManager(IProductoManager<Producto, Grupo> productosManager) {
		this.productoManager = productosManager;
	}

	public ITalonarioManager getTalonarioManager() {
		return talonarioManager;
	}

	public void setTalonarioManager(ITalonarioManager talonarioManager) {
		this.talonarioManager = talonarioManager;
	}

	public void setFaltasView(TratamientoFaltasView faltasView) {
		this.faltasView = faltasView;
	}

	public TratamientoFaltasView getFaltasView() {
		return faltasView;
	}

	public void setTzItemsPendientesView(TZItemsPendientesView tzItemsPendientesView) {
		this.tzItemsPendientesView = tzItemsPendientesView;
		// The confirm button is hidden when the view is created, shown on an action request only
		// when the view is zoomed, and hidden again whenever the part is deactivated.
		this.tzItemsPendientesView.addCreationListener((creado) -> tzItemsPendientesView.setConfirmVisible(false));
		this.tzItemsPendientesView.addActionRequiredListener(new ActionListener() {
			@Override
			public void onActivation() {
				tzItemsPendientesView.setConfirmVisible(RCPUtils.isZoomed(tzItemsPendientesView));
			}
		});
		this.tzItemsPendientesView.addPartListener(new IPartListener() {

			@Override
			public void partActivated(IWorkbenchPart part) {
			}

			@Override
			public void partBroughtToTop(IWorkbenchPart part) {
			}

			@Override
			public void partClosed(IWorkbenchPart part) {
			}

			@Override
			public void partDeactivated(IWorkbenchPart part) {
				tzItemsPendientesView.setConfirmVisible(false);
			}

			@Override
			public void partOpened(IWorkbenchPart part) {
			}

		});
	}

	public TZItemsPendientesView getTzItemsPendientesView() {
		return tzItemsPendientesView;
	}

	public ITipoBasicManager<TipoTransmision> getTipoTransmisionManager() {
		return this.tipoTransmisionManager;
	}

	public ItemValor cambiarCondicionDeCompraDeItem(ItemValor iv, NodoCondicionProveedor ncp) {
		// The four expected discounts are copied as they are, nulls included, while missing
		// bonuses become zero; the same ItemValor comes back, modified in place.
		ItemValorPedido ivp = iv.updateItemValorPedido();
		ivp.setCondicionProveedor(ncp);
		ivp.setDescuento1Esperado(ncp.getDescuento1());
		ivp.setDescuento2Esperado(ncp.getDescuento2());
		ivp.setDescuento3Esperado(ncp.getDescuento3());
		ivp.setDescuento4Esperado(ncp.getDescuento4());
		ivp.setCantidad1Esperado( ncp.getBonificacion1() != null ? ncp.getBonificacion1() : BigDecimal.ZERO);
		ivp.setCantidad2Esperado( ncp.getBonificacion2() != null ? ncp.getBonificacion2() : BigDecimal.ZERO);
		return iv;
	}

	/**
	 * Looks up the provider condition for the item's product, the entity of the item's Valor and
	 * the session node, then sets unit price, cost, rentabilidad, purchase condition and cost with
	 * IVA, and finally the amount.
	 */
	public ItemValor actualizarCostoYCondicionesDeCompra(ItemValor iv) {

		//obtener Nodo Sesion
		Nodo nodoSesion = this.nodoManager.getNodoSesion();

		//obtener el valor.entidad.
		Entidad proveedor = iv.getValor().getEntidad();

		//obtener el ItemCondicionProveedor del producto:
		ItemCondicionProveedor icp = this.getNodoGrupoListaProveedorManager().findOneByProductoProveedor(iv.getProducto(), proveedor, nodoSesion);

		if (icp != null) {
			// obtener lista de precios y costo.
			iv.setPrecioUnitario(icp.getPrecioCompra());
			iv.setPrecioUnitarioOriginal(icp.getPrecioCompra());
			// Base cost comes from the list price item's cost, or zero when there is none; a group
			// list setting below replaces it.
			BigDecimal precioBase = (icp.getItemListaPrecio() != null ? icp.getItemListaPrecio().getPrecioCosto() : null);
			iv.setPrecioCosto(( precioBase !=null ? precioBase : BigDecimal.ZERO ));
			//setear rentabilidad:
			if (icp.getNodoGrupoListaProveedor() != null) {
				iv.setRentabilidad(icp.getNodoGrupoListaProveedor().getRentabilidad());
				// The group list's purchase policy picks the list cost or the suggested price as
				// cost; this branch reads the item list price without a null check, so it must
				// exist whenever a group list is present.
				if (icp.getNodoGrupoListaProveedor().isPoliticaCompraCosto()) {
					iv.setPrecioCosto(icp.getItemListaPrecio().getPrecioCosto());
				} else {
					iv.setPrecioCosto(icp.getItemListaPrecio().getPrecioSugerido());
				}
				// obtener si tiene condicion de compra,
				if (icp.getNodoGrupoListaProveedor().getNodoCondicionProveedor() != null) {
					// sacar del icp el ncp, y meto los datos al itemValor.itemValorPedido.
					iv = this.cambiarCondicionDeCompraDeItem(iv, icp.getNodoGrupoListaProveedor().getNodoCondicionProveedor());
				}
			}

			// calcular costo con iva:
			this.getProductoManager().fillNodoPorTipoAlicuotaIva(iv.getProducto(), this.nodoManager.getNodoSesion());
			BigDecimal alicuota = BigDecimal.ZERO ;
			if (iv.getProducto() != null && iv.getProducto().getNodoPorTipoAlicuotaIva() != null) {
				alicuota = iv.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
			}
			// When the list price includes IVA, the unit price becomes the cost with IVA, and both
			// cost and unit price are reduced by one plus rate over BD_100 and rounded to two
			// decimals; 121.00 at rate 21 gives 100.00.
			if (icp.getListaPrecio() != null && icp.getListaPrecio().getPrecioIncluyeIva() != null && icp.getListaPrecio().getPrecioIncluyeIva()) {
				iv.setPrecioCostoConIva(iv.getPrecioUnitario());
				//recalculo los precios sin iva.
				iv.setPrecioCosto((iv.getPrecioCosto().divide(BigDecimal.ONE.add(alicuota.divide(BigDecimalUtils.BD_100)), 4)).setScale(2, RoundingMode.HALF_UP));
				iv.setPrecioUnitario(iv.getPrecioUnitario().divide(BigDecimal.ONE.add(alicuota.divide(BigDecimalUtils.BD_100)), 5).setScale(2, RoundingMode.HALF_UP));
			} else {
				// Otherwise IVA is added on top: a unit price of 100.00 at rate 21 gives IVA 21.00
				// and a cost with IVA of 121.00.
				BigDecimal iva = (iv.getPrecioUnitario()
						.multiply(alicuota)).divide(BigDecimalUtils.BD_100).setScale(2, RoundingMode.HALF_UP);
				iv.setPrecioCostoConIva(iv.getPrecioUnitario().add(iva).setScale(2, RoundingMode.HALF_UP));
			}
		}

		// Without a group list, any condition and expected discounts and bonuses are reset to
		// zero, and with no list price at all the three prices are zeroed too; all of this needs
		// an existing ItemValorPedido.
		if (icp == null || icp.getNodoGrupoListaProveedor() == null ) {
			ItemValorPedido ivp = iv.getItemValorPedido();
			if (ivp != null)  {
				ivp.setCondicionProveedor(null);
				ivp.setDescuento1Esperado(BigDecimal.ZERO);
				ivp.setDescuento2Esperado(BigDecimal.ZERO);
				ivp.setDescuento3Esperado(BigDecimal.ZERO);
				ivp.setDescuento4Esperado(BigDecimal.ZERO);
				ivp.setCantidad1Esperado(BigDecimal.ZERO);
				ivp.setCantidad2Esperado(BigDecimal.ZERO);
				//poner costo en cero si no hay lista de precios
				if(icp == null || icp.getListaPrecio() == null) {
					iv.setPrecioUnitario(BigDecimal.ZERO);
					iv.setPrecioCosto(BigDecimal.ZERO);
					iv.setPrecioCostoConIva(BigDecimal.ZERO);
				}
			}
		}

		// The amount is computed last, so it uses the unit price after any IVA removal.
		iv.setMonto(actualizarMonto(iv));
		return iv;
	}

	// este actualizar monto a partir del actualizarCostoYCondicionesDecompra.
	public BigDecimal actualizarMonto(ItemValor iv) {
		// Returns quantity times unit price, or null when there is no unit price; the quantity
		// must be non-null.
		if (iv.getPrecioUnitario() != null)
			return iv.getCantidad().multiply(iv.getPrecioUnitario());
		return null;
	}

	public boolean itemsPuedenFusionarse(ItemValor ivExistente, ItemValor ivNuevo) {
		// Two items merge only for the same product and unit prices equal by compareTo, so 10.0
		// and 10.00 match. Their discounts must also agree: both without order data, one without
		// and the other with all discounts null or zero, or both with equal discounts. Expected
		// bonus quantities are not compared.
		if(ivExistente.getProducto().equals(ivNuevo.getProducto())) {
			//controlar que el precio unitario y los descuentos sean los mismos.
			ItemValorPedido ivItem = ivExistente.getItemValorPedido();
			ItemValorPedido ivNuevoItem = ivNuevo.getItemValorPedido();
			if ( ivNuevo.getPrecioUnitario() != null && ivExistente.getPrecioUnitario() != null &&
					ivNuevo.getPrecioUnitario().compareTo(ivExistente.getPrecioUnitario()) == 0
					&& ((ivItem == null && ivNuevoItem == null) || unoNullOtroNullOrZero(ivItem,ivNuevoItem)
							|| unoNullOtroNullOrZero(ivNuevoItem,ivItem)
							|| (ivItem != null && ivNuevoItem != null && mismoDescuentos(ivItem, ivNuevoItem)))
					){
				return true;
			}
		}
		return false;
	}

	private boolean mismoDescuentos(ItemValorPedido ivUno, ItemValorPedido ivDos) {
		if(BigDecimalUtils.equals(ivUno.getDescuento1Esperado(), ivDos.getDescuento1Esperado()) &&
				BigDecimalUtils.equals(ivUno.getDescuento2Esperado(), ivDos.getDescuento2Esperado()) &&
				BigDecimalUtils.equals(ivUno.getDescuento3Esperado(), ivDos.getDescuento3Esperado()) &&
				BigDecimalUtils.equals(ivUno.getDescuento4Esperado(), ivDos.getDescuento4Esperado())) {
			return true;
		}
		return false;
	}

	/**
	 * True only when the first is null and every discount of the second is null or zero; the
	 * caller tries both argument orders because the check is one-sided.
	 */
	private boolean unoNullOtroNullOrZero(ItemValorPedido uno, ItemValorPedido otro) {
		if (uno == null && otro != null && this.isNullOrZero(otro.getDescuento1Esperado())
				&& this.isNullOrZero(otro.getDescuento2Esperado())
				&& this.isNullOrZero(otro.getDescuento3Esperado())
				&& this.isNullOrZero(otro.getDescuento4Esperado())) {
			return true;
		}
		return false;
	}


	protected boolean isNullOrZero(BigDecimal d) {
		// Uses compareTo, so 0.00 counts as zero just like 0 and null.
		if (d != null && BigDecimal.ZERO.compareTo(d) != 0) {
			return false;
		}
		return true;
	}

	public void setDevolucionesHelper(
			DevolucionesYReclamosHelper devolucionesHelper) {
		this.devolucionesHelper = devolucionesHelper;
	}

	public DevolucionesYReclamosHelper getDevolucionesHelper() {
		if (devolucionesHelper == null) {
			devolucionesHelper = new DevolucionesYReclamosHelper();
			devolucionesHelper.setController(this);
		}
		return devolucionesHelper;
	}

	public void setConsultaDePedidosHelper(
			ConsultaDePedidosHelper consultaDePedidosHelper) {
		this.consultaDePedidosHelper = consultaDePedidosHelper;
	}

	public ConsultaDePedidosHelper getConsultaDePedidosHelper() {
		if (consultaDePedidosHelper == null) {
			consultaDePedidosHelper = new ConsultaDePedidosHelper();
			consultaDePedidosHelper.setController(this);
		}
		return consultaDePedidosHelper;
	}

	public IConsultaDePedidosManager getConsultaDePedidosManager() {
		return consultaDePedidosManager;
	}

	public void setConsultaDePedidosManager(
			IConsultaDePedidosManager consultaDePedidosManager) {
		this.consultaDePedidosManager = consultaDePedidosManager;
	}

	public void printReport(Acciones accion, byte[] raw) {
		printReport(accion, raw , null);
	}

	public void printReport(Acciones accion, String text) {
		printReport(accion, null, text);
	}

	private void printReport(Acciones accion, byte[] raw, String text) {
		// Printing asks for authorization under the action's name; when both raw bytes and
		// non-blank text are given, both are printed, while the public overloads always pass only
		// one of them.
		if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
				"Impresión de Reporte", accion.toString())){
			if (raw != null) {
				this.reportManager.print(accion.toString(), raw);
			}
			if (StringUtils.isNotBlank(text)) {
				this.reportManager.print(accion.toString(), text);
			}
		}
	}

	public void actualizarRentabilidad(ItemValor iv) {
		//obtener Nodo Sesion
		Nodo nodoSesion = this.nodoManager.getNodoSesion();

		//obtener el valor.entidad.
		Entidad proveedor = iv.getValor().getEntidad();

		//obtener el ItemCondicionProveedor de cada producto:
		ItemCondicionProveedor icp = this.getNodoGrupoListaProveedorManager().findOneByProductoProveedor(iv.getProducto(), proveedor, nodoSesion);
		// Only a found condition with a group list updates rentabilidad; otherwise the item keeps
		// its previous value.
		if (icp != null && icp.getNodoGrupoListaProveedor() != null) {
			iv.setRentabilidad(icp.getNodoGrupoListaProveedor().getRentabilidad());
		}
	}

	public void actualizarRentabilidad(List<? extends ItemValor> ivList) {
		if (ivList == null || ivList.isEmpty()) {
			return;
		}

		//obtener Nodo Sesion
		Nodo nodoSesion = this.nodoManager.getNodoSesion();

		//obtener el valor.entidad.
		Entidad proveedor = ivList.get(0).getValor().getEntidad();

		List<Producto> productos = this.getActiveHelper().getProductos(ivList);

		//obtener el ItemCondicionProveedor del listado de productos
		Map<Producto, ItemCondicionProveedor> mapICP = this.getNodoGrupoListaProveedorManager().findByProductosProveedor(productos, proveedor, nodoSesion);

		for (ItemValor iv : ivList) {
			ItemCondicionProveedor icp = mapICP.get(iv.getProducto());
			if (icp != null && icp.getNodoGrupoListaProveedor() != null) {
				BigDecimal rentabilidad = icp.getNodoGrupoListaProveedor().getRentabilidad();
				iv.setRentabilidad(rentabilidad);
			}
		}
	}

	public void save(Collection<? extends Valor> entities) throws ValidationException {
		this.save(entities, false, false);
	}

	public void save(Collection<? extends Valor> valores, boolean grabarItemsValor, boolean grabarPrototipos) throws ValidationException {
		// Saves one Valor at a time; an exception stops the loop and the remaining Valor objects
		// are not attempted.
		for (Valor valor : valores) {
			this.save(valor, grabarItemsValor, grabarPrototipos);
		}
	}

	public void save(Valor valor) throws ValidationException {
		this.save(valor, false, false);
	}

	public void save(Valor valor, boolean grabarItemsValor, boolean grabarPrototipos) throws ValidationException {
		// The last flag is always true here. The deleted-item and additional-object lists are
		// cleared only after the save returns, because a ValidationException skips these calls and
		// keeps the pending deletions.
		this.getCoreManager().getValorManager().save(valor, grabarItemsValor, grabarPrototipos, true);
		valor.clearItemsValorEliminados();
		valor.clearObjetosAdicionales();
		valor.clearObjetosAdicionalesParaEliminar();
	}

	/**
	 * RecepcionPedidoHelper receives this manager in its constructor when it is first created.
	 */
	@Autowired
	private IUnidadTrazableManager managerUT;

	@Autowired
	private IPreparacionManager preparacionFacade;

	/**
	 * Searched in list order by getProveedorWS, so when several entries accept a format, the
	 * earlier one wins.
	 */
	private List<IWebServicesProveedores> webServicesProveedores;

	public IWebServicesProveedores getProveedorWS(TipoFormato tipoFormato){
		// Returns the first entry whose aplicaProveedor accepts the format; when none does, it
		// logs the format id and returns null.
		for (IWebServicesProveedores proveedorWS: this.webServicesProveedores) {
			if (proveedorWS.aplicaProveedor(tipoFormato) == true) {
				return proveedorWS;
			}
		}
		logger.error("No encontró proveedor ws para id tipo formato: " + (tipoFormato.getId()).toString());
		return null;
	}

	public boolean entidadesAutorizadas(Operacion operacion) {
		// The LinkedHashSet removes duplicate operation values while keeping their order; each
		// Valor gets its entity set before the protected-entity check.
		Set<OperacionValorBase> operacionesValor= new LinkedHashSet<>(operacion.getOperacionesValor());
		for (OperacionValorBase ov: operacionesValor) {
			this.coreManager.getGenericEntidadManager().setEntidadValor((Valor) ov.getValor(), ov.getValor().getEntidad());
		}
		List<Entidad> entidadesProtegidas = this.getCoreManager().getOperacionManager().entidadesProtegidas(operacion);
		//Si hay alguna entidad protegida, verificar autorización.
		if(entidadesProtegidas.size() > 0) {
			String listaEntidadesProtegidas = "";
			for(Entidad e : entidadesProtegidas) {
				listaEntidadesProtegidas += e.getNombre().trim() + ", ";
			}
			// The last ", " is cut off, so entities "A" and "B" give "A, B".
			listaEntidadesProtegidas = listaEntidadesProtegidas.substring(0, listaEntidadesProtegidas.length() - 2);
			// Authorization uses WHEN_NEEDED; a null user shows the error listing the entities and
			// yields false, and an operation without protected entities returns true with no
			// prompt.
			SegUsuario usuarioAutorizado = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
					"Entidades Protegidas: " + listaEntidadesProtegidas, Acciones.ENTIDADES_PROTEGIDAS.toString(), null, IdentifyController.SHOW_MODE.WHEN_NEEDED, true, true);
			if(usuarioAutorizado == null) {
				NotifierDialog.notify("@@ProtectedEntities", MessagesManager.tra("@@InvalidOrUnauthorizedUser", new String[] {listaEntidadesProtegidas}), NotificationType.ERROR);
				return false;
			}
			return true;
		}
		return true;
	}

	public void actualizarParametroFechaProcesamiento() {
		// Stores the current time as the last processing date parameter.
		Parametro.getManagerInstance().setUltimaFechaProcesamientoPS(Calendar.getInstance());
	}

	public ISucursalWebServiceDelegate getSucursalWebServiceDelegate() {
		return sucursalWebServiceDelegate;
	}

	public void setSucursalWebServiceDelegate(ISucursalWebServiceDelegate sucursalWebServiceDelegate) {
		this.sucursalWebServiceDelegate = sucursalWebServiceDelegate;
	}

	public IInterconsultaStockWsManager getInterconsultaStockWsManager() {
		return interconsultaStockWsManager;
	}

	public void setInterconsultaStockWsManager(IInterconsultaStockWsManager interconsultaStockWsManager) {
		this.interconsultaStockWsManager = interconsultaStockWsManager;
	}

	public IDrogueriaDelSudWSManager getDrogueriaDelSudWSManager() {
		return drogueriaDelSudWSManager;
	}

	public void setDrogueriaDelSudWSManager(
			IDrogueriaDelSudWSManager drogueriaDelSudWSManager) {
		this.drogueriaDelSudWSManager = drogueriaDelSudWSManager;
	}

	public List<IWebServicesProveedores> getWebServicesProveedores() {
		return webServicesProveedores;
	}

	public void setWebServicesProveedores(List<IWebServicesProveedores> webServicesProveedores) {
		this.webServicesProveedores = webServicesProveedores;
	}

	public IUnidadTrazableManager getManagerUT() {
		return managerUT;
	}

	public IPreparacionManager getPreparacionFacade() {
		return preparacionFacade;
	}

	public IBasicReadOnlyManager<TipoPedido> getTipoPedidoManager() {
		return this.tipoPedidoManager;
	}

	public IEntidadManager<Caja, EntidadRelacion> getCajaManager() {
		return cajaManager;
	}

	public void setCajaManager(IEntidadManager<Caja, EntidadRelacion> cajaManager) {
		this.cajaManager = cajaManager;
	}

	private OperacionCompraModel compraModel;

	public OperacionCompraModel getCompraModel() {
		return compraModel;
	}

	public void setCompraModel(OperacionCompraModel compraModel) {
		this.compraModel = compraModel;
	}

	public IDrogueriaBrinovikWSManager getDrogueriaBrinovikWSManager() {
		return drogueriaBrinovikWSManager;
	}

	public void setDrogueriaBrinovikWSManager(IDrogueriaBrinovikWSManager drogueriaBrinovikWSManager) {
		this.drogueriaBrinovikWSManager = drogueriaBrinovikWSManager;
	}

	public List<StockProductoSucursal> interconsultaStockSeleccionados(List<Long> idNodos, List<Producto> productos) {
		// Takes node ids directly. An empty product list or an empty API answer gives an empty
		// list, and unlike interconsultaStock no fallback web service is tried.
		if (CollectionUtils.isEmpty(productos))
			return Collections.emptyList();
		InterconsultaStockWsClient icswc = new InterconsultaStockWsClient(localSession);
		Nodo nodoSesion = nodoManager.getNodoSesion();
		List<DetallesPorNodoJS> detallesPorNodoJS = icswc.interconsultaStockConApiIds(nodoSesion, productos, idNodos);
		if (CollectionUtils.isEmpty(detallesPorNodoJS))
			return Collections.emptyList();
		return icswc.transformJSAPIStockEnSucursal(detallesPorNodoJS);
	}

}
