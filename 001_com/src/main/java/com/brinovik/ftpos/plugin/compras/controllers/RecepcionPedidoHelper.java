/*
 * Runs the purchase-order reception screen. It lists the orders still to be received, loads the
 * items of the orders the user ticks (all from one provider) into an editable grid, and confirms
 * them into receipts, invoices, claims and traceability events. Key, property-change and
 * cell-selection listeners on the two grids start most actions: ticking orders, editing received
 * units, scanning products, Enter and F10. Shared fields hold the chosen provider, the entry mode
 * (by product or by shortages), the digital invoices in play and flags that block a second
 * confirmation. runOperation must run first, because it loads the reception operation type and
 * registers the listeners the later steps rely on.
 */
package com.brinovik.ftpos.plugin.compras.controllers;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.valor.ComprobanteExistingListSearchDialog;
import com.brinovik.ftpos.commons.search.valor.ComprobanteSearchGridRow;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.compras.manager.IRecepcionPedidoManager;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.grid.event.ConfirmRowSelectionKeyEventListener;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.compras.events.TrazabilidadLoteItemValorComprasSelection;
import com.brinovik.ftpos.plugin.compras.model.ComprasBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoRecibidoGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.RecepcionPedidoGridRow;
import com.brinovik.ftpos.plugin.compras.views.ComprasCodeBarReaderHelper;
import com.brinovik.ftpos.plugin.compras.views.PrevioConfirmacionRecepcionDialog;
import com.brinovik.ftpos.plugin.compras.views.TZItemsPendientesView;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.commons.dialog.FacturasPendientesLocalDialog;
import com.brinovik.ftpos.commons.dialog.lote.IngresoTzDialog;
import com.brinovik.ftpos.commons.dialog.lote.TzHelper;
import com.brinovik.ftpos.commons.facturaDigital.FacturaDigitalDatosNodo;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.prototipo.PrototipoModel;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchDialog;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchGridRow;
import com.brinovik.ftpos.commons.search.valor.ValorRobotSearchDialog;
import com.brinovik.ftpos.commons.search.valor.ValorRobotSearchGridRow;
import com.brinovik.ftpos.commons.trazabilidad.DatamatrixParser;
import com.brinovik.ftpos.commons.trazabilidad.model.ResultTransaccionesNoConfirmadas;
import com.brinovik.ftpos.commons.trazabilidad.model.Transaccion;
import com.brinovik.ftpos.commons.trazabilidad.model.TransaccionesNoConfirmadasRequest;
import com.brinovik.ftpos.commons.ws.IWebServicesProveedores;
import com.brinovik.ftpos.compras.RemitoDeRecepcion;
import com.brinovik.ftpos.compras.manager.IDevolucionesYReclamosManager;
import com.brinovik.ftpos.compras.pedidos.exportadores.CompositeExport;
import com.brinovik.ftpos.compras.pedidos.exportadores.IExportador;
import com.brinovik.ftpos.domain.dao.sqlstatistics.QueryStats;
import com.brinovik.ftpos.exception.ConcurrencyException;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.json.dto.apipr.InvoiceDTO;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.compras.OperacionCompras;
import com.brinovik.ftpos.plugin.compras.TotalesCompras;
import com.brinovik.ftpos.plugin.compras.facturadigital.BusquedaComprobantesLocalesHelper;
import com.brinovik.ftpos.plugin.compras.facturadigital.FacturaDigitalHelper;
import com.brinovik.ftpos.plugin.compras.model.DiferenciasPedidoFDGridRow;
import com.brinovik.ftpos.plugin.compras.model.DiferenciasPedidoGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoActivoInsertGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoComprasSearchGridRow;
import com.brinovik.ftpos.plugin.compras.model.OperacionCompraModel;
import com.brinovik.ftpos.plugin.compras.model.SeleccionReclamosSugeridosGridRow;
import com.brinovik.ftpos.plugin.compras.model.TZItemsPendientesGridRow;
import com.brinovik.ftpos.plugin.compras.views.DiferenciasPedidoDialog;
import com.brinovik.ftpos.plugin.compras.views.DiferenciasPedidoFDDialog;
import com.brinovik.ftpos.plugin.compras.views.GlnDialog;
import com.brinovik.ftpos.plugin.compras.views.IngresoFacturaDialog;
import com.brinovik.ftpos.plugin.compras.views.ItemPedidoActivoInsertDialog;
import com.brinovik.ftpos.plugin.compras.views.ItemRecibirPedidoEditDialog;
import com.brinovik.ftpos.plugin.compras.views.ReporteRecepcionPedidoDialog;
import com.brinovik.ftpos.plugin.compras.views.SeleccionReclamosSugeridosDialog;
import com.brinovik.ftpos.plugin.compras.views.TratamientoFaltasDialog;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.Proveedor;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoDAOHelper;
import com.brinovik.ftweb.gestion.producto.ProductoFiltro;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.seguridadHiber.model.SegUsuario;
import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Set;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;

public final class RecepcionPedidoHelper extends AbstractComprasHelper {
	public static final Long TIPO_OPERACION_PARA_INGRESO_Y_CONTROL_FACTURAS = TipoOperacion.ID_INGRESO_Y_CONTROL_FACTURAS;
	public static final Long TIPO_OPERACION_PARA_INGRESO_Y_CONTROL_TRANSFERENCIAS = TipoOperacion.ID_INGRESO_Y_CONTROL_TRANSFERENCIAS;
	public static final Long TIPO_OPERACION_PARA_INGRESAR_LIQUIDACION_MANDATO_PROV = TipoOperacion.ID_INGRESAR_LIQUIDACION_MANDATO_PROV;
	/**
	 * Returned by mostrarComprobantesSeleccionados when a concept of a shown invoice fails to
	 * save. buscarComprobantesLocales matches it in the same switch as the dialog codes 0 and 1,
	 * so it must stay different from both.
	 */
	public static final int SAVE_ERROR_ID = 999;

	/** Pedido seleccionado en la grilla de pedidos pendientes */
	private Pedido pedidoPendienteSeleccionado;
	/** Indica si el ingreso va a ser por producto o por presentacion.
		Incialmente no se asigna ningún valor, para definir tipo de ingreso segun los pedidos seleccionados. */
	private Boolean ingresoPorProducto = null;
	/** Confirmación de la UI para crear la operación de ingreso de mercadería */
	private PrevioConfirmacionRecepcionDialog.Resultado confIngreso;
	/** Proveedor de lor pedidos seleccionados*/
	private Long proveedorIdSeleccionado = null;
	/** Factura seleccionada - para todos los items **/
	private Long idValorSeleccionado = null;
	/** Valor de tipo factura o remito conformado */
	private Long idValorCreado = null;

	/**
	 * Used to reread persisted traced units, so their stored stock is current before lot stock is
	 * added up or orders are saved with their traceability objects.
	 */
	private final IUnidadTrazableManager unidadTrazableManager;
	/**
	 * Read once when the helper is built. When true, unit-traced events moved to a receipt get
	 * state "A" whatever their transaction id, and the TRAZAINFORMA checks before confirming are
	 * skipped.
	 */
	private final boolean brasil = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();
	/**
	 * Set when '*' is pressed and cleared after the bulk selection on release. While it is true,
	 * the view's 'selected' listener ignores events, so the per-order processing doesn't run for
	 * each row the bulk toggle touches.
	 */
	private Boolean multipleSelection = false;
	/* Listado de pedidos seleccionados. */
	private List<Valor> valoresPendYFaltas;
	/* Listado de items Pendientes Y Faltas que se van a procesar */
	private List<ItemValor> itemsPendYFaltas = null;
	/* Listado de reclamos a generar despues de confirmar los ingresos */
	private List<Valor> reclamosAGenerar;
	/**
	 * Robot merchandise loads already applied to the current selection. They go to the robot
	 * search dialog and to the final save. The list is replaced after each saved receipt and
	 * restored from the memento when a save fails.
	 */
	private List<Valor> valoresCargaMercaderia = new ArrayList<Valor>();

	/**
	 * Scratch timestamp shared by the timing logs of cargarItemsARecibir.
	 */
	long time;
	/**
	 * Loaded on the first runOperation and cached. Nearly every traceability check, prototype
	 * dialog and receipt type lookup takes it, so those calls depend on runOperation having run.
	 */
	private TipoOperacion tipoOpRecibir = null;
	
	/** Key: idItemValor - id factura **/
	Map<Long, Factura> facturasDigitales = new HashMap<Long, Factura>();
	/** Key: id producto */
	Map<Long, Factura> facturasAcumuladas = new HashMap<Long, Factura>();
	/**
	 * Keyed by product id: the summed quantity of pending encargos, and whether the user has
	 * already been warned about that product. Both maps are rebuilt by obtenerEncargos each time
	 * an order is ticked on its own.
	 */
	Map<Long, BigDecimal> mapEncargoCant = new HashMap<>();
	Map<Long, Boolean> mapEncargoFlag = new HashMap<>();

	/**
	 * Same pair of maps for vales, rebuilt by obtenerVales. A flag turns true after
	 * mostrarEncargosVales shows its notice, so each product is announced once per rebuild.
	 */
	Map<Long, BigDecimal> mapValeCant = new HashMap<>();
	Map<Long, Boolean> mapValeFlag = new HashMap<>();
	
	/** Este es el remito emitido al confirmar la mercaderia. */
	private Valor ultimoRemitoEmitido = null;
	/** Columna de la grilla que sera la propiedad seleccionada cuando se use el comprobante multiple*/
	private String selectedProperty = "nroFactura";
	/** Indica que se confirmó una operación y esta quedó en inconsistencia. Se pide reiniciar la aplicación */
	private boolean flagConfirmoOperacion = false;
	/** Indica que se está confirmando una operación */
	private boolean flagConfirmacionEnCurso = false;
	/** Cuando se muestra el aviso de vencimientos una vez, no se vuelve a preguntar. */
	private boolean noVolverAPreguntarVencimientoTz = false;
	/** Controla si se esta editando un item **/
	private boolean flagEdicionPrototipoEnCurso = false;
	
	/** Vales pendientes relacionados con el pedido */
	private List<ItemValor> itemsVales = null;
	/** Encargos pendientes relacionados con el pedido */
	private List<ItemValor> itemsEncargos = null;
	
	/** Flag que se activa cuando se quiere cancelar la carga del valor */
	private boolean flagCancelaCargaFactura = false;

	/**
	 * Created lazily and kept, so addListenersGrillaItemsValorCompras can remove and re-add the
	 * same instance without stacking duplicate registrations.
	 */
	private ConfirmRowSelectionKeyEventListener<ItemPedidoRecibidoGridRow> confirmRowSelectionKeyEventListener;

	/** listener de celdas de la grilla.
	 * @see com.brinovik.ftpos.grid.event.GridCellSelectionEventListener */
	private GridCellSelectionEventListener gridCellSelectionEventListener;
	/**
	 * Lazily created single instance for the same reason. Its inner guard field persists between
	 * events because the instance is reused.
	 */
	private PropertyChangeListener propertyChangeListener;

	/**
	 * Taken from the focused order row when deletion starts. The helper predicates below read it,
	 * so they are meaningful only during eliminarPedidoRecibido.
	 */
	private Pedido pedidoParaEliminar = null;

	/** Grilla de pedidos que ya tiene registrados el key listener y el property change listener */
	private Object grillaConListeners = null;
	/** Indica si ya se registró el handler de trazabilidad en el Publisher */
	private boolean handlerTzRegistrado = false;
	
	/**
	 * Only stores its collaborators. Grids, listeners and the operation type are set up later by
	 * runOperation.
	 */
	public RecepcionPedidoHelper(ItemValorComprasController controller, IUnidadTrazableManager unidadTrazableManager) {
		this.unidadTrazableManager = unidadTrazableManager;
		this.setController(controller);
	}
	
	/**
	 * Shortcut to the controller's reception manager, which supplies pending orders, item counts,
	 * encargos, vales, receipt grouping and the final confirmation.
	 */
	private IRecepcionPedidoManager getRecPedManager() {
		return getController().getRecepcionPedidoManager();
	}
	
	@Override
	public void runOperation() {
		
		// Old post-processing rows are purged and pending stock movements are processed before the
		// screen reloads, so stocks read for the new grid already include them.
		revisarMovimientosPostprocesoPendientes();
		getController().removeListeners();
		// The reception operation type is looked up only once per helper. It is cached for every
		// later traceability and prototype call.
		if (tipoOpRecibir == null) {
			tipoOpRecibir = getRecPedManager().getTipoOperacionRecibir();
		}
		getController().activateTZContext();
		// An empty ProductoSelection clears the product-dependent views. The selection fields are
		// reset next, so a reload starts with no provider, no entry mode and no robot loads.
		getItemsValorComprasView().fireSelectionChanged(new SelectionChangedEvent(getItemsValorComprasView(), new ProductoSelection(null)));
		ingresoPorProducto = null;
		proveedorIdSeleccionado = null;
		idValorSeleccionado = null;
		valoresCargaMercaderia.clear();

		// flagConfirmoOperacion is true only while grabarOperacion saves. Finding it still true
		// here means an earlier confirmation never reached its reset, so the user is told to
		// restart.
		if (flagConfirmoOperacion) {
			OptionDialog.openWarning("Inconsistencia Confirmación",
					"Alguna confirmación previa no se completó de forma exitosa y T&S "
							+ "quedó en un estado inconsistente, reinicie.", -1);
		}
		getItemsPedidosGridRows().removeAllRows();
		// Order rows are rebuilt from scratch on each run. The item count of every order is
		// fetched in one call and attached to its row.
		List<Pedido> pedidosARecibir = getRecPedManager().getPedidos();
		logger.debug("CANTIDAD PEDIDOS PENDIENTES DE RECEPCIÓN: " + pedidosARecibir.size());
		Map<Long, Integer> countItems = getRecPedManager().getCountItemsPorPedido(pedidosARecibir);
		this.setRows(this.getRowList(pedidosARecibir, countItems));
		logger.debug("FIN CARGA DE GRILLA DE PEDIDOS A RECIBIR.");
		
		// runOperation runs again after every confirmation, deletion and new counter order.
		// Comparing grid builder instances keeps the key and property listeners from being added
		// twice to the same grid, which would handle every key and selection twice.
		boolean grillaNueva = grillaConListeners != this.getPedidoView().getRecepcionPedidoGridBuilder();
		grillaConListeners = this.getPedidoView().getRecepcionPedidoGridBuilder();
		if (grillaNueva) {
		this.getPedidoView().getRecepcionPedidoGridBuilder().addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				// selCol is only a guard against a grid with no selected row; the row is read
				// again below for the actual work.
				GridAnnotatedBuilder<RecepcionPedidoGridRow> grillaRP = getPedidoView().getRecepcionPedidoGridBuilder();
				RecepcionPedidoGridRow selCol = grillaRP.getSelectedRow();
				
				if(selCol == null) return;
				
				// While doit is still true, '*' and '+' drive the selection and clear doit once
				// handled. Enter and F10 are acted on only in the other branch, that is, when the
				// event arrives with doit already false.
				if (e.doit) {
					
					RecepcionPedidoGridRow selRow = grillaRP.getSelectedRow();
					Pedido pedidoSel = selRow.getPedido();
					EntidadThin proveedorSel = pedidoSel.getProveedor();
					// '*' toggles the whole provider. It needs the earlier key press to have set
					// multipleSelection, and it clears the flag at the end, so one press and
					// release acts once.
					if (esTeclaSeleccionarTodo(e) && multipleSelection) {
						if (hayOtrosPedidosSeleccionados(pedidoSel)) {
							e.doit = false;
							return;
						}
						
						// A change of provider resets the entry mode, so procesarSeleccion asks
						// again. The same provider keeps the mode already chosen.
						if (!(proveedorIdSeleccionado != null && proveedorIdSeleccionado.equals(proveedorSel.getId()))) {
							ingresoPorProducto = null;
						}
						proveedorIdSeleccionado = proveedorSel.getId();
						idValorSeleccionado = null;

						// If any order of this provider is ticked, '*' unticks every order.
						// Otherwise it ticks all orders of the provider. Example: three orders of
						// one provider with none ticked all become ticked; pressing '*' again
						// unticks them.
						if (haySeleccionPreviaParaElProveedor(proveedorSel)) {
							deseleccionarTodosLosPedidos();
						} else {
							seleccionarTodosLosPedidosDelMismoProveedor(proveedorIdSeleccionado, selRow);
						}
						
						// The product cache is cleared so products load fresh for the new set of
						// orders.
						cacheProductos.clear();
						
						// procesarSeleccion handles the focused row, including the blocking and
						// entry-mode checks. The loop below only loads items for the other ticked
						// rows, so those checks aren't repeated for them.
						procesarSeleccion(selRow);
			
						for (RecepcionPedidoGridRow row : grillaRP.getRows()) {
							if (row.isSelected() && selRow != row) {
								cargarItemsARecibir(row.getPedido());
							}
						}
			
						getItemsPedidosGridRows().refresh();
						grillaRP.refresh();
						// Cleared only after every row has changed, so the view listener resumes
						// for later single selections.
						multipleSelection = false;
						e.doit = false;
					} else if (esTeclaSeleccionarUno(e)) {
						// Leaves the key unconsumed when another provider's orders are ticked;
						// hayOtrosPedidosSeleccionados has already shown the error.
						if (hayOtrosPedidosSeleccionados(pedidoSel)) {
							return;
						}
						if (!(proveedorIdSeleccionado != null && proveedorIdSeleccionado.equals(proveedorSel.getId()))) {
							ingresoPorProducto = null;
						}
						proveedorIdSeleccionado = proveedorSel.getId();
						idValorSeleccionado = null;
			
						selRow.setSelected(!selRow.isSelected());
						grillaRP.getPropertyChangeSupport().firePropertyChange(
								new PropertyChangeEvent(selRow, "selected", !selRow.isSelected(), selRow.isSelected()));
											
						getItemsPedidosGridRows().refresh();
						grillaRP.refresh();
						e.doit = false;
					}
				} else {
					
					logger.debug(" key character: " + e.character + " keycode: " + e.keyCode);

					// Enter opens the edit dialog over the loaded items, and F10 confirms the
					// whole reception.
					if (e.keyCode == SWT.CR) {
						abrirDetallePedidoEdicion();
					}
	
					int keyCode = e.keyCode;
					
					if (e.keyCode == SWT.F10) {
						confirmarOperacion();
					}
					e.doit = false;
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				// Pressing '*' raises multipleSelection before the release handler runs, which
				// mutes the per-row selection listener during the bulk toggle.
				if (esTeclaSeleccionarTodo(e)) {
					multipleSelection = true;
				}
			}
			private boolean esTeclaSeleccionarTodo(KeyEvent e) {
				// Both the keypad key code and the typed character are accepted, so the main
				// keyboard and the keypad behave the same; '+' is tested the same way.
				if (e.keyCode == SWT.KEYPAD_MULTIPLY || e.character == '*') {
					return true;
				}
				return false;
			}

			private boolean esTeclaSeleccionarUno(KeyEvent e) {
				if (e.keyCode == SWT.KEYPAD_ADD || e.character == '+') {
					return true;
				}
				return false;
			}

			/** Indica si hay otro pedido del mismo proveedor seleccionado */
			private boolean haySeleccionPreviaParaElProveedor(EntidadThin proveedor) {
				// Returns true at the first ticked row whose order belongs to the provider,
				// comparing provider ids.
				for (RecepcionPedidoGridRow row : getPedidoView().getRecepcionPedidoGridBuilder().getRows()) {
					if (row.getPedido().getProveedor().getId().equals(proveedor.getId()) && row.isSelected()) {
						return true;
					}
				}
				return false;
			}

			/** Deselecciona todos los pedidos */
			private void deseleccionarTodosLosPedidos() {
				for (RecepcionPedidoGridRow row : getPedidoView().getRecepcionPedidoGridBuilder().getRows()) {
					row.setSelected(false);
				}
				logger.trace("Se deseleccionaron todos los Pedidos.");
			}

			/**
			 * Selecciona todos los pedidos del proveedor
			 */
			private void seleccionarTodosLosPedidosDelMismoProveedor(Long idProveedor,
					RecepcionPedidoGridRow selRow) {
				logger.trace("Se seleccionan todos los Pedidos del mismo Proveedor.");
				// Every row gets an explicit state, so rows of other providers are unticked too.
				// The events carry selRow as source and no property name, so listeners that filter
				// on 'selected' ignore them.
				for (RecepcionPedidoGridRow row : getPedidoView().getRecepcionPedidoGridBuilder().getRows()) {
					boolean seleccionar = row.getPedido().getProveedor().getId().equals(idProveedor);
					row.setSelected(seleccionar);
					getPedidoView().getRecepcionPedidoGridBuilder().getPropertyChangeSupport()
						.firePropertyChange(new PropertyChangeEvent(selRow, null, !seleccionar, seleccionar));
				}
			}
		});
		
		}
		// Reset on every run. As the user moves through item rows, the product views follow the
		// selection, firing only when the row changes and has a product.
		getController().setGridViewSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ejecutarSelectionListener = false;
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				for (Iterator<IGridRow<ItemPedidoRecibidoGridRow>> it = selection.iterator(); it.hasNext();) {
					ItemPedidoRecibidoGridRow row = it.next().getRow();
					// lastItemSelectedRow keeps the product views from being notified again when
					// the same row is selected twice in a row.
					if (lastItemSelectedRow != row && row.getProducto() != null) {								
						logger.trace("Se seleccionó el ítem " + row.getItemValor());
						getController().fireProductoChanged(row.getProducto());
					}
					lastItemSelectedRow = row;
				}
			}
		});
		
		if (grillaNueva) {
		// Single-order path: a 'selected' change outside a bulk toggle loads or removes that
		// order's items. It then focuses the first item, refreshes totals and reloads the encargo
		// and vale sums used by the later notices.
		getPedidoView().addPropertyChangeListener(event -> {
			if ("selected".equals(event.getPropertyName()) && !multipleSelection) {
				RCPUtils.imBusy(true);
				logger.trace("Se seleccionó el pedido a recibir: " + ((RecepcionPedidoGridRow) event.getSource())
						.getValor());
				
				procesarSeleccion((RecepcionPedidoGridRow) event.getSource());
	
				// With no order left ticked, the pending-traceability rows of the previous
				// selection are dropped and the view is marked invalid; the TRAZAINFORMA check
				// before confirming rejects an invalid view.
				if (CollectionUtils.isEmpty(getPedidosSeleccionados())) {
	
					TZItemsPendientesView tzView = getController().getTzItemsPendientesView();
					if (tzView.isCreated()) {
						tzView.eliminarRows();
						tzView.setValida(false);
					}
				}
				
				if (CollectionUtils.isNotEmpty(getItemsPedidosGridRows().getRows())) {
					
					ItemPedidoRecibidoGridRow iprgr = getItemsPedidosGridRows().getRow(0);
					
					getItemsPedidosGridRows().selectCell(iprgr, "nombreProducto");
					actualizarTotalesComprasView(iprgr);
					
					obtenerEncargos();
					obtenerVales();
					
					logger.debug("Fin de la carga");
				} else {
					// With no items, totals are computed from an empty row, so the totals view
					// shows no provider and the sums of an empty grid.
					actualizarTotalesComprasView(new ItemPedidoRecibidoGridRow());
				}
				
				RCPUtils.imBusy(false);
			}
		});
		
		}
		// The traceability selection handler is registered on the Publisher only once per helper.
		// Each event opens the lot or unit dialog for the items it carries.
		if (!handlerTzRegistrado) {
		handlerTzRegistrado = true;
		Publisher.addHandler(new EventHandler<TrazabilidadLoteItemValorComprasSelection>(
				TrazabilidadLoteItemValorComprasSelection.class) {

			@Override
			public void runEvent(TrazabilidadLoteItemValorComprasSelection e) {
				abrirDialogTz(e.getItems(), e.isTzLote(), e.isCrearNuevoET(), e.getDesdeLectorBarras());
			}
		});
		
		}
		getController().addListeners();
		this.getPedidoView().getRecepcionPedidoGridBuilder().refresh();
		cacheProductos.clear();
		this.getPedidoView().getRecepcionPedidoGridBuilder().forceFocus();
		// idValorCreado is set by addNewPedido just before it calls runOperation. The new counter
		// order is found among the reloaded rows, ticked and processed, and the id is cleared so
		// later runs don't select it again.
		if(idValorCreado!=null) {
			logger.debug("RECEPCION POR MOSTRADOR - ID VALOR CREADO: "+idValorCreado);
			// Buscamos la fila con ese id valor y la seleccionamos.
			for(RecepcionPedidoGridRow rpgr : getRecepcionPedidoGridRows()) {
				if(rpgr.getValor().getId().equals(idValorCreado)) {
					rpgr.setSelected(true);
					procesarSeleccion(rpgr);
					
					if (!getItemsPedidosGridRows().getRows().isEmpty()) {
						ItemPedidoRecibidoGridRow iprgr = getItemsPedidosGridRows().getRow(0);
						getItemsPedidosGridRows().selectCell(iprgr, "nombreProducto");
					}
					
					break;
				}
			}
			idValorCreado=null;
		}
	}
	
	/**
	 * Offers the invoices already tied to the loaded items and the digital invoices. Returns the
	 * comprobante of the first row chosen, or null when the dialog returns nothing or an empty
	 * list.
	 */
	protected Valor abrirDialogFacturas() {
		List<OperacionValor> comprobantes = obtenerFacturasPedidosSeleccionados();
		ComprobanteExistingListSearchDialog dialog = new ComprobanteExistingListSearchDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), getCoreManager(),
				null, getLocalSession().getUsuarioManager(), getLocalSession().getPuestoVenta(),
				null, null, getLocalSession(), getController().getCajaManager(), comprobantes);
		List<ComprobanteSearchGridRow> rows = dialog.myShow();

		ComprobanteSearchGridRow row = rows != null ? !rows.isEmpty() ? rows.get(0) : null : null;
		if (row == null) {
			return null;
		}
		return row.getValorComprobante();
	}

	/**
	 * @return operaciones valores correspondientes a las ordenes de compra seleccionadas
	 */
	private List<OperacionValor> obtenerFacturasPedidosSeleccionados() {
		// Invoices come from the invoiced grid items first, then the digital and accumulated
		// invoice maps, all deduplicated by codification through agregarFacturaSearch.
		List<OperacionValor> operacionesValor = new ArrayList<OperacionValor>();
		List<Valor> facturas = new ArrayList<Valor>();
		if (getItemsPedidosGridRows().getRows() != null) {
			for (ItemPedidoRecibidoGridRow ivRow : getItemsPedidosGridRows().getRows()) {
				if(ivRow.getItemPedido() != null && ivRow.getItemPedido().isFacturado()) {
					agregarFacturaSearch(facturas, ivRow.getItemPedido().getItemValorPedido().getFactura());
				}
			}
			for (Factura fd : facturasDigitales.values()) {
				agregarFacturaSearch(facturas, fd);
			}
			for (Factura fa : facturasAcumuladas.values()) {
				agregarFacturaSearch(facturas, fa);
			}
			if (CollectionUtils.isNotEmpty(facturas)) {
				// Operations are filled in one call. Each invoice then contributes only the first
				// OperacionValor of its set, with the invoice and its operation initialized so the
				// dialog can show them.
				getValorManager().fillOperacionesValor(facturas);
				for (Valor factura : facturas) {
					if (factura.getOperacionesValor() != null && !factura.getOperacionesValor().isEmpty()) {
						List<OperacionValor> arrayList = new ArrayList<OperacionValor>(factura.getOperacionesValor());
						OperacionValor ov = arrayList.get(0);
						// An OperacionValor already collected is skipped, as when two invoices
						// lead to the same one.
						if (!operacionesValor.contains(ov)) {
							Factura fc = (Factura) ov.getValor();
							getCoreManager().getValorManager().initialize(fc, fc.getCentroEmision());
							getCoreManager().getOperacionManager().initializeAll(ov.getOperacion());
							operacionesValor.add(ov);
						}
					}
				}
				return operacionesValor;
			}
			return operacionesValor;
		}
		return operacionesValor;
	}

	/** Agrega la factura a la lista si no hay otra con la misma codificación. */
	private void agregarFacturaSearch(List<Valor> facturas, Factura factura) {
		boolean existe = false;
		for(Valor f : facturas) {
			if(f.getCodificacion().equals(factura.getCodificacion())) {
				existe = true;
				break;
			}
		}
		if(!existe) {
			facturas.add(factura);
		}
	}

	/** provee una lista de las filas en la grilla de recepción **/
	private List<RecepcionPedidoGridRow> getRecepcionPedidoGridRows() {
		return getPedidoView().getRecepcionPedidoGridBuilder().getGridRows();
	}

	@Override
	protected GridAnnotatedBuilder<? extends PedidosBaseGridRow> createGridPedidos(Composite parent) {
		// Pending orders show in a grid built from RecepcionPedidoGridRow annotations; the items
		// grid below uses ItemPedidoRecibidoGridRow.
		return new GridAnnotatedBuilder<RecepcionPedidoGridRow>(parent, RecepcionPedidoGridRow.class);
	}

	@Override
	protected GridAnnotatedBuilder<? extends ComprasBaseGridRow> createGridItemsValorcompras(Composite parent) {
		return new GridAnnotatedBuilder<ItemPedidoRecibidoGridRow>(parent, ItemPedidoRecibidoGridRow.class);
	}

	@Override
	protected <T extends ComprasBaseGridRow> ComprasCodeBarReaderHelper<T> createComprasCodeBarReaderHelper(
			Composite parent, GridAnnotatedBuilder<T> createdGridItemsValorcompras) {
		// The scanned traceability data is stored on the row before the base class fires its
		// change, so the product-name handler can read it through getDatosTrazabilidad.
		return new ComprasCodeBarReaderHelper<T>(parent, createdGridItemsValorcompras) {
			@Override
			protected void fireChangeEvent(T row, DatosTrazabilidad newValue) {
				((ItemPedidoRecibidoGridRow) row).setDatosTrazabilidad(newValue);
				super.fireChangeEvent(row, newValue);
			}
		};
	}


	@Override
	protected void addKeyListenerGrillaItemsValorCompras(
			GridAnnotatedBuilder<? extends ComprasBaseGridRow> pedidosGrid) {
		// F12 resets the report's receipt and opens report selection. Insert adds an item through
		// the active-order helper. Esc removes invalid lines; it is tested on its own, outside the
		// first if-else chain.
		pedidosGrid.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.F12) {
					setRptPorRemito(null);
					seleccionReporteConTipoGrupo();
				} else if (e.keyCode == SWT.INSERT) {
					// agrego un nuevo item al pedido activo
					getController().getPedidoActivoHelper().addNewItemCompras();
				}

				// tecla escape: elimino las lineas no validas
				if (e.keyCode == SWT.ESC) {
					getItemsValorComprasView().eliminarLineasNoValidas();
				}

			}
		});
	}

	@Override
	protected void addListenersGrillaItemsValorCompras(
			GridAnnotatedBuilder<? extends ComprasBaseGridRow> itemsValorComprasGrid) {
		// Each listener is removed before it is added. Since the instances are lazily created and
		// reused, this keeps exactly one registration even when the method runs more than once on
		// the same grid.
		getController().setGridViewPropertyChangeListener(getPropertyChangeListener());
		getItemsPedidosGridRows().removeGridCellSelectionEventListener(getGridCellSelectionEventListener());
		getItemsPedidosGridRows().addGridCellSelectionEventListener(getGridCellSelectionEventListener());

		getItemsPedidosGridRows().removeConfirmRowSelectionKeyEventListener(getConfirmRowSelectionKeyEventListener());
		getItemsPedidosGridRows().addConfirmRowSelectionKeyEventListener(getConfirmRowSelectionKeyEventListener());
	}


	/**
	 * Retorna el {@link PropertyChangeListener} para ser escuchado por la
	 * GrillaItemsPedidos.
	 *
	 * @return el {@link PropertyChangeListener} para ser escuchado por la
	 *         GrillaItemsPedidos.
	 *
	 */
	private PropertyChangeListener getPropertyChangeListener() {

		if (propertyChangeListener == null) {
			propertyChangeListener = new PropertyChangeListener() {
				// Keeps onEditColNombreProducto from starting a second search while one is open.
				// It is reset when the handler finishes and in the catch block.
				private boolean isSearchingByProductName = false;

				@Override
				public void propertyChange(PropertyChangeEvent event) {
					ItemPedidoRecibidoGridRow row = null;
					boolean recibirItemEnEjecucion = false;
					try {
						String propertyName = event.getPropertyName();
						Object newValue = event.getNewValue();
						Object oldValue = event.getOldValue();
						row = (ItemPedidoRecibidoGridRow) event.getSource();

						// The edited column decides the action. Received units run the reception
						// logic; the listed quantity, amount and claim columns only rebind and
						// mark the row; the product name runs the product search.
						if ("recibidas".equalsIgnoreCase(propertyName)) {
							onEditColRecibidas(row,recibirItemEnEjecucion, newValue, oldValue);
						} else if("unidadesFacturadas".equalsIgnoreCase(propertyName) || "netoFacturado".equalsIgnoreCase(propertyName) || "baseFacturada".equalsIgnoreCase(propertyName)
								|| "condicionFacturadaPorc".equalsIgnoreCase(propertyName) || "condicionFacturadaMonto".equalsIgnoreCase(propertyName)
								|| "faltas".equalsIgnoreCase(propertyName) || "unidadesADevolver".equalsIgnoreCase(propertyName) || "solicitudFactura".equalsIgnoreCase(propertyName)
								|| "reclamoImportes".equalsIgnoreCase(propertyName) || "reclama".equalsIgnoreCase(propertyName)
								|| "condicionFacturadaMonto".equalsIgnoreCase(propertyName) || "condicionFacturadaPorc".equalsIgnoreCase(propertyName)) {
							this.onEditOtrasColumnas(row);
						} else if ("nombreProducto".equals(propertyName)) {
							this.onEditColNombreProducto(row,newValue, oldValue);
						}

					} catch (Exception e) {
						// Any failure drops the edited row from the grid, so a half-built row
						// never stays visible. It also clears the search guard so the next edit
						// can search.
						isSearchingByProductName=false;
						if (row != null) {
							getItemsPedidosGridRows().removeRow(row);
							getItemsPedidosGridRows().refresh();
						}
						logger.error("Error en propertyChange", e);
					}

				}

				private void onEditColRecibidas(ItemPedidoRecibidoGridRow row, boolean recibirItemEnEjecucion, Object newValue, Object oldValue) {
					// Events whose new value differs from the row's current received count are
					// ignored, so only events that match the row's state are acted on.
					if (newValue == null || !BigDecimalUtils.equals((BigDecimal)newValue,row.getRecibidas())) {
						return;
					}

					// no entrar 2 veces para el mismo item
					if (!recibirItemEnEjecucion) {
						// recibirItem runs only when the value actually changed; totals are
						// refreshed in either case.
						if (!BigDecimalUtils.equals(((BigDecimal) newValue),
								(BigDecimal) oldValue)) {
							recibirItemEnEjecucion = true;
							recibirItem(row,(BigDecimal) oldValue,
									(BigDecimal) newValue, false);

							recibirItemEnEjecucion = false;
						}
					}
					actualizarTotalesComprasView(row);
				}

				// dataBinding recomputes the row from its inputs, and the modified flag makes
				// guardarCambios save the row's item later.
				private void onEditOtrasColumnas(ItemPedidoRecibidoGridRow row) {
					row.dataBinding();
					row.setModificado(true);
					getItemsPedidosGridRows().refresh();
					actualizarTotalesComprasView(row);
				}

				private void onEditColNombreProducto(ItemPedidoRecibidoGridRow row, Object newValue, Object oldValue) {
					// Blank input, or a search already under way, ends here with no change to the
					// row.
					if (this.isSearchingByProductName || StringUtils.isBlank((String)newValue)) {
						return;
					}

					this.isSearchingByProductName = true;
					ProductoSearchGridRow productoSearchGridRow;

					boolean codeBarReader = false;
					// A scanner writes the marker 'codeBarReader' as the old value. It switches
					// the search to scanner mode and is then dropped, so it is never restored as a
					// product name.
					if ("codeBarReader".equals(oldValue)) {
						codeBarReader = true;
						oldValue = null;
					}

					DatamatrixParser tzParser = new DatamatrixParser();
					// If the typed text parses as a DataMatrix with a GTIN, the GTIN becomes the
					// search text and the parsed data is kept on the row. A 14-digit GTIN with a
					// leading zero loses that zero: '07791234567890' is searched as
					// '7791234567890'.
					DatosTrazabilidad data = tzParser.parseDataMatrix(row.getNombreProducto());

					if(data != null && data.gtin != null) {
						String gtin = data.gtin;
						row.setDatosTrazabilidad(data);
						newValue = gtin.length() == 14 && gtin.startsWith("0") ? gtin.substring(1) : gtin;
					}

					// Typed input may ask about similar products and opens the dialog even with no
					// results. Scanner input does neither, so a bad scan fails at once.
					IProductoManager.SimilaritySearch similaritySearch = IProductoManager.SimilaritySearch.ASK;

					boolean openWithNoResult = true;
					if(codeBarReader) {
						similaritySearch = IProductoManager.SimilaritySearch.NEVER;
						openWithNoResult = false;
					}

					ProductoSearchDialog dialog = null;
					dialog = new ProductoSearchDialog(getItemsValorComprasView().getViewSite().getShell(),
							 newValue.toString(), getProductoManager(), getNodoManager(), similaritySearch,
							 openWithNoResult, codeBarReader);

					productoSearchGridRow = dialog.show();
					if (productoSearchGridRow != null ) {
						Pedido pedido = getPedidoPendienteSeleccionado();
						Producto producto = productoSearchGridRow.getProducto();
						logger.debug("Nuevo Item / Edici\u00f3n de Item - Pedido:"+ (pedido!=null?pedido.getCodificacion():"null") +"- Nuevo Producto: "+producto.getDescripcion());
						row.setProducto(producto);
						String nombreProductoParaCambiarAlTerminar = productoSearchGridRow.getDisplayText();

						ItemPedido ip = row.getItemPedido();
						boolean asignadoARowExistente = false;
						boolean confirmaIngreso = true;
						boolean abrirDialogTz = false;

						// A row without an ItemPedido is a new line. Otherwise the line already
						// exists and only its product is replaced.
						if(ip == null) {

							// si ya existe el producto seleccionado lo reutilizo
							ItemPedidoRecibidoGridRow rowProducto = buscarProductoEnLaGrilla(producto);
							revisarDatosTrazabilidad(row,rowProducto);

							// solo en caso de mostrador puedo tener un pedido en el que se ingrese varias veces el mismo producto con diferentes numeros de serie/lote/vencimientos
							if (pedido.isTipoTransmisionMostrador()) {
								// For a counter order, an existing editable line of the product
								// takes one more unit and this new row is removed. With no such
								// line, a new item is created and the traceability dialog opens
								// for it.
								if (rowProducto != null) {
									logger.debug("RECEPCION POR MOSTRADOR - PRODUCTO YA EXISTE");
									// es un caso de RECEPCION MOSTRADOR
									BigDecimal cant = rowProducto.getRecibidas();
									cant = cant.add(BigDecimal.ONE);
									rowProducto.setRecibidas(cant);
									getItemsPedidosGridRows().removeRow(row);
									selectCell(rowProducto, "recibidas");
									recibirItem(rowProducto, rowProducto.getRecibidas(), cant, codeBarReader);
									asignadoARowExistente = true;
									ip = rowProducto.getItemPedido();
								} else {
									abrirDialogTz = true;
								}
							} else{
								// es un caso de RECEPCION sobre pedido (no MOSTRADOR)
								if (rowProducto != null) {
									logger.debug("PEDIDO EXISTENTE (NO MOSTRADOR) - PRODUCTO YA EXISTE");
									// si existe en el pedido lo recibo
									getItemsPedidosGridRows().removeRow(row);
									selectCell(rowProducto, "recibidas");
									BigDecimal nuevaCant = rowProducto.getRecibidas().add(BigDecimal.ONE);
									recibirItem(rowProducto, rowProducto.getRecibidas(), nuevaCant, codeBarReader);
									asignadoARowExistente = true;
									ip = rowProducto.getItemPedido();
								} else {
									logger.debug("PEDIDO EXISTENTE (NO MOSTRADOR) - PRODUCTO NO EXISTE");
									// si no existe en el pedido, pregunto si se incorpora
									if (!OptionDialog.openQuestion("Recepci\u00f3n de Item", "El producto ingresado no existe en el pedido. \u00bfIncorpora?",
											-1,codeBarReader)) {

										getItemsPedidosGridRows().removeRow(row);
										confirmaIngreso = false;
									}
									abrirDialogTz = true;
								}
							}

							// crearNuevoItem runs only when the product didn't land on an existing
							// line and the user didn't reject it.
							if(!asignadoARowExistente && confirmaIngreso) {
								ip = crearNuevoItem(pedido, producto);
							}

						} else {
							// si es edici\u00f3n, el item valor ya existe solo cambio el producto
							abrirDialogTz = true;
							ip.setProducto(producto);
						}

						// For a new or changed item, stock, VAT rate, cost and purchase conditions
						// are loaded before the row is bound to the item. The focus then moves to
						// the received column.
						if (!asignadoARowExistente && confirmaIngreso) {
							Nodo nodoSesion = getNodoSesion();
							getProductoManager().fillStocksDepositosVisibles(
									ip.getProducto(), nodoSesion, true, false);
							getProductoManager().fillNodoPorTipoAlicuotaIva(ip.getProducto(), nodoSesion);
							getController().actualizarCostoYCondicionesDeCompra(ip);
							getController().fireProductoChanged(ip.getProducto());
							getValorManager().fillItemValorPedido(ip);
							row.setItemPedido(ip,true);
							row.setStockPendiente(row.getProducto().getStockPendiente());
							selectCell(row, "recibidas");
						}

						if (confirmaIngreso) {
							logger.debug("ACTUALIZANDO ITEMS VALOR DEL PEDIDO SELECCIONADO...");
							// Before the prototype dialog, scanned traceability data is turned
							// into an event. For traced products, events beyond the received count
							// are then dropped.
							if (abrirDialogTz) {

								revisarDatosTrazabilidad(row,ip);

								// verifico para el item recibido si genero trazabilidad
								IPrototipoCoreManager.TipoTrazabilidad tipoTZ = getValorManager().getPrototipoCoreManager().isProductoTrazable(ip,
										tipoOpRecibir, ip.getValor().getSubTipoValor());

								// si es un producto trazable elimino el excedente de cantidad recibida
								if (!IPrototipoCoreManager.TipoTrazabilidad.NINGUNA.equals(tipoTZ)) {
									eliminarExcedenteCantidadRecibida(ip, (ip.getCantidadRecibida() != null ? ip.getCantidadRecibida().intValue() : 0));
								}
							}

							// flagEdicionPrototipoEnCurso makes confirmarOperacion refuse F10
							// while the prototype dialog is open.
							flagEdicionPrototipoEnCurso = true;
							PrototipoModel  prototiposModel = getController().getPrototipoController().openPrototipo(
									tipoOpRecibir, ip, ip.getCantidadRecibida().intValue(), codeBarReader);
							flagEdicionPrototipoEnCurso = false;

							// When the prototype dialog returns a model, traced units are
							// generated for the item, and the additional data it removed is queued
							// on the order so it is deleted when the order is saved.
							if (prototiposModel != null) {
								getCoreManager().getItemValorManager().generarUnidadesTrazables(ip);

								// agrego al pedido los datos adicionales a eliminar
								pedido.addObjetosAdicionalesEliminar(prototiposModel.getDatosAdicionalesParaEliminar());
							}
						}

						if (ip != null) {
							ip.updateItemValorPedido();
						}

						getItemsPedidosGridRows().refresh();

						// Traced products get their events trimmed again and their current event
						// cleared. The lot or unit dialog then opens with a new event, and the
						// pending-traceability view is marked again.
						if (confirmaIngreso && abrirDialogTz) {
							// Recargar con la TZ para que se actualice el area
							// de numeros de serie / lote y vencimientos

							// verifico para el item recibido si genero trazabilidad
							IPrototipoCoreManager.TipoTrazabilidad tipoTZ = getValorManager().getPrototipoCoreManager().isProductoTrazable(ip,
									tipoOpRecibir, ip.getValor().getSubTipoValor());

							if (!IPrototipoCoreManager.TipoTrazabilidad.NINGUNA.equals(tipoTZ)) {
								eliminarExcedenteCantidadRecibida(ip, (ip.getCantidadRecibida() != null ? ip.getCantidadRecibida().intValue() : 0));
								ip.setEventoTrazabilidad(null);
								abrirDialogTz(Arrays.<ItemValor>asList(ip), IPrototipoCoreManager.TipoTrazabilidad.POR_LOTE.equals(tipoTZ), true, codeBarReader);
								seleccionarProductosTrazables();
							}
						}

						// The cell ends up showing the display text of the product chosen in the
						// search.
						row.setNombreProducto(nombreProductoParaCambiarAlTerminar);
						} else {
							// No product was chosen: the previous name comes back, or the cell is
							// blanked. A scanner gets an explicit notice because no dialog was
							// shown, and the cell reopens for editing.
							String nombreProductoParaCambiarAlTerminar;
							if (oldValue != null){
								nombreProductoParaCambiarAlTerminar =  ((oldValue != null) ? oldValue.toString() : "");
							} else {
								if (codeBarReader == true) {
									OptionDialog.openInformation("Producto inexistente", "Producto inexistente "+newValue.toString(), -1);
								}
								nombreProductoParaCambiarAlTerminar = "";
							}
						row.setNombreProducto(nombreProductoParaCambiarAlTerminar);

						getItemsPedidosGridRows().edit(row, "nombreProducto", null);
					}

					// Scan data is cleared on every path, so it can't attach itself to a later
					// edit.
					row.setDatosTrazabilidad(null);
					actualizarTotalesComprasView(row);
					this.isSearchingByProductName = false;
				}

				// Prefers an invoiced line of the product and falls back to any editable line of
				// it. Rows without an item, and rows that aren't editable, are never returned.
				private ItemPedidoRecibidoGridRow buscarProductoEnLaGrilla(Producto producto) {
					ItemPedidoRecibidoGridRow row = buscarProductoEnLaGrilla(producto, Boolean.TRUE);
					if (row != null) {
						return row;
					}
					return buscarProductoEnLaGrilla(producto, Boolean.FALSE);

				}


				private ItemPedidoRecibidoGridRow buscarProductoEnLaGrilla(Producto producto, boolean primeroFacturado) {
					ItemPedidoRecibidoGridRow rowExistente;
					for (Iterator iterator = getItemsPedidosGridRows().getRows().iterator(); iterator.hasNext();) {
						rowExistente = (ItemPedidoRecibidoGridRow) iterator.next();
						if (rowExistente.getItemPedido() != null && rowExistente.isEditable() && rowExistente.getItemPedido().getProducto().getId().equals(producto.getId())
								&& (!primeroFacturado || rowExistente.getItemPedido().isFacturado())) {
							return rowExistente;
						}
					}
					return null;
				}


				private void revisarDatosTrazabilidad(ItemPedidoRecibidoGridRow rowNueva, ItemPedidoRecibidoGridRow rowExistente) {
					if (rowExistente == null) {
						return;
					}


					revisarDatosTrazabilidad(rowNueva, rowExistente.getItemPedido());
				}

				// A scanned box already present among the unit-traced events of the ticked orders
				// is reported and not added. Otherwise a traced unit is found or created with
				// quantity one, and it becomes the item's new current event.
				private void revisarDatosTrazabilidad(ItemPedidoRecibidoGridRow rowNueva, ItemPedido rowExistente) {
					DatosTrazabilidad tz = rowNueva.getDatosTrazabilidad();
					if (tz == null) {
						return;
					}

					if (datoTrazabilidadExistente(tz)) {
						logger.error("Esta caja ya fue le\u00edda!");
						NotifierDialog.notify("@@Error",
								"@@ThisBoxHasAlreadyBeenRead", NotificationType.ERROR);
					} else {

						UnidadTrazable ut = getProductoManager().findOrCreateUnidadTrazable(rowExistente.getProducto(), tz.gtin, tz.serie, tz.lote, tz.vencimiento,
								BigDecimal.ONE);
						EventoTrazabilidad etNuevo = rowExistente.addEventoTrazabilidad(null);
						etNuevo.setUnidadTrazable(ut);
						rowExistente.setEventoTrazabilidad(etNuevo);

						seleccionarProductosTrazables();

						rowNueva.setDatosTrazabilidad(null);
					}
				}

				// Builds a line outside the original order: nothing ordered or expected, one unit
				// received and invoiced. Claimed and to-return units are 0 for counter orders and
				// 1 otherwise. The order's items are initialized first, so the new item joins the
				// loaded collection.
				private ItemPedido crearNuevoItem(Pedido pedido, Producto producto) {

					// inicializo el pedido
					getValorManager().initialize(pedido, pedido.getItemsValor());
					ItemPedido ip = (ItemPedido) getValorManager().addItemValor(pedido);
					CommonDataProvider.getInstance().setCommonData(ip);

					ip.setCantidadAPedir(BigDecimal.ZERO);
					ip.setCantidadARecibir(BigDecimal.ZERO);
					ip.setCantidadRecibida(BigDecimal.ONE);
					ip.setCantidadFacturada(BigDecimal.ONE);

					if (pedido.isTipoTransmisionMostrador()) {
						ip.setCantidadReclamada(BigDecimal.ZERO);
						ip.setCantidadADevolver(BigDecimal.ZERO);
					} else {
						ip.setCantidadReclamada(BigDecimal.ONE);
						ip.setCantidadADevolver(BigDecimal.ONE);
					}
					ip.setProducto(producto);
					ip.setPrecioEstimadoVenta(producto.getPrecioVentaNodo());
					return ip;
				}

			};
		}
		return propertyChangeListener;
	}

	private GridCellSelectionEventListener<ItemPedidoRecibidoGridRow> getGridCellSelectionEventListener() {
		if (gridCellSelectionEventListener==null) {
			// Keeps only the name of the last selected column; the Enter handler reads it to
			// decide what Enter does.
			gridCellSelectionEventListener = event -> selectedProperty = event.getPropertyName();
		}
		return gridCellSelectionEventListener;
	}

    /**
     * Se encarga de procesar el KeyEvent de Enter.
     * Esto es, en el campo NroFactura para asignar una factura
     * <p/>
     * ó en el campo Recibidas para procesar la Tz de la fila donde se dio Enter
     * (si es que tiene campos de TZ, si no no pasa nada).
     */
    private ConfirmRowSelectionKeyEventListener<ItemPedidoRecibidoGridRow> getConfirmRowSelectionKeyEventListener()
    {
        if (confirmRowSelectionKeyEventListener == null) {
            // Enter on the invoice-number column assigns an invoice, and Enter on the received
            // column reopens traceability. Enter on any other column does nothing.
            confirmRowSelectionKeyEventListener = event -> {
            ItemPedidoRecibidoGridRow row = event.getRow();

            if ("nroFactura".equals(selectedProperty)) {
                onEnterOnColNroFactura(row);
            }
            if ("recibidas".equalsIgnoreCase(selectedProperty)) {
                onEnterOnColRecibidas(row);
            }
        };
        }
        return confirmRowSelectionKeyEventListener;
    }

    private void onEnterOnColNroFactura(ItemPedidoRecibidoGridRow row)
    {

        // si ya tiene comprobante, no hago nada
        if (StringUtils.isNotBlank(row.getNroFactura()))
        {
            return;
        }
        if (row.getItemPedido() == null)
        {
            logger.debug("#272482 - Enter en Nro.Factura sobre una fila sin ItemPedido, se ignora.");
            return;
        }

        if (!BigDecimalUtils.positive(row.getItemPedido().getCantidadFacturada()))
        {
            NotifierDialog.notify(MessagesManager.tra("@@Error"), "No se puede asignar comprobante a una línea sin cantidad facturada.", NotificationType.WARN);
            return;
        }
        
        // If the user picks no invoice, nothing changes. Otherwise the ItemValorPedido is created
        // when missing, the invoice is linked to it, and the item is added to the invoice and
        // persisted. If that fails, persistirFacturaConItemsNuevos has already undone the link.
        Valor factura = abrirDialogFacturas();
        if (factura != null )
        {
            if (row.getItemPedido().getItemValorPedido() == null)
            {
                row.getItemPedido().updateItemValorPedido();
            }
            // Asigno la factura creada/seleccionada al item pedido recibido
            row.getItemPedido().getItemValorPedido().setFactura((Factura) factura);

            // Agrego el item a la factura; si no se pudo, refresco la grilla y salgo.
            if (!agregarItemAFacturaSinItemDesdeEnter(row, (Factura) factura)) {
                getItemsPedidosGridRows().refresh();
                return;
            }

            // Vuelvo a asignar el ItemPedido para que la fila refleje los cambios
            row.setItemPedido(row.getItemPedido(), false);
            
            // Recargo los stocks del producto y actualizo el pendiente de la fila
            getProductoManager().fillStocksDepositosVisibles(row.getProducto(), this.getNodoSesion(), true, false);
            row.setStockPendiente(row.getProducto().getStockPendiente());

            // Refresco la grilla de items
            getItemsPedidosGridRows().refresh();
        }
    }

    /**
     * Se llama al dar Enter sobre la columna Recibidas, para abrir la Trazabilidad de la fila.
     */
    private void onEnterOnColRecibidas(ItemPedidoRecibidoGridRow row)
    {
        logger.debug("Evento ConfirmRowSelection, procesa trazabilidad");
        // Passes the row's current received count, so traceability events are trimmed to that
        // count before the dialog opens.
        abrirTz(row, row.getRecibidas(), false);
        getItemsPedidosGridRows().refresh();
    }


    // Métodos de trazabilidad
    protected void seleccionarProductosTrazables()
    {
        // No deberia ser capeado acá, pero las dudas no están de más
        if (getController().getTzItemsPendientesView().isDisposed())
        {
            // A disposed pending view ends the call. Otherwise the view marks the unit-traced
            // items of all ticked orders; this runs after each change to traced events so the view
            // stays in step.
            return;
        }
        // Obtengo los items trazables de los pedidos seleccionados
        List<ItemPedido> itemsTrazables = obtenerItemsTrazables();

        // Selecciono los productos trazables
        getController().getTzItemsPendientesView().seleccionarProductosTrazables(itemsTrazables);
    }

    /**
     * Walks the orders' items rather than the grid rows, initializing each item's events, so items
     * not shown in the grid are included too.
     */
    private List<ItemPedido> obtenerItemsTrazables()
    {
        // Obtengo los items que tienen trazabilidad por unidad en los pedidos seleccionados
        List<ItemPedido> itemsTrazables = new ArrayList<ItemPedido>();

        // Lo estoy viendo por los pedidos, no por los grid rows.
        for (Pedido pedido : getPedidosSeleccionados())
        {
            for (ItemPedido ip : pedido.getItemsPedido())
            {
                // inicializo la trazabilidad del item
                getValorManager().getItemValorManager().initialize(ip, ip.getEventosTrazabilidad());
                if (esTrazableUnidad(ip))
                {
                    itemsTrazables.add(ip);
                }
            }
        }

        return itemsTrazables;
    }

    // Obtengo los rows que tienen trazabilidad por unidad
    private List<ItemPedidoRecibidoGridRow> obtenerRowsTrazables()
    {
        // Obtengo los items que tienen trazabilidad por unidad en los rows (es decir, en la grilla del right pane)
        List<ItemPedidoRecibidoGridRow> itemsTrazables = new ArrayList<ItemPedidoRecibidoGridRow>();

        // Same unit-traceability test applied to the grid rows, so callers get rows they can edit
        // directly.
        for (ItemPedidoRecibidoGridRow ivRow : getItemsPedidosGridRows().getRows())
        {
            if (esTrazableUnidad(ivRow.getItemPedido()))
            {
                itemsTrazables.add(ivRow);
            }
        }

        return itemsTrazables;
    }

    /**
     * Both checks ask the prototype manager with the reception operation type and the order's
     * subtype, so tipoOpRecibir must already be loaded.
     */
    protected boolean esTrazableUnidad(ItemPedido ip)
    {
        IPrototipoCoreManager prototipoCoreManager = getValorManager().getPrototipoCoreManager();
        return prototipoCoreManager.isProductoTrazablePorUnidad(ip, tipoOpRecibir, ip.getPedido().getSubTipoValor());
    }

    protected boolean esTrazableLote(ItemPedido ip)
    {
        IPrototipoCoreManager prototipoCoreManager = getValorManager().getPrototipoCoreManager();
        return prototipoCoreManager.isProductoTrazablePorLote(ip, tipoOpRecibir, ip.getPedido().getSubTipoValor());
    }

    /**
     * Indica si el dato de trazabilidad pasado por parámetro ya existe en memoria
     * (o sea, en los ítems trazables del pedido en proceso de recepción)
     */
    private boolean datoTrazabilidadExistente(DatosTrazabilidad dT)
    {
        boolean yaExiste = false;

        for (Pedido pedido : getPedidosSeleccionados())
        {
            for (ItemPedido ip : pedido.getItemsPedido())
            {
                // Tengo que comprobar que sean trazables por unidad
                if (esTrazableUnidad(ip))
                {
                    getController().getTrazabilidadManager().getEventoTrazabilidadManager().initialize(ip, ip.getEventosTrazabilidad());
                    for (EventoTrazabilidad et : ip.getEventosTrazabilidad())
                    {
                        UnidadTrazable ut = et.getUnidadTrazable();

                        if (ut == null)
                        {
                            continue;
                        }

                        // Comparo todos los campos
                        if (TzHelper.equalsNullSafe(ut.getGtin(), dT.gtin)
                                && TzHelper.equalsIgnoreCaseNullSafe(ut.getSerie(), dT.serie)
                                && TzHelper.equalsIgnoreCaseNullSafe(ut.getLote(), dT.lote)
                                && TzHelper.equalsNullSafe(ut.getVencimiento(), dT.vencimiento))
                        {
                            yaExiste = true;
                        }
                    }
                }
            }
        }

        return yaExiste;
    }

    /**
     * Se encarga de cargar los pedidos y marcar si quedaría bloqueado o no,
     * según si hay reclamos pedientes o no.
     */
    private void procesarSeleccion(RecepcionPedidoGridRow rowPedido)
    {
        long tiempo = System.currentTimeMillis();
        logger.info("Midiendo tiempos: procesarSelección IN");

        // When the order is unticked, edits are saved first so nothing is lost when its items
        // leave the grid. If no order stays ticked, the entry mode and provider are reset and the
        // product views cleared.
        if (!rowPedido.isSelected())
        {
            guardarCambios(false);

            // se deseleccionó el pedido: quito sus items de la grilla
            idValorSeleccionado = null;
            pedidoPendienteSeleccionado = null;
            removerItemsARecibir(rowPedido.getValor());
            boolean seleccionoMetodoIngreso = false;
            for (RecepcionPedidoGridRow row : getRecepcionPedidoGridRows())
            {
                if (row.isSelected())
                {
                    seleccionoMetodoIngreso = true;
                    break;
                }
            }
            if (!seleccionoMetodoIngreso)
            {
                // No quedan pedidos seleccionados: reinicio el método de ingreso y el proveedor
                ingresoPorProducto = null;
                proveedorIdSeleccionado = null;
                getItemsValorComprasView().fireSelectionChanged(new SelectionChangedEvent(getItemsValorComprasView(), new ProductoSelection(null)));
            }
        }
        else
        {
            // Si hay pedidos seleccionados de otro proveedor, deselecciono este
            if (hayOtrosPedidosSeleccionados(rowPedido.getPedido()))
            {
                // When it is ticked, an order of another provider is unticked at once.
                rowPedido.setSelected(false);
                return;
            }
            // Ticking again the order processed last changes nothing.
            if (idValorSeleccionado != null && idValorSeleccionado.longValue() == rowPedido.getPedido().getId().longValue())
            {
                // mismo pedido, sin cambios
                return;
            }
            idValorSeleccionado = rowPedido.getPedido().getId();

            // Blocking checks run only for the first order of a selection, while the items grid is
            // still empty. Each block can be lifted by an authorized user.
            if (CollectionUtils.isEmpty(getItemsPedidosGridRows().getRows()))
            {
                if (pedidoBloqueadoSinAutorizacion(rowPedido, recPedidoBloqueadaPorComprobantes(rowPedido), 
                        "Se encontraron facturas o transferencias antiguas pendientes sin procesar para este proveedor.", 
                                                  "Desbloqueo de Recepción por Comprobantes antiguos")) {
                    idValorSeleccionado = null;
                    return;
                }
                if (pedidoBloqueadoSinAutorizacion(rowPedido, recPedidoBloqueadaPorReclamos(rowPedido), 
                        "Se encontraron reclamos pendientes sin resolver que superan la antigüedad permitida.", 
                                                  "Desbloqueo de Recepción por Reclamos Antiguos")) {
                    idValorSeleccionado = null;
                    return;
                }
            }

            // modo de recepción
            if (rowPedido.getValor() != null && rowPedido.getValor().getDiferido() != null)
            {
                // An order's diferido flag sets the entry mode. Otherwise a mode chosen earlier
                // stays; with none, the parameter picks product or shortages, and any other
                // setting asks the user.
                ingresoPorProducto = rowPedido.getValor().getDiferido();
            }

            if (ingresoPorProducto == null)
            {
                Parametros.ModoRecepcionPedido modoRecepcion = Parametro.getManagerInstance().getModoRecepcionPedido();
                if (Parametros.ModoRecepcionPedido.PRODUCTO.equals(modoRecepcion))
                {
                    ingresoPorProducto = true;
                }
                else if (Parametros.ModoRecepcionPedido.FALTA.equals(modoRecepcion))
                {
                    ingresoPorProducto = false;
                }
                else
                {
                    Map<String, int[]> buttonData = new LinkedHashMap<>();
                    // Producto y Faltas no se traducen.
                    buttonData.put("&Faltas", new int[] { SWT.CTRL, 'f' });
                    buttonData.put("&Producto", new int[] { SWT.CTRL, 'p' });
                    // Buttons are added as Faltas, then Producto, so a return of 1 means by
                    // product and 0 means by shortages. A negative return is a cancel and unticks
                    // every order of this provider.
                    OptionDialog ms = new OptionDialog("@@EntryMethod", null, "@@WhatEntryMethodDoYouWant?", 3, buttonData, -1);

                    int retorno = ms.open();

                    if (retorno < 0)
                    {
                        logger.trace("Se canceló el método de ingreso. Se desmarcaron todos los pedidos.");
                        // Desmarco todos los pedidos del mismo proveedor
                        String prov = rowPedido.getProveedorPedido();
                        for (RecepcionPedidoGridRow row : getPedidoView().getRecepcionPedidoGridBuilder().getRows())
                        {
                            if (row.getProveedorPedido().equals(prov))
                            {
                                row.setSelected(false);
                            }
                        }
                        rowPedido.setSelected(false);
                        return;
                    }
                    ingresoPorProducto = retorno == 1;
                    logger.trace("Se seleccionó ingreso por " + (ingresoPorProducto ? "Producto" : "Faltas") + ".");
                }
            }

            // A provider already fixed must match this order's entity; the first order of a
            // selection fixes it.
            if (proveedorIdSeleccionado != null)
            {
                // Si el pedido es de otro proveedor que el seleccionado, deseleccionar.
                if (!proveedorIdSeleccionado.equals(rowPedido.getValor().getEntidad().getId()))
                {
                    rowPedido.setSelected(false);
                    getPedidoView().getRecepcionPedidoGridBuilder().refresh();
                    return;
                }
            }
            else
            {
                proveedorIdSeleccionado = rowPedido.getValor().getEntidad().getId();
            }

            // Items load before pedidoPendienteSeleccionado is set, which makes the last ticked
            // order the one that receives new items.
            cargarItemsARecibir(rowPedido.getPedido());
            pedidoPendienteSeleccionado = rowPedido.getPedido();
        }
        // Digital invoices are recomputed after every change of selection, in both branches.
        refreshFacturasDigitales();
        logger.info("Midiendo tiempos: procesarSelección OUT - Tardó " + (System.currentTimeMillis() - tiempo));
    }

    /**
     * Returns false when there is no block, or when the user confirms and an authorized user
     * unlocks. Otherwise the order is unticked and an error is shown, also when the user simply
     * declines. An order with no items is also deleted, without a question.
     */
    private boolean pedidoBloqueadoSinAutorizacion(RecepcionPedidoGridRow rowPedido, boolean estaBloquedo, String mensajeBloqueo, String tituloDesbloqueo) {

        if (!estaBloquedo) {
            return false;
        }

        // Si confirma y un usuario autorizado lo desbloquea, el pedido no queda bloqueado
        if (OptionDialog.openConfirm("Selección de pedido", mensajeBloqueo, -1)) {
            SegUsuario usuarioAutorizado = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
                    tituloDesbloqueo, Acciones.DESBLOQUEO_RECEPCION_PEDIDO.toString(), null, IdentifyController.SHOW_MODE.ALWAYS, true, true);
            if (usuarioAutorizado != null) {
                return false;
            }
        }

            Valor valor = rowPedido.getPedido();
            getValorManager().initialize(valor, valor.getItemsValor());
            if (CollectionUtils.isEmpty(rowPedido.getPedido().getItemsValor())) {
                eliminarPedidoRecibido(true);
            }
            rowPedido.setSelected(false);
            NotifierDialog.notify(tituloDesbloqueo, "@@InvalidOrUnauthorizedUser", NotificationType.ERROR);
            return true;
    }

    /**
     * Both checks build a BloqueoRecepcionHelper over the digital invoice map. The check on
     * comprobantes uses the order already being received when there is one.
     */
    private boolean recPedidoBloqueadaPorReclamos(RecepcionPedidoGridRow rowPedido)
    {
        Long proveedorId = rowPedido.getPedido().getEntidad().getId();
        return new BloqueoRecepcionHelper(getCoreManager(), getLocalSession(), facturasDigitales, getController().getDevolucionesManager()).estaBloqueadoPorReclamos(proveedorId);
    }

    private boolean recPedidoBloqueadaPorComprobantes(RecepcionPedidoGridRow rowPedido)
    {
        Pedido pedido = pedidoPendienteSeleccionado != null ? pedidoPendienteSeleccionado : rowPedido.getPedido();
        FacturaDigitalDatosNodo fdDatosNodo = obtenerServicioConsultaFacturaDigital(pedido);
        return new BloqueoRecepcionHelper(getCoreManager(), getLocalSession(), facturasDigitales, getController().getDevolucionesManager()).estaBloqueadoPorComprobantes(fdDatosNodo, pedido);
    }

    /**
     * Por más que tenga un efecto colateral, lo manejo de acá mismo. Si no hay
     * pedidos seleccionados de otro proveedor, actualiza el proveedor seleccionado
     * y devuelve false.
     */
    private boolean hayOtrosPedidosSeleccionados(Pedido pedidoSeleccionado)
    {
        // Scans every row. Any ticked order of another provider shows an error and returns true,
        // leaving the fields alone. Example: provider 3 ticked, then a click on an order of
        // provider 5, gives true.
        Long idProveedorSeleccionado = pedidoSeleccionado.getProveedor().getId();
        RecepcionPedidoGridRow pendiente;
        for (Iterator<RecepcionPedidoGridRow> iterator = getPedidoView().getRecepcionPedidoGridBuilder().getRows().iterator();
                iterator.hasNext();
        )
        {
            pendiente = iterator.next();
            if (pendiente.isSelected() && !idProveedorSeleccionado.equals(pendiente.getPedido().getProveedor().getId()))
            {
                OptionDialog.openError("Selección de pedido", "No pueden seleccionar pedidos de diferentes proveedores.", -1);
                return true; // hay otros pedidos seleccionados.
            }
        }

        if (proveedorIdSeleccionado == null || !proveedorIdSeleccionado.equals(idProveedorSeleccionado))
        {
            // Cambió el proveedor, reinicio el método de ingreso.
            ingresoPorProducto = null;
        }
        proveedorIdSeleccionado = idProveedorSeleccionado;
        return false; // no hay otros pedidos.
    }

    /** Remueve los items que pertenecen a los valores que queremos remover de la grilla */
    public void removerItemsARecibir(Valor valor)
    {
        // Rows without an ItemPedido are removed together with the rows of the given order.
        for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows())
        {
            if (row.getItemPedido() == null || row.getItemPedido().getValor().getId().equals(valor.getId()))
            {
                getItemsPedidosGridRows().removeRow(row);
            }
        }
    }

	/**
	 * Appends the order's items to the grid without clearing it first, then re-sorts all rows by
	 * name, so several orders can be loaded one after another.
	 */
	public void cargarItemsARecibir(Pedido valor) {

		// The expiry question of the traceability dialog may be asked again after each new order
		// load.
		noVolverAPreguntarVencimientoTz = false;

		// QueryStats brackets the load for query statistics. The timing logs split it into
		// initialization, product filling, per-item work and profitability.
		QueryStats.reset("Inicio C-RP cargarItemsARecibir " + valor);

		long tiempo = System.currentTimeMillis();

		logger.info("Midiendo tiempos: CargarItemsARecibir IN");
		NodoPorProducto nxp = null;

		time = System.currentTimeMillis();
		logger.info("initializeValor IN");
		this.getValorManager().initialize(valor, valor.getItemsValor());
		logger.info("initializeValor OUT - Tardó: " + (System.currentTimeMillis() - time));

		time = System.currentTimeMillis();
		logger.info("unificarProductos IN");
		unificarProductos(valor);
		logger.info("unificarProductos OUT - Tardó: " + (System.currentTimeMillis() - time));

		boolean yaMarcado = false;
		// yaMarcado holds the order's diferido flag. When it is true, the stored received and
		// shortage values are kept as they come.
		if (valor.getDiferido() != null) {
			yaMarcado = valor.getDiferido();
		}

		// Stocks are cleaned and refilled for the visible deposits. Products are then filled in
		// one batch with groups, nearest node data, stock, prices and price-list items, rather
		// than one by one.
		List<Producto> productos = getProductos(valor.getItemsValor());
		this.getProductoManager().cleanStock(productos);
		this.getProductoManager().fillStocksDepositosVisibles(productos, getNodoSesion(), true, false);

		time = System.currentTimeMillis();
		logger.info("fillProductosTodosLosDepositos IN");

		Nodo nodoSession = getCoreManager().getNodoManager().getNodoSesion();
		List<Short> depositosVisibles = this.getProductoManager().getDepositoManager()
				.findCodigosDepositosVisibles(nodoSession);

		ProductoResultado resultado = ProductoResultado.crear().conGrupos().conNxProductoMasCercano()
				.conStock(depositosVisibles).conPrecios().conItemListaPrecio();

		this.getProductoManager().fillProductos(nodoSession, productos, resultado);

		logger.info(
				"fillProductosTodosLosDepositos OUT - Tardó: " + (System.currentTimeMillis() - time));

		time = System.currentTimeMillis();
		logger.info("initializeDatosAdicionales IN");
		this.getValorManager().initializeDatosAdicionales(valor);
		logger.info(
				"initializeDatosAdicionales OUT - Tardó: " + (System.currentTimeMillis() - time));

		Set<ItemPedido> itemsPedido = valor.getItemsPedido();
		List<ItemPedido> paraActualizarRentabilidad = new ArrayList<>();

		time = System.currentTimeMillis();
		logger.info("initializeIP IN");
		long acumuladoInitializeET = 0;
		long acumuladoFill = 0;
		long acumuladoResto = 0;
		for (ItemPedido ip : itemsPedido) {

			IPrototipoCoreManager.TipoTrazabilidad tipoTZ = this.getValorManager().getPrototipoCoreManager()
					.isProductoTrazable(ip, tipoOpRecibir, valor.getSubTipoValor());

			// Traceability events are initialized only for products that are traced in some way.
			if (!IPrototipoCoreManager.TipoTrazabilidad.NINGUNA.equals(tipoTZ)) {
				long time2 = System.currentTimeMillis();
				this.getValorManager().initialize(ip, ip.getEventosTrazabilidad());
				acumuladoInitializeET += (System.currentTimeMillis() - time2);
			}

			nxp = ip.getProducto().getNodoPorProductoStock();

			long time2 = System.currentTimeMillis();

			getValorManager().fillItemValorPedido(ip);

			this.getProductoManager().fillNodoPorTipoAlicuotaIva(ip.getProducto(), nodoSession);
			ip.setPrecioEstimadoVenta(ip.getProducto().getPrecioVentaNodo());

			acumuladoFill += (System.currentTimeMillis() - time2);

			time2 = System.currentTimeMillis();

			ItemPedidoRecibidoGridRow row = new ItemPedidoRecibidoGridRow(ip, nxp);
			row.setStockPendiente(row.getProducto().getStockPendiente());

			// Starting quantities when the order isn't marked. By product, received starts from
			// the stored received quantity and shortages from zero. By shortages, an item with
			// nothing received yet starts fully received. Example: 10 expected and nothing
			// received gives received 10, and the user then enters what is missing.
			if (!yaMarcado) {
				if (BooleanUtils.isTrue(ingresoPorProducto)) {
					row.setRecibidas(BigDecimalUtils.nullValue(ip.getCantidadRecibida()));
					row.setFaltas(BigDecimal.ZERO);
				} else {
					if (!BigDecimalUtils
							.positive(BigDecimalUtils.nullValue(ip.getCantidadRecibida()))) {
						row.setRecibidas(row.getUnidadesARecibir());
						row.setFaltas(BigDecimal.ZERO);
					}
				}
			}
			row.setModificado(false);

			this.getProductoManager().fillNodoPorTipoAlicuotaIva(ip.getProducto(), nodoSession);

			// Cost with VAT is the unit price plus price times rate divided by
			// BigDecimalUtils.BD_100, each step rounded half up to 2 decimals. If that constant is
			// 100, price 10.00 at rate 21 gives VAT 2.10 and cost 12.10. No price gives a cost of
			// 0.00.
			BigDecimal iva = BigDecimal.ZERO;
			BigDecimal alicuota = BigDecimal.ZERO;

			if (ip.getProducto() != null && ip.getProducto().getNodoPorTipoAlicuotaIva() != null) {
				alicuota = ip.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();

				if (ip.getPrecioUnitario() != null) {
					iva = ip.getPrecioUnitario().multiply(alicuota).divide(BigDecimalUtils.BD_100)
							.setScale(2, RoundingMode.HALF_UP);
				}
			}

			BigDecimal pu = ip.getPrecioUnitario() != null ? ip.getPrecioUnitario()
					: BigDecimal.ZERO;
			ip.setPrecioCostoConIva(pu.add(iva).setScale(2, RoundingMode.HALF_UP));
			row.setCostoConIva(ip.getPrecioCostoConIva());

			row.setRentabilidad(
					row.calcularRentabilidad(row.getCostoConIva(), row.getPrecioVenta()));

			// Items with no stored profitability are collected and updated in a single controller
			// call after the loop.
			if (ip.getRentabilidad() == null) {
				paraActualizarRentabilidad.add(ip);
			}

			getItemsPedidosGridRows().addRow(row);

			acumuladoResto += (System.currentTimeMillis() - time2);

		}
		logger.info("acumuladoInitializeET - Tardó: " + (acumuladoInitializeET));
		logger.info("acumuladoFill - Tardó: " + (acumuladoFill));
		logger.info("acumuladoResto - Tardó: " + (acumuladoResto));
		logger.info("initializeIP OUT - Tardó: " + (System.currentTimeMillis() - time));

		if (CollectionUtils.isNotEmpty(paraActualizarRentabilidad)) {
			time = System.currentTimeMillis();
			logger.info("Actualizando rentabilidad IN");
			getController().actualizarRentabilidad(paraActualizarRentabilidad);
			time = System.currentTimeMillis() - time;
			logger.info("Actualizando rentabilidad OUT - Tardó: " + time);
		}

		// Rows are re-sorted by name and the grid is reset, so the combined rows of all loaded
		// orders keep one order.
		List<ItemPedidoRecibidoGridRow> lstItems = getItemsPedidosGridRows().getGridRows();
		getController().ordenarItemsPorNombre(lstItems);
		getItemsPedidosGridRows().removeAllRows();
		getItemsPedidosGridRows().setGridRows(lstItems);

		try {

			// The items view is brought to front; a failure here is only logged.
			RCPUtils.showView("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview");
		} catch (PartInitException e) {
			logger.error("Error al mostrar vista ItemsValorComprasView", e);
		}

		logger.info("Midiendo tiempos: CargarItemsARecibir OUT - Tardó "
				+ (System.currentTimeMillis() - tiempo));

		QueryStats.log("Fin C-RP cargarItemsARecibir " + valor);

	}

	/**
	 * Agrego un item de compras, pero debe haber un pedido seleccionado para esto.
	 */
	@Override
	public synchronized void addNewItemCompras() {

		// Esto sucede si no se seleccionó un pedido
		if (getPedidoPendienteSeleccionado() == null) {
			OptionDialog.openWarning("Recepción de Item",
					"Para insertar un nuevo ítem debe seleccionar un pedido.", -1);
			return;
		}

		super.addNewItemCompras();
	}

	/**
	 * countItems needs an entry for each order id; a missing id leaves a null count on the row.
	 */
	protected List<RecepcionPedidoGridRow> getRowList(List<? extends Valor> valores,
			Map<Long, Integer> countItems) {
		List<RecepcionPedidoGridRow> lista = new ArrayList<>();
		for (Valor valor : valores) {
			lista.add(getRow(valor, null, countItems.get(valor.getId())));
		}
		return lista;
	}

	public RecepcionPedidoGridRow getRow(Valor valor, String proveedor, Integer countItems) {

		// The modifying user is loaded first so its alias can be shown. A missing transmission
		// type shows 'VERBAL' and a missing user 'Sin usuario'. A non-null proveedor replaces the
		// entity's short name.
		this.getValorManager().initialize(valor, valor.getObjUsuarioModificacion());

		RecepcionPedidoGridRow row = new RecepcionPedidoGridRow(valor, valor.getId(),
				(((Pedido) valor).getTipoTransmision() != null)
						? ((Pedido) valor).getTipoTransmision().getDescripcion()
						: "VERBAL",
				valor.getCodificacion(),
				valor.getFechaCreacion(), valor.getFechaModificacion(), valor.getEstado().getNombre(),
				valor.getMontoPrincipal(),
				proveedor != null ? proveedor : valor.getEntidad().getNombreCorto(),
				valor.getObjUsuarioCreacion() != null ? valor.getObjUsuarioCreacion().getAlias()
						: "Sin usuario",
				valor.getObjUsuarioModificacion() != null
						? valor.getObjUsuarioModificacion().getAlias()
						: "Sin usuario");

		row.setItems(countItems);

		return row;
	}

	public void eliminarPedidoRecibido() {
		eliminarPedidoRecibido(false);
	}

	/**
	 * sinConsultar skips the question; procesarSeleccion uses it for blocked orders that have no
	 * items.
	 */
	private void eliminarPedidoRecibido(boolean sinConsultar) {
		RecepcionPedidoGridRow selectedRow = (RecepcionPedidoGridRow) getPedidoView().getSelectedRow();
		pedidoParaEliminar = selectedRow != null ? selectedRow.getPedido() : null;
		boolean hayPedidoSeleccionado = pedidoParaEliminar != null;
		if (hayPedidoSeleccionado && (sinConsultar || quiereEliminarPedido())) {
			EstadoValor estadoDescartado = getCoreManager().getEstadoValorManager()
					.findById(EstadoValor.IGNORADO);
			// Only counter orders can be deleted. For any other order, esPedidoPorMostrador has
			// already notified, and a second message follows: pending orders are reported as
			// confirmed in the active order, others as partially received.
			if (!esPedidoPorMostrador()) {
				if (esEstadoPedidoPendiente()) {
					NotifierDialog.notify("@@DeleteOrder",
							"@@AnOrderConfirmedInActiveOrderCannotBeDeleted",
							NotificationType.ERROR);
					return;
				}
				NotifierDialog.notify("@@DeleteOrder",
						"@@APartiallyReceivedOrderCannotBeDeleted",
						NotificationType.ERROR);
				return;
			}
			// An order where any line carries an invoice number is never deleted.
			Set<? extends ItemValor> ivs = pedidoParaEliminar.getItemsValor();
			if (CollectionUtils.isNotEmpty(ivs)) {
				for (ItemValor iv : ivs) {
					if (StringUtils.isNotBlank(iv.getNroFactura())) {
						NotifierDialog.notify("@@DeleteOrder",
								"@@AnOrderWithAnAssignedInvoiceCannotBeDeleted",
								NotificationType.ERROR);
						return;
					}
				}
			}
			// Deletion marks the order IGNORADO and saves it. If the save fails, the previous
			// state is put back on the object.
			EstadoValor estadoAnterior = pedidoParaEliminar.getEstado();
			pedidoParaEliminar.setEstado(estadoDescartado);
			try {
				getController().save(pedidoParaEliminar);
				getItemsValorComprasView().clearActiveGrid();
				// runOperation reloads the pending list, which no longer includes the discarded
				// order.
				runOperation();
			} catch (ValidationException e) {
				logger.error("Error al eliminar Pedido", e);
				e.printStackTrace();
				pedidoParaEliminar.setEstado(estadoAnterior);
				NotifierDialog.notify("@@DeleteOrder", "Error al eliminar Pedido", NotificationType.ERROR);
			}
		}
		if (!hayPedidoSeleccionado) {
			NotifierDialog.notify("@@DeleteOrder", "@@YouDidNotSelectAnyOrdersToBeDeleted",
					NotificationType.ERROR);
		}
	}

	private boolean quiereEliminarPedido() {
		return OptionDialog.openQuestion("¡Se eliminará el Pedido!",
				"¿Desea eliminar el Pedido a Recibir? \n Pedido: "
						+ pedidoParaEliminar.getCodificacion(),
				-1);
	}

	private boolean esEstadoPedidoPendiente() {
		if (pedidoParaEliminar.isEstadoPENDIENTE()
				|| pedidoParaEliminar.isEstadoPENDIENTE_SIN_FALTAS()) {
			return true;
		}
		return false;
	}

	private boolean esPedidoPorMostrador() {
		boolean pedidoPorMostrador = pedidoParaEliminar.isTipoTransmisionMostrador();
		if (!pedidoPorMostrador) {
			NotifierDialog.notify("@@DeleteOrder",
					"@@TheOrderWasNotPlacedByCounterThereforeCannotBeDeleted",
					NotificationType.ERROR);
		}
		return pedidoPorMostrador;
	}

	/**
	 * Opens shortage handling over every item of the current order. It needs
	 * pedidoPendienteSeleccionado, which stays null until an order has been processed.
	 */
	public void tratamientoFaltas() {

		logger.debug("tratamientoFaltas");
		logger.debug("cant: " + getItemsPedidosGridRows().getGridRows().size());

		List<ItemPedido> itemsList = new ArrayList<>();
		this.getCoreManager().getItemValorManager().initialize(this.getPedidoPendienteSeleccionado(),
				getPedidoPendienteSeleccionado().getItemsValor());
		for (ItemPedido ip : getPedidoPendienteSeleccionado().getItemsPedido()) {
			itemsList.add(ip);
		}

		TratamientoFaltasDialog dialog = new TratamientoFaltasDialog(
				PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
				null, itemsList, this.getController(), "dRP");
		dialog.myShow();
	}

	/**
	 * RECEPCION POR MOSTRADOR
	 */
	@Override
	public void addNewPedido() {
		// Counter reception: after a provider is picked, a new PENDIENTE order with transmission
		// type 8L is created, numbered from the node's talonario and saved. runOperation then
		// reloads the list and selects the new order through idValorCreado.
		Long proveedor = abrirSeleccionProveedor();
		if (proveedor != null) {
			EntidadThin prov = this.getProveedorManager().findById(proveedor);
			logger.debug(
					"RECEPCIÓN POR MOSTRADOR - Creando pedido de proveedor: " + prov.getNombre());

			Pedido valor = (Pedido) this.getValorManager().crearValor(TipoValor.ID_PEDIDO_A_PROVEEDOR);
			this.getGenericEntidadManager().setEntidadValor(valor, prov);
			valor.setEstado(getCoreManager().getEstadoValorManager()
					.findById(EstadoValor.PENDIENTE));

			this.getValorManager().setTipoTransmision(valor, 8L);

			CommonDataProvider.getInstance().setCommonData(valor);

			getTalonarioManager().clear();

			Talonario talonario = getTalonarioManager().getTalonario(valor.getTipoValor(),
					Arrays.asList(
							getCoreManager().getNodoManager().getNodoSesion()));

			// Pending grid edits are saved before the new order is stored.
			this.guardarCambios(false);

			try {

				// With no talonario, or one that isn't own, the order gets a visible placeholder
				// codification. Only an own talonario numbers the order, and the talonario is
				// saved after the order, so it is stored only when the order saved.
				if (talonario == null) {
					valor.setCodificacion("FALTA DEFINIR TALONARIO");
				} else {
					if (!talonario.getPropio()) {
						valor.setCodificacion("TALONARIO MAL CONFIGURADO");
					} else {
						this.getTalonarioManager().autonumerarConCentroEmision(talonario, valor);
					}
				}

				this.getController().save(valor);
				logger.debug("RECEPCIÓN POR MOSTRADOR - Pedido Guardado - IdVALOR: " + valor.getId());

				if (talonario != null && talonario.getPropio()) {
					this.getTalonarioManager().save(talonario);
					logger.debug("RECEPCIÓN POR MOSTRADOR - Talonario Guardado: " + talonario.getId());
				}

				idValorCreado = valor.getId();

				runOperation();
			} catch (ValidationException e) {
				logger.error("ERROR: RECEPCIÓN POR MOSTRADOR - NUEVO PEDIDO." + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the chosen provider id, or null on cancel. The dialog opens empty and doesn't search
	 * until the user asks.
	 */
	Long abrirSeleccionProveedor() {
		ProveedorSearchDialog dialog = new ProveedorSearchDialog(
				PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
				getProveedorManager(), getNodoManager(), "",
				ProveedorSearchDialog.NODO_SEARCH_ENABLED);
		dialog.setSearchOnCreate(false);
		ProveedorSearchGridRow res = dialog.show();
		return res != null ? res.getId() : null;
	}

	public List<ItemPedidoActivoInsertGridRow> abrirInsercionMasivaPedido() {

		ItemPedidoActivoInsertDialog dialog = new ItemPedidoActivoInsertDialog(
				PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
				"", getProductoManager(), getNodoManager(), getGrupoManager(),
				getProveedorManager(), this);
		return dialog.myShow();

	}

	/**
	 * Returns the id of the row chosen in the item dialog, or null when nothing is chosen.
	 */
	public Long abrirTratamientoFaltas() {
		ItemRecibirPedidoEditDialog dialog = new ItemRecibirPedidoEditDialog(
				PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
				getProductoManager(), getNodoManager(), null);
		ItemPedidoComprasSearchGridRow res = dialog.show();
		return res != null ? res.getId() : null;
	}

	public void abrirDetallePedidoEdicion() {
		logger.debug(" items: " + getItemsPedidosGridRows().getGridRows().size());
		// Does nothing until the items grid exists; otherwise all loaded rows are edited in the
		// dialog.
		if (this.getItemsValorComprasView().getItemPedidoComprasGrid() == null) {
			return;
		}

		ItemRecibirPedidoEditDialog dialog = new ItemRecibirPedidoEditDialog(PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getShell(), getProductoManager(),
				getNodoManager(), this.getItemsValorComprasView().getItemPedidoComprasGrid()
						.getGridRows(),
				true);
		dialog.show();
	}

	/**
	 * The row only supplies the provider; totals are always computed over all reception rows of
	 * the view. A null row leaves the totals view unchanged.
	 */
	public void actualizarTotalesComprasView(ItemPedidoRecibidoGridRow row) {

		if (row == null) {
			logger.debug("Sin pedido para mostrar sus totales.");
			return;
		}

		List<ItemPedidoRecibidoGridRow> rows = getItemsValorComprasView().getRowsRecepcionPedido();

		this.getTotalesComprasView().setTotalesCompras(
				this.calcularTotalesRecepcionPedidos(row.getProveedor(), rows));
	}

	private List<TotalesCompras> calcularTotalesRecepcionPedidos(Entidad proveedor, List<ItemPedidoRecibidoGridRow> rows) {
		TotalesCompras resumenCompras = new TotalesCompras();
		resumenCompras.setProveedor( proveedor );
		resumenCompras.resetRP();

		// Each row adds its invoiced net plus VAT to the grand total and, where the count is
		// non-zero, to the expected, received, received-without-remito and invoiced buckets.
		// Pending and missing add quantities with amount zero. With BD_100 as 100, invoiced net
		// 100 at rate 21 adds 121.00.
		for(ItemPedidoRecibidoGridRow row : rows) {
			BigDecimal alicuota = BigDecimal.ZERO;
			if ( row.getProducto()!=null && row.getProducto().getNodoPorTipoAlicuotaIva()!=null)
				alicuota = row.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
			
			BigDecimal totalFactConIva = BigDecimalUtils.nullValue(row.getNetoFacturado()).add(BigDecimalUtils.nullValue(
				row.getNetoFacturado()).multiply(alicuota).divide(BigDecimalUtils.BD_100).setScale(2,RoundingMode.HALF_UP)).setScale(2,RoundingMode.HALF_UP);
			BigDecimal totalEsperadoConIva = BigDecimalUtils.nullValue(row.getNetoEsperado()).add(BigDecimalUtils.nullValue(
				row.getNetoEsperado()).multiply(alicuota).divide(BigDecimalUtils.BD_100).setScale(2,RoundingMode.HALF_UP)).setScale(2,RoundingMode.HALF_UP);
			
			resumenCompras.addTotal( row.getCantidad() , totalFactConIva );

			if ( BigDecimalUtils.nonZero( row.getUnidadesARecibir() ) ){
				resumenCompras.addARecibir( row.getUnidadesARecibir() , totalEsperadoConIva );
			}
			if ( BigDecimalUtils.nonZero( row.getRecibidas() ) ) {
				resumenCompras.addRecibidoTotal(row.getRecibidas(),totalFactConIva);
			}
			if ( BigDecimalUtils.nonZero( row.getRecibidas() ) && StringUtils.isBlank( row.getNroRemito() ) ){
				resumenCompras.addRecibidoParcial( row.getRecibidas() , totalFactConIva );
			}
			if ( BigDecimalUtils.nonZero(  row.getPendientes() ) ){
				resumenCompras.addPendiente( row.getPendientes() , BigDecimal.ZERO );
			}
			if ( BigDecimalUtils.nonZero( row.getFaltas() ) ){
				resumenCompras.addFaltante( row.getFaltas() , BigDecimal.ZERO );
			}
			if ( BigDecimalUtils.nonZero(  row.getUnidadesFacturadas() )) {
				resumenCompras.addFacturado( row.getUnidadesFacturadas() , totalFactConIva );	
			}
		}
		logger.debug("RETORNO LA FILA CON EL RESUMEN");
		List<TotalesCompras> l = new ArrayList();
		l.add(resumenCompras);
		return l;
	}

	public Pedido getPedidoPendienteSeleccionado() {
		return pedidoPendienteSeleccionado;
	}

	/**
	 * Applies a new received count to a line. It checks the robot minimum and handles overage in
	 * product mode, then reopens traceability and prototypes and regenerates traced units. Last it
	 * recomputes the amount and shows the encargo and vale notices.
	 */
	private void recibirItem(ItemPedidoRecibidoGridRow rowItem,  BigDecimal recibidasOld,BigDecimal recibidasNew,boolean codeBarReader) {
		BigDecimal recibidas = recibidasNew;
		// The count can't drop below the units imported from robots; if it would, the old value is
		// restored and nothing else happens.
		if(BigDecimalUtils.lowerThan(recibidas, rowItem.getCantidadRecibidaDesdeRobots())){
			NotifierDialog.notify("@@Attention", "La cantidad de unidades Recibidas (" + recibidas.intValue() +") no puede ser menor a la "
					+ "cantidad importada desde Robots (" + rowItem.getCantidadRecibidaDesdeRobots().intValue() + ")" , NotificationType.WARN);
			rowItem.setRecibidas(recibidasOld);
			return;
		}
		ItemPedido itemPedidoSel = rowItem.getItemPedido();
		Pedido pedidoSel = itemPedidoSel.getPedido();

		boolean confirm = true;
		// Overage handling applies only in product mode, for positive counts on orders that aren't
		// counter orders.
		if( ingresoPorProducto && BigDecimalUtils.biggerThan(recibidas, BigDecimal.ZERO) && ! pedidoSel.isTipoTransmisionMostrador()){
			//Analiza si las cantidades recibidas es mayor a las esperadas en el grid de 'Cantidad a Recibir'
			//Si es mayor entonces pregunta si se quiere continuar el excedente de resto
			BigDecimal cantRecibidaExcedente = recibidas.subtract(rowItem.getUnidadesARecibir());
			// The question comes only when the line had ordered units and the overage is more than
			// what other lines of the product still expect. Example: 5 expected and 8 entered,
			// other lines pending 2: overage 3 is more than 2, so the user is asked.
			if(BigDecimalUtils.nonZero(rowItem.getUnidadesPedidas())){
				BigDecimal totalPendiente = sumarCantidadesPendientesDeOtrosItems(rowItem); 
				if (BigDecimalUtils.biggerThan(cantRecibidaExcedente, totalPendiente)) {
					confirm = OptionDialog.openQuestion("@@Attention", "Se superan las unidades esperadas", -1, Boolean.valueOf(codeBarReader));
				}
			}
			// Accepted overage is spread over the other lines and the rest stays on this one. In
			// the example the other line absorbs 2 and this line ends at 5 + 1 = 6. With fewer
			// units than expected the overage is negative, nothing is spread and the entered count
			// stays.
			if(confirm){
				//El usuario acepto reingresar el excedente en los pedidos pendientes
				cantRecibidaExcedente = reasignarCantidadRecibidaExcedenteAOtrosItems(cantRecibidaExcedente, rowItem);

				//Setea como recibidas las unidades a recibir mas el excedente que no se pudo reasignar
				rowItem.setRecibidas(rowItem.getUnidadesARecibir().add(cantRecibidaExcedente));
			} else {
				//El usuario declino reingresar el excedente en los pedidos pendientes
				rowItem.setRecibidas(recibidasOld);
			}
		} 

		boolean modificadoRecibidas=true;
		// recibe tz
		logger.debug("Evento propertyChange, procesa trazabilidad");
		// Traceability reopens only when the count was accepted. The prototype dialog opens in
		// either case with the entered count, under the flag that blocks F10.
		if(confirm)
			abrirTz(rowItem, recibidas,codeBarReader);
		flagEdicionPrototipoEnCurso = true;

		PrototipoModel prototiposModel = getController().getPrototipoController().openPrototipo(tipoOpRecibir, itemPedidoSel, recibidas!=null?recibidas.intValue():0,modificadoRecibidas,Boolean.valueOf(codeBarReader));

		flagEdicionPrototipoEnCurso = false;

		// esTrazable looks for a product group whose external code is 'TZ'.
		if( esTrazable(rowItem) ){
			seleccionarProductosTrazables();
		}

		rowItem.dataBinding();
		getController().actualizarMonto(itemPedidoSel);
		if (prototiposModel != null) {
			// A failure generating traced units is logged and doesn't stop the edit.
			try {
				getCoreManager().getItemValorManager().generarUnidadesTrazables(itemPedidoSel);
			} catch (Exception ex) {
				logger.error("Error al generar UT para " + itemPedidoSel, ex);
			}
			pedidoSel.addObjetosAdicionalesEliminar(prototiposModel.getDatosAdicionalesParaEliminar());
		}
		rowItem.setModificado(true);
		getItemsPedidosGridRows().refresh();
		// The encargo and vale notices come only after the grid has been refreshed.
		mostrarEncargosVales(rowItem, codeBarReader, itemPedidoSel);
	}

	private void mostrarEncargosVales(ItemPedidoRecibidoGridRow rowItem,
			boolean codeBarReader, ItemPedido itemPedidoSel) {
		Long idProductoSel = itemPedidoSel.getProducto().getId();
		// Each notice shows once per product until obtenerEncargos or obtenerVales rebuild the
		// flags. The quantity has at most 2 decimals and no trailing zeros, so 3.00 shows as 3.
		if(mapEncargoFlag.containsKey(idProductoSel) && ! mapEncargoFlag.get(idProductoSel)){
			OptionDialog.openInformation("Aviso Encargo", "Existe un Encargo por "+
					mapEncargoCant.get(idProductoSel).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros()+" " +
							rowItem.getNombreProducto()+". Separar para su entrega al cliente.", -1, Boolean.valueOf(codeBarReader));
			mapEncargoFlag.put(idProductoSel, Boolean.TRUE);
		}
		if(mapValeFlag.containsKey(idProductoSel) && ! mapValeFlag.get(idProductoSel)){
			OptionDialog.openInformation("Aviso Vale", "Existe un Vale por "+
					mapValeCant.get(idProductoSel).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros()+" " +
							rowItem.getNombreProducto()+". Separar para su entrega al cliente.", -1, Boolean.valueOf(codeBarReader));
			mapValeFlag.put(idProductoSel, Boolean.TRUE);
		}	
	}

	//Suma las unidades pendientes de los otros items con igual producto
	private BigDecimal sumarCantidadesPendientesDeOtrosItems(ItemPedidoRecibidoGridRow rowItemOriginal) {
		// Only positive pending counts add up, so lines already over-received don't lower the sum.
		BigDecimal totalPendiente = BigDecimal.ZERO;
		for (ItemPedidoRecibidoGridRow row : buscarOtrosItemsConIgualProducto(rowItemOriginal)) {
			if (BigDecimalUtils.positive(row.getPendientes())) {
				totalPendiente = totalPendiente.add(row.getPendientes());
			}
		}
		return totalPendiente;
	}

	/**
	 * Recorre los ItemPedidoRecibidoGridRow restantes con igual producto que el ItemPedidoRecibidoGridRow original
	 * (rowItem) y asigna el excedente de la cantidad recibida (cantidadRecibidaExcedente) a los mismos, retornando
	 * el excedente que queda al final de la distribución. 
	 * @param cantidadRecibidaExcedente cantidad con la que se quiere recibir luego de haber recibido en el ItemPedidoRecibidoGridRow original
	 * @param rowItemOriginal ItemPedidoRecibidoGridRow sobre el cual se realizó la operación 
	 * @return la cantidad sobrante al sumar en otros rows que no fue posible ser absorbida
	 */
	private BigDecimal reasignarCantidadRecibidaExcedenteAOtrosItems(BigDecimal cantidadRecibidaExcedente, ItemPedidoRecibidoGridRow rowItemOriginal) {
		// se analizan los items de pedido restantes para evaluar si existen otras unidades esperadas para sumar el
		// excedente de cantidad recibida al pedido pendiente.
		for (ItemPedidoRecibidoGridRow row : buscarOtrosItemsConIgualProducto(rowItemOriginal)) {
			// Lines absorb overage until it runs out. A line pending more than the overage takes
			// it all; otherwise the line is filled to expected minus missing and its pending
			// amount is subtracted. Example: overage 3 over lines pending 2 then 4: the first
			// fills and leaves 1, the second takes 1, and 0 is returned.
			if (BigDecimalUtils.positive(row.getPendientes()) && BigDecimalUtils.positive( cantidadRecibidaExcedente) ) {

				if (BigDecimalUtils.biggerThan(row.getPendientes(), cantidadRecibidaExcedente)) {
					// si el saldo que queda sobre éste item es mayor al exceso recibido, cantidadRecibidaExcedente = 0

					row.setRecibidas( row.getRecibidas().add( cantidadRecibidaExcedente ));

					logger.debug("Se reasignaron " + cantidadRecibidaExcedente + " unidades recibidas a " + row.getItemPedido());
					
					cantidadRecibidaExcedente = BigDecimal.ZERO;
				}
				else {
					// si el saldo que queda sobre este item es menor al exceso recibido, se descuentan sus pendientes del excedente
					cantidadRecibidaExcedente = cantidadRecibidaExcedente.subtract(row.getPendientes());

					logger.debug("Se reasignaron " + row.getPendientes() + " unidades recibidas a " + row.getItemPedido());
					row.setRecibidas( row.getUnidadesARecibir().subtract(row.getFaltas()) );
				}
				row.dataBinding();
			}
		}
		return cantidadRecibidaExcedente;
	}  

	private List<ItemPedidoRecibidoGridRow>  buscarOtrosItemsConIgualProducto(ItemPedidoRecibidoGridRow rowItemOriginal) {
		// Collects lines of the same product other than the original, compared by identity; lines
		// without an item are skipped. The original itself must have an item.
		List<ItemPedidoRecibidoGridRow> otrosItems = new ArrayList();
		//Obtiene el id del producto del row original
		Long productoId = rowItemOriginal.getItemPedido().getProducto().getId();
		//Busca entre todos los rows el que no sea el original y tenga igual producto 
		for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows() ) {
			if (row.getItemPedido() == null) {
				continue;
			}
			Long productoIdRow = row.getItemPedido().getProducto().getId();
			if (rowItemOriginal != row && productoId.equals(productoIdRow) ) {
				otrosItems.add(row);
			}
		}
		return otrosItems;
	}

	private void abrirTz(ItemPedidoRecibidoGridRow rowItem,
			BigDecimal recibidas, boolean codeBarReader) {
		// Nothing happens for untraced products. A positive count trims the events to it, stores
		// it on the item, clears the current event and opens the dialog with a new event. Zero or
		// null clears all events.
		IPrototipoCoreManager.TipoTrazabilidad tipoTZ = getValorManager().getPrototipoCoreManager().isProductoTrazable(rowItem.getItemPedido(), tipoOpRecibir, rowItem.getItemPedido().getValor().getSubTipoValor()) ;
		if(!IPrototipoCoreManager.TipoTrazabilidad.NINGUNA.equals(tipoTZ)){
			if(recibidas != null && recibidas.intValue() > 0) {
				eliminarExcedenteCantidadRecibida(rowItem.getItemValor(), recibidas.intValue());

				rowItem.getItemPedido().setCantidadRecibida(recibidas);
				rowItem.getItemValor().setEventoTrazabilidad(null);
				abrirDialogTz(Arrays.asList(rowItem.getItemValor()), IPrototipoCoreManager.TipoTrazabilidad.POR_LOTE.equals(tipoTZ),true,codeBarReader);

				seleccionarProductosTrazables();
			}else{				
				rowItem.getItemValor().getEventosTrazabilidad().clear();
				seleccionarProductosTrazables();
			}
		}	
	}

	/**
	 * Gathers the traced units already on every grid item, so the dialog receives the full set
	 * loaded in this reception.
	 */
	private List<UnidadTrazable> obtenerUTGrilla(){
		List<UnidadTrazable> unidadesTrazables = new ArrayList<UnidadTrazable>();
		for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows() ) {
			if(row.getItemPedido() != null) {
				getGenericEntidadManager().initialize(row.getItemPedido(), row.getItemPedido().getEventosTrazabilidad());
				for(EventoTrazabilidad et : row.getItemPedido().getEventosTrazabilidad()) {
					if(et.getUnidadTrazable() != null) {
						unidadesTrazables.add(et.getUnidadTrazable());
					}
				}
			}
		}

		return unidadesTrazables;
	}

	/**
	 * Si la cantidad de eventos de trazabilidad es <= cantidad recibida, no elimina eventos.
	 * Si no, elimina (cantidad de eventos) - (cantidad recibida) eventos, en este orden de prioridad:
	 * 
	 * 1. eventos vacíos
	 * 2. eventos completos sin id de transaccion
	 * 3. eventos completos con id de transaccion
	 * 
	 * @param itemValor
	 * @param recibidas
	 */
	private void eliminarExcedenteCantidadRecibida(ItemValor itemValor, int recibidas) {
		getGenericEntidadManager().initialize(itemValor, itemValor.getEventosTrazabilidad());
		if(itemValor.getEventosTrazabilidad().size() <= recibidas)
			return; 

		int cantidadAEliminar = itemValor.getEventosTrazabilidad().size() - recibidas;

		// The list is built in the order with-id, without-id, empty, then reversed. Removal
		// therefore takes empty events first, then complete ones without a transaction id, then
		// those with one. Example: 5 events (2 empty, 1 without id, 2 with id) and 2 received
		// removes both empty ones and the one without id.
		List<EventoTrazabilidad> eventosPriorizados = new ArrayList<EventoTrazabilidad>(itemValor.getEventosTrazabilidadCompletosConIdTransaccion());
		eventosPriorizados.addAll(itemValor.getEventosTrazabilidadCompletosSinIdTransaccion());
		eventosPriorizados.addAll(itemValor.getEventosTrazabilidadVacios());

		//ordenamos para eliminar los últimos
		Collections.reverse(eventosPriorizados);

		//para no iterar la misma lista que se elimina
		List<EventoTrazabilidad> evtAEliminar = new ArrayList<EventoTrazabilidad>();

		for(EventoTrazabilidad evt : eventosPriorizados) {
			if(cantidadAEliminar > 0) {
				evtAEliminar.add(evt);
				cantidadAEliminar--;
			}
		}

		itemValor.getEventosTrazabilidad().removeAll(evtAEliminar);
	}

	/**
	 * The items grid of the view; its rows here are always ItemPedidoRecibidoGridRow.
	 */
	private GridAnnotatedBuilder<ItemPedidoRecibidoGridRow> getItemsPedidosGridRows() {
		return getItemsValorComprasView().getItemPedidoRecibidoGrid();
	}

	private boolean esTrazable(ItemPedidoRecibidoGridRow rowItem) {
		return CollectionUtils.exists(rowItem.getProducto().getGrupos(), new Predicate() {

			@Override
			public boolean evaluate(Object arg0) {
				Grupo g = (Grupo)arg0;
				return "TZ".equals(g.getCodigoExterno());
			}
		});
	}

	/**
	 * Robot loads pass transactions already matched, so the view shows them as loaded and the item
	 * marks aren't recomputed.
	 */
	public void mostrarTxPendientesTZDesdeCargaMercaderia(List<Transaccion> transacciones) {
		if (!preMostrarTxPendientesTZ()) return;
		mostrarTxPendientesTZ(transacciones, true);
	}

	/**
	 * Transactions come from the traceability web service through the GLN dialog. A null list,
	 * from a cancel or an empty result, is dropped by mostrarTxPendientesTZ.
	 */
	public void mostrarTxPendientesTZDesdeWS() {
		if (!preMostrarTxPendientesTZ()) return;

		List<Transaccion> transacciones = obtenerTxNoConfirmadasDesdeWS();
		mostrarTxPendientesTZ(transacciones, false);
	}

	/**
	 * A visible pending view is toggled through its command and must end up zoomed to go on. At
	 * least one order must be ticked.
	 */
	public boolean preMostrarTxPendientesTZ() {
		IViewPart view = RCPUtils.findView("com.brinovik.ftpos.plugin.compras.views.tzitemspendientesview");
		if (view != null && RCPUtils.isPartVisible(view)) {
			if (!zoomTZItemsPendientesView(view)) return false;
		}

		if (CollectionUtils.isEmpty(getPedidosSeleccionados())) {
			NotifierDialog.notify("@@Traceability", "@@SelectAnOrder", NotificationType.ERROR);
			return false;
		}
		return true;
	}

	/**
	 * Muestra en TZItemsPendientesView las transacciones de productos trazables.
	 * 
	 * @see #filtrarProductosTrazables(List)
	 */
	private void mostrarTxPendientesTZ(List<Transaccion> transacciones, boolean yaCargados) {
		// Only transactions of traced products reach the view. The view is opened through its
		// command when it isn't found.
		if (CollectionUtils.isEmpty(transacciones)) return;

		List<Transaccion> transaccionesTZ = filtrarProductosTrazables(transacciones);

		logger.debug("Datos de las transacciones devueltas por el ws luego del filtro de productos trazables:");
		for (Transaccion tx : transaccionesTZ) {
			logger.debug("GTIN: " + tx.get_gtin() + 
					", Serie: " + tx.get_numero_serial() +
					", Lote: " + tx.get_lote() +
					", Venc: " + tx.get_vencimiento());
		}

		try {
			IViewPart view = RCPUtils.findView("com.brinovik.ftpos.plugin.compras.views.tzitemspendientesview");
			if (view == null) {
				new TZItemsPendientesView().execute(null);
			}
			getController().getTzItemsPendientesView().setRows(transaccionesTZ, yaCargados);
			if (!yaCargados) seleccionarProductosTrazables();
		} catch (ExecutionException e) {
			logger.error("Error en TZItemsPendientesView o seleccionarProductosTrazables", e);
		}
	}


	/**
	 * Ejecuta el comando de TZItemsPendientesView.
	 * 
	 * @param view
	 * 
	 * @return true si la vista quedó zoomeada
	 */
	private boolean zoomTZItemsPendientesView(IViewPart view) {
		// Runs the view's command and reports whether the view is zoomed afterwards; a command
		// failure is only logged.
		try {
			new TZItemsPendientesView().execute(null);
		} catch (ExecutionException e) {
			logger.error(e);
		}
		return RCPUtils.isZoomed(view);
	}

	/**
	 * Returns null when the dialog is cancelled or invalid, or when the service returns nothing.
	 */
	private List<Transaccion> obtenerTxNoConfirmadasDesdeWS() {
		TransaccionesNoConfirmadasRequest req = openGlnDialog();
		if (req == null) return null;

		logger.debug("Conectando a WebService de Trazabilidad...");
		ResultTransaccionesNoConfirmadas txNoConfirmadas = getController().getTrazabilidadManager().getTransaccionesNoConfirmadas(req);

		if (txNoConfirmadas == null) {
			logger.warn("Transacciones no confirmadas: ¡no se obtuvieron resultados!");
			return null;
		}

		List<Transaccion> transacciones = txNoConfirmadas.getTransaccion();

		logger.debug("Datos de las transacciones devueltas por el ws:");
		for (Transaccion tx : transacciones) {
			logger.debug("GTIN: " + tx.get_gtin() + 
					", Serie: " + tx.get_numero_serial() +
					", Lote: " + tx.get_lote() +
					", Venc: " + tx.get_vencimiento());
		}
		return transacciones;
	}

	/**
	 * @return null en cancelación o si los datos no son válidos.
	 */
	private TransaccionesNoConfirmadasRequest openGlnDialog() {
		Set<Direccion> direccionesPropias = getDireccionesNodoSesion();
		Set<Direccion> direccionesProveedor = getDireccionesProveedor();
		GlnDialog dialog = new GlnDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), direccionesPropias,
				direccionesProveedor, Parametro.getManagerInstance().getDiasTrazables(),getCoreManager());
		dialog.show();

		// A non-zero return code is a cancel; both addresses must also be chosen.
		if (dialog.getReturnCode() != 0) return null;

		if (dialog.getDireccionOrigen() == null || dialog.getDireccionDestino() == null) return null;

		String glnOrigen = dialog.getDireccionOrigen().getGln();
		String glnDestino = dialog.getDireccionDestino().getGln();
		Integer dias = dialog.getDias();
		String letraRM, nroRM, letraFC, nroFC, remito, factura;
		letraRM = dialog.getLetraRemito();
		nroRM = dialog.getNroRemito();
		letraFC = dialog.getLetraFactura();
		nroFC = dialog.getNroFactura();

		remito = null;
		factura = null;
		// Receipt and invoice numbers are letter plus number, and only when both parts are filled.
		// Letter 'A' and number '0001-00001234' give 'A0001-00001234'; if either part is missing,
		// null is sent.
		if (StringUtils.isNotBlank(letraRM) && StringUtils.isNotBlank(nroRM)) remito = letraRM + nroRM;
		if (StringUtils.isNotBlank(letraFC) && StringUtils.isNotBlank(nroFC)) factura = letraFC + nroFC;

		TransaccionesNoConfirmadasRequest req =
			new TransaccionesNoConfirmadasRequest(glnOrigen, glnDestino, dias, remito, factura);

		if (!datosValidos(req)) return null;
		return req;
	}

	/**
	 * Fills the session node's commercial entity so its addresses are loaded before they are
	 * returned.
	 */
	private Set<Direccion> getDireccionesNodoSesion() {
		Nodo nodoOrigen = getLocalSession().getNodoSesion();
		getCoreManager().getNodoManager().fillNodoEntidadComercial(nodoOrigen, true, false, false);
		return nodoOrigen.getDirecciones();
	}

	private Set<Direccion> getDireccionesProveedor() {
		// Uses the first ticked order; preMostrarTxPendientesTZ makes sure there is one before the
		// dialog opens.
		Pedido pedidoSeleccionado = getPedidosSeleccionados().iterator().next();
		getGenericEntidadManager().setEntidadValor(pedidoSeleccionado, pedidoSeleccionado.getEntidad());
		Proveedor proveedor = (Proveedor) pedidoSeleccionado.getEntidadHeavy();
		getGenericEntidadManager().initialize(proveedor, proveedor.getDirecciones());
		return proveedor.getDirecciones();
	}

	/**
	 * Requires a destination GLN, an origin GLN and an interval of at least one day. The first
	 * failure is notified and stops the request.
	 */
	private boolean datosValidos(TransaccionesNoConfirmadasRequest req) {
		if (StringUtils.isBlank(req.getGlnDestino())) {
			NotifierDialog.notify("@@Traceability", "@@TheGLNOfTheDestinationToReceiveTheMerchandiseIsNotLoaded",
					NotificationType.ERROR);
			return false;
		}
		if (StringUtils.isBlank(req.getGlnOrigen())) {
			NotifierDialog.notify("@@Traceability", "@@TheGLNOfTheProviderIsNotLoaded", NotificationType.ERROR);
			return false;
		}
		if (req.getDiasIntervalo() == null || req.getDiasIntervalo() < 1) {
			NotifierDialog.notify("@@Traceability", "@@TheSelectedIntervalIsInvalid", NotificationType.ERROR);
			return false;
		}
		return true;
	}

	
	@Override
	protected Result confirmarOperacion() {

		// While grabarOperacion is saving, a second F10 is refused.
		if (this.flagConfirmoOperacion) {
			logger.warn("Cancela - F10 anterior en proceso");
			return Result.CANCEL;
		}
		// F10 is refused while a prototype dialog is open.
		if (flagEdicionPrototipoEnCurso) {
			logger.warn("Cancela - F10 por Edicion Prototipo En Curso");
			flagConfirmacionEnCurso = false;
			RCPUtils.imBusy(false);
			return Result.CANCEL;
		}
		// flagConfirmacionEnCurso keeps a second F10 from starting while this one runs. Without a
		// selected provider, F10 only logs and cancels.
		if (!flagConfirmacionEnCurso && proveedorIdSeleccionado != null) {
			flagConfirmacionEnCurso = true;
			try {
				// Pending edits are saved first, so the confirmation starts from saved orders.
				guardarCambios(false);
				// A failed save leaves its pedidos modified, and nothing is confirmed.
				for (RecepcionPedidoGridRow row : getRecepcionPedidoGridRows()) {
					if (row.isSelected() && row.isModificado())
						return Result.CANCEL;
				}
				RCPUtils.imBusy(true);
				if (proveedorIdSeleccionado != null) {

					logger.debug("Confirmando Recepci\u00f3n de Pedido");

					// Checks run in this order: traceability data, prototypes, repeated and excess
					// traceability, encargo and vale notices, then shortages and unbilled units.
					// Each failure returns CANCEL before anything is generated.
					if (!validarTZ()) {
						logger.debug("Cancela - error trazabilidad");
						flagConfirmacionEnCurso = false;
						RCPUtils.imBusy(false);
						return Result.CANCEL;
					}

					logger.debug("Valida prototipos");
					getController().getPrototipoController().validaPrototipo(getPedidosSeleccionados());

					if (!validacionesYPreguntasTZPrevioRecepcion()) {
						flagConfirmacionEnCurso = false;
						RCPUtils.imBusy(false);
						return Result.CANCEL;
					}

					mostrarUnidadesEncargadas();

					mostrarUnidadesConVales();

					logger.debug("Verifica faltas y no facturados");
					RCPUtils.imBusy(true);

					// Rows are rebound so the manager checks below see the latest quantities.
					for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows()) {
						row.dataBinding();
					}

					boolean hayCantFacturadasSinNroFC = getRecPedManager()
							.hayCantFacturadasSinNroFC(getPedidosSeleccionados());
					boolean hayUnidFacturadasSinRecibir = getRecPedManager()
							.hayUnidadesFacturadasSinRecibir(getPedidosSeleccionados());
					boolean hayUnidNoFacturadasSinRecibir = getRecPedManager()
							.hayUnidadesNoFacturadasSinRecibir(getPedidosSeleccionados());
					reclamosAGenerar = new ArrayList<>();

					// Invoiced quantities without a number, or unreceived invoiced or non-invoiced
					// units, open the pre-confirmation dialog to choose how to treat them;
					// otherwise the defaults apply. confIngreso then steers shortages, claims,
					// pending units and invoice entry for the rest.
					if (hayCantFacturadasSinNroFC || hayUnidFacturadasSinRecibir || hayUnidNoFacturadasSinRecibir) {
						logger.debug("Hay faltas o no facturados, abre dialog PrevioConfirmacionRecepcionDialog");
						PrevioConfirmacionRecepcionDialog dialog = new PrevioConfirmacionRecepcionDialog(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								hayCantFacturadasSinNroFC, hayUnidFacturadasSinRecibir, hayUnidNoFacturadasSinRecibir);
						confIngreso = dialog.show();

						if (confIngreso == null || confIngreso.isCancel()) {
							flagConfirmacionEnCurso = false;
							RCPUtils.imBusy(false);
							return Result.CANCEL;
						}
						RCPUtils.imBusy(true);
						if (!definicionFaltas()) {
							flagConfirmacionEnCurso = false;
							RCPUtils.imBusy(false);
							return Result.CANCEL;
						}
					} else {
						confIngreso = PrevioConfirmacionRecepcionDialog.getResultadoDefault();
					}
					RCPUtils.imBusy(true);

					if (!validaSiRecibeItemsNoFacturados()) {
						flagConfirmacionEnCurso = false;
						RCPUtils.imBusy(false);
						return Result.CANCEL;
					}

					// Items are grouped into reception receipts. Accumulated invoices start empty,
					// so the repuesto dialog afterwards covers only the invoices of this
					// confirmation.
					Map<String, RemitoDeRecepcion> mapRemitos = obtenerRemitosDeRecepcion();

					setRptPorRemito(null);
					facturasAcumuladas = new HashMap<Long, Factura>();

					// OK leads to the repuesto dialog for the invoices saved and to report
					// selection. CANCEL stops with the grids untouched. An error still goes on to
					// clean the grids and reload.
					Result resGenVal = generarValores(confIngreso.isCantFactDejarSinFC(), mapRemitos);
					if (resGenVal.ok()) {
						if (!facturasAcumuladas.isEmpty()) {
							mostrarYGuardarMarcasRepuesto(facturasAcumuladas);
						}
						seleccionReporteConTipoGrupo();
					} else if (resGenVal.cancel()) {
						flagConfirmacionEnCurso = false;
						RCPUtils.imBusy(false);
						return Result.CANCEL;
					}

					// Ticked orders and their items leave the grids, mode and provider reset, the
					// views are configured for the reception operation, and runOperation reloads
					// the pending orders.
					limpiarGrillas();

					getPedidoView().getRecepcionPedidoGridBuilder().forceFocus();

					ingresoPorProducto = null;
					proveedorIdSeleccionado = null;
					OperacionCompras operacionActiva = OperacionCompras.getById(tipoOpRecibir.getId());
					configureViews(operacionActiva);

					flagConfirmacionEnCurso = false;

					runOperation();

					return Result.OK;

				}
				OptionDialog.openWarning("Confirmaci\u00f3n de Pedido",
						"Debe seleccionar al menos 1 pedido para confirmar", -1);
				flagConfirmacionEnCurso = false;
				RCPUtils.imBusy(false);
				return Result.CANCEL;

			} finally {
				// This finally block clears the in-progress flag and the busy state on every exit,
				// including the early CANCEL returns.
				flagConfirmacionEnCurso = false;
				RCPUtils.imBusy(false);
			}

		} else {
			logger.warn("Cancela - F10 confirmaci\u00f3n en curso");
			RCPUtils.imBusy(false);
			return Result.CANCEL;
		}

	}

	/**
	 * Runs only when traceability is active and some unit-traced item has events. Repeated data,
	 * or more events than received units, fails outright. With TRAZAINFORMA outside Brasil, the
	 * pending view must be loaded and valid, and not-informed products or events without a
	 * transaction id need the user's consent.
	 */
	private boolean validacionesYPreguntasTZPrevioRecepcion() {

		if (getParametroManager().trazabilidadActivada() && hayTZ()) {
			logger.debug("Valida Trazabilidad");
			boolean prototiposNoValidos = getController().getPrototipoController().validarTZrepetidos(getPedidosSeleccionados());
			if (prototiposNoValidos) {
				NotifierDialog.notify("@@TraceabilityData", "@@ThereIsRepeatedDataPleaseCheckAllRequiredData",
						NotificationType.WARN);
				return false;
			}

			prototiposNoValidos = validarTZCantidadesMaximas(prototiposNoValidos);
			if (prototiposNoValidos) {
				return false;
			}

			if (!brasil) {
				if (Parametros.Trazabilidad.TRAZAINFORMA.equals(getParametroManager().getTrazabilidad())) {
					TZItemsPendientesView tzView = getController().getTzItemsPendientesView();
					if (!tzView.isCreated() || !tzView.isValida()) {
						NotifierDialog.notify("@@AdditionalDataTraceability",
								"@@PleaseCheckWithANMATWhichProductsYouHavePendingToReceive", NotificationType.WARN);
						return false;
					}
					if (tzView.hayNoInformados()) {
						if (!OptionDialog.openQuestion("Hay productos que podr\u00edan NO estar informados al ANMAT",
								"\u00bfDesea continuar?", -1)) {
							return false;
						} else {
							logger.debug(
									"Continuando a pesar de haber productos que podr\u00edan NO estar informados al ANMAT");
						}
					}

					List<EventoTrazabilidad> etIncompletos = getController().getTrazabilidadManager()
							.getEventosRecepcionIncompletos(getPedidosSeleccionados());
					if (CollectionUtils.isNotEmpty(etIncompletos)) {
						if (!OptionDialog.openQuestion("\u00cdtems con datos de trazabilidad incompletos",
								mensajeProductosIncompletos(etIncompletos), -1)) {
							return false;
						}
						logger.debug(
								"Continuando a pesar de haber ET sin id_transaccion que NO podr\u00e1n informarse al ANMAT");
					}

				}

			}

		}

		return true;
	}

	/**
	 * Builds one line per encargo product that has a grid line with positive received units, such
	 * as '3 Product'. The inner break stops at the first such line, so each product appears once.
	 */
	private void mostrarUnidadesEncargadas() {

		String msjEncargos = "";

		logger.debug("Verifica encargos");

		for (Map.Entry<Long, BigDecimal> entry : mapEncargoCant.entrySet()) {

			for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows()) {

				Long idProductoEncargado = entry.getKey();
				if (row.getProducto().getId().equals(idProductoEncargado)
						&& BigDecimalUtils.positive(row.getRecibidas())) {
					msjEncargos += mapEncargoCant.get(row.getProducto().getId()).setScale(2, RoundingMode.HALF_UP)
							.stripTrailingZeros() + " " + row.getNombreProducto() + "\n";
					break;
				}
			}
		}

		if (!"".equals(msjEncargos)) {
			OptionDialog.openInformation("Aviso Encargo", "Unidades encargadas: \n" + msjEncargos, -1);
		}

	}

	/**
	 * Same listing for vales, read from the vale sums; nothing is shown when no vale product was
	 * received.
	 */
	private void mostrarUnidadesConVales() {

		RCPUtils.imBusy(true);
		String msjVales = "";

		logger.debug("Verifica vales");

		for (Map.Entry<Long, BigDecimal> entry : mapValeCant.entrySet()) {

			for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows()) {

				Long idProductoConVale = entry.getKey();
				if (row.getProducto().getId().equals(idProductoConVale)
						&& BigDecimalUtils.positive(row.getRecibidas())) {
					msjVales += mapValeCant.get(row.getProducto().getId()).setScale(2, RoundingMode.HALF_UP)
							.stripTrailingZeros() + " " + row.getNombreProducto() + "\n";
					break;
				}
			}
		}

		if (!"".equals(msjVales)) {
			OptionDialog.openInformation("Aviso Vales", "Unidades con vales: \n" + msjVales, -1);
		}
	}

	/**
	 * Skipped when the user chose to leave invoiced units without an invoice. Otherwise the first
	 * item not yet received, with positive received units and no invoice, triggers one question
	 * whose answer decides.
	 */
	private boolean validaSiRecibeItemsNoFacturados() {
		if (confIngreso.isCantFactDejarSinFC())
			return true;
		logger.debug("Verifica no facturados");
		for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows()) {
			ItemPedido itemPedido = row.getItemPedido();
			if (!itemPedido.isRecibido()) {
				if (BigDecimalUtils.positive(row.getRecibidas())) {
					boolean facturado = itemPedido.isFacturado();
					if (!facturado) {
						logger.debug("Hay l\u00edneas no facturadas");
						return OptionDialog.openQuestion("Existen productos recibidos sin N\u00famero de Factura",
								"\u00bfDesea continuar?", -1);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Suggested claims come from the receipt's items and the chosen treatment; with none,
	 * generation goes on. Cancelling the dialog returns false, which cancels generation. Picked
	 * rows are added to reclamosAGenerar for the save.
	 */
	private boolean calcularMostrarYAceptarReclamos(RemitoDeRecepcion rdr) {
		logger.debug("Calculando reclamos");
		List<Valor> reclamosSugeridos = calcularReclamosSugeridos(rdr, confIngreso.isFactSinRecGeneraReclamos(),
				confIngreso.isNoFactSinRecDejarPendientes());
		logger.debug("Se encontraron " + reclamosSugeridos.size() + " reclamos.");
		if (reclamosSugeridos.isEmpty()) {
			return true;
		}
		SeleccionReclamosSugeridosDialog dialogReclamos = new SeleccionReclamosSugeridosDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), reclamosSugeridos,
				rdr.getNroFactura());
		if (dialogReclamos.open() == Window.CANCEL) {
			return false;
		} else {
			for (SeleccionReclamosSugeridosGridRow row : dialogReclamos.getSelected())
				reclamosAGenerar.add(row.getReclamo());
			return true;
		}
	}

	/**
	 * Lists the distinct products of the incomplete events. Above 25 products only the count is
	 * shown, as in '30 productos tienen…'.
	 */
	private String mensajeProductosIncompletos(List<EventoTrazabilidad> etIncompletos) {
		Set<ProductoBase> productos = new HashSet<ProductoBase>();
		for (EventoTrazabilidad et : etIncompletos) {
			if (et.getUnidadTrazable() != null) {
				productos.add(et.getUnidadTrazable().getProducto());
			}
		}
		String base = "productos tienen eventos que NO podr\u00e1n informarse al ANMAT ya que "
				+ "se cargaron manualmente en lugar de seleccionarse de la vista de Pendientes";
		if (productos.size() > 25) {
			return productos.size() + " " + base + ".\n\u00bfDesea continuar?";
		} else {
			StringBuilder sb = new StringBuilder("Los siguientes ").append(base).append(":\n ");
			for (ProductoBase p : productos) {
				sb.append(p.getDescripcion()).append('\n');
			}
			sb.append("\n\u00bfDesea continuar?");
			return sb.toString();
		}
	}

	/**
	 * Skipped when traceability is NADA. Fully received lines without robot loads aren't checked.
	 * An item with inconsistent traceability quantity stops the scan at once; otherwise an item
	 * fails if any event's unit has invalid lot or unit data.
	 */
	private boolean validarTZ() {
		List<ItemValor> itemsTzUnidad = new ArrayList<>();
		List<ItemValor> itemsTzLote = new ArrayList<>();
		boolean utilizaTrazabilidad = !Parametros.Trazabilidad.NADA.equals(Parametro.getManagerInstance().getTrazabilidad());

		if (!utilizaTrazabilidad) {
			return true;
		}
		for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows()) {
			if (row.isItemRecibido() && !row.hayCargasMercaderia()) {
				continue;
			}

			ItemPedido ip = row.getItemPedido();

			IPrototipoCoreManager.TipoTrazabilidad tipoTZ = getValorManager().getPrototipoCoreManager()
					.isProductoTrazable(ip, tipoOpRecibir, ip.getPedido().getSubTipoValor());
			if (IPrototipoCoreManager.TipoTrazabilidad.NINGUNA.equals(tipoTZ)) {
				continue;
			}

			getValorManager().initialize(ip, ip.getEventosTrazabilidad());
			if (ip.isCantidadTZValida()) {
				for (EventoTrazabilidad et : ip.getEventosTrazabilidad()) {
					if (et.getUnidadTrazable() != null) {
						if (IPrototipoCoreManager.TipoTrazabilidad.POR_LOTE.equals(tipoTZ)) {
							if (!et.getUnidadTrazable().isDatosValidosLote()) {
								itemsTzLote.add(ip);
								break;
							}
						} else {
							if (!et.getUnidadTrazable().isDatosValidos()) {
								itemsTzUnidad.add(ip);
								break;
							}
						}
					}
				}
			} else {
				NotifierDialog.notify("Datos TRAZABILIDAD", "Cantidades inconsistentes.", NotificationType.WARN);
				if (esTrazableLote(ip)) {
					itemsTzLote.add(ip);
				} else {
					itemsTzUnidad.add(ip);
				}
				break;
			}
		}
		// Lot failures reopen each failing row's dialog in turn, while unit failures open one
		// dialog for all of them. Either case returns false, so F10 has to be pressed again.
		if (CollectionUtils.isNotEmpty(itemsTzLote)) {
			NotifierDialog.notify("@@DataTRACEABILITYLot", "@@PleaseVerifyAllRequiredData", NotificationType.WARN);
			for (ItemValor iv : itemsTzLote) {
				for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows()) {
					if (iv.getId().equals(row.getItemPedido().getId())) {
						abrirTz(row, row.getRecibidas(), false);
					}
				}
			}
			return false;
		}
		if (CollectionUtils.isNotEmpty(itemsTzUnidad)) {
			NotifierDialog.notify("@@DataTRACEABILITY", "@@PleaseVerifyAllRequiredData", NotificationType.WARN);
			abrirDialogTz(itemsTzUnidad, false, false, false);
			return false;
		}
		return true;
	}

	/**
	 * doEvents lets pending UI events run before the modal dialog opens. Choosing not to be asked
	 * again about expiry is kept in the helper until the next order load.
	 */
	private void abrirDialogTz(List<ItemValor> items, boolean tzLote, boolean crearNuevoET, Boolean desdeLectorBarras) {
		RCPUtils.doEvents();
		IngresoTzDialog loteDialog = new IngresoTzDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				(IUnidadTrazableManager) getProductoManager().getUnidadTrazableManager(), getCoreManager(), items, tzLote,
				crearNuevoET, desdeLectorBarras, obtenerUTGrilla());
		loteDialog.setNoVolverAPreguntar(noVolverAPreguntarVencimientoTz);
		loteDialog.open();
		if (loteDialog.isNoVolverAPreguntar()) {
			noVolverAPreguntarVencimientoTz = true;
		}
	}

    /**
     * Delegates to the claims manager with the receipt's items and the two treatment choices.
     */
    private List<Valor> calcularReclamosSugeridos(RemitoDeRecepcion rdr, boolean factSinRecGeneraReclamos,
                                                  boolean noFactSinRecDejarPendientes) {
        IDevolucionesYReclamosManager recManager = getController().getDevolucionesManager();
        List<Valor> reclamosSugeridos = recManager.calcularReclamosSugeridos(rdr.getItems(),
                factSinRecGeneraReclamos,
                noFactSinRecDejarPendientes);
        return reclamosSugeridos;
    }

	/**
	 * Indica si alguno de los pedidos seleccionados tiene items con
	 * traza asociada.
	 */
	private boolean hayTZ() {
		for (Pedido p : getPedidosSeleccionados()) {
			for (ItemPedido ip : p.getItemsPedido()) {
				// True at the first unit-traced item with at least one event; lot-traced items
				// don't count.
				getValorManager().getItemValorManager().initialize(ip, ip.getEventosTrazabilidad());
				if (esTrazableUnidad(ip) && CollectionUtils.isNotEmpty(ip.getEventosTrazabilidad())) {
					return true;
				}
			}
		}
		return false;
	}

    /**
     * Stops at the first item with more events than received units, notifying and selecting its
     * row. Example: 2 received with 3 events gives true. An incoming true is returned unchanged
     * after the first order.
     */
    public boolean validarTZCantidadesMaximas(boolean prototiposNoValidos) {
        for (Pedido p : getPedidosSeleccionados()) {
            for (ItemPedido ip : p.getItemsPedido()) {
                // Validar que no sean más los datos de trazabilidad que las unidades	para trazar
                if( ip.getCantidadRecibida() != null && ip.getEventosTrazabilidad() != null
                        && ip.getCantidadRecibida().intValue() < ip.getEventosTrazabilidad().size()) {
                    prototiposNoValidos = true;
                    NotifierDialog.notify("@@AdditionalDataTraceability",
                            MessagesManager.tra("@@ThereIsMoreTraceabilityDataThanTheQuantityOfProductsReceivedPleaseCheck", new String[] {ip.getNombreLargoImprimible().toString()}), NotificationType.WARN);
                    ItemPedidoRecibidoGridRow row = (ItemPedidoRecibidoGridRow) getItemsValorComprasView().findGridRow(ip);
                    getItemsValorComprasView().select(row, "nombreProducto");
                    break;
                }
            }
            if( prototiposNoValidos ) {
                break;
            }
        }

        return prototiposNoValidos;
    }

    /**
     * Calcula las faltas de cada item y, si las hay, muestra el tratamiento de faltas.
     *
     */
    public boolean definicionFaltas() {

        // Si no tiene marcada la opcion de computar faltas solo tengo
        // que continuar normalmente
        if (!confIngreso.isNoFactSinRecConsiderarFaltas()) {
            return true;
        }

        // Si tiene marcada la opción de computar faltas tengo que
        // preguntarle al usuario que quiere hacer con estas faltas.
        GridAnnotatedBuilder<ItemPedidoRecibidoGridRow> itemPedidoRecibidoGrid = getItemsPedidosGridRows();
        List<ItemPedidoRecibidoGridRow> rows = itemPedidoRecibidoGrid.getGridRows();
        List<ItemPedido> items = new ArrayList<ItemPedido>();

        // Rows without a product are removed. The others are rebound and get shortages computed
        // from the chosen treatment. Items with positive shortages go to the dialog, whose values
        // and items are kept for grabarOperacion; return code 0 continues.
        for (ItemPedidoRecibidoGridRow row : rows) {
            // si la fila de producto esta vacia la quito
            if (row.getProducto() == null) {

                itemPedidoRecibidoGrid.removeRow(row);

            } else {

                row.dataBinding();
                ItemPedido ip = row.getItemPedido();

                // calculo las faltas y las guardo en el item pedido
                BigDecimal faltasCalculadas = ip.calcularFaltas(confIngreso.isFactSinRecDejarPendientes(), confIngreso
                        .isNoFactSinRecConsiderarFaltas());
                ip.setFaltasCalculadas(faltasCalculadas);
                if (BigDecimalUtils.positive(faltasCalculadas)) {
                    items.add(ip);
                }
            }
        }

        // Muestro el tratamiento de faltas si hay faltas.
        if (!items.isEmpty()) {
            TratamientoFaltasDialog dialog = new TratamientoFaltasDialog(PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getShell(), null, items, getController(), "STD");
            dialog.myShow();

            valoresPendYFaltas = dialog.getValoresAGrabar();
            itemsPendYFaltas = dialog.getItemsAGrabar();

            if (dialog.getReturnCode() == 0) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Genera los reclamos para las unidades a devolver de cada item
     */
    public List<Valor> definirUnidadesADevolver() {

        // One claim per line with positive units to return. Each is built without an amount, so it
        // carries the quantity to return.
        List<ItemPedidoRecibidoGridRow> rows = getItemsPedidosGridRows().getGridRows();
        List<Valor> reclamos = new ArrayList<Valor>();
        for (ItemPedidoRecibidoGridRow row : rows) {
            row.dataBinding();
            if (BigDecimalUtils.positive(row.getUnidadesADevolver())) {
                reclamos.add(generarReclamos(row.getItemPedido(), null));
            }
        }

        return reclamos;
    }

    /**
     * Genera un reclamo a proveedor para el item del pedido, con monto de
     * reclamo si se indica o con la cantidad a devolver del item.
     */
    public Valor generarReclamos(ItemPedido itemPedido, BigDecimal montoReclamo) {

        Valor reclamo = null;
        Map<Long, Talonario> mapTalonario = new HashMap<Long, Talonario>();
        Nodo nodoSession = getCoreManager().getNodoManager().getNodoSesion();

        ItemValor iv = null;

        // A non-null amount makes a claim by amount, stored on the item's ItemValorPedido. A null
        // amount claims the order item's units to return instead.
        boolean generaReclamo = (montoReclamo != null);

        TipoValor tipoValor = getValorManager().getTipoValorManager().findById(
                TipoValor.ID_RECLAMO_A_PROVEEDOR);
        reclamo = getValorManager().crearValor(tipoValor);
        getGenericEntidadManager().setEntidadValor(reclamo, itemPedido.getValor().getEntidad());
        reclamo.setTipoValor(tipoValor);
        getCoreManager().getConceptoManager().fillValoresConceptoFavoritos(reclamo);

        Talonario talonario = getTalonarioManager().getTalonario(reclamo.getTipoValor(), Arrays.asList(nodoSession));
        if (talonario == null) {
            // Sin talonario, el reclamo toma la codificación del valor del item
            reclamo.setCodificacion(itemPedido.getValor().getCodificacion());
        } else {
            if (mapTalonario.containsKey(talonario.getId())) {
                talonario = mapTalonario.get(talonario.getId());
            } else {
                mapTalonario.put(talonario.getId(), talonario);
            }
            // Autonumbering gives the claim the next number of the node's talonario for the claim
            // type.
            getTalonarioManager().autonumerar(talonario, reclamo);
        }

        iv = new ItemValor(reclamo, 0);
        iv.setProducto(itemPedido.getProducto());

        if (generaReclamo) {
            ItemValorPedido ivp = iv.updateItemValorPedido();
            ivp.setMontoReclamo(montoReclamo);
        } else {
            iv.setCantidad(itemPedido.getCantidadADevolver());
        }

        reclamo.addItemValor(iv);

        return reclamo;
    }

    /**
     * Carga en una factura los items recibidos pero no facturados
     */
    private Factura cargaFcTxManual(List<ItemPedido> itemsParaFcTx, Valor remito, boolean editarFcTx,
                                    Factura facturaDigitalDelGrupo) {
        Factura fcTxManual = null;
        IngresoFacturaDialog ifd = new IngresoFacturaDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getShell(), getCoreManager(), getController().getTipoOperacionProvider(), getLocalSession(),
                getController().getTipoPedidoManager(), getController().getCajaManager(),tipoOpRecibir);
        ifd.setWindowTitle("Ingreso de Comprobante Manual");

        // With items to invoice and editing allowed, the manual invoice dialog opens with the
        // order's entity, the items, the receipt and the numbers already used. Return code 1 is a
        // cancel, recorded in flagCancelaCargaFactura for generarValores to check.
        if (!itemsParaFcTx.isEmpty()) {
            if (editarFcTx) {

                List<ItemPedido> itemsAFacturar = new ArrayList<ItemPedido>(itemsParaFcTx);

                fcTxManual = (Factura) ifd.show(getPedidosSeleccionados().get(0).getEntidad(), itemsAFacturar, remito,
                        confIngreso.isCantFactDejarSinFC(), obtenerComprobantesYaCargados());

            }
            if (ifd.getReturnCode() == 1) {
                RCPUtils.imBusy(false);
                flagCancelaCargaFactura = true;
            }
        } else { // sin items para facturar: no se edita una factura manual
            // Without items, a digital invoice fills the receipt's blank codification and missing
            // date. With no digital invoice, the receipt dialog opens, after
            // obtenerRemitosYaCargados may have filled in its codification.
            if (null != facturaDigitalDelGrupo) {
                if (StringUtils.isBlank(remito.getCodificacion())) {
                    remito.setCodificacion(facturaDigitalDelGrupo.getCodificacion());
                }
                if (remito.getFechaEmision() == null && facturaDigitalDelGrupo.getFechaEmision() != null) {
                    remito.setFechaEmision(facturaDigitalDelGrupo.getFechaEmision());
                }
            } else {// sin factura digital solo se edita el remito nuevo
                Map<String, Boolean> comprobantesCargados = obtenerRemitosYaCargados(remito);
                ifd.showRemito(null, remito, comprobantesCargados);
                if (ifd.getReturnCode() == 1) {
                    flagCancelaCargaFactura = true;
                }

            }
        }

        // Empty concepts are removed only when the invoice is being entered now.
        if (fcTxManual != null) {
            if (confIngreso.isCantFactIngresarFCAhora()) {
                getValorManager().eliminarConceptosVacios(fcTxManual);
            }
        }
        return fcTxManual;
    }

    /**
     * Agrega al remito un item por cada item del pedido
     *
     */
    private void remitoParaItemPedido(List<ItemPedido> itemsParaRemito, Valor remito) {
        // processedUTs is shared by all items of this receipt, so lot stock is reread only once
        // per unit.
        Set<UnidadTrazable> processedUTs = new HashSet<UnidadTrazable>();
        for (ItemPedido itemPedido : itemsParaRemito) {
            ItemValor nuevoItemRemito = getValorManager().addItemValor(remito);
            nuevoItemRemito.copyPropertiesFrom(itemPedido);

            // si la cantidad recibida difiere, el item del remito toma la cantidad recibida
            if (BigDecimalUtils.different(itemPedido.getCantidadRecibida(), itemPedido.getCantidadARecibir())
                    || BigDecimalUtils.different(itemPedido.getCantidad(), itemPedido.getCantidadRecibida())) {
                nuevoItemRemito.setCantidad(itemPedido.getCantidadRecibida());
            }

            nuevoItemRemito.setObjUsuarioCreacion(getLocalSession().getUsuarioSesion());

            // The id copied from the order item is cleared, so the receipt line is saved as a new
            // row.
            nuevoItemRemito.setId(null);
            logger.debug("Setea estado trazabilidad");
            // Trazabilidad
            itemTrazable(itemPedido, nuevoItemRemito, processedUTs);

            // me guardo la referencia a la fc asociada al item del remito
            if (itemPedido.isFacturado() && facturasDigitales.get(itemPedido.getItemValorPedido().getFactura().getId()) == null) {
                // Invoices of invoiced items are recorded once per invoice id in
                // facturasDigitales.
                facturasDigitales.put(itemPedido.getItemValorPedido().getFactura().getId(), itemPedido
                        .getItemValorPedido().getFactura());
            }
        }
    }

    private void itemTrazable(ItemPedido itemPedido, ItemValor nuevoItemRemito, Set<UnidadTrazable> processedUTs) {
        if (!getParametroManager().trazabilidadActivada()) {
            logger.debug("No está activada la Trazabilidad (Parámetro Trazabilidad_Activada = NADA)");
        } else if (esTrazableUnidad(itemPedido)) {
            // TRAZA UNIDAD
            logger.debug(itemPedido.getProducto().getNombre() + " es trazable");
            // Events move from the order item to the receipt line. A snapshot is iterated while
            // the original set is emptied, so each event ends up owned only by the receipt line.
            List<EventoTrazabilidad> etSnapshot = new ArrayList<EventoTrazabilidad>(itemPedido
                    .getEventosTrazabilidad());
            itemPedido.getEventosTrazabilidad().clear();
            for (EventoTrazabilidad et : etSnapshot) {
                // State is 'N' under TRAZA, 'A' under Brasil, and otherwise 'A' with a transaction
                // id and '?' without one. Every event gets movement equal to its quantity and code
                // 'R'.
                if (Parametros.Trazabilidad.TRAZA.equals(getParametroManager().getTrazabilidad())) {
                    et.setEstado("N");
                } else if (brasil) {
                    et.setEstado("A");
                } else {
                    et.setEstado(!StringUtils.isBlank(et.getIdTransaccion()) ? "A" : "?");
                }
                et.setMovimiento(et.getCantidad());
                et.setCodMovimientoTraz("R");

                CommonDataProvider.getInstance().setCommonData(et,
                        CommonDataProvider.getInstance().getCurrentTimeStamp(), false);
                nuevoItemRemito.getEventosTrazabilidad().add(et);
                String idTransaccion = et.getIdTransaccion() != null ? et.getIdTransaccion() : "-";
                logger.debug("UT: " + et.getUnidadTrazable().toString() + " Id transaccion: " + idTransaccion+ " Estado: " + et.getEstado());
            }
        } else if (esTrazableLote(itemPedido)) {
            // TRAZA LOTE
            logger.debug(itemPedido.getProducto().getNombre() + " es trazable por lote");
            // Lot stock: the first time a unit is seen in this receipt, its stock is reread from
            // the database, and new units start at 0. Each event with a quantity then adds to it.
            // Example: stored 4 with events of 3 and 2 on one unit gives 9.
            for (EventoTrazabilidad et : itemPedido.getEventosTrazabilidad()) {
                if (!processedUTs.contains(et.getUnidadTrazable())) {
                    if (et.getUnidadTrazable().getId() != null) {
                        // Levanto de base el stock real solo por el primer evento de la uts
                        UnidadTrazable utPersistido = unidadTrazableManager.findById(et.getUnidadTrazable().getId());
                        et.getUnidadTrazable().setStock(utPersistido.getStock());
                    } else {
                        et.getUnidadTrazable().setStock(BigDecimal.ZERO);
                    }
                }
            }
            List<EventoTrazabilidad> etSnapshot = new ArrayList<EventoTrazabilidad>(itemPedido
                    .getEventosTrazabilidad());
            itemPedido.getEventosTrazabilidad().clear();
            for (EventoTrazabilidad et : etSnapshot) {
                if (!BigDecimalUtils.nullOrZero(et.getCantidad()) && et.getUnidadTrazable() != null) {
                    et.getUnidadTrazable().setStock(BigDecimalUtils.sum(et.getUnidadTrazable().getStock(), et.getCantidad()));
                    // Tomo nota de las uts para asi solo levantarles el Stock una no mas
                    processedUTs.add(et.getUnidadTrazable());
                }
                et.setMovimiento(et.getCantidad());
                et.setCodMovimientoTraz("R");

                CommonDataProvider.getInstance().setCommonData(et,
                        CommonDataProvider.getInstance().getCurrentTimeStamp(), false);
                et.setEstado("N");
                nuevoItemRemito.getEventosTrazabilidad().add(et);
                String idTransaccion = et.getIdTransaccion() != null ? et.getIdTransaccion() : "-";
                logger.debug("UT: " + et.getUnidadTrazable().toString() + " Id transaccion: " + idTransaccion+ " Estado: " + et.getEstado());
            }
        } else {
            logger.debug(itemPedido.getProducto().getNombre() + " no es trazable");
        }
    }

    /**
     * Saves one receipt with its invoice, claims, robot loads, shortage values and digital
     * invoices in one manager call, retrying on concurrency errors.
     */
    private Result grabarOperacion(Valor remito, Factura fcTxManual, List<ItemPedido> itemsParaRemito,
                                   List<ItemPedido> itemsParaFcTx, Factura facturaDigital) {

        RCPUtils.imBusy(true);
        // Set for the whole save; while it is true, confirmarOperacion refuses F10 and
        // runOperation warns about it.
        flagConfirmoOperacion = true;
        // Allows up to 11 attempts, counting retries from 0 through 10.
        final int maxRetries = 10;

        // Save initial model state (Memento)
        // to restore it if the confirmation fails.
        OperacionCompraModel state = getController().getCompraModel().saveToMemento(remito, fcTxManual,
                reclamosAGenerar, valoresCargaMercaderia, valoresPendYFaltas, itemsPendYFaltas, itemsParaFcTx,
                facturasDigitales);

        boolean errorConcurrencia = false;

        for( int retries = 0; retries <= maxRetries; retries++ ) {
            try {

                IRecepcionPedidoManager recPedManager = getRecPedManager();

                // Confirmar recepción
                recPedManager.confirmarRecepcionCompleta(getPedidosSeleccionados(), remito, itemsParaRemito,
                        fcTxManual, itemsParaFcTx, confIngreso.isFactSinRecDejarPendientes()
                                || confIngreso.isNoFactSinRecDejarPendientes(), confIngreso.isCantFactIngresarFCAhora(),
                        facturaDigital, reclamosAGenerar, valoresCargaMercaderia, valoresPendYFaltas, itemsPendYFaltas);

                // On success, the manual and digital invoices move to facturasAcumuladas for the
                // repuesto dialog, and the digital map is emptied.
                if (fcTxManual != null) {
                    facturasAcumuladas.putIfAbsent(fcTxManual.getId(), fcTxManual);
                }
                facturasDigitales.forEach((id, factura) -> facturasAcumuladas.putIfAbsent(id, factura));
                facturasDigitales.clear();

                // limpio estos valores si se grabo exitosamente
                valoresPendYFaltas = null;
                itemsPendYFaltas = null;

                ultimoRemitoEmitido = remito;
                // Stock post-processing queued by the save runs before the flags are reset.
                procesarMovimientosPostprocesoPendientes();
                flagConfirmoOperacion = false;
                RCPUtils.imBusy(false);

                // Limpiamos los objetos adicionales para eliminar de los items pedidos
                limpiarObjetosAdicionalesEliminados(itemsParaRemito);
                return Result.OK;

            } catch (Exception e) {
                logger.error("Error al confirmar recepción", e);


                // Restore the initial model state (Memento)
                remito = state.getRemito();
                fcTxManual = state.getFcTxManual();
                reclamosAGenerar = state.getReclamosAGenerar();
                valoresCargaMercaderia = state.getValoresCargaDeRobot();
                valoresPendYFaltas = state.getValoresPendYFaltas();
                itemsPendYFaltas = state.getItemsPendYFaltas();
                facturasDigitales = state.getFacturasDigitales();

                // Only concurrency errors retry. An optimistic-locking error or reaching the limit
                // stops the loop, as does any other error.
                if( ! ConcurrencyException.isConcurrencyException(e) ) {
                    // otro tipo de exception, no debe reintentar
                    break;
                }

                errorConcurrencia = true;

                boolean isOLException = ConcurrencyException.isOptimisticLockingException(e);
                boolean isLimitRetries = retries >= maxRetries;
                boolean isNotRecoverable = isOLException || isLimitRetries;

                if( isNotRecoverable ) {
                    break;
                }
                try {
                    // Waits a random 100 to 299 ms, so stations that failed together don't retry
                    // at the same moment.
                    Thread.sleep(new Random(System.currentTimeMillis()).nextInt(200) + 100);
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }

        flagConfirmoOperacion = false;
        flagConfirmacionEnCurso = false;
        RCPUtils.imBusy(false);

        // Concurrency failures get their own message; every failure returns ERROR.
        if( errorConcurrencia ) {
            OptionDialog.openError("Error: ", "Se detectaron registros actualizados simultáneamente desde otro puesto.");
        } else {
            OptionDialog.openError("Error al confirmar", "Se produjo un error al confirmar la operación", -1);
        }
        return Result.ERROR;
    }

    /**
     * Limpia los objetos adicionales pendientes de eliminar de cada item
     * del remito.
     */
    private void limpiarObjetosAdicionalesEliminados(List<ItemPedido> itemsParaRemito) {
        for (ItemPedido ip : itemsParaRemito) {
            ip.clearObjetosAdicionalesParaEliminar();
        }
    }

    /**
     * Limpia todas las grillas
     *
     */
    public void limpiarGrillas() {

        // Ticked orders leave the order grid, and the pending view is invalidated and hidden, so
        // the next selection loads it again.
        for (ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows()) {
            getItemsPedidosGridRows().removeRow(row);
        }

        for (RecepcionPedidoGridRow row : getRecepcionPedidoGridRows()) {
            if (row.isSelected()) {
                getPedidoView().getRecepcionPedidoGridBuilder().removeRow(row);
            }
        }

        getTotalesComprasView().clearActiveGrid();
        getItemsPedidosGridRows().refresh();
        getPedidoView().getRecepcionPedidoGridBuilder().refresh();
        getController().getTzItemsPendientesView().setValida(false);
        RCPUtils.hideView(getController().getTzItemsPendientesView());
    }

    /**
     * Settea las filas del grid de pedidos
     */
    public void setRows(List<RecepcionPedidoGridRow> pedidos) {
        // Does nothing before the grid exists; when there are rows, the first row's cell is
        // selected.
        if (getPedidoView().getRecepcionPedidoGridBuilder() != null) {
            getPedidoView().getRecepcionPedidoGridBuilder().setGridRows(pedidos);
            if (!pedidos.isEmpty()) {
                getPedidoView().getRecepcionPedidoGridBuilder().selectCell(pedidos.get(0));
            }
        }
    }


	/**
	 * Returns null before the grid exists.
	 */
	public List<RecepcionPedidoGridRow> getRows() {
		if (getPedidoView().getRecepcionPedidoGridBuilder() != null) {
			return getRecepcionPedidoGridRows();
		}
		return null;
	}

	/**
	 * Requires no ticked order and a focused row. Only PENDIENTE_SIN_FALTAS orders are processed:
	 * the export is rebuilt, its response applied to the order, and unmatched items and shortages
	 * handled. If the files are backed up, the order returns to PENDIENTE, is saved and the screen
	 * reloads.
	 */
	public void procesarAjusteDeFaltas() {
		for (RecepcionPedidoGridRow row : getPedidoView().getRecepcionPedidoGridBuilder().getRows()) {
			if (row.isSelected()) {
				OptionDialog.openWarning("¡Atención!", "Para invocar el ajuste de faltas no debe haber ningún pedido"
						+ " tildado. Para reintentar, quite las marcas de los checkbox correspondientes y haga click"
						+ " sobre el pedido que desea ajustar.", -1);
				return;
			}
		}
		RecepcionPedidoGridRow filaSeleccionada = getPedidoView().getRecepcionPedidoGridBuilder().getSelectedRow();
		Pedido pedido = filaSeleccionada != null ? filaSeleccionada.getPedido() : null;
		if (pedido == null) {
			OptionDialog.openWarning("¡Atención!", "Falta seleccionar un pedido. Haga click sobre el"
					+ " pedido deseado para seleccionarlo.", -1);
			return;
		}
		if (pedido.isEstadoPENDIENTE_SIN_FALTAS()) {
			try {
				StringBuffer erroresCe = new StringBuffer();
				CompositeExport ce = IExportador.getCompositeExportParaPedido(pedido, getCoreManager(), erroresCe, null);
				// A missing export shows the collected errors and stops.
				if (ce == null) {
					OptionDialog.openWarning("Advertencia", erroresCe.toString());
					logger.warn(erroresCe.toString());
					return;
				}
				IExportador exportador = IExportador.getInstance(ce);

				getCoreManager().getItemValorManager().initialize(pedido, pedido.getItemsValor());

				exportador.extractData(ce);
				getController().getPedidoActivoManager().actualizarPedidoConRespuesta(exportador.isRespuestaFull(), ce);
				getController().getPedidoActivoHelper().procesarItemsNoMatcheadosYFaltasDeLaRespuesta(exportador.isRespuestaFull(), ce);
				if (exportador.backupArchivos(ce)) {
					pedido.setEstado(getCoreManager().getEstadoValorManager().findById(EstadoValor.PENDIENTE));
					getController().save(pedido, true, true);
					runOperation();
				} else {
					OptionDialog.openWarning("¡Atención!", "No se procesaron las faltas. No existe el"
					+ " archivo de respuesta.", -1);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				OptionDialog.openWarning("Error", "Error al grabar el Pedido Recibido", -1);
				return;
			}
		} else {
			OptionDialog.openWarning("¡Atención!", "El pedido se encuentra en estado 'PENDIENTE', sus"
					+ " faltas ya fueron procesadas en una instancia previa.", -1);
		}
	}

	/**
	 * Prints the claims gathered for the last confirmation.
	 */
	public void impresionReporteReclamos() {
		DevolucionesYReclamosHelper reclamosHelper = getController().getDevolucionesHelper();
		reclamosHelper.impresionReporteDeReclamos(reclamosAGenerar, true, true);
	}

	/**
	 * Needs at least one ticked order, the first of which becomes the current order. The dialog
	 * can fetch missing digital invoices through the callback. Code 0 means accept and 1 cancel.
	 */
	public void buscarComprobantesLocales() {
		if (modoConsulta()) { return ; }

		if (CollectionUtils.isEmpty(getPedidosSeleccionados())) {
			NotifierDialog.notify("@@DigitalInvoiceSearch",
					"@@YouMustSelectAtLeast1OrderToReceive", NotificationType.INFO);
			return;
		}

		pedidoPendienteSeleccionado = getPedidosSeleccionados().get(0);
		getNodoPorEntidadManager().initialize(pedidoPendienteSeleccionado, pedidoPendienteSeleccionado.getEntidadHeavy());
		BusquedaComprobantesLocalesHelper bclHelper = new BusquedaComprobantesLocalesHelper(
				getCoreManager(), getLocalSession(), facturasDigitales, pedidoPendienteSeleccionado);
		List<InvoiceDTO> listLocalInvoices = bclHelper.cargarListaDeComprobantesLocales();

		List<String> facturasSeleccionadas = new ArrayList<>();
		List<Long> idFacturasSeleccionadas = new ArrayList<>();

		FacturasPendientesLocalDialog dialog = new FacturasPendientesLocalDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				listLocalInvoices, facturasSeleccionadas, idFacturasSeleccionadas,
				(d) -> agregarFacturasDigitalesFaltantesCallback(bclHelper, d));
		Integer ret = dialog.show();
		// If the callback reloaded the list, the latest version is used to count and resolve the
		// selection.
		List<InvoiceDTO> ultimaLista = bclHelper.getUltimaListaCargada();
		if (!CollectionUtils.isEmpty(ultimaLista)) {
			listLocalInvoices = ultimaLista;
		}
		switch (ret) {
			case 0:
				if (CollectionUtils.isEmpty(idFacturasSeleccionadas)) {
					NotifierDialog.notify(
						MessagesManager.tra("@@Error"), 
						"Seleccionar comprobantes", 
						NotificationType.WARN);
					return;
				}
				// At most one local comprobante (reusable transmission) may be picked, alongside
				// any non-reusable ones. Two Web invoices plus one local pass; two local ones
				// fail.
				int cantLocales = this.contarComprobantesLocalesSeleccionados(listLocalInvoices, idFacturasSeleccionadas);
				if (cantLocales > 1) {
					NotifierDialog.notify(
						MessagesManager.tra("@@Error"), 
						"No se permite seleccionar más de un comprobante local (Mostrador/Verbal, sin ítems propios) a la vez: "
							+ "se pueden seleccionar varios comprobantes Web/Archivo, o uno solo local junto con ellos, pero no varios locales juntos.", 
						NotificationType.WARN);
					return;
				}
				break;
			case 1:
				return;
			default:
				break;
		}
		List<Operacion> operacionesFacturaDigital = bclHelper.obtenerOperacionesSeleccionadas(
				listLocalInvoices, idFacturasSeleccionadas);
		if (CollectionUtils.isEmpty(operacionesFacturaDigital)) { return ; }

		// Each picked invoice is shown for review. Code 0 goes on to save through a helper with
		// the provider's web service, 1 stops quietly, and SAVE_ERROR_ID reports a concept save
		// failure.
		ret = mostrarComprobantesSeleccionados(operacionesFacturaDigital);
		switch (ret) {
			case 0:
				if (CollectionUtils.isEmpty(idFacturasSeleccionadas)) {
					NotifierDialog.notify(
						MessagesManager.tra("@@Error"), 
						"Seleccionar comprobantes", 
						NotificationType.WARN);
					return;
				}
				FacturaDigitalDatosNodo fdDatosNodo = obtenerServicioConsultaFacturaDigital(pedidoPendienteSeleccionado);
				NodoPorEntidad nxe = (fdDatosNodo != null ? fdDatosNodo.getNodoxEntidad() : null);
				IWebServicesProveedores proveedorWS = nxe != null ? getController().getProveedorWS(nxe.getTipoFormato()) : null;
				List<Factura> facturasLista = new ArrayList<Factura>(facturasDigitales.values());
					FacturaDigitalHelper fdh = new FacturaDigitalHelper(getCoreManager(), getPedidosSeleccionados(),
							facturasLista, getController(), getDrogueriaDelSudWSManager(), getDrogueriaBrinovikWSManager(), proveedorWS);
				if (!grabarFacturaDigital(operacionesFacturaDigital, fdh)) {
					NotifierDialog.notify("@@Attention",
							"Algunas de las operaciones seleccionadas no se grabaron correctamente.", NotificationType.WARN);
				}
				break;
			case 1:
				break;
			case SAVE_ERROR_ID:
				NotifierDialog.notify(
					MessagesManager.tra("@@Error"), 
					"Error al persistir conceptos de una de las factura seleccionadas", 
					NotificationType.WARN);
				return;
			default:
				break;
		}
	}

	/**
	 * Shows each operation's comprobante in turn. Declining any returns 1, and a concept save
	 * failure returns SAVE_ERROR_ID; concepts of invoices reviewed earlier stay saved.
	 */
	private Integer mostrarComprobantesSeleccionados(List<Operacion> operaciones) {
		for (Operacion operacion : operaciones) {
			Valor valor = operacion.getComprobante();
			if (valor == null) {
				continue;
			}
			IngresoFacturaDialog ifd = new IngresoFacturaDialog(PlatformUI.getWorkbench().
					getActiveWorkbenchWindow().getShell(), getCoreManager(), getController()
						.getTipoOperacionProvider(), getLocalSession(), getController().getTipoPedidoManager(), 
						getController().getCajaManager(), tipoOpRecibir);

			String titulo = obtTituloCargaComprobante(valor);

			ifd.setWindowTitle(titulo);
			if(!ifd.showFacturaDigital(valor, false)){
				return 1;
			}
			try {
				for (ValorConcepto vc : valor.getValoresConcepto()) {
					getCoreManager().getValorManager().getValorConceptoManager().save(vc);
				}
			} catch (ValidationException e) {
				logger.error(new StringBuilder("Error al persistir conceptos de la factura ").
						append(valor.getCodificacion()).toString(), e);
				return SAVE_ERROR_ID;
			}
		}
		return 0;
	}

	/**
	 * Builds a title from type description, letter, codification and ' - Tipo transmisión …',
	 * skipping any missing part.
	 */
	private String obtTituloCargaComprobante(Valor valor) {
		StringBuilder titulo = new StringBuilder();
		if (valor.getTipoValor() != null) {
			titulo.append(TipoValor.getDescripcionTipoValorRecepcionPedido(valor.getTipoValor().getId()));
		}
		if (valor.getLetraFactura() != null) {
			titulo.append(" ");
			titulo.append(valor.getLetraFactura());
		}
		if (valor.getCodificacion() != null) {
			titulo.append(" ");
			titulo.append(valor.getCodificacion());
		}
		if (valor.getTipoTransmision() != null) {
			titulo.append(" - Tipo transmisión ");
			titulo.append(valor.getTipoTransmision().toString());
		}
		return titulo.toString();
	}

	/**
	 * Counts the selected invoices whose transmission is reusable; non-reusable ones aren't
	 * counted.
	 */
	private int contarComprobantesLocalesSeleccionados(List<InvoiceDTO> listLocalInvoices,
			List<Long> idFacturasSeleccionadas) {
		int comprobantesLocales = 0;
		for (InvoiceDTO invoice : listLocalInvoices) {
			if (idFacturasSeleccionadas.contains(invoice.getIdOperacion())) {
				if (!BusquedaComprobantesLocalesHelper.esTransmisionNoReutilizable(invoice)) {
					comprobantesLocales++;
				}
			}
		}
		return comprobantesLocales;
	}

	/**
	 * Runs after a successful confirmation with the invoices it saved. The title asks for a choice
	 * only when some invoice is 'Disponible'. An invoice gets repuesto true only if the dialog
	 * returned 0 and it was picked. Only invoices whose stored value changes are saved, and a
	 * failure is only logged.
	 */
	private void mostrarYGuardarMarcasRepuesto(Map<Long, Factura> facturasAcumuladas) {
		BusquedaComprobantesLocalesHelper bclHelper = new BusquedaComprobantesLocalesHelper(
				getCoreManager(), getLocalSession(), facturasAcumuladas, pedidoPendienteSeleccionado);
		List<InvoiceDTO> listInvoice = bclHelper.getListInvoiceResponseFromMap(facturasAcumuladas);
		if (listInvoice.isEmpty()) { return; }

		List<Long> idFacturasSeleccionadas = new ArrayList<Long>();
		boolean todosNoReutilizables = listInvoice.stream().noneMatch((inv) 
				-> "Disponible".equalsIgnoreCase(inv.getEstado()));
		String titulo = todosNoReutilizables ? "Resumen de comprobantes:" :
			"Seleccione los comprobantes que desea mantener disponibles para ser utilizados otra vez:";

		FacturasPendientesLocalDialog dialog = new FacturasPendientesLocalDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), listInvoice, idFacturasSeleccionadas, titulo);
		Integer ret = dialog.show();

		Collection<Valor> valores = new ArrayList<Valor>();
		for (Long id : facturasAcumuladas.keySet()) {
			boolean deberiaSerRepuesto = ret==0 && idFacturasSeleccionadas.contains(id);
			Valor valorFresh = getCoreManager().getValorManager().findById(id);
			if (valorFresh != null && Boolean.TRUE.equals(valorFresh.getRepuesto()) != deberiaSerRepuesto) {
				valorFresh.setRepuesto(deberiaSerRepuesto);
				valores.add(valorFresh);
			}
		}
		if (!valores.isEmpty()) {
			try {
				getController().save(valores);
			} catch (ValidationException e) {
				logger.error("Error al actualizar la marca 'repuesto' de los comprobantes", e);
			}
		}
	}

	private void logEstadoItemsPedido(String titulo) {
		EstadoItemsPedidoLogger.log(logger, titulo, getItemsPedidosGridRows().getGridRows());
	}

	/**
	 * The invoice's items are initialized before the new ones are added, so they join the loaded
	 * collection.
	 */
	private void reparentarItemsValor(Factura facturaFresh, Collection<ItemValor> items) {
		if (items.isEmpty()) { return; }
		getValorManager().initialize(facturaFresh, facturaFresh.getItemsValor());
		for (ItemValor iv : items) {
			facturaFresh.addItemValor(iv);
		}
	}

	/**
	 * Saves new synthetic items on a freshly loaded copy of the invoice, points the touched items'
	 * links at that copy and saves their orders grouped in first-seen order. The invoice is then
	 * recorded in facturasDigitales. Any failure unlinks the touched items and returns false.
	 */
	private boolean persistirFacturaConItemsNuevos(Factura factura, Collection<ItemValor> itemsNuevos,
			List<ItemPedido> itemsTocados) {
		try {
			Valor valorFresh = getCoreManager().getValorManager().findById(factura.getId());
			if (!(valorFresh instanceof Factura)) {
				logger.error("No se encontró la Factura para guardar sus ítems. id=" + factura.getId());
				revertirFacturaItemsPedido(itemsTocados);
				return false;
			}
			Factura facturaFresh = (Factura) valorFresh;

			if (!itemsNuevos.isEmpty()) {
				reparentarItemsValor(facturaFresh, itemsNuevos);
				getController().save(facturaFresh, true, false);
			}

			Map<Pedido, List<ItemPedido>> itemsPorPedido = new LinkedHashMap<>();
			for (ItemPedido ip : itemsTocados) {
				ItemValorPedido ivp = ip.getItemValorPedido();
				if (ivp == null) { continue; }
				// Items already linked to an invoice are repointed to the fresh copy, so the saved
				// orders reference the loaded instance.
				if (ivp.getFactura() != null) {
					ivp.setFactura(facturaFresh);
				}
				List<ItemPedido> itemsDelPedido = itemsPorPedido.get(ip.getPedido());
				if (itemsDelPedido == null) {
					itemsDelPedido = new ArrayList<>();
					itemsPorPedido.put(ip.getPedido(), itemsDelPedido);
				}
				itemsDelPedido.add(ip);
			}
			for (Map.Entry<Pedido, List<ItemPedido>> entry : itemsPorPedido.entrySet()) {
				entry.getKey().addObjetosAdicionales(entry.getValue());
				getController().save(entry.getKey(), false, false);
			}

			// Reloaded again after saving. If the reload isn't a Factura, the fresh copy is
			// recorded instead; both cases return true.
			Valor valorActualizado = getCoreManager().getValorManager().findById(factura.getId());
			if (valorActualizado instanceof Factura) {
				facturasDigitales.putIfAbsent(valorActualizado.getId(), (Factura) valorActualizado);
				return true;
			} else {
				logger.warn("valorActualizado no es Factura tras save. id=" + factura.getId());
				facturasDigitales.putIfAbsent(facturaFresh.getId(), facturaFresh);
				return true;
			}
		} catch (ValidationException e) {
			revertirFacturaItemsPedido(itemsTocados);
			logger.error(new StringBuilder("Error al guardar ítems del comprobante: ").
					append(factura.getCodificacion()).toString(), e);
			NotifierDialog.notify(MessagesManager.tra("@@Error"),
					"No se pudieron guardar los ítems del comprobante " + factura.getCodificacion() + ". "
							+ "Reintente o consulte al administrador.",
					NotificationType.ERROR);
			return false;
		} catch (Exception e) {
			revertirFacturaItemsPedido(itemsTocados);
			logger.error("Error inesperado al guardar ítems del comprobante: " + factura.getCodificacion(), e);
			NotifierDialog.notify(MessagesManager.tra("@@Error"), "Error inesperado al guardar",
					NotificationType.ERROR);
			return false;
		}
	}

	/**
	 * Undoes the invoice assignment on the link of every touched item.
	 */
	private void revertirFacturaItemsPedido(List<ItemPedido> itemsTocados) {
		for (ItemPedido ip : itemsTocados) {
			ItemValorPedido ivp = ip.getItemValorPedido();
			if (ivp != null) { ivp.setFactura(null); }
		}
	}

	/**
	 * Synthesizes invoice items for this single line and persists them with the invoice.
	 */
	private boolean agregarItemAFacturaSinItemDesdeEnter(ItemPedidoRecibidoGridRow row, Factura factura) {
		logEstadoItemsPedido("#272482 - Enter Nro.Factura " + factura.getCodificacion() + " - Antes de persistir");

		Collection<ItemValor> itemsNuevos = FacturaDigitalHelper.sintetizarItemsFactura(
				getCoreManager(), getProductoManager(), factura, Collections.singletonList(row.getItemPedido()));

		return persistirFacturaConItemsNuevos(factura, itemsNuevos, Collections.singletonList(row.getItemPedido()));
	}

	/**
	 * Runs from the local comprobantes dialog. The digital invoice service must have an entity
	 * code or a user configured.
	 */
	private void agregarFacturasDigitalesFaltantesCallback(
			BusquedaComprobantesLocalesHelper bclHelper, FacturasPendientesLocalDialog dialog) {
		if (modoConsulta()) { return ; }
		List<Pedido> pedidos = getPedidosSeleccionados();
		if (pedidos.isEmpty()) {
			NotifierDialog.notify("@@DigitalInvoiceSearch",
					"@@YouMustSelectAtLeast1OrderToReceive", NotificationType.INFO);
			return;
		}
		pedidoPendienteSeleccionado = pedidos.get(0);
		getNodoPorEntidadManager().initialize(pedidoPendienteSeleccionado, pedidoPendienteSeleccionado.getEntidadHeavy());

		FacturaDigitalDatosNodo fdDatosNodo = obtenerServicioConsultaFacturaDigital(pedidoPendienteSeleccionado);

			if (fdDatosNodo == null
					|| (StringUtils.isBlank(fdDatosNodo.getCodigoEntidad()) && StringUtils.isBlank(fdDatosNodo.getUsuario()))) {
				NotifierDialog.notify(
						"@@DigitalInvoiceSearch", 
						"@@TheDigitalInvoiceValueEntityIsNotConfigured", 
						NotificationType.WARN
				);
			} else {
				bclHelper.agregarFaltantesDesdeApi(dialog, fdDatosNodo);
		}
	}

	/**
	 * Fetches digital invoices from the provider's service for the ticked orders and saves them.
	 * The first ticked order becomes current and must have digital invoice configuration.
	 */
	public void cargarFacturaDigital()
	{
		    	if (modoConsulta())
	    		return;
		    	
				if (CollectionUtils.isEmpty(getPedidosSeleccionados() ))
				{
					NotifierDialog.notify("@@DigitalInvoice", "@@YouMustSelectAtLeast1OrderToReceive", NotificationType.INFO );
					return;
				}

				pedidoPendienteSeleccionado = getPedidosSeleccionados().get( 0 );
				getNodoPorEntidadManager().initialize( pedidoPendienteSeleccionado, pedidoPendienteSeleccionado.getEntidadHeavy() );
		
				FacturaDigitalDatosNodo fdDatosNodo = obtenerServicioConsultaFacturaDigital( pedidoPendienteSeleccionado );

				if( fdDatosNodo == null )      
				{
					NotifierDialog.notify("@@DigitalInvoice", "@@TheDigitalInvoiceValueEntityIsNotConfigured", NotificationType.WARN );
					return;
				}

				refreshFacturasDigitales();
				
				NodoPorEntidad nxe = fdDatosNodo.getNodoxEntidad();
				IWebServicesProveedores proveedorWS = getController().getProveedorWS( nxe.getTipoFormato());				

				final List<Factura> facturasLista = new ArrayList<Factura>( facturasDigitales.values() );

				final FacturaDigitalHelper fdh = new FacturaDigitalHelper(getCoreManager(), getPedidosSeleccionados(), facturasLista, getController(), getDrogueriaDelSudWSManager(), getDrogueriaBrinovikWSManager(), proveedorWS);

				List<Operacion> operacionesFacturaDigital = fdh.getValoresFD(getLocalSession(), fdDatosNodo, null);
				
				grabarFacturaDigital(operacionesFacturaDigital, fdh);
	}

	/**
	 * Same as cargarFacturaDigital, but with operations received from the API and node data passed
	 * in; returns whether saving worked.
	 */
	public boolean cargarFacturaDigitalApi(List<Operacion> operacionesFD, FacturaDigitalDatosNodo fdDatosNodo)
	{
		  	if (modoConsulta())
	    		return false;
		  	
            if (CollectionUtils.isEmpty(getPedidosSeleccionados() ))
            {
                    NotifierDialog.notify("@@DigitalInvoice", "@@YouMustSelectAtLeast1OrderToReceive", NotificationType.INFO );
                    return false;
            }

            pedidoPendienteSeleccionado = getPedidosSeleccionados().get( 0 );

            refreshFacturasDigitales();

            NodoPorEntidad nxeFarmacia = fdDatosNodo.getNodoxEntidad();
            IWebServicesProveedores proveedorWS = getController().getProveedorWS( nxeFarmacia.getTipoFormato());              

            final List<Factura> facturasLista = new ArrayList<Factura>( facturasDigitales.values() );

            final FacturaDigitalHelper fdh = new FacturaDigitalHelper(getCoreManager(), getPedidosSeleccionados(), facturasLista, getController(), getDrogueriaDelSudWSManager(), getDrogueriaBrinovikWSManager(), proveedorWS);

            List<Operacion> operacionesFacturaDigital = fdh.getValoresFD(getLocalSession(), fdDatosNodo, operacionesFD);
            
            return grabarFacturaDigital(operacionesFacturaDigital, fdh);
            
	}
	
	/**
	 * Works in two phases: actualizarPedidos(false) computes differences for review, and after
	 * consent actualizarPedidos(true) applies them. New operations are then saved whole. Existing
	 * invoices are reloaded and saved only for new synthetic items or a reset repuesto mark, and
	 * touched order items are saved per order.
	 */
	private boolean grabarFacturaDigital(final List<Operacion> operacionesFacturaDigital, final FacturaDigitalHelper fdh)
	{
	
			if( CollectionUtils.isEmpty( operacionesFacturaDigital ))
			{
				logger.debug("No se encontraron operaciones de factura digital" );
				return false;
			}
			else
			{
				logger.debug("Cantidad operaciones FD: " + operacionesFacturaDigital.size() );
			}
			
			fdh.actualizarPedidos(operacionesFacturaDigital, false);
			
			final List<DiferenciasPedidoFDGridRow> rowsDiferencias = fdh.getRowsDiferencias();
			boolean continuar = preguntarAlUsuarioSiContinuarSiHayDiferencias(
			        rowsDiferencias, " la " + MessagesManager.tra("@@DigitalInvoice"), "@@TheEntranceOfTheItemsOfTheDigitalInvoiceWasCancelled",  "el archivo");

			if( !continuar )
				return false;

			fdh.actualizarPedidos(operacionesFacturaDigital, true);

			try
			{
				eliminarConceptosVaciosEnFacturasDigitales(operacionesFacturaDigital );

				final List<Operacion> operacionesNuevas = new ArrayList<Operacion>();
				final List<Valor> valoresFreshExistentes = new java.util.ArrayList<Valor>();
	 			final List<Valor> valoresFreshConItemsNuevos = new java.util.ArrayList<Valor>();
				final Map<Pedido, List<ItemPedido>> itemsPorPedido = new LinkedHashMap<Pedido, List<ItemPedido>>();

				for( Operacion opFD : operacionesFacturaDigital)
				{
       				final Valor valor = opFD.getOperacionValorComprobante().getValor();
					
					// An id that is null or 0 marks a new invoice; a non-reusable one starts with
					// repuesto false.
					if( opFD.getId() == null || opFD.getId() == 0 ) //es una factura nueva y su operacion debe persistir
					{
						if( valor.isTipoTransmisionNoReutilizable() )
							valor.setRepuesto( false );

						operacionesNuevas.add( opFD );
					}
					else //es una factura existente
					{
						final Valor valorFresh = getCoreManager().getValorManager().findById( valor.getId() );

						if( valorFresh != null && valorFresh instanceof Factura)
						{
							final Factura facturaFresh = (Factura) valorFresh;
 	        				boolean debeGuardarPorRepuesto = false;
      						
							// An existing non-reusable invoice marked repuesto is reset to false,
							// and saved even when it has no new items.
							if( facturaFresh.isTipoTransmisionNoReutilizable() && (Boolean.TRUE.equals(facturaFresh.getRepuesto())) )
	    					{
      							debeGuardarPorRepuesto = true;
      							facturaFresh.setRepuesto( false );
		    				}
							
  							final Collection<ItemValor> itemsSinteticos = fdh.getItemsSinteticosGenerados(opFD);
  							final boolean debeGuardarItemsValor = !itemsSinteticos.isEmpty();
  							//se le asigna a la factura los items valores sinteticos
  							reparentarItemsValor(facturaFresh, itemsSinteticos);
  							
  							// New items take precedence, so a fresh invoice goes into only one
  							// list and its repuesto change is saved with it.
  							if( debeGuardarItemsValor )
  								valoresFreshConItemsNuevos.add( facturaFresh );
   							else if( debeGuardarPorRepuesto )
		  					    valoresFreshExistentes.add( facturaFresh );
		  					
							if( opFD.getObjetosAdicionales() != null)
							{
								for( Object obj : opFD.getObjetosAdicionales())
								{
									// Only ItemPedido objects are grouped; their links to this
									// invoice are repointed to the fresh instance.
									if( !(obj instanceof ItemPedido))
										continue;

									final ItemPedido ip = (ItemPedido) obj;
									final ItemValorPedido ivp = ip.getItemValorPedido();

									if( ivp != null && ivp.getFactura() != null && ivp.getFactura().getId().equals(facturaFresh.getId()))
										ivp.setFactura( facturaFresh );

									List<ItemPedido> itemsDelPedido = itemsPorPedido.get( ip.getPedido());
									
									if( itemsDelPedido == null )
									{
										itemsDelPedido = new ArrayList<ItemPedido>();
										itemsPorPedido.put( ip.getPedido(), itemsDelPedido);								
									}
																		
     	 							itemsDelPedido.add( ip );
								}
							}
						}
				  }  //fin else
				}

				logger.debug("Grabando Operaciones Factura Digital" );
				
				if( !operacionesNuevas.isEmpty() )
				    getOperacionManager().save( operacionesNuevas, true, false, true );

				if( !valoresFreshExistentes.isEmpty() )
					getController().save( valoresFreshExistentes );

				if( !valoresFreshConItemsNuevos.isEmpty() )
					getController().save( valoresFreshConItemsNuevos, true, false );

			
				for(Map.Entry<Pedido, List<ItemPedido>> entry : itemsPorPedido.entrySet() )
				{
					entry.getKey().addObjetosAdicionales( entry.getValue() );
					
					getController().save( entry.getKey(), false, false );
				}

		}
		catch( ValidationException e )
		{
			// Any failure is notified and returns false before the map and grid are touched; the
			// refresh below runs only on success.
			NotifierDialog.notify(MessagesManager.tra("@@DigitalInvoice"), "Error al grabar las Facturas Digitales o los ItemsPedidos", NotificationType.ERROR );
			logger.error("Error de validación al grabar las Facturas Digitales o los ItemsPedidos", e );
			return false;
		}
		catch( ClassCastException e )
		{
		    NotifierDialog.notify(MessagesManager.tra("@@DigitalInvoice"), "Error de casteo al grabar las Facturas Digitales o los ItemsPedidos", NotificationType.ERROR );
		    logger.error("Error de casteo al grabar las Facturas Digitales o los ItemsPedidos", e );
		    return false;
		}
	    catch( Exception e )
		{
			NotifierDialog.notify(MessagesManager.tra("@@DigitalInvoice"), "Error al grabar las Facturas Digitales o los ItemsPedidos", NotificationType.ERROR );
			logger.error("Error al grabar las Facturas Digitales o los ItemsPedidos", e );
			return false;
		}
			
			
			// Saved invoices join facturasDigitales, and all ticked orders reload into a cleared
			// grid.
			for( Operacion opFD : operacionesFacturaDigital)
			{
				final Factura f = (Factura) opFD.getComprobante();
				
				if( facturasDigitales.get( f.getId() ) == null )
					facturasDigitales.put( f.getId(), f );
			}
						
			getItemsPedidosGridRows().removeAllRows();  

			for( Pedido pedido : getPedidosSeleccionados() )
			{
				cargarItemsARecibir( pedido );
			}
			
			getItemsPedidosGridRows().refresh();

			getPedidoView().getRecepcionPedidoGridBuilder().refresh();
		
			return true;
			
	}
	
	/**
	 * Only new invoices, those with a null id, lose their empty concepts.
	 */
	private void eliminarConceptosVaciosEnFacturasDigitales(final List<Operacion> operacionesFacturaDigital )
	{
		for( Operacion opFD : operacionesFacturaDigital)
		{
			final Factura factura = (Factura) opFD.getComprobante();
	   		
	   		if( factura.getId() == null ) //solo para una nueva
	   			getValorManager().eliminarConceptosVacios( factura );
		}
	}
	
	/**
	 * Pregunta al usuario si desea continuar hay diferencias, retorna TRUE si el usuario desea continuar.
	 */
	private boolean preguntarAlUsuarioSiContinuarSiHayDiferencias(final List<DiferenciasPedidoFDGridRow> rowsDiferencias, String title, String message, String origenCarga)
	{
		// True when there are no differences or the dialog isn't cancelled; a cancel shows the
		// given message.
		if( CollectionUtils.isNotEmpty(rowsDiferencias) )
		{
			final DiferenciasPedidoFDDialog dpfd = new DiferenciasPedidoFDDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), rowsDiferencias, title, origenCarga);

			final int respuesta = dpfd.show();

			if( respuesta == IDialogConstants.CANCEL_ID )
			{
				NotifierDialog.notify(title, message, NotificationType.INFO );
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * Rebuilds the map from the ticked orders, keyed by invoice id, keeping the first instance of
	 * each invoice.
	 */
	private void refreshFacturasDigitales()
	{
		facturasDigitales.clear();
		
		for( Pedido p : getPedidosSeleccionados() )
		{
			for( ItemPedido ip : p.getItemsPedido() )
			{
				final ItemValorPedido itemValorPedido = ip.getItemValorPedido();
			
				// Skips items with no link, and links that aren't both invoiced and not yet
				// received.
				if( itemValorPedido == null || !(itemValorPedido != null && !itemValorPedido.isRecibido() && itemValorPedido.isFacturado()))
					continue;

				final Factura factura = itemValorPedido.getFactura();
				
				if( factura != null && facturasDigitales.get( factura.getId() ) == null )
					facturasDigitales.put( factura.getId(), factura );
			}
		}
	}
	
	/**
	 * Each line whose received count differs from invoiced gets received set to invoiced, through
	 * recibirItem with the previous count as old value. Example: received 3 and invoiced 5 sets 5
	 * and runs traceability for 5.
	 */
	public void reemplazarUnidadesRecibidas()
	{
		if( CollectionUtils.isEmpty( getPedidosSeleccionados()))
		{
			NotifierDialog.notify( MessagesManager.tra( "@@com.brinovik.ftpos.plugin.compras.rp.titulo.reemplazar_u" ), MessagesManager.tra("@@com.brinovik.ftpos.plugin.compras.rp.reemplazar_u.nada"), NotificationType.INFO );
			return;
		}

		for(  ItemPedidoRecibidoGridRow row : getItemsPedidosGridRows().getGridRows() )
		{
			final BigDecimal uRecibidas = row.getRecibidas();
			final BigDecimal uFacturadas = row.getUnidadesFacturadas();

			if( BigDecimalUtils.different(uRecibidas, uFacturadas) )
			{
				row.setRecibidas( uFacturadas );
				recibirItem(row, uRecibidas, uFacturadas, false);
			}
		}
	}

	/**
	 * Encargo items are fetched once per helper and reused; the per-product sums and warning flags
	 * are rebuilt on each call. Example: encargos of 2 and 3 units of one product give 5 and one
	 * pending notice.
	 */
	private void obtenerEncargos() {

		mapEncargoCant.clear();
		mapEncargoFlag.clear();

		if (itemsEncargos == null) {
			logger.debug("Obtención de Encargos...");
			itemsEncargos = getRecPedManager().getItemsEncargos();
		}

		for (ItemValor p : itemsEncargos) {
			final Long idProducto = p.getProducto().getId();

			if (mapEncargoCant.containsKey(idProducto)) {
				mapEncargoCant.put(idProducto, mapEncargoCant.get(idProducto).add(p.getCantidad()));
			} else {
				mapEncargoCant.put(idProducto, p.getCantidad());
				mapEncargoFlag.put(idProducto, false);
			}
		}

	}

	/**
	 * Same for vales: the list is cached and the per-product sums and flags are rebuilt.
	 */
	private void obtenerVales() {

		mapValeCant.clear();
		mapValeFlag.clear();

		if (itemsVales == null) {
			logger.debug("Obtención de Vales...");
			itemsVales = getRecPedManager().getItemsVales();
		}

		for (ItemValor p : itemsVales) {
			final Long idProducto = p.getProducto().getId();

			if (mapValeCant.containsKey(idProducto)) {
				mapValeCant.put(idProducto, mapValeCant.get(idProducto).add(p.getCantidad()));
			} else {
				mapValeCant.put(idProducto, p.getCantidad());
				mapValeFlag.put(idProducto, false);
			}
		}

	}

	/**
	 * RECEPCION
	 */
	
	@Override
	protected String getTituloReporte()
	{
			return ReporteRecepcionPedidoDialog.RPT_TITULO;
	}
	
	@Override
	protected List<RecepcionPedidoGridRow> getGridsRows()
	{
	     	return getRecepcionPedidoGridRows();
	}

	
	/**
	 * While the scanner is capturing, focus isn't moved, so scanned characters keep going where
	 * the scanner expects them.
	 */
	public void selectCell(final ItemPedidoRecibidoGridRow row, final String property)
	{
		  if( getItemsValorComprasView().codeBarReaderIsCapturing() )
			return;

		  getItemsPedidosGridRows().selectCell(row, property);
	}

	public Valor getUltimoRemitoEmitido()
	{
			return ultimoRemitoEmitido;
	}
	
	/**
	 * Lists the items of the ticked orders received on the last emitted receipt. It needs at least
	 * one ticked order and uses the first order's provider name.
	 */
	@Override
	public void impresionReporteSoloRecibidos()
	{
		
            final List<Pedido> pedidos = getPedidosSeleccionados();

            final String proveedor = pedidos.get( 0 ).getEntidad().getNombre();

            List<ItemValor> items = new java.util.ArrayList<ItemValor>();
		    
            for( Pedido pedido : pedidos)
            {		
            	for( ItemPedido item : pedido.getItemsPedido() )
            	{
            		// Before any confirmation the last receipt is null, so no item matches.
            		if( item.isRecibido() && (item.getItemValorPedido().getRemito().equals( getUltimoRemitoEmitido() )))
            		{
            			items.add( item );
            		}
            	}
            }
            	
            impresionReporteSoloRecibidos(items, proveedor);
	}
	
	
	/**
	 * Saves ticked modified orders and the orders of modified lines, then always reloads the items
	 * of every ticked order. In consultation mode it does nothing.
	 */
	@Override
	public void guardarCambios(boolean lastPedido)
	{
		    	if (modoConsultaSinMensaje())
	    		return;

			QueryStats.reset("C-RP - Inicio guardarCambios");

			logger.debug( "Confirmar Operacion - Guarda cambios" );

			RCPUtils.imBusy( true );

			List<Pedido> pedidosAGuardar = new ArrayList<Pedido>();

			// Actualización de items agregados en pedidos
			
			for( RecepcionPedidoGridRow pedidoRow : getPedidoView().getRecepcionPedidoGridBuilder().getRows() )
			{
				// Only rows that are both selected and modified are saved. The flag is cleared
				// here, before the save, and set again if the save fails.
				if( pedidoRow.isSelected() && pedidoRow.isModificado() )
				{
					pedidosAGuardar.add( pedidoRow.getPedido() );
					pedidoRow.setModificado( false );
				}
			}

			// Actualización de items elegidos para recepción
			
			if( getItemsPedidosGridRows().getRows() != null )
			{
			  final boolean utilizaTrazabilidad = !Parametros.Trazabilidad.NADA.equals( Parametro.getManagerInstance().getTrazabilidad() );
			  
			  // Each modified line attaches its item to its order as an additional object and
			  // copies a manually set base price. For traced items it also attaches events and
			  // units, so the order save writes them too.
			  for( ItemPedidoRecibidoGridRow ivRow : getItemsPedidosGridRows().getRows() )
			  {
					if( ivRow.isModificado() )
					{
	      				ItemPedido itemPedido = ivRow.getItemPedido();
						Pedido pedido = itemPedido.getPedido();

						if( !pedidosAGuardar.contains( pedido ))
							pedidosAGuardar.add( pedido );

						pedido.addObjetoAdicional( itemPedido );

						// Actualización de Precio Ingresado a Mano
						if( ivRow.isPrecioSeteadoAMano() && ivRow.getBaseFacturada() != null)
						{
							itemPedido.getItemValorPedido().setBaseFacturada( ivRow.getBaseFacturada() );
						}

						if( utilizaTrazabilidad )
						{
						    	final IPrototipoCoreManager.TipoTrazabilidad tipoTZ = getValorManager().getPrototipoCoreManager().isProductoTrazable( itemPedido, tipoOpRecibir, pedido.getSubTipoValor() );

								if (!IPrototipoCoreManager.TipoTrazabilidad.NINGUNA.equals( tipoTZ ) 
										&& !CollectionUtils.isEmpty( itemPedido.getEventosTrazabilidad() )) 
								{
    										for( EventoTrazabilidad eventoTZ : itemPedido.getEventosTrazabilidad() )
    										{
    											CommonDataProvider.getInstance().setCommonData( eventoTZ );

    											UnidadTrazable unidadTZ = eventoTZ.getUnidadTrazable();

    											// Persisted units get their current stock from the
    											// database before they are attached.
    											if( unidadTZ.getId() != null)
    											{
    												UnidadTrazable utPersistido = unidadTrazableManager.findById( unidadTZ.getId() );
    												unidadTZ.setStock( utPersistido.getStock() );
    											}

    											pedido.addObjetoAdicional( unidadTZ );
    											pedido.addObjetoAdicional( eventoTZ );
    										}
						  		}
						  }

						  ivRow.setModificado( false );
					}
			  }
			}

	          	if( !pedidosAGuardar.isEmpty() )
	   	        {
	       	        	logger.debug( "Guardando " + pedidosAGuardar.size() + " pedido/s" );

		      			boolean okSave = false;

		      			try 
                        {
		      				getController().save( pedidosAGuardar, false, false );
		      				okSave = true;
		      			} 
						catch( ValidationException e)
						{
		      				logger.error( "No se grabaron " + pedidosAGuardar.size() + " pedido/s" + e.toString() );
		      				// The pedidos not saved stay modified, so their edits, kept on them as
		      				// additional objects, are saved again later, and F10 stops. The busy
		      				// state is released here and again below.
		      				for( RecepcionPedidoGridRow pedidoRow : getPedidoView().getRecepcionPedidoGridBuilder().getRows() )
		      				{
		      					if( pedidosAGuardar.contains( pedidoRow.getPedido() ) )
		      						pedidoRow.setModificado( true );
		      				}
		      				NotifierDialog.notify( "@@Confirmacion", "No se grabaron " + pedidosAGuardar.size() + " pedido/s", NotificationType.ERROR );
		      				RCPUtils.imBusy( false );
                        }

		      			if( okSave )
		      			{
		      				logger.debug( "Se grabaron " + pedidosAGuardar.size() + " pedido/s" );
			
		      				NotifierDialog.notify( "@@Confirmacion", "@@com.brinovik.ftpos.plugin.compras.pedidos.guardar", NotificationType.SUCCESS );
		      			}
	   	       }

			RCPUtils.imBusy( false );

			// The grid is rebuilt from the ticked orders after every save attempt, so the rows
			// reflect the stored data.
			getItemsPedidosGridRows().removeAllRows();  

			for( Pedido pedido : getPedidosSeleccionados() ) 
			{
				cargarItemsARecibir( pedido );
			}

			logger.debug( "Fin Guarda cambios" );

			QueryStats.log("C-RP - Fin guardarCambios");
	}

  /**
   * Keeps the service transactions of traced products. A transaction matches on expiry, lot,
   * serial and GTIN against events of the ticked orders, or failing that on a GTIN lookup whose
   * product must be unit-traceable for reception; its name is then set. Transactions without an id
   * are dropped.
   */
  public List<Transaccion> filtrarProductosTrazables(final List<Transaccion> transaccionesWS) {
    final List<Transaccion> transaccionesTz = new ArrayList<>();

    final List<ItemPedido> itemsTrazables = this.obtenerItemsTrazables();

    SubTipoValor subtipovalor = null;
    if (CollectionUtils.isNotEmpty( this.getPedidosSeleccionados() )) {
      subtipovalor = this.getPedidosSeleccionados().get( 0 ).getSubTipoValor();
    }
    logger.debug( "SubTipoValor: " + ((subtipovalor != null) ? subtipovalor : "") );

    boolean existe;

    // por cada gtin en la WS busca su producto trazable:
    //  primero si lo tiene cada item de los pedidos seleccionados
    //  si no, buscar producto que pueda venir en un despacho
    logger.debug( "Busca producto en los pedidos seleccionados, si no encuentra busca producto trazable con GTIN" );
    Map<String, List<Producto>> gtin2products = new HashMap<>();
    for(Transaccion transaccion: transaccionesWS) {
      existe = false;

      if (transaccion.get_id_transaccion() == null) {
        continue;
      }

      String txGtin = transaccion.get_gtin();
      for(ItemPedido ip: itemsTrazables) {
        this.getValorManager().getItemValorManager().initialize( ip, ip.getEventosTrazabilidad() );

        for(EventoTrazabilidad et: ip.getEventosTrazabilidad()) {
          // A transaction without expiry can't match any event.
          if (transaccion.get_vencimiento() == null) {
        	  continue;
          }
          Date date;
          try {
            // Expiry text is parsed with the application's date format; a parse failure is logged
            // and that event skipped.
            date = ApplicationConfigurationsFormatters.parseDate( transaccion.get_vencimiento() );
            Calendar calendar = Calendar.getInstance();
            calendar.setTime( date );
            if (TzHelper.equalsNullSafe( calendar, et.getVencimiento() ) &&
                TzHelper.equalsIgnoreCaseNullSafe( transaccion.get_lote(), et.getLote() ) &&
                TzHelper.equalsIgnoreCaseNullSafe( transaccion.get_numero_serial(), et.getSerie() ) &&
                TzHelper.equalsNullSafe( txGtin, et.getGtin() )) {

              existe = true;
              transaccionesTz.add( transaccion );
              break;
            }
          }
          catch ( ParseException e ) {
            logger.warn( e.getMessage(), e );
          }
        }
        if (existe) {
          break;
        }
      }

      if (!existe) {
        // si no lo encontro busca producto trazable por gtin, para el tipo de operacion recibir
        String gtin = (txGtin.length() == 14 && txGtin.startsWith( "0" )) ? txGtin.substring(1) : txGtin;
        List<Producto> productos = gtin2products.get( gtin );
        if (productos == null) {
          final ProductoFiltro filtro = ProductoFiltro.crear()
        		  .conTextoBusqueda( gtin ).conNodo( this.getCoreManager().getNodoManager().getNodoSesion() );
          final ProductoResultado resultado = ProductoResultado.crear().conGrupos();

          productos = this.getProductoManager().findEnabledByNameExpression(
        		  filtro, IProductoManager.SimilaritySearch.NEVER, resultado, true);
          gtin2products.put( gtin, productos );
        }

        for(Producto producto: productos) {
          // A throwaway item carries the product only to ask the prototype manager about unit
          // traceability; the first product that qualifies is used.
          final ItemValor ivDummy = new ItemValor();
          ivDummy.setProducto( producto );
          if (this.getValorManager().getPrototipoCoreManager()
        		  .isProductoTrazablePorUnidad( ivDummy, this.tipoOpRecibir, subtipovalor )) {

            transaccion.set_nombre( producto.getNombre() );
            transaccionesTz.add( transaccion );
            existe = true;
            break;
          }
        }

        if (!existe) {  // registra en el log que no encontro el GTIN
          logger.debug( "No encontro GTIN: " + gtin );
        }
      }
    }

    return transaccionesTz;
  }

  /**
   * Compares the chosen pending transactions with the order's traced lines and shows the
   * differences. On acceptance the transactions are placed on lines; a return of 1 cancels.
   */
  @Override
  public void aplicarSeleccionTz(final List<TZItemsPendientesGridRow> listSeleccionados,
		  final List<TZItemsPendientesGridRow> listNoSeleccionados) {

    if (listSeleccionados.isEmpty()) {
      NotifierDialog.notify("@@Traceability", "@@YouMustSelectAtLeast1Product", NotificationType.INFO);
      return;
    }

    final List<ItemPedidoRecibidoGridRow> rowsitemsTrazables = this.obtenerRowsTrazables();

    final List<DiferenciasPedidoGridRow> rowsDetalle = this.obtenerDetalleDiferenciasPedido(
    		rowsitemsTrazables, listSeleccionados, listNoSeleccionados);

    final List<DiferenciasPedidoGridRow> rowsResumen = this.obtenerResumenDiferenciasPedido(rowsDetalle, true);

    final DiferenciasPedidoDialog dialog = new DiferenciasPedidoDialog(
    		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
    		rowsResumen, rowsDetalle, "Detalle productos trazables seleccionados" );

    final int respuesta = dialog.show();

    if (respuesta == 1) { // se cancela el proceso y se vuelve a pendientes
      NotifierDialog.notify("@@Traceability", "@@ModificationOfTraceableProductsCancelled", NotificationType.INFO);
      return;
    }

    this.aplicarCambiosSeleccionTz(rowsitemsTrazables, listSeleccionados, rowsDetalle);
  }

  private List<DiferenciasPedidoGridRow> obtenerDetalleDiferenciasPedido(
		  final List<ItemPedidoRecibidoGridRow> rowsItemsTrazables,
		  final List<TZItemsPendientesGridRow> listSeleccionados, final List<TZItemsPendientesGridRow> listNoSeleccionados) {

    final List<DiferenciasPedidoGridRow> rowsDetalle = new ArrayList<>();

    // crea los rows con productos pedidos, defaults para cantidad pedida y seleccionada
    for(ItemPedidoRecibidoGridRow itemRow: rowsItemsTrazables) {

      itemRow.dataBinding();
      final ItemPedido itemPedido = itemRow.getItemPedido();

      // recupera o crea el row con el producto del item
      DiferenciasPedidoGridRow row = null;
      final Producto productoIP = itemPedido.getProducto();
      this.getProductoManager().initialize(productoIP, productoIP.getCodigosProducto());
      for(DiferenciasPedidoGridRow rowDet: rowsDetalle) {
        if (productoIP.equals(rowDet.getProducto())) {
          row = rowDet;
          break;
        }
      }
      if (row == null) {
        row = new DiferenciasPedidoGridRow();
        row.setProducto( productoIP );
        rowsDetalle.add( row );
      }

      // Selected rows with a GTIN of the product are counted as selected. Only when none match are
      // the unselected ones counted instead. Ordered quantity and line count add up per product.
      boolean encontroTzSel = false;
      int cantSel = 0, cantNoSel = 0;
      // recorre los seleccionados tratando de encontrar para el producto tz, si no encontro se fija en los no seleccionados
      for(TZItemsPendientesGridRow itemTz: listSeleccionados) {
        if (StringUtils.isNotBlank( itemTz.getGtin() ) && productoIP.perteneceGTIN( itemTz.getGtin() )) {
          encontroTzSel = true;
          cantSel++; // agrega cada vez que encuentra un GTIN en seleccionados
        }
      }
      if (!encontroTzSel) {
        for(TZItemsPendientesGridRow rowNoSel: listNoSeleccionados) {
          if (StringUtils.isNotBlank( rowNoSel.getGtin() ) && productoIP.perteneceGTIN( rowNoSel.getGtin() )) {
            cantNoSel++;
          }
        }
        row.setCantNoSel( cantNoSel );
      }
      else {
        row.addCantSel( cantSel );
      }
      row.addCantPedido( itemPedido.getCantidadARecibir() );
      row.incrementCantItems();
    }

    // por cada producto seleccionado va a:
    // si no es parte de algún rowItemPedido, lo crea
    // verifica los items de trazabilidad, si los tiene duplicados en el pedido muestra los errores y marca el producto
    for(TZItemsPendientesGridRow itemTz: listSeleccionados) {
      // Selected GTINs of products not in the order get a detail row from a purchase-code lookup
      // with 1 selected, and are skipped when no product is found. Each selected row's duplicate
      // error is set on its product row, replacing the previous one.
      if (StringUtils.isNotBlank( itemTz.getGtin() )) {

        DiferenciasPedidoGridRow row = null;
        for(DiferenciasPedidoGridRow rowDet: rowsDetalle) {
          if (rowDet.getProducto().perteneceGTIN( itemTz.getGtin() )) {
            row = rowDet;
            break;
          }
        }
        if (row == null) { // reserva memoria para el nuevo producto
          row = new DiferenciasPedidoGridRow();
          final List<Producto> productos = this.getProductoManager().findEnabledByCode(
        		  itemTz.getGtin(), this.getNodoSesion(), null, ProductoDAOHelper.TIPO_BUSQUEDA_PRODUCTOS.COMPRA, false);
          if (productos.size() == 0) {
        	  continue;
          }
          final Producto producto = productos.get(0);
          this.getProductoManager().initialize(producto, producto.getCodigosProducto());
          row.setProducto(producto);
          row.addCantSel(1); // es un agregado (se asume que es una cantidad)
          rowsDetalle.add(row);
        }

        // chequea si ya está repetido, informa el error
        String errores = "";
        final String error = this.validarTzDuplicado(itemTz, rowsItemsTrazables);
        if (StringUtils.isNotBlank(error)) {
          errores += error;
        }
        row.setErrores(errores);
      }
    }

    return rowsDetalle; // rellena grid detalle
  }

  /**
   * A detail row goes into every group whose test it meets, so one product can count in several.
   * With esTz the not-selected and not-informed groups are added. Example: ordered 5 and selected
   * 7 on the order lands in 'Superan lo pedido'; ordered 5 and selected 3 in 'No cubren lo
   * pedido'.
   */
  private List<DiferenciasPedidoGridRow> obtenerResumenDiferenciasPedido(
		  final List<DiferenciasPedidoGridRow> rowsDetalle, final boolean esTz) {

    final List<DiferenciasPedidoGridRow> rowsResumen = new ArrayList<>();

    final DiferenciasPedidoGridRow rowOk = new DiferenciasPedidoGridRow( "Productos OK " );
    final DiferenciasPedidoGridRow rowNuevos = new DiferenciasPedidoGridRow( "Productos que se agregarán al pedido" );
    final DiferenciasPedidoGridRow rowMayorCantidad = new DiferenciasPedidoGridRow( "Superan lo pedido" );
    final DiferenciasPedidoGridRow rowMenorCantidad = new DiferenciasPedidoGridRow( "No cubren lo pedido" );
    final DiferenciasPedidoGridRow rowNoSeleccionados = new DiferenciasPedidoGridRow( "Productos trazables no seleccionados" );
    final DiferenciasPedidoGridRow rowNoInformados = new DiferenciasPedidoGridRow( "Productos trazables no informados" );

    // agrupaciones en el resumen
    for(DiferenciasPedidoGridRow rowDetalle: rowsDetalle) {
      // todos los items pedidos OK (puede ser que aparecieron productos nuevos)
      if ((BigDecimalUtils.nonZero( rowDetalle.getCantPedido() ) || rowDetalle.getCantSel() != 0) &&
    		  BigDecimalUtils.zero( rowDetalle.getDiferencia() )) {

    	  this.sumarCantidadesDiferencias(rowDetalle, rowOk);
      }
      // todos los productos que no estaban en el pedido
      if (BigDecimalUtils.zero(rowDetalle.getCantItems()) && rowDetalle.getCantSel() != 0) {
    	this.sumarCantidadesDiferencias(rowDetalle, rowNuevos);
      }
      // productos que superan la cantidad pedida, y estaban en el pedido
      if (BigDecimalUtils.biggerThan( BigDecimal.valueOf( rowDetalle.getCantSel() ), rowDetalle.getCantPedido() ) &&
    		  BigDecimalUtils.nonZero( rowDetalle.getCantItems() )) {

    	this.sumarCantidadesDiferencias(rowDetalle, rowMayorCantidad);
      }
      // productos que no cubren la cantidad pedida pero aparecieron, aunque sea uno
      if (BigDecimalUtils.biggerThan( rowDetalle.getCantPedido(), BigDecimal.valueOf( rowDetalle.getCantSel() )) &&
    		  rowDetalle.getCantSel() != 0) {

    	this.sumarCantidadesDiferencias(rowDetalle, rowMenorCantidad);
      }

      if (esTz) {
        // productos trazables que no fueron seleccionados
        if (rowDetalle.getCantNoSel() != 0) {
          this.sumarCantidadesDiferencias(rowDetalle, rowNoSeleccionados);
        }
        // productos pedidos con cantidad a recibir mayor que 0 que no fueron informados
        if (rowDetalle.getCantSel() == 0 && rowDetalle.getCantNoSel() == 0 &&
        	BigDecimalUtils.nonZero( rowDetalle.getCantPedido() )) {

          this.sumarCantidadesDiferencias(rowDetalle, rowNoInformados);
        }
      }
    }

    rowsResumen.add( rowOk );
    rowsResumen.add( rowNuevos );
    rowsResumen.add( rowMayorCantidad );
    rowsResumen.add( rowMenorCantidad );
    if (esTz) {
      rowsResumen.add( rowNoSeleccionados );
      rowsResumen.add( rowNoInformados );
    }
    return rowsResumen;
  }

  /**
   * Adds a detail row's line count, ordered quantity and selected count into a summary row.
   */
  private void sumarCantidadesDiferencias(final DiferenciasPedidoGridRow rowDetalle,
		  final DiferenciasPedidoGridRow row) {
    row.addCantItems( rowDetalle.getCantItems() );
    row.addCantPedido( rowDetalle.getCantPedido() );
    row.addCantSel( rowDetalle.getCantSel() );
  }

  private void aplicarCambiosSeleccionTz(final List<ItemPedidoRecibidoGridRow> rowsitemsTrazables,
		  final List<TZItemsPendientesGridRow> listSeleccionados, final List<DiferenciasPedidoGridRow> rowsDetalle) {

    // A single duplicate stops the whole application of the selection.
    if (!this.validoIngresoMasivoTz(rowsitemsTrazables, listSeleccionados)) {
      return;
    }

    // Events with a transaction id that wasn't chosen are removed from unreceived lines, and the
    // received count drops to the events left. Example: 4 received with 2 events remaining gives
    // 2.
    final Set<String> txIdsSeleccionados = new HashSet<>();
    for(TZItemsPendientesGridRow rowTz: listSeleccionados) {
      if (StringUtils.isNotBlank( rowTz.getIdTransaccion() )) {
        txIdsSeleccionados.add( rowTz.getIdTransaccion() );
      }
    }

    // quita del itemPedido las etTx que no fueron seleccionadas
    for(ItemPedidoRecibidoGridRow ir: rowsitemsTrazables) {
      if (!ir.getItemPedido().isRecibido()) {
    	  if (!this.getValorManager().isInitialized(ir.getItemPedido().getEventosTrazabilidad())) {
          this.unidadTrazableManager.initialize(ir.getItemPedido(), ir.getItemPedido().getEventosTrazabilidad());
        }
        ir.getItemPedido().getEventosTrazabilidad().removeIf( et -> StringUtils.isNotBlank(et.getIdTransaccion()) &&
                                                                    !txIdsSeleccionados.contains(et.getIdTransaccion()) );
        final BigDecimal cantET = new BigDecimal(ir.getItemPedido().getEventosTrazabilidad().size());
        // si hay menos etTx se mantiene esa cantidad
        if (BigDecimalUtils.biggerThan(ir.getItemPedido().getCantidadRecibida(), cantET)) {
          ir.setRecibidas( cantET );
        }
      }
    }

    // trata de colocar los productos informados en el pedido, sino los agrega
    for(TZItemsPendientesGridRow rowTz: listSeleccionados) {
      // si ya fue encontrado no hace nada
      if (TZItemsPendientesGridRow.Estado.ENCONTRADO.equals( rowTz.getEstado() )) {
    	  continue;
      }

      // busca por gtin un item que todavía no esté lleno
      boolean encontro = false;
      // Placement prefers an unreceived line of the product still below its invoiced units, then
      // any unreceived line of it, and finally a new line for each matching detail row.
      for(ItemPedidoRecibidoGridRow ir: rowsitemsTrazables) {
        if (!ir.getItemPedido().isRecibido() && StringUtils.isNotBlank( rowTz.getGtin() ) &&
            ir.getItemPedido().getProducto().perteneceGTIN( rowTz.getGtin() )) {

          if (!this.getValorManager().isInitialized(ir.getItemPedido().getEventosTrazabilidad())) {
            unidadTrazableManager.initialize(ir.getItemPedido(), ir.getItemPedido().getEventosTrazabilidad());
          }
          final BigDecimal cantETs = new BigDecimal(ir.getItemPedido().getEventosTrazabilidad().size());
          final BigDecimal cantNecesaria = ir.getUnidadesFacturadas();
          // si está vacío o no se llenó, lo usa para agregar
          if (!this.estaLleno(cantNecesaria, cantETs)) {
            this.setTzItemPedido(rowTz, ir);
            encontro = true;
            break;
          }
        }
      }
      if (!encontro) {
        // si todos estaban llenos, lo asigna al primer item no recibido del mismo producto
        for(ItemPedidoRecibidoGridRow ir: rowsitemsTrazables) {
          if (!ir.getItemPedido().isRecibido() && StringUtils.isNotBlank( rowTz.getGtin() ) &&
        	  ir.getItemPedido().getProducto().perteneceGTIN( rowTz.getGtin() )) {

            this.setTzItemPedido(rowTz, ir);
            encontro = true;
            break;
          }
        }
      }
      if (!encontro) {
        // busca la línea de pedido de este producto
        for(DiferenciasPedidoGridRow rowsDif: rowsDetalle) {
          if (rowsDif.getProducto() != null) {
        	this.getProductoManager().initialize(rowsDif.getProducto(), rowsDif.getProducto().getCodigosProducto());
            if (rowsDif.getProducto().perteneceGTIN( rowTz.getGtin() )) {
              final Producto producto = rowsDif.getProducto();
              // agregar el producto al pedido, a continuación del último
              final ItemPedidoRecibidoGridRow row = this.agregarProductoAlPedido(producto, BigDecimal.ONE);
              this.setTzItemPedido(rowTz, row);
            }
          }
        }
      }
    }

    this.getItemsPedidosGridRows().refresh();
    this.seleccionarProductosTrazables();

    this.getController().getTzItemsPendientesView().onDeactivation();

    NotifierDialog.notify("@@Traceability", "@@ChangesApplied", NotificationType.SUCCESS);
  }

  /**
   * Full only when invoiced units are positive and the events reach them: 3 invoiced with 3 events
   * is full. Null or 0 invoiced is never full.
   */
  private boolean estaLleno(final BigDecimal cantNecesaria, final BigDecimal cantETs) {
    // no acepta sobrepasar la cantidad necesaria, queda para agregar otra línea
    if (cantNecesaria != null && cantNecesaria.signum() > 0 && cantETs.compareTo(cantNecesaria) >= 0) {
      return true;
    }
    return false;
  }

  // crea un item en el pedido con el producto y la cantidad recibida, y lo agrega a la grilla
  private ItemPedidoRecibidoGridRow agregarProductoAlPedido(final Producto producto, final BigDecimal cantRecibida) {
    final ItemPedido nuevoIP = this.crearItemEnPedidoSeleccionado( producto, cantRecibida );
    return this.agregarItemAGrilla( nuevoIP );
  }

  // crea item en el pedido seleccionado
  private ItemPedido crearItemEnPedidoSeleccionado(final Producto producto, final BigDecimal cantRecibida) {
    // Unlike crearNuevoItem, the line starts with nothing invoiced and the given received count,
    // and the order's items aren't initialized first. It needs pedidoPendienteSeleccionado.
    final Pedido pedido = this.getPedidoPendienteSeleccionado();
    ItemPedido ip = (ItemPedido)this.getValorManager().addItemValor( pedido );
    CommonDataProvider.getInstance().setCommonData( ip );
    ip.setCantidadAPedir( BigDecimal.ZERO );
    ip.setCantidadARecibir( BigDecimal.ZERO );
    ip.setCantidadRecibida( cantRecibida );
    ip.setCantidadFacturada( BigDecimal.ZERO );
    if (pedido.isTipoTransmisionMostrador()) {
      ip.setCantidadReclamada( BigDecimal.ZERO );
      ip.setCantidadADevolver( BigDecimal.ZERO );
    }
    else {
      ip.setCantidadReclamada( BigDecimal.ONE );
      ip.setCantidadADevolver( BigDecimal.ONE );
    }
    ip.setProducto( producto );

    return ip;
  }

  /**
   * Builds the row, loads stock and VAT, updates cost and conditions, and announces the product.
   * It then binds the item and lets afterSetRecibidas recompute the row once it is in the grid.
   */
  private ItemPedidoRecibidoGridRow agregarItemAGrilla(final ItemPedido ip) {
    final ItemPedidoRecibidoGridRow row = new ItemPedidoRecibidoGridRow();
    final Producto producto = ip.getProducto();
    row.setProducto( producto );
    row.setNombreProducto( producto.getNombre() );
    row.setRecibidas( ip.getCantidadRecibida() );

    final Nodo nodoSesion = this.getNodoSesion();
    // traer stock en depósito
    this.getProductoManager().fillStocksDepositosVisibles(ip.getProducto(), nodoSesion, true, false);
    this.getProductoManager().fillNodoPorTipoAlicuotaIva(ip.getProducto(), nodoSesion);
    final NodoPorProducto nxp = ip.getProducto().getNodoPorProductoStock();
    row.setStockPendiente( nxp );

    // actualiza el costo y las condiciones de compra
    this.getController().actualizarCostoYCondicionesDeCompra( ip );
    this.getController().fireProductoChanged( ip.getProducto() );

    // recalcula totales
    this.getValorManager().fillItemValorPedido(ip);
    row.setItemPedido( ip, true );
    this.getItemsPedidosGridRows().addRow( row );
    row.afterSetRecibidas();
    return row;
  }

  // valida que ninguna tz seleccionada esté duplicada en el pedido, notificando el primer error
  private boolean validoIngresoMasivoTz(final List<ItemPedidoRecibidoGridRow> rowsitemsTrazables,
		  final List<TZItemsPendientesGridRow> listSeleccionados) {

    // Rows already found are skipped; the first duplicate is notified and ends the validation.
    boolean valido = true;
    for(TZItemsPendientesGridRow rowTz: listSeleccionados) {
      // si ya fue encontrado no se valida
      if (TZItemsPendientesGridRow.Estado.ENCONTRADO.equals( rowTz.getEstado() )) {
    	  continue;
      }

      // valida que la tz no esté duplicada en el pedido
      final String error = this.validarTzDuplicado(rowTz, rowsitemsTrazables);
      if (StringUtils.isNotBlank( error )) {
        NotifierDialog.notify("@@Traceability", error, NotificationType.ERROR);
        valido = false;
        break;
      }
    }

    return valido;
  }

    /**
     * Event expiry is cut to the day by formatting and parsing with dd/MM/yyyy, so times of day
     * don't break equality. A match in the grid, or a dispensed persisted unit with the same data,
     * returns a message; otherwise the result is empty. A parse error also gives empty.
     */
    private String validarTzDuplicado(TZItemsPendientesGridRow rowTz, List<ItemPedidoRecibidoGridRow> rowsitemsTrazables) {
        String error = "";
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

         try {

             Date date = ApplicationConfigurationsFormatters.parseDate(rowTz.getVencimiento());

             for(ItemPedidoRecibidoGridRow ir : rowsitemsTrazables) {

                 for (EventoTrazabilidad et : ir.getItemPedido().getEventosTrazabilidad()) {
                     if(et.getVencimiento()!=null) {

                         Date dateET = df.parse(df.format(et.getVencimiento().getTime()));
                         if(TzHelper.equalsNullSafe(dateET,date) && TzHelper.equalsIgnoreCaseNullSafe(rowTz.getLote(),et.getLote()) &&
                                 TzHelper.equalsIgnoreCaseNullSafe(rowTz.getSerie(),et.getSerie()) && TzHelper.equalsNullSafe(rowTz.getGtin(),et.getGtin())) {
                            error = "GTIN:" + rowTz.getGtin() + ", Serie:" + rowTz.getSerie() + ", Lote:" + rowTz.getLote() + " Fecha Venc:" + rowTz.getVencimiento() +" ya ingresado en los pedidos seleccionados.\n";
                            return error;
                         }
                     }
                 }
             }


             Map<String,Object> map = new HashMap<String, Object>();

             map.put("lote", rowTz.getLote());
             Calendar calendar = Calendar.getInstance();
             calendar.setTime(date);
             map.put("vencimiento", calendar);
             map.put("gtin", rowTz.getGtin());
             map.put("serie", rowTz.getSerie());
             map.put("dispensada", Boolean.valueOf(true));

             List<UnidadTrazable> list = getController().getManagerUT().find(map);
             if(list != null && !list.isEmpty()) {
                 error = "GTIN:" + rowTz.getGtin() + ", Serie:" + rowTz.getSerie() + ", Lote:" + rowTz.getLote() + " Fecha Venc:" + rowTz.getVencimiento() +" informado previamente.\n";
                 return error;
             }
        } catch (ParseException e) {
             logger.warn(e.getMessage(), e);
        }
        return error;
    }


    /**
     * Adds one event with quantity and movement 1 and the transaction id. If events then exceed
     * received units, received is raised to match (3 received and 4 events gives 4). The
     * transaction is marked found and the line modified; on a parse error nothing is added.
     */
    private void setTzItemPedido(TZItemsPendientesGridRow rowTz,ItemPedidoRecibidoGridRow ir) {
       try {

           Date date = ApplicationConfigurationsFormatters.parseDate(rowTz.getVencimiento());

           Calendar calendar = Calendar.getInstance();
           calendar.setTime(date);

           UnidadTrazable ut = getProductoManager().findOrCreateUnidadTrazable(ir.getProducto(),rowTz.getGtin(),rowTz.getSerie(),rowTz.getLote(), calendar,BigDecimal.ONE);

           EventoTrazabilidad et = new EventoTrazabilidad(ut);
           et.setItemValor(ir.getItemValor());
           et.setCantidad(BigDecimal.ONE);
           et.setMovimiento(BigDecimal.ONE);
           et.setIdTransaccion(rowTz.getIdTransaccion());
           ItemPedido ip = ir.getItemPedido();

           ip.getEventosTrazabilidad().add(et);
           BigDecimal cantET = new BigDecimal(ip.getEventosTrazabilidad().size());
           if(BigDecimalUtils.biggerThan(cantET,ir.getItemPedido().getCantidadRecibida())){
               ir.setRecibidas(cantET);
           }

           logger.debug("Seteo ET seleccionados: " + et.toString() + ", Id transaccion: " + et.getIdTransaccion());

           // Se marco como encontrado, para luego removerlo de la lista de sin encontrar
           rowTz.setEstado(TZItemsPendientesGridRow.Estado.ENCONTRADO);

           // Se marca el ItemPedido como modificado
           ir.setModificado(true);

       }  catch (ParseException e) {
            logger.error("Error en setTzItemPedido", e);
       }
    }

    /**
     * Picks a robot load not yet applied and shows its differences with the orders. Dialog code 0
     * leads to a second difference review, 1 cancels, and other codes continue straight to
     * applying the load.
     */
    @Override
    public void ingresoPorRobot() {
        if(CargaMercaderiaHelper.validaIngresoRobot(getPedidosSeleccionados())){
            // va al dialog de selección de ingreso por robot
            ValorRobotSearchDialog dialog = new ValorRobotSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getValorManager(),valoresCargaMercaderia);
            dialog.setConfirmWhenUniqueResult(false);
            ValorRobotSearchGridRow row = dialog.show();
            if(row != null && row.getValor() != null){
                // Obtengo el detalle de diferencias entre carga vio 9501 y pedidos implicados
                CargaMercaderiaHelper cmHelper = new CargaMercaderiaHelper(getCoreManager(), getPedidosSeleccionados());
                List<DiferenciasPedidoGridRow> rowsDetalle = cmHelper.obtenerDetalleDiferenciasPedidoRobot(row.getValor());
                // Obtengo el resumen de diferencias entre carga 9501 y pedidos implicados
                List<DiferenciasPedidoGridRow> rowsResumen = obtenerResumenDiferenciasPedido(rowsDetalle, false);

                DiferenciasPedidoDialog dialogDiferencias = new DiferenciasPedidoDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), rowsResumen, rowsDetalle, "Detalle productos Ingreso por Robot");
                int respuesta = dialogDiferencias.show();
                boolean continuar = true;
                if (respuesta == 0) {
                    // Se quiere continuar a pesar de los errores
                    List<DiferenciasPedidoFDGridRow> rowsDiferencias = cmHelper.obtenerDiferenciasEntreCargaRobotYPedido(rowsDetalle);
                    String title = " la " + MessagesManager.tra("@@Load") + " " + MessagesManager.tra("@@Robot");
                    continuar = preguntarAlUsuarioSiContinuarSiHayDiferencias(rowsDiferencias, title, "@@TheEntranceWasCancelledForRobot", "la carga de robot");
                } else if (respuesta == 1) {
                    NotifierDialog.notify("@@Robot", "@@TheEntranceWasCancelledForRobot", NotificationType.INFO);
                    continuar = false;
                }
                if (!continuar) {
                    return;
                }

                // Si llego acá es porque el usuario confirmó la carga
                this.aplicarIngresoRobot(row.getValor());
            }
        }

    }

    /**
     * The robot helper updates the orders. Added items get new rows and modified ones recompute
     * through afterSetRecibidas. The load is remembered, and its traceability transactions go to
     * the pending view as already loaded.
     */
    private void aplicarIngresoRobot(Valor valorCargaRobot) {
        /* TODO: este método está un poco sobrecargado. Mejor si me retorna una colección de objetos con 2 colecciones: 
                (1) agregados y 2) modificados
                A partir de ahí, que haga el for de actualizar los con esos métodos de abajo.*/
        // Actualizo las cantidades según confie en la carga vio9501 cargada
        CargaMercaderiaHelper cmHelper = new CargaMercaderiaHelper(getCoreManager(), getPedidosSeleccionados());
        cmHelper.actualizarPedidos(valorCargaRobot);

        List<ItemPedido> itemsAgregados = cmHelper.getItemsAgregados();
        for (ItemPedido itemPedido : itemsAgregados) {
            agregarItemAGrilla(itemPedido);
        }

        List<ItemPedido> itemsModificados = cmHelper.getItemsModificados();
        for (ItemPedido itemPedido : itemsModificados) {
            ItemPedidoRecibidoGridRow row = buscarRowItem(itemPedido);
            if (row == null) {
                continue;
            }
            row.afterSetRecibidas();
        }
        
        this.valoresCargaMercaderia.add(valorCargaRobot);
        this.mostrarTxPendientesTZDesdeCargaMercaderia(cmHelper.getTransaccionesTZ());
    }

    /**
     * Finds the row by identity of its item; returns null when the item isn't in the grid.
     */
    private ItemPedidoRecibidoGridRow buscarRowItem(ItemPedido itemPedido) {
        for (ItemPedidoRecibidoGridRow row : this.getItemsPedidosGridRows().getGridRows()) {
            if (itemPedido != row.getItemPedido()) {
                continue;
            }
            return row;
        }
        return null;
    }
    
    /**
     * Purges old processed rows, then processes any pending movements. Errors from that processing
     * are only logged.
     */
    private void revisarMovimientosPostprocesoPendientes() {
        int rowsDeleted = this.getStockPostprocesoManager().purge(this.getNodoSesion());
        if(rowsDeleted>0) {
            NotifierDialog.notify("Atención", "Se eliminaron " + rowsDeleted + " movimientos antiguos ya procesados de la tabla stock_postproceso.", NotificationType.INFO);
        }
        
        Long cantStocksPP = this.getStockPostprocesoManager().countPending(this.getNodoSesion());
        if(cantStocksPP>0) {
            NotifierDialog.notify("Stock", "Se detectaron " + cantStocksPP + " movimientos de stock sin procesar. Se procesarán ahora", NotificationType.WARN);
            try {
                this.procesarMovimientosPostprocesoPendientes();
            } catch (Exception e) {
                logger.error("Error al procesarMovimientosPostprocesoPendientes", e);
            }
        }
    }
    
    /**
     * Processes pending movements in passes until a pass finds none, at most 5 passes. Concurrency
     * failures are retried, and one on the last pass shows an error.
     */
    private void procesarMovimientosPostprocesoPendientes() {
        int maxRetries = 4;
        for(int retries=0; retries<=maxRetries; retries++) {
            try {
                int cantidadAProcesar = this.getStockPostprocesoManager().processPending(this.getNodoSesion(), null);
                if (cantidadAProcesar == 0) {
                    break;
                }
                NotifierDialog.notify("Stock", "Se procesaron correctamente " + cantidadAProcesar + " movimientos de stock", NotificationType.INFO);
            } catch (Exception e) {
                logger.error("Error al ejecutar eventos de post-proceso", e);
                // Concurrency failures are logged until the last pass, which shows an error
                // dialog. Other failures show a dialog and end the loop.
                if(ConcurrencyException.isConcurrencyException(e)) {
                    if(retries<maxRetries) {
                        logger.warn("Se hicieron movimientos de stock de forma simultánea desde otros puestos lo que impidió procesar los movimientos de stock pendientes: " + e.getMessage() + ". Realizando reintento nro " + (retries+1));
                        
                    } else {
                        OptionDialog.openError("Error procesando stocks", "Se hicieron muchos movimientos de stock de forma simultánea desde otros puestos lo que impidió procesar los movimientos de stock pendientes: " + e.getMessage());
                    }
                    
                } else {
                    OptionDialog.openError("Error procesando stocks", "Error al procesar Movimientos de Stock: " + e.getMessage());
                    break;
                }
            }
        }
    }
    
    // TODO: no hace falta este método en el helper, hay que llevarlo al services
    private Map<String, Boolean> obtenerComprobantesYaCargados() {
        // Maps each invoice number on the grid to the repuesto mark of the first operation found
        // with that number, letter and subtype. Rows lacking a number or a subtype are skipped.
        Map<String, Boolean> comprobantesCargadosVsPermiteAgregarItems = new HashMap<>();
        for (ItemPedidoRecibidoGridRow row : this.getItemsPedidosGridRows().getGridRows()) { // TODO: acá debería iterar sobre los itemsPedidos, no sobre rows
            if (StringUtils.isBlank(row.getNroFactura()) || row.getSubTipoValor() == null) {
                continue;
            }
            String nroComprobante = row.getNroFactura().trim();
            if(comprobantesCargadosVsPermiteAgregarItems.containsKey(nroComprobante)){
                continue;
            }
            String letraFactura = row.getLetraFactura();
            SubTipoValor subTipoValor = row.getSubTipoValor();
            boolean soloComprobante = true;
            List<? extends OperacionValor> operacionesValor = getCoreManager().getOperacionValorManager().find(
                        this.getNodoSesion(), null, nroComprobante, letraFactura, subTipoValor, null, null, null, null, null, null, null, null, null, soloComprobante, null);
            for(OperacionValor ov : operacionesValor) {
                // hay una operación asociada al comprobante con este nro, entonces guardo si permite o no agregar items
                Boolean permiteAgregarItems = ov.getValor().getRepuesto(); // En el campo repuesto se guarda si se permite agregar items posteriores a un comprobante
                comprobantesCargadosVsPermiteAgregarItems.put(nroComprobante, permiteAgregarItems);
                break; // TODO: así como está, siempre tomo el 1ro, hay que ver esto cuando se traerá una lista.
            }
        }
        return comprobantesCargadosVsPermiteAgregarItems;
    }
    
    // TODO: no hace falta este método en el helper, hay que llevarlo al services
    private Map<String, Boolean> obtenerRemitosYaCargados(Valor remito) {
        // Every remito number on the grid maps to true. A blank receipt codification takes the
        // first candidate in this priority: invoice on a line with no remito and received units;
        // invoice on a line with no remito; invoice with received units; any invoice; remito with
        // received units.
        Map<String, Boolean> comprobantesCargados = new HashMap<>();
        // para los remitos, se permite ingresar múltiples veces
        // codificaciones candidatas para el remito, en orden de prioridad
        String[] codificacionesPosibles = new String[5];
        for (ItemPedidoRecibidoGridRow row : this.getItemsPedidosGridRows().getGridRows()) {
            boolean hayRecibidas = BigDecimalUtils.positive(row.getRecibidas());
            String nroFactura = row.getNroFactura();
            String nroRemito = row.getNroRemito();
            if (StringUtils.isNotBlank(nroFactura)) {
                if (StringUtils.isBlank(nroRemito)) {
                    if (codificacionesPosibles[0] == null && hayRecibidas) {
                        codificacionesPosibles[0] = nroFactura;
                    }
                    if (codificacionesPosibles[1] == null) {
                        codificacionesPosibles[1] = nroFactura;
                    }
                }
                if (codificacionesPosibles[2] == null && hayRecibidas) {
                    codificacionesPosibles[2] = nroFactura;
                }
                if (codificacionesPosibles[3] == null ) {
                    codificacionesPosibles[3] = nroFactura;
                }
            }
            if (StringUtils.isNotBlank(nroRemito)) {
                if (codificacionesPosibles[4] == null && hayRecibidas) {
                    codificacionesPosibles[4] = nroRemito;
                }
                if(comprobantesCargados.containsKey(nroRemito)){
                    continue;
                }
                Boolean permiteAgregarItems = Boolean.valueOf(true); // se permite agregar items para un remito dado
                comprobantesCargados.put(nroRemito, permiteAgregarItems);
            }
        }
        
        if (StringUtils.isBlank(remito.getCodificacion())) {
            for (String codificacion : codificacionesPosibles) {
                if(codificacion!=null) {
                    remito.setCodificacion(codificacion);
                    break;
                }
            }
        } 
        
        return comprobantesCargados;
    }
    
    /*
     * Genera y graba un remito por cada remito de recepción del mapa.
     */
    private Result generarValores(boolean isIngresoDiferidoFactura, Map<String, RemitoDeRecepcion> mapRemitos) {
        // For each reception receipt it accepts claims, skips receipts with nothing to offer,
        // optionally enters the deferred invoice, sets the entity, enters the manual invoice,
        // builds lines and saves. A cancel or failed save returns at once: CANCEL if nothing was
        // saved before, else OK.
        AbstractComprasHelper.Result result = Result.CANCEL;
        for (RemitoDeRecepcion rdr : mapRemitos.values()) {
            
            RCPUtils.imBusy(true);
            
            if(!calcularMostrarYAceptarReclamos(rdr)){
                // Cuando no se hizo la generación de reclamis, se entiedne que se canceló la operación
                this.flagConfirmacionEnCurso = false;
                RCPUtils.imBusy(false);
                return result;
            }
            RCPUtils.imBusy(true);
            // obtengo los items por Remito de recepcion, y en cada factura implicada con el remito
            List<ItemPedido> itemsPedidosPorFc = rdr.getItems();
            
            List<ItemPedido> itemsParaFcTx = new ArrayList<>();
            List<ItemPedido> itemsParaRemito = new ArrayList<>();
            boolean editarFcTx = true;
            Valor remito = crearComprobanteOpRecibir(rdr.getNroFactura());
            Factura facturaDigital = rdr.getFactura();
            if(facturaDigital != null && facturaDigital.getId() != null) {
                // si la factura digital fue seteada, entonces es desde PO manual y la grabaré.
                // para hacerlo, necesito refrescar en la misma sesión de Hibernate
                Valor facturaDigitalFresh = this.getCoreManager().getValorManager().findById(facturaDigital.getId());
                if(facturaDigitalFresh instanceof Factura) {
                    facturaDigital = (Factura) facturaDigitalFresh;
                }
            }
            boolean hayAlgoParaOfrecer = this.getRecPedManager().recorridoItemsPedido(itemsPedidosPorFc, itemsParaFcTx, itemsParaRemito, confIngreso.isFactSinRecDejarPendientes(), confIngreso.isNoFactSinRecDejarPendientes());
            if(!hayAlgoParaOfrecer){
                // no hay nada para recibir!
                continue; // Se pasa para generar el próximo remito de recepción
            }
            
            // si se carga diferida factura, se debe ingresar itemFacturado => itemPedido y cargada la fec doc.
            if(isIngresoDiferidoFactura){
                // cargo la factura para todos los items del pedido
                this.flagCancelaCargaFactura = false;
                cargaFcTxManual(itemsPedidosPorFc, remito, editarFcTx, facturaDigital);
                if(this.flagCancelaCargaFactura){
                    // saliste sin ingresar
                    return result;
                }
                editarFcTx = false;
            }
            
            // The entity comes from the first grid row, since all ticked orders share one
            // provider.
            ItemPedidoRecibidoGridRow primeraRow = this.getItemsPedidosGridRows().getRows().iterator().next(); // a que entidad pertenece este remito
            EntidadThin entidad = primeraRow.getItemPedido().getPedido().getEntidad();
            // seteo la entidad del remito
            this.getGenericEntidadManager().setEntidadValor(remito, entidad);
            
            this.flagCancelaCargaFactura = false;
            
            Factura fcTxManual = cargaFcTxManual(itemsParaFcTx, remito, editarFcTx, facturaDigital);
            if(this.flagCancelaCargaFactura){
                // saliste sin ingresar: the order's items keep their traced units
                return result;
            }
            remitoParaItemPedido(itemsParaRemito, remito);
            
            Result resultado = grabarOperacion(remito, fcTxManual, itemsParaRemito, itemsParaFcTx, facturaDigital);
            if(!Result.OK.equals(resultado)){
                return result;
            }
            
            // se blanquean algunas referencias de modelos con transacciones ya confirmadas
            this.reclamosAGenerar = new ArrayList<>();
            this.valoresCargaMercaderia = new ArrayList<>();
            this.valoresPendYFaltas = null;
            this.itemsPendYFaltas = null;
            
            // setear el Remito en el Rpt doc
            this.setRptPorRemito(remito);
            
            // last but not least -> marcar que se procesó con éxito independientemente que sea justo en la última iter
            result = Result.OK;
        }
        // A run that saved no receipt but wasn't cancelled, because every receipt was skipped or
        // there were none, reports OK.
        return Result.CANCEL.equals(result) ? Result.OK : result;
    }

    
    /**
     * Crea un nuevo valor de Remito con la codificación dada
     */
    private Valor crearComprobanteOpRecibir(String codificacion) {
        // The receipt type is taken from the reception operation type for the session node.
        TipoValor tipoValorComprobante = this.getOperacionManager().getTipoOperacionManager().getTipoValorComprobante(tipoOpRecibir, getNodoSesion());
        Valor remito = this.getValorManager().crearValor(tipoValorComprobante);
        remito.setCodificacion(codificacion);
        return remito;
    }
    
    /**
     * Every grid row's item goes into the grouping, with 'leave pending' true when either
     * treatment asked for it.
     */
    private Map<String, RemitoDeRecepcion> obtenerRemitosDeRecepcion() {
        List<ItemPedido> itemsPedido = new ArrayList<>();
        for (ItemPedidoRecibidoGridRow row : this.getItemsPedidosGridRows().getGridRows()) {
            itemsPedido.add(row.getItemPedido());
        }
        return this.getRecPedManager().obtenerRemitosDeRecepcion(itemsPedido, confIngreso.isFactSinRecDejarPendientes() || confIngreso.isNoFactSinRecDejarPendientes());
    }
}
