/*
 * Runs the suggested-order screen of the purchasing plugin. runOperation checks whether another
 * station holds the orders and asks for processing options. It then loads the suggested-order
 * Valor objects with their items, can fold stock documents issued since a chosen date into them
 * through completarReposicionContinua, and fills the order grid and the item grid. The list
 * pedidosSugeridosSeleccionado is the shared working set: grid rows wrap its ItemValor lines,
 * edits mark rows modificado, and grabarCambiosPedidoSugerido copies them back and saves.
 * Supplier-change actions move lines between orders through
 * cambiarProveedorYActualizarCondiciones, and grabarConfirmacionPedidoSugerido turns chosen rows
 * into supplier orders.
 */
package com.brinovik.ftpos.plugin.compras.controllers;
import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.views.producto.ProductoSelection;
import com.brinovik.ftpos.compras.manager.IPedidoSugeridoManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.compras.OperacionCompras;
import com.brinovik.ftpos.plugin.compras.model.ComprasBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidoSugeridoBaseGridRow;
import com.brinovik.ftpos.plugin.compras.model.PedidosBaseGridRow;
import com.brinovik.ftpos.plugin.compras.views.ComprasCodeBarReaderHelper;
import com.brinovik.ftpos.plugin.compras.views.ComprasProductoSearchDialog;
import com.brinovik.ftpos.plugin.compras.views.ConfiguracionReposicionSugeridaDialog;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.util.Profiler;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.commons.EclipseProgressMonitor;
import com.brinovik.ftpos.commons.interconsultaStock.IInterconsultaStockWsManager;
import com.brinovik.ftpos.commons.interconsultaStock.InterconsultaStockWsClient;
import com.brinovik.ftpos.commons.search.condicioncompra.CondicionCompraSearchDialog;
import com.brinovik.ftpos.commons.search.condicioncompra.CondicionCompraSearchGridRow;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchDialog;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchGridRow;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchDialog;
import com.brinovik.ftpos.commons.search.producto.ProductoSearchGridRow;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchDialog;
import com.brinovik.ftpos.commons.search.proveedor.ProveedorSearchGridRow;
import com.brinovik.ftpos.commons.search.proveedor.listaprecios.ListaPreciosSearchDialog;
import com.brinovik.ftpos.commons.ws.IWebServicesProveedores;
import com.brinovik.ftpos.commons.ws.ResultadoConsultStockWS;
import com.brinovik.ftpos.domain.ProgressMonitor;
import com.brinovik.ftpos.gestion.entidad.modelo.Talonario;
import com.brinovik.ftpos.gestion.grupo.modelo.Grupo;
import com.brinovik.ftpos.grid.IGridRow;
import com.brinovik.ftpos.json.DetallesPorNodoJS;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.plugin.compras.model.ComprasProductoSearchGridRow;
import com.brinovik.ftpos.plugin.compras.model.FusionPedidoSugeridoGridRow;
import com.brinovik.ftpos.plugin.compras.model.ItemPedidoSugeridoFilterGridRow;
import com.brinovik.ftpos.plugin.compras.views.CambioProveedorDialog;
import com.brinovik.ftpos.plugin.compras.views.FiltrarPorGruposDialog;
import com.brinovik.ftpos.plugin.compras.views.FusionPedidoSugeridoDialog;
import com.brinovik.ftpos.plugin.compras.views.HistoricoMovimientoDialog;
import com.brinovik.ftpos.plugin.compras.views.ItemPedidoSugeridoFiltroSeleccionDialog;
import com.brinovik.ftpos.plugin.compras.views.ReposicionDiferidaDialog;
import com.brinovik.ftpos.plugin.compras.webservice.views.ConsultaStockRespuestaWSDialog;
import com.brinovik.ftpos.plugin.compras.webservice.views.ConsultaStockRespuestaWSGridRow;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemValorRelacion;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.web.service.client.InterconsultaStockResult;
import com.brinovik.ftpos.web.service.delegate.ISucursalWebServiceDelegate;
import com.brinovik.ftweb.app.webservices.StockProductoSucursal;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.compras.HelperListaPrecioProveedor;
import com.brinovik.ftweb.gestion.compras.ItemCondicionProveedor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoBase;
import com.brinovik.ftweb.gestion.lista.modelo.ItemListaPrecio;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;
import com.brinovik.ftweb.gestion.producto.INodoGrupoListaProveedorManager;
import com.brinovik.ftweb.gestion.producto.INodoPorProductoManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;
import com.brinovik.ftweb.gestion.producto.ProductoResultado;
import com.brinovik.ftweb.gestion.producto.modelo.NodoCondicionProveedor;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProducto;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoOferta;
import com.brinovik.ftweb.gestion.producto.modelo.NodoPorProductoReposicion;
import com.brinovik.ftweb.gestion.producto.modelo.ProductoBase;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionEnum;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.TipoReposicionSugeridaProvider;
import com.brinovik.ftweb.gestion.producto.modelo.reposicion.sugerida.TipoReposicionSugerida;
import com.brinovik.ftweb.valores.comprobante.modelo.TipoRelacionItem;
import com.brinovik.ftweb.valores.modelo.EstadoItemValor;
import com.brinovik.ftweb.ws.model.InterconsultaStockResponseWS;
import com.ia.wf.forms.MessagesManager;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.springframework.beans.BeanUtils;
import org.springframework.util.CollectionUtils;

/**
 * Extends AbstractComprasHelper, from which this class takes the controller, the items, order and
 * totals views, the managers and the progress-bar runners. The overrides here supply the grids,
 * key bindings, printing, confirmation and saving for the suggested-order operation.
 */
public class PedidoSugeridoHelper extends AbstractComprasHelper {

	/**
	 * Dirty flag for the whole screen. isPedidoSugeridoEditado sets it when an item row, or a
	 * selected order row, is marked modified. grabarCambiosPedidoSugerido writes only while it is
	 * true and clears it afterwards. setPedidoSugeridoEditado(false) also resets the modificado
	 * mark of every item row.
	 */
	private boolean pedidoSugeridoEditado;

	/**
	 * Becomes true after setPedidoSugeridoUtilizado(true) has saved the first working order with
	 * repuesto set. The release path acts only while it is true, and actualizarPedidoSugerido
	 * takes the mark only while it is false, so one load marks the orders once.
	 */
	private boolean pedidoSugeridoBloqueado;

	/**
	 * Working set of suggested orders, one Valor per supplier as the lookups here assume, each
	 * holding its ItemValor lines. runOperation sets it to null and cargarGrillaPedidoSugerido
	 * assigns the loaded list. New orders for new suppliers are appended to this same list, so the
	 * grids, saves and confirmation see them. agregarDatos, cambiarProveedorDeItem and the save
	 * loop iterate it directly and expect it to be loaded.
	 */
	private List<Valor> pedidosSugeridosSeleccionado;

	/**
	 * Orders products by name for the TreeSet in getProductosInterconsultaStock. Products with
	 * equal names, or where either product or its name is null, compare as 0, and a TreeSet keeps
	 * only the first of such products.
	 */
	private class ProductoComparator implements Comparator<Producto> {

		public static final int ASCENDENTE = 1;

		public static final int DESCENDENTE = -1;

		// Order
		private int orden = ASCENDENTE; // 1 Ascendente, -1 Descendente

		/**
		 * Takes ASCENDENTE (1) or DESCENDENTE (-1). The value multiplies the name comparison, so a
		 * positive or negative number works like one of the two, and 0 makes every pair compare
		 * equal.
		 */
		public ProductoComparator(int orden) {
			this.orden = orden;
		}

		@Override
		public int compare(Producto o1, Producto o2) {
			if (o1 != null && o1.getNombre() != null && o2 != null && o2.getNombre() != null) {
				// For the names "Azul" and "Rojo", compareTo is negative; with DESCENDENTE the
				// result turns positive and "Rojo" sorts first.
				return orden * o1.getNombre().compareTo(o2.getNombre());
			}
			return 0;
		}
	}

	/**
	 * True while runOperation is loading. In that state actualizarPedidoSugerido rebuilds the
	 * grids itself, and actualizarPSBase selects every order row instead of restoring the previous
	 * selection.
	 */
	private boolean bInicio = false;

	/**
	 * Short names of suppliers touched by additions and supplier changes. It is a plain list, so a
	 * name can be stored more than once. actualizarPSBase empties it after restoring a prior
	 * selection.
	 */
	private final List<String> proveedoresMarcados = new ArrayList<String>();

	/**
	 * Set from the configuration dialog. When true, edited lines are handled like unedited ones:
	 * saves and completarReposicionContinua merge them, agregarDatos gives them the search-dialog
	 * marks, and actualizarPedidoSugerido recomputes their supplier and conditions.
	 */
	private boolean ignorarEditados;

	/**
	 * Set by openItemFilterDialog when the filter removed rows. fireImpresion then sends the ids
	 * of the rows still in the grid, so the report covers only those. runOperation resets it.
	 */
	private boolean itemsfiltrados;

	/**
	 * When true, completarReposicionContinua first merges lines of the same product across all
	 * orders, and new grouped lines may then also merge into edited lines.
	 */
	private boolean unificarRenglones;

	/**
	 * When true, lines that end with no positive quantity are dropped, both from the loaded orders
	 * and from the new grouped lines.
	 */
	private boolean eliminarSinReposicion = false;

	/** Para saber los IP que borró de la grilla PS manualmente */
	private final List<ItemValor> ipsEliminadosManualmente = new ArrayList<ItemValor>();

	public IPedidoSugeridoManager getPedidoSugeridoManager() {
		return getController().getPedidoSugeridoManager();
	}

	public List<Valor> getPedidosSugeridosSeleccionado() {
		return pedidosSugeridosSeleccionado;
	}

	/**
	 * Entry point of the operation, and the order of steps matters. Pending edits are saved before
	 * the working list is reloaded. The in-use check and the dialog can stop the method before
	 * anything loads. The orders are then fetched under a progress bar, and
	 * completarReposicionContinua (through setReposicionSugerida) changes that same list. Only
	 * after that are the grids filled and the dirty marks cleared.
	 */
	@Override
	public void runOperation() {

		bInicio = true;

		// With the working list dropped here, the setPedidoSugeridoUtilizado(true) call further
		// down has nothing to mark. The mark is taken later by actualizarPedidoSugerido, once the
		// list is loaded.
		pedidosSugeridosSeleccionado = null;

		// inicializa al entrar a pedido sugerido
		ipsEliminadosManualmente.clear();

		// Se parte sin filtro de items
		itemsfiltrados = false;

		// Persisto los cambios en los pedidos
		grabarCambiosPedidoSugerido();

		// Para que limpie la grilla de los items de pedidos viejos
		getItemsValorComprasView().fireSelectionChanged(new SelectionChangedEvent(getItemsValorComprasView(), new ProductoSelection(null)));

		// verificar si existe PS en uso
		Valor psEnUso = getUltimoPedidoSugeridoUtilizado();
		// si no hay, se marca como utilizado
		if (psEnUso != null) {
			// The first isAuthorized call passes SHOW_MODE.NEVER. When it grants access, the user
			// is shown which station and user hold the orders and since when, and may still back
			// out to Pedidos Activos. When it does not, a second isAuthorized call with a
			// confirmation text is made, and a refusal moves the controller to the next authorized
			// operation.
			if (IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "Pedido sugerido en edición",
					Acciones.INGRESAR_A_PEDIDO_SUGERIDO_EN_EDICION.toString(), IdentifyController.SHOW_MODE.NEVER)) {

				// Each of these three text lines is added only when its source field is set. A
				// missing station, user or date adds an empty string, so the question may show
				// only its final sentence.
				String puesto =
						(psEnUso.getEntidadSecundaria() != null) ?
								new StringBuilder("Puesto: ").append(psEnUso.getEntidadSecundaria().getNombre()).append("\n")
										.toString()
								: "";
				String usuario =
						(psEnUso.getObjUsuarioModificacion() != null) ?
								new StringBuilder("Usuario: ").append(psEnUso.getObjUsuarioModificacion().getDescripcion())
										.append("\n")
										.toString()
								: "";
				String fecha =
						(psEnUso.getFechaModificacion() != null) ?
								new StringBuilder("Desde: ")
										.append(ApplicationConfigurations.formatDateTime(psEnUso.getFechaModificacion())).append("\n")
										.toString()
								: "";
				if (!OptionDialog.openQuestion("Atención: ya se está utilizando Pedidos Sugeridos",
						new StringBuilder(puesto).append(usuario).append(fecha).append("¿Desea ingresar de todos modos?").toString())) {
					// Declining switches the controller to the Pedidos Activos operation and
					// returns without loading anything or marking the orders.
					TipoOperacion tipoOpera = getController().getTipoOperacionProvider().getTipoOperacionManager()
							.findById(OperacionCompras.PEDIDOS_ACTIVOS.getId());
					ItemValorComprasController.getInstance().setTipoOperacion(tipoOpera);
					return;
				}
			} else {
				boolean estaAutorizado = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(),
						"Está intentando ingresar al Pedido Sugerido que actualmente está siendo modificado. Confirme.",
						Acciones.INGRESAR_A_PEDIDO_SUGERIDO_EN_EDICION.toString());
				if (!estaAutorizado) {
					getController().getNextAuthorizedOperation();
					return;
				}
			}
		} else {
			setPedidoSugeridoUtilizado(true);
		}

		try {
			// muestro la vista de los items
			RCPUtils.showView("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview");
		} catch (PartInitException e) {
			logger.error("Error inicializando la vista", e);
		}

		// desmarco los pedidos seleccionados
		for (final PedidoSugeridoBaseGridRow pedido : getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()) {
			if (pedido.isSelected()) {
				pedido.setSelected(false);
			}
		}

		boolean buscarNuevosDatos = true;

		ApplicationConfigurations.Modo modo = ApplicationConfigurations.getModo();
		// In BLOQUEADO mode the configuration dialog is not opened.
		if (ApplicationConfigurations.Modo.BLOQUEADO.equals(modo)) {
			buscarNuevosDatos = false;
		}

		final ConfiguracionReposicionSugeridaDialog confDialog = new ConfiguracionReposicionSugeridaDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell());

		// Se abre la ventana si se elijio buscar nuevos datos
		Integer rta = 1;
		if (buscarNuevosDatos) {
			confDialog.getButtonsKeyListeners().add(listenerFocus());
			rta = confDialog.open();
		}
		// Dialog results: null means configuration parameters are missing, 1 is handled as cancel,
		// and 3 keeps the data already loaded. Any other value goes on to fetch new data.
		if (rta == null) {
			/* No puede seguir porque faltan parametros de configuracion PS */
			NotifierDialog.notify("@@com.brinovik.ftpos.plugin.compras.ps.actualizar.configuracion",
					"@@com.brinovik.ftpos.plugin.compras.ps.actualizar.parametros", NotificationType.WARN);
			return;
		}
		// Cuando se presiona cancelar en el dialog de configurar el filtro de reposicion sugerida
		else if (rta != null && rta.equals(1)) {
			NotifierDialog.notify("@@com.brinovik.ftpos.plugin.compras.ps.actualizar.reposicion", "Operación cancelada por el usuario.",
					NotificationType.WARN);
			return;
		} else if (rta != null && rta.equals(3)) {
			NotifierDialog.notify("@@com.brinovik.ftpos.plugin.compras.ps.actualizar.reposicion",
					"Se muestran las operaciones cargadas con anterioridad", NotificationType.WARN);
			// Se muestran los datos ya existentes
			buscarNuevosDatos = false;
		}

		// que esté listo para los registros iniciales
		final List<Valor>[] result = new List[] { new ArrayList<>(0) };
		// Loads the suggested orders with their items initialized. An exception is logged and
		// reported through Display.syncExec, so the warning runs on the UI thread.
		IRunnableWithProgress runnable = monitor -> {
			try {
				// Medimos el procesamiento total
				Profiler.start("Total Pedido procesamiento PS");

				// medimos steap
				String task = Profiler.start("Obtener pedidos con ítems inicializados");
				monitor.beginTask("Obteniendo pedidos con ítems inicializados", 1);
				monitor.worked(1);
				List<Valor> pedidoSugeridoConItemsInicializados1 = getPedidoSugeridoManager().getPedidosSugeridosInicializandoItems();
				result[0] = pedidoSugeridoConItemsInicializados1;
				Profiler.endLog(task, true);
				monitor.done();
			} catch (final Exception e) {
				result[0] = null;
				e.printStackTrace();
				logger.error("Error al obtener pedidos con ítems inicializados", e);
				Display.getDefault().syncExec(() -> OptionDialog.openWarning("Error", e.toString()));
			}
		};
		runRunnableWithProgressBar(false, false, runnable, "Obteniendo pedidos con ítems inicializados", logger,
				getItemsValorComprasView().getSite().getShell());

		// A failed load becomes an empty list, so the grids open empty instead of the method
		// failing.
		List<Valor> pedidoSugeridoConItemsInicializados = result[0] != null ? result[0] : new ArrayList<Valor>();
		// The pending-stock default comes from the parameter. The dialog's choice replaces it only
		// on the fetch path.
		boolean usarStockPendiente = Parametro.getManagerInstance().tenerCuentaStockPendiente();

		// Fetch path. The dialog values set the options that completarReposicionContinua and the
		// merges read, so they are assigned before setReposicionSugerida runs.
		if (buscarNuevosDatos && confDialog.getReturnCode() != Window.CANCEL) {
			Calendar fechaProcesamiento = Calendar.getInstance();

			usarStockPendiente = confDialog.getUsarStockPendiente();
			logger.debug("Usar stock pendiente: " + usarStockPendiente);

			// fechaProcesamiento is the start of the document window; the end is the moment the
			// fold starts.
			fechaProcesamiento.setTime(confDialog.getFechaProcesamiento());

			ignorarEditados = confDialog.getIgnorarEditados();
			logger.debug("Ignorar editados: " + ignorarEditados);

			unificarRenglones = confDialog.getUnificarRenglones();
			logger.debug("Unificar renglones: " + unificarRenglones);

			eliminarSinReposicion = confDialog.getEliminarSinReposicion();

			logger.debug("Eliminar renglones sin reposición: " + eliminarSinReposicion);

			// Runs completarReposicionContinua from the chosen date to now over the loaded list.
			// That adds merged quantities, new lines and new orders to the same list. The grid
			// listeners are installed afterwards.
			setReposicionSugerida(true, fechaProcesamiento, pedidoSugeridoConItemsInicializados, usarStockPendiente);
			getController().actualizarParametroFechaProcesamiento();
		} else {
			// Existing data only: the listeners are installed and no documents are read, so the
			// pending-stock argument is not used.
			setReposicionSugerida(false, null, pedidoSugeridoConItemsInicializados, true);
		}

		// Fills the grids from the same list object, which now includes whatever
		// completarReposicionContinua added.
		cargarGrillaPedidoSugerido(pedidoSugeridoConItemsInicializados, usarStockPendiente);

		Profiler.endLog("Total Pedido procesamiento PS", true);
		Profiler.endLogAccumulator(getLocalSession().getTimeInicioAplicacion());
		bInicio = false;

		// Clears the modificado mark of every item row set during loading. The new session
		// therefore starts clean, and the first save writes only later edits.
		setPedidoSugeridoEditado(false);
	}

	private KeyListener listenerFocus() {
		return new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				int stateMask = e.stateMask;
			}
		};
	}

	@Override
	protected GridAnnotatedBuilder<? extends PedidosBaseGridRow> createGridPedidos(Composite parent) {
		return new GridAnnotatedBuilder<>(parent, PedidoSugeridoBaseGridRow.class);

	}

	@Override
	protected void addKeyListenerGrillaPedidos(final GridAnnotatedBuilder<? extends PedidosBaseGridRow> pedidosGrid) {
		pedidosGrid.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				final PedidoSugeridoBaseGridRow row = (PedidoSugeridoBaseGridRow) pedidosGrid.getSelectedRow();
				// F12 prints only when an order row is selected and Ctrl is not held.
				if (row != null && e.keyCode == SWT.F12 && (e.stateMask & SWT.CTRL) == 0) {
					// F12: Incia la impresion
					fireImpresion();
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected GridAnnotatedBuilder<? extends ComprasBaseGridRow> createGridItemsValorcompras(Composite parent) {
		return new GridAnnotatedBuilder<>(parent, ItemPedidoSugeridoGridRow.class);
	}

	@Override
	protected <T extends ComprasBaseGridRow> ComprasCodeBarReaderHelper<T> createComprasCodeBarReaderHelper(Composite parent,
			GridAnnotatedBuilder<T> createdGridItemsValorcompras) {
		return new ComprasCodeBarReaderHelper<>(parent, createdGridItemsValorcompras);
	}

	@Override
	protected void addKeyListenerGrillaItemsValorCompras(GridAnnotatedBuilder<? extends ComprasBaseGridRow> itemsValorComprasGrid) {
		// Key bindings of the item grid. F12 prints, ESC removes invalid lines when a row is
		// selected, and F8 opens deferred replenishment. F12 and F8 act only when Ctrl is not
		// held.
		itemsValorComprasGrid.addKeyListener(new KeyAdapter() {
			@SuppressWarnings("unchecked")
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.F12 && (e.stateMask & SWT.CTRL) == 0) {
					// F12: Incia la impresión (si no esta apretado Ctrl)
					fireImpresion();
				}

				final ItemPedidoSugeridoGridRow row = (ItemPedidoSugeridoGridRow) itemsValorComprasGrid.getSelectedRow();
				if (row != null) {
					// ESC: Elimina las lineas no validas
					if (e.keyCode == SWT.ESC) {
						getItemsValorComprasView().eliminarLineasNoValidas();
					}
					else if (e.keyCode == 'r') {
						int stateMask = e.stateMask;
					}
				}

				// F8: Abre la reposición diferida
				if (e.keyCode == SWT.F8 && (e.stateMask & SWT.CTRL) == 0) {
					abrirReposicionDiferida();
				}
			}
		});
	}

	/**
	 * For each row that is neither edited nor discarded, scans the list again from that row
	 * onward. listIterator(previousIndex) starts at the row itself, which tengoQueUnificar rejects
	 * through its equals check. Each later row with the same supplier and product has its
	 * quantities added into the first row and is marked discarded. All such rows are then removed
	 * from their orders and from the grid.
	 */
	@Deprecated
	private void unificarPedidos() {
		// obtenemos todos los items
		final List<ItemPedidoSugeridoGridRow> rows = getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getGridRows();
		// recorremos la lista de ítems
		final List<ItemPedidoSugeridoGridRow> aBorrar = new ArrayList<>();
		for (final ListIterator<ItemPedidoSugeridoGridRow> it = rows.listIterator(); it.hasNext();) {
			final ItemPedidoSugeridoGridRow row = it.next();
			if (!row.isEditado() && !row.isDiscarded()) {
				// si la fila fue editada dejamos como está
				for (final ListIterator<ItemPedidoSugeridoGridRow> ittmp = rows.listIterator(it.previousIndex()); ittmp.hasNext();) {
					// para cada ítem nesto se vuelve a recorrer la lista para establecer qué se une
					final ItemPedidoSugeridoGridRow rowtmp = ittmp.next();
					if (tengoQueUnificar(row, rowtmp)) {
						unir(row, rowtmp);
						// en principio solo borro de la persistencia
						aBorrar.add(rowtmp);
						rowtmp.setDiscarded(true);
						logger.error("PARCHE: Se encontro duplicado el producto" + rowtmp.getNombreProducto());
					}
				}
			}
		}
		borrarDelPedido(aBorrar);
	}

	@Deprecated
	private boolean tengoQueUnificar(ItemPedidoSugeridoGridRow row, ItemPedidoSugeridoGridRow rowtmp) {
		// Merge rule: two different rows, neither edited, with the same supplier and the same
		// product.
		if (!row.equals(rowtmp) && !row.isEditado() && !rowtmp.isEditado() && row.getProveedor().equals(rowtmp.getProveedor())
				&& row.getProducto().equals(rowtmp.getProducto())) {
			return true;
		}
		return false;
	}

	@Deprecated
	private void unir(ItemPedidoSugeridoGridRow row, ItemPedidoSugeridoGridRow rowtmp) {
		// sumo los de tipo NRO de la segunda fila en la primera
		row.setCantidad(row.getCantidad().add(rowtmp.getCantidad()));
		row.setUnidadesVendidas(row.getUnidadesVendidas().add(rowtmp.getUnidadesVendidas()));
		row.setUnidadesVales(row.getUnidadesVales().add(rowtmp.getUnidadesVales()));
		row.setUnidadesEncargadas(row.getUnidadesEncargadas().add(rowtmp.getUnidadesEncargadas()));
		row.setUnidadesTransferencia(row.getUnidadesTransferencia().add(rowtmp.getUnidadesTransferencia()));
		row.setUnidadesAjusteStock(row.getUnidadesAjusteStock().add(rowtmp.getUnidadesAjusteStock()));
	}

	@Deprecated
	private void borrarDelPedido(List<ItemPedidoSugeridoGridRow> aBorrar) {
		final List<Valor> borrar = new ArrayList<>();
		for (final ItemPedidoSugeridoGridRow row : aBorrar) {
			final Valor val = row.getItemValor().getValor();
			final ItemValor iv = row.getItemValor();
			val.removeItemValor(iv);
			borrar.add(val);
			getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().removeRow(row);
		}

		for (final Valor val : borrar) {
			try {
				getController().save(val);
			} catch (ValidationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *
	 * @return último pedido sugerido utilizado
	 */
	private Valor getUltimoPedidoSugeridoUtilizado() {
		// Asks the manager for the suggested order currently in use at the session node.
		// runOperation treats null as no other user.
		return getValorManager().getUltimoPedidoSugeridoEnUso(getNodoSesion());
	}

	/**
	 * Marca bloqueado o desbloquea pedido
	 *
	 * @param utilizado true para bloquear, false para desbloquear
	 */
	public void setPedidoSugeridoUtilizado(boolean utilizado) {
		if (pedidosSugeridosSeleccionado != null && !pedidosSugeridosSeleccionado.isEmpty()) {

			// se bloquea el pedido actual
			Valor pedido = pedidosSugeridosSeleccionado.get(0);
			try {
				if (utilizado) {
					// se marca proteccion (editado)
					pedidoSugeridoBloqueado = true;
					pedido.setRepuesto(true);
					CommonDataProvider.getInstance().setCommonData(pedido);
					getCoreManager().getGenericEntidadManager().setEntidadSecundariaValor(pedido, getLocalSession().getPuestoVenta());
					getController().save(pedido);
				} else {
					// se desmarca proteccion (editado)
					if (pedidoSugeridoBloqueado) {
						pedidoSugeridoBloqueado = false;
						for (Valor ped : pedidosSugeridosSeleccionado) {
							ped.setRepuesto(false);
						}
						getController().save(pedidosSugeridosSeleccionado);
					}
				}
			} catch (Exception e) {
				logger.error(new StringBuilder("Error al grabar el Pedido Sugerido ").append(pedido).toString(), e);
				OptionDialog.openWarning("Error", "Error al grabar el Pedido Sugerido");
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Prints the selected order rows. Before printing, occurrence numbers are reassigned in grid
	 * order and pending edits are saved, so the report reads current values. Nothing is printed
	 * when no order row is selected.
	 */
	@Override
	public void fireImpresion() {

		// Obtenemos los pedidos que se van a imprimir
		final List<Valor> valores = new ArrayList<>();
		String idsValores = "";

		List<Long> idsItemsValor = new ArrayList<>();

		for (final PedidoSugeridoBaseGridRow ped : getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()) {
			if (ped.isSelected()) {
				// Armo un string con los ids de los pedidos seleccionados
				if (!valores.isEmpty()) {
					// Builds a comma-separated list of ids: rows with ids 10 and 12 give "10,12".
					// The separator goes before every id except the first.
					idsValores += ",";
				}
				idsValores = idsValores + ped.getValor().getId();
				valores.add(ped.getValor());
			}

		}

		// With a filter active, the ids of the lines still shown are passed so the report leaves
		// out the filtered ones.
		if (itemsfiltrados) {
			// Agrego a la lista los items de la grilla
			for (final ItemPedidoSugeridoGridRow itemPedido : getItemsValorComprasView().getItemPedidoSugeridoComprasGrid()
					.getGridRows()) {
				idsItemsValor.add(itemPedido.getItemValor().getId());
			}
		}

		if (valores.isEmpty()) {
			OptionDialog.openWarning("Error", "Debe seleccionar al menos 1 pedido.");
		} else {

			// Se actualiza el nro ocurrencia
			actualizarNroOcurrencia();

			// Se guardan los cambios en los pedidos
			guardarCambios(false);

			// Imprime el reporte.
			imprimirPedido(valores, idsValores, idsItemsValor, "Reporte de Pedidos Sugeridos",
					Acciones.RPT_PEDIDO_SUGERIDO, TipoValor.ID_PEDIDO_SUGERIDO);
		}
	}

	// Graba la confirmación del pedido sugerido
	// Retorna:
	// 1. OK si se grabo la confirmación
	// 2. ERROR si no se grabo la confirmación
	@SuppressWarnings("unchecked")
	@Override
	protected AbstractComprasHelper.Result confirmarOperacion() {

		// Starts true. The result of grabarConfirmacionPedidoSugerido replaces it, and an
		// exception sets it to false. On success the grids are cleared and the controller moves to
		// Pedidos Activos on the UI thread. setReposicionSugerida(false, ...) reinstalls the
		// listeners without reading documents.
		final boolean[] result = new boolean[] { Boolean.TRUE };

		IRunnableWithProgress runnable = monitor -> {
			try {
				result[0] = grabarConfirmacionPedidoSugerido(monitor);

				if (result[0]) {
					Display.getDefault().syncExec(() -> {
						getPedidoView().clearActiveGrid();
						getItemsValorComprasView().clearActiveGrid();
						setReposicionSugerida(false, null, null, true);
						// Se posiciona en la operacion de pedidos activos
						TipoOperacion tipoOpera = getController().getTipoOperacionProvider().getTipoOperacionManager()
								.findById(OperacionCompras.PEDIDOS_ACTIVOS.getId());
						ItemValorComprasController.getInstance().setTipoOperacion(tipoOpera);
					});

				}
			} catch (Exception e) {
				result[0] = false;
				e.printStackTrace();
				logger.error("Error al grabar la confirmación del pedido", e);
				Display.getDefault().syncExec(() -> {
					OptionDialog.openWarning("Error", e.toString());
				});
			}
		};
		// The confirmation runs under the long-process progress bar attached to the items view,
		// and the method returns only after it has finished.
		runRunnableWithProgressBarForLongProcesss(true, false, runnable, "Procesando", getItemsValorComprasView(), logger);

		return result[0] ? AbstractComprasHelper.Result.OK : AbstractComprasHelper.Result.ERROR;

	}

	@Override
	public void fireBuscarProductos() {
		final ComprasProductoSearchDialog dialog = new ComprasProductoSearchDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), "", getProductoManager(), getNodoManager(), getGrupoManager(),
				getProveedorManager(), null, true);
		dialog.setCloseOnConfirm(true);
		dialog.open();

		// The chosen rows are added when the dialog was confirmed, and also when it was closed by
		// cancel as long as some rows were chosen.
		if (dialog.getReturnCode() != Window.CANCEL || dialog.getRowSeleccionadas().size() > 0) {

			IRunnableWithProgress runnable = monitor -> {
				// keySM and keyDesc carry the dialog's select and discard marks for the new rows.
				agregarDatos(dialog.getRowSeleccionadas(), dialog.keySM, dialog.keyDesc, monitor);
			};
			runRunnableWithProgressBar(false, false, runnable, "Calculando info adicional de productos seleccionados", logger,
					getItemsValorComprasView().getSite().getShell());
		}
	}

	
	/**
	 * Adds products chosen in the search dialog as new suggested-order lines. lstPS is the working
	 * list itself, so orders created here for new suppliers become part of it; the list must be
	 * loaded before this runs. The new lines then get stock, favourite supplier, conditions and a
	 * quantity from the replenishment rule, and the grids are rebuilt.
	 */
	public void agregarDatos(List<ComprasProductoSearchGridRow> datos, boolean marcaSM, boolean marcaDesc, IProgressMonitor monitor) {
	
		List<Valor> lstPS = this.pedidosSugeridosSeleccionado;
		final Iterator<ComprasProductoSearchGridRow> items = datos.iterator();
		List<Valor> paraMarcar = new ArrayList<Valor>();
		List<ItemValor> paraMarcarIV = new ArrayList<ItemValor>();
		
		List<ItemPedidoSugeridoGridRow> newRows = new ArrayList<ItemPedidoSugeridoGridRow>();
		// Progress budget: one unit per product, doubled when favourites are computed, plus seven.
		// For 3 products with fromPedidosSugeridos set this is 3 × 2 + 7 = 13 units.
		final int unitsOfWork = (datos.size() * (ComprasProductoSearchDialog.fromPedidosSugeridos ? 2 : 1)) + 2 + 1 + 1 + 1 + 1 + 1;
		if (monitor != null) {
			monitor.beginTask("Recalculando información", unitsOfWork);
		}
		
		// When the static fromPedidosSugeridos flag is set, replenishment policies are loaded, and
		// each row's supplier is replaced by the product's favourite before orders are looked up.
		if (ComprasProductoSearchDialog.fromPedidosSugeridos) {
			List<Producto> productos = datos.stream()
					.map(row -> row.getProducto()).collect(Collectors.toList());
			if (monitor != null) {
				monitor.subTask("Obteniendo politicas de Reposición para " + productos.size() + " productos");
			}
			Nodo nodoSesion = getNodoSesion();
			getProductoManager().fillPoliticaReposicionYProvForzado(productos, nodoSesion);
			if (monitor != null) {
				monitor.worked(1);
				monitor.subTask("Calculando Proveedor Favorito para " + productos.size() + " productos");
			}
			
			datos.stream().forEach(row -> {
				Entidad proveedorFavorito = HelperListaPrecioProveedor.getProveedorFavorito(row.getProducto(), nodoSesion, true);
				row.setProveedor(proveedorFavorito);
				if (monitor != null) {
					monitor.worked(1);
				}
				
			});
			
		}
		
		List<Producto> productos = new ArrayList<>();
		while (items.hasNext()) {
			ComprasProductoSearchGridRow item = items.next();
			Producto producto = item.getProducto();

			Valor pedidoSugerido = null;
			// The loop does not stop at the first match, so when two orders share a supplier the
			// last one is used. The matched order's items are initialized before a line is added.
			for (Valor ps : lstPS) {
				Entidad provPedido = ps.getEntidad();
				if (item.getProveedor().equals(provPedido)) {
					pedidoSugerido = ps;
					this.getCoreManager().getItemValorManager().initialize(pedidoSugerido, pedidoSugerido.getItemsValor());
				}
			}

			// There is no order for this supplier yet, so a new unsaved one is created and
			// appended to the working list.
			if (pedidoSugerido == null) {
				pedidoSugerido = crearValor(null, item.getProveedor()); 
				lstPS.add(pedidoSugerido);
			}
			if (!paraMarcar.contains(pedidoSugerido)) {
				paraMarcar.add(pedidoSugerido);
			}
			
			
			// addItemValor creates the line inside the order. The search quantity is copied over,
			// and updateItemValorPedido creates or refreshes the pedido detail.
			ItemValor itemValor = this.getValorManager().addItemValor(pedidoSugerido);
			itemValor.setProducto(producto);
			itemValor.setCantidad(item.getCantidad());
			itemValor.updateItemValorPedido();

			
			paraMarcarIV.add(itemValor);
			
			ItemPedidoSugeridoGridRow row = new ItemPedidoSugeridoGridRow(itemValor);
			row.setProveedor(item.getProveedor());
			// The select and discard marks from the dialog apply to lines that are not edited, or
			// to any line when ignorarEditados is set.
			if (itemValor.getEditado() == null || !itemValor.getEditado() || this.ignorarEditados) {
				row.setSelected(marcaSM);
				row.setDiscarded(marcaDesc);	
			}
			row.setModificado(true);
			
			productos.add(producto);
			newRows.add(row);
			
			if (monitor != null) {
				monitor.worked(1);
			}
			
		}
		
		// Stocks are loaded for all added products in one call, and then the pending stock is
		// copied to each row.
		this.getProductoManager().fillStocksDepositosVisibles(productos, this.getNodoSesion(), true, false);
		for (ItemPedidoSugeridoGridRow row : newRows) {
			row.setStockPendiente(row.getProducto().getStockPendiente());
		}
		
		List<ItemValor> newItemsValor = newRows.stream().map(row -> row.getItemValor()).collect(Collectors.toList());
		// Recomputes favourite supplier, cost, conditions and quantity for the new lines. This can
		// move a line to another order, and the line's quantity is replaced by the value from the
		// replenishment rule.
		this.actualizarProveedorFavoritoYCondiciones(newItemsValor, false, monitor);

		// The rows are added before actualizarGrillas rebuilds the grid from the orders. This lets
		// completarMarcasGrilla carry their select, discard and modified marks onto the rebuilt
		// rows, matching by ItemValor.
		this.getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().addGridRows(newRows);
		
		// Records the short name of each order touched here; paraMarcar holds each order once per
		// call.
		for (Valor valor : paraMarcar) {
			this.proveedoresMarcados.add(valor.getEntidad().getNombreCorto());
		}
		
		// actualizarGrillas rebuilds both grids from the working orders, and both are then
		// refreshed again.
		this.actualizarGrillas(monitor);
		
		this.getPedidoView().getPedidosSugeridoBaseGridBuilder().refresh();
		this.getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();

		if (monitor != null) {
			monitor.done();
		}
		
	}

	/**
	 * Saves pending edits, rebuilds the order rows, selects every order and reloads every line
	 * before opening the filter dialog, so the dialog sees the complete list. A cancel leaves that
	 * full list in the grid.
	 */
	public void openItemFilterDialog() {

		this.guardarCambios(false);
		this.actualizarPSBase();

		for (PedidoSugeridoBaseGridRow rowPedido : this.getPedidoView().getPedidosSugeridoBaseGridBuilder().getRows()) {
			rowPedido.setSelected(true);
			proveedoresMarcados.add(rowPedido.getProveedorPedido());
		}
		this.llenarGrillaPedidoSugerido();

		List<ItemPedidoSugeridoGridRow> miLista = new ArrayList<>();
		for (ItemPedidoSugeridoGridRow ivRow : this.getItemsValorComprasView().getRowsReposicionSugerida()) {
			miLista.add(ivRow);
		}
		ItemPedidoSugeridoFiltroSeleccionDialog dialog = new ItemPedidoSugeridoFiltroSeleccionDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), null, this.getProductoManager(),
				this.getNodoManager(), miLista, this.getGrupoManager());

		List<ItemPedidoSugeridoFilterGridRow> lista = dialog.myShow();
		if (dialog.getReturnCode() == Dialog.CANCEL) {
			return;
		}

		List<ItemPedidoSugeridoGridRow> aFiltrar = new ArrayList<ItemPedidoSugeridoGridRow>();
		for (ItemPedidoSugeridoGridRow ivRow : this.getItemsValorComprasView().getRowsReposicionSugerida()) {
			boolean existe = false;
			for (ItemPedidoSugeridoFilterGridRow ivFiltro : lista) {
				// Rows are matched to the dialog's result by id.
				if (ivRow.getId().equals(ivFiltro.getId())) {
					existe = true;
					break;
				}
			}
			if (!existe) {
				// Rows missing from the result are removed when the dialog is in filter mode, and
				// only deselected otherwise. Rows in the result are selected.
				if (!dialog.isFiltro()) {
					ivRow.setSelected(false);
					continue;
				}
				aFiltrar.add(ivRow);
			} else {
				ivRow.setSelected(true);
			}
		}
		// Marks the screen as filtered, so printing sends the ids of the remaining lines.
		if (aFiltrar.size() > 0) {
			this.itemsfiltrados = true;	
		}
		this.getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().removeGridRows(aFiltrar);
		this.getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();

		List<PedidoSugeridoBaseGridRow> pedidosAFiltrar = new ArrayList<PedidoSugeridoBaseGridRow>();
		// Drops order rows whose supplier, compared by id, has no line left in the grid.
		for (PedidoSugeridoBaseGridRow rowPedido : this.getPedidoView().getPedidosSugeridoBaseGridBuilder().getRows()) {
			boolean tieneItems = false;
			for (Object gridRow : this.getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getGridRows()) {
				ItemPedidoSugeridoGridRow rowItem = (ItemPedidoSugeridoGridRow) gridRow;
				if (rowItem.getProveedor().getId().equals(rowPedido.getProveedor().getId())) {
					tieneItems = true;
				}
			}
			if (!tieneItems) {
				pedidosAFiltrar.add(rowPedido);
			}

		}
		this.getPedidoView().getPedidosSugeridoBaseGridBuilder().removeGridRows(pedidosAFiltrar);
		this.getPedidoView().getPedidosSugeridoBaseGridBuilder().refresh();

		// Totals are cleared and recomputed from the first remaining row's supplier. With no rows
		// left they stay empty.
		this.getTotalesComprasView().clearActiveGrid();
		if (!this.getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getRows().isEmpty()) {
			this.actualizarTotalesComprasView(this.getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getRow(0));
		}
		
	}

	/**
	 * Shows the criterion dialog under a busy cursor and runs the matching change. MO is best
	 * offer, MP best price, MPH best price among enabled suppliers, P priority, F forced supplier,
	 * FPC forced supplier with a cost-price list, and SEP stock at the supplier. A null criterion
	 * changes nothing, and the item grid is refreshed in every case.
	 */
	public void cambiarProveedorDialog() {

		Runnable runnable = new Runnable() {
			public void run() {
				final CambioProveedorDialog cpd 
					= new CambioProveedorDialog(getProveedorManager(), getNodoManager(), 
							PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Cambio de Proveedor", "Seleccione un Criterio");
			cpd.show();
			if (cpd.getOpcionCriterio() != null) {
				if ("MO".equals(cpd.getOpcionCriterio())) {
					cambiarProveedorMejorOferta();
				} else if ("MP".equals(cpd.getOpcionCriterio())) {
					cambiarProveedorMejorPrecio(false);
				} else if ("MPH".equals(cpd.getOpcionCriterio())) {
					cambiarProveedorMejorPrecio(true);
				} else if ("P".equals(cpd.getOpcionCriterio())) {
					cambiarProveedorPrioridad();
				} else if ("F".equals(cpd.getOpcionCriterio())) {
					cambiarProveedorForzado(cpd.getIdProveedor());
				} else if ("FPC".equals(cpd.getOpcionCriterio())) {
					cambiarProveedorForzadoConPrecioDeCosto(cpd.getIdProveedor());
				} else if ("SEP".equals(cpd.getOpcionCriterio())) {
					cambiarProveedorStockEnProveedor(cpd.getIdProveedor());
				}
				
			}
			getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
			}
		};
		BusyIndicator.showWhile(Display.getCurrent(), runnable);
		
	}
	
	
	/**
	 * Returns the rows the supplier actions work on: the selected item rows, or every row when
	 * none is selected. With 5 rows and 2 of them selected, only those 2 are returned.
	 */
	private List<ItemPedidoSugeridoGridRow> getItemsACambiarProveedor() {
		List<ItemPedidoSugeridoGridRow> seleccionados = new ArrayList<>();
		List<ItemPedidoSugeridoGridRow> todos = new ArrayList<>();
		for (ItemPedidoSugeridoGridRow ivRow : this.getItemsValorComprasView().getRowsReposicionSugerida()) {
			if (ivRow.isSelected()) {
				seleccionados.add(ivRow);
			}
			todos.add(ivRow);
		}
		if (seleccionados.size() > 0) {
			todos.clear();
			todos = null;
			return seleccionados;
		} else {
			seleccionados.clear();
			seleccionados = null;
			return todos;
		}
	}

	/**
	 * For each target row, finds the best-offer condition. When its supplier differs from the
	 * line's order, the line moves, its cost becomes the offer price with its percentage applied,
	 * and its base price becomes the line's cost price. A condition with an offer node is expected
	 * for every product. Nothing is saved here; the screen is marked edited so the next save
	 * writes the moved lines, and the grids are rebuilt.
	 */
	public void cambiarProveedorMejorOferta() {
		logger.debug("cambiarProveedorMejorOferta()");
		for (ItemPedidoSugeridoGridRow item: getItemsACambiarProveedor()) {
			ItemCondicionProveedor icpProveedorMejorOferta = HelperListaPrecioProveedor.findCondicionMejorOferta(item.getProducto(), getNodoSesion());
			Entidad proveedorMejorOferta = icpProveedorMejorOferta.getProveedor();
			
			BigDecimal precioConPorcentajeOfertaAplicado = icpProveedorMejorOferta.getNodoOferta().getPrecioConPorcentajeOfertaAplicado();
				
			if ((proveedorMejorOferta != null ) && !proveedorMejorOferta.equals(item.getItemValor().getValor().getEntidad())) {
				cambiarProveedorYActualizarCondiciones(item.getItemValor(), proveedorMejorOferta);
				item.setCosto(precioConPorcentajeOfertaAplicado);
				item.setPrecioBase(item.getItemValor().getPrecioCosto());
				item.setModificado(true);
				proveedoresMarcados.add(proveedorMejorOferta.getNombreCorto());
				if (logger.isDebugEnabled()) {
					logger.debug(item.getNombreProducto() + " --> ProveedorSeleccionado: " + proveedorMejorOferta.getNombre());
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(item.getNombreProducto() + " --> Sin Cambio de Proveedor");
				}
			}
		}
		this.setPedidoSugeridoEditado(true);
		this.actualizarGrillas();
		
			
	}

	/**
	 * Loads current and pending stock for the targets first. Each line whose best-price supplier
	 * differs from its order's then moves, is marked edited and gets its pending stock refreshed;
	 * the search is limited to enabled suppliers when requested. The changes are saved at once and
	 * the grids rebuilt from memory.
	 */
	public void cambiarProveedorMejorPrecio(Boolean soloProveedoresHabilitados) {
		logger.debug("cambiarProveedorMejorPrecio()");
		
		//fill Stock actual y pendiente
		List<Producto> productos = obtenerProductosGrilla(getItemsACambiarProveedor());
		this.getProductoManager().fillStocksDepositosVisibles(productos, this.getNodoSesion(), true, false);
			
		
		for (ItemPedidoSugeridoGridRow item: getItemsACambiarProveedor()) {
			ItemCondicionProveedor icpProveedorMejorPrecio = HelperListaPrecioProveedor.findCondicionMejorPrecio(item.getProducto(), getNodoSesion(), soloProveedoresHabilitados);
			Entidad proveedorMejorPrecio = icpProveedorMejorPrecio.getProveedor();
			icpProveedorMejorPrecio.getPrecioCompra();
			if ((proveedorMejorPrecio != null ) && !proveedorMejorPrecio.equals(item.getItemValor().getValor().getEntidad())) {
				cambiarProveedorYActualizarCondiciones(item.getItemValor(), proveedorMejorPrecio);
				item.getItemValor().setEditado(true);
				item.setStockPendiente(item.getProducto().getStockPendiente());

				item.setModificado(true);
				proveedoresMarcados.add(proveedorMejorPrecio.getNombreCorto());
				if (logger.isDebugEnabled()) {
					logger.debug(item.getNombreProducto() + " --> ProveedorSeleccionado: " + proveedorMejorPrecio.getNombre());
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug(item.getNombreProducto() + " --> Sin Cambio de Proveedor");
				}
			}
		}
		grabarCambiosPedidoSugerido();
		this.actualizarGrillasSinBD();
	}

	/**
	 * Clears the manual-condition flag, then recalculates favourite supplier, cost, conditions and
	 * quantity for each target, which can move the line to another order. The recorded name is the
	 * supplier of the order after the move. Saves, then rebuilds from memory.
	 */
	public void cambiarProveedorPrioridad() {
		logger.info("cambiarProveedorPrioridad()");
		for (ItemPedidoSugeridoGridRow item: getItemsACambiarProveedor()) {
			if (item.getItemValor().getItemValorPedido() != null) {
				item.getItemValor().getItemValorPedido().setCondicionManual(false);
			}
			this.actualizarProveedorFavoritoYCondiciones(item.getItemValor());
			item.getItemValor().setEditado(true);
			item.setModificado(true);
			proveedoresMarcados.add(item.getItemValor().getValor().getEntidad().getNombreCorto());
		}
		grabarCambiosPedidoSugerido();
		this.actualizarGrillasSinBD();
	}
	
	/**
	 * Moves target lines that are not already on the chosen supplier. With no targets, or an id
	 * that finds no supplier, nothing moves, but the save and the rebuild still run.
	 */
	public void cambiarProveedorForzado(Long idProveedor) {
		logger.info("cambiarProveedorForzado( " + idProveedor + " )");
		
		List<ItemPedidoSugeridoGridRow> items = getItemsACambiarProveedor();
		Entidad provElegido = (Entidad) getProveedorManager().findById(idProveedor);	
		if (items.size() > 0 && provElegido != null) {
			List<Producto> productos = obtenerProductosGrilla(items);
			this.getProductoManager().fillStocksDepositosVisibles(productos, this.getNodoSesion(), true, false);
			
			for (ItemPedidoSugeridoGridRow ivRow : items) {
				if (!provElegido.equals(ivRow.getItemValor().getValor().getEntidad())) {
					cambiarProveedorYActualizarCondiciones(ivRow.getItemValor(), provElegido);
					ivRow.getItemValor().setEditado(true);
					ivRow.setStockPendiente(ivRow.getProducto().getStockPendiente());
					ivRow.setModificado(true);
				}
			}
			
			proveedoresMarcados.add(provElegido.getNombreCorto());
			
		}
		grabarCambiosPedidoSugerido();
		this.actualizarGrillasSinBD();
	}
	
	/**
	 * One product per row, in row order, with duplicates kept.
	 */
	private List<Producto> obtenerProductosGrilla(List<ItemPedidoSugeridoGridRow> items) {
		List<Producto> productos = new ArrayList<>();
		for (ItemPedidoSugeridoGridRow row : items) {
			productos.add(row.getProducto());
		}
		return productos;
	}
	
	/**
	 * Works like the forced change, but a line moves only when the chosen supplier has a condition
	 * for the product that meets two tests: its list uses a cost-price purchase policy, and its
	 * list item has a cost price above zero. A cost price of 0 or below skips the line, and lines
	 * without such a condition stay where they are.
	 */
	public void cambiarProveedorForzadoConPrecioDeCosto(Long idProveedor) {
		logger.info("cambiarProveedorForzadoConPrecioDeCosto ( " + idProveedor + " )");
		Entidad provElegido = (Entidad) getProveedorManager().findById(idProveedor);
		
		List<ItemPedidoSugeridoGridRow> items = getItemsACambiarProveedor();
		if (provElegido != null && items.size() > 0) {

			List<Producto> productos = obtenerProductosGrilla(items);
			this.getProductoManager().fillStocksDepositosVisibles(productos, this.getNodoSesion(), true, false);
			
			for (ItemPedidoSugeridoGridRow ivRow : items) {
				if (!provElegido.equals(ivRow.getItemValor().getValor().getEntidad())) {
					ItemCondicionProveedor icp = getNodoGrupoListaProveedorManager()
							.findByProveedorProducto(provElegido, ivRow.getItemValor().getProducto(), this.getNodoSesion());
					
					if (icp != null && icp.getNodoGrupoListaProveedor().getPoliticaCompra() != null
							&& icp.getNodoGrupoListaProveedor().isPoliticaCompraCosto()) {
						ItemListaPrecio ilp = icp.getItemListaPrecio();
						if (ilp != null && ilp.getPrecioCosto() != null) {
							if (ilp.getPrecioCosto().compareTo(BigDecimal.ZERO) <= 0) {
								continue;
							}
							cambiarProveedorYActualizarCondiciones(ivRow.getItemValor(), provElegido);
							ivRow.getItemValor().setEditado(true);
							ivRow.setStockPendiente(ivRow.getProducto().getStockPendiente());

							ivRow.setModificado(true);
						}
					}
				}
			}
			proveedoresMarcados.add(provElegido.getNombreCorto());	
			
		}
		grabarCambiosPedidoSugerido();
		this.actualizarGrillasSinBD();
	}

	
	/**
	 * The target is the supplier that follows the row's own in the conditions returned, with
	 * price-less rules discarded, or the first one when none follows. Returns false only when no
	 * condition is found.
	 */
	public boolean cambiarSiguienteProveedorPrioridad(ItemPedidoSugeridoGridRow item, Entidad proveedor) {
		logger.debug("cambiarProveedorMejorPrecio()");

			
		boolean descartaReglasSinPrecio = true;
		List<ItemCondicionProveedor> list = getNodoGrupoListaProveedorManager()
				.findAllByProductoOneByProveedor(item.getProducto(), getNodoSesion(), descartaReglasSinPrecio);
		Entidad proveedorSeleccionado = null;
		boolean encontro = Boolean.FALSE;
		// Example with conditions for A, B and C in the returned order: a line on B goes to C, and
		// a line on C, or on a supplier not in the list, goes to A. With a single condition for
		// the line's own supplier, the target is that same supplier.
		for (int i = 0; i < list.size(); i++) {
			ItemCondicionProveedor icp = list.get(i);
			if (i == 0) {
				proveedorSeleccionado = icp.getProveedor();
			}

			if (encontro) {
				proveedorSeleccionado = icp.getProveedor();
				break;
			} else if (icp.getProveedor().getId().equals(item.getProveedor().getId())) {
				encontro = Boolean.TRUE;
			}
		}
		// A target moves the line, marks it edited and records the supplier; nothing is saved
		// here.
		if (proveedorSeleccionado != null) {
			cambiarProveedorYActualizarCondiciones(item.getItemValor(), proveedorSeleccionado);
			item.getItemValor().setEditado(true);
			item.setModificado(true);
			proveedoresMarcados.add(proveedorSeleccionado.getNombreCorto());
			if (logger.isDebugEnabled()) {
				logger.debug(item.getNombreProducto() + " --> ProveedorSeleccionado: " + proveedorSeleccionado.getNombre());
			}
			return true;
		} else {

			if (logger.isDebugEnabled()) {
				logger.debug(item.getNombreProducto() + " --> Sin Cambio de Proveedor");
			}
			return false;
		}

	}

  /**
   * Applies interconsulta stock at the chosen supplier's node to the target rows. The stock is
   * stored on each line. A line on another supplier moves to the chosen one when the stock is
   * positive and either covers the quantity or the parameter allows buying with insufficient
   * stock. A row whose supplier is the chosen one is then handled by the next-priority check. If
   * anything changed, every working order is saved with all its items and the grids are rebuilt.
   */
  private void cambiarProveedorInterconsultaStock(final Entidad provElegido, final Long idNodo,
      final List<Producto> productos, final InterconsultaStockResult interconsultaStockResult) {
    final List<ItemPedidoSugeridoGridRow> itemsACambiarProveedor = getItemsACambiarProveedor();
    this.logger.debug(new StringBuilder("Cantidad productos a cambiar proveedor :")
        .append(itemsACambiarProveedor.size()).toString());
    boolean couldChangeSupplier = false;
    this.getProductoManager().fillStocksDepositosVisibles(productos, this.getNodoSesion(), true, false);
    for (final ItemPedidoSugeridoGridRow itemPedidoRow : itemsACambiarProveedor) {
      if (itemPedidoRow.getItemValor() != null) {
        this.logger.debug(new StringBuilder("Producto a modificar :")
            .append(itemPedidoRow.getProducto().getNombre()).toString());
        // The stock read here must not be null, since toString is called on it below.
        final BigDecimal stock =
            interconsultaStockResult.getStock(itemPedidoRow.getProducto().getId(), idNodo);
        itemPedidoRow.getItemValor().setStockEnProveedor(stock);
        this.logger.debug(new StringBuilder("Stock :").append(stock.toString()).toString());
        // Example: stock 10 for a quantity of 6 moves the line. Stock 4 for a quantity of 6 moves
        // it only when the insufficient-stock parameter is on. A stock of 0 does not move it.
        if (BigDecimalUtils.positive(stock)
            && !itemPedidoRow.getProveedor().getId().equals(provElegido.getId())) {
          if (BigDecimalUtils.biggerOrEquals(stock, itemPedidoRow.getCantidad())
              || Parametro.getManagerInstance().getStockProveedorComprarConStockInsuficiente()) {
            this.cambiarProveedorYActualizarCondiciones(itemPedidoRow.getItemValor(), provElegido);
            itemPedidoRow.getItemValor().setEditado(true);
            itemPedidoRow.setStockPendiente(itemPedidoRow.getProducto().getStockPendiente());
            itemPedidoRow.setModificado(true);
            this.proveedoresMarcados.add(provElegido.getNombreCorto());
            couldChangeSupplier = true;
          }
        }
        if (itemPedidoRow.getProveedor().getId().equals(provElegido.getId())) {
          boolean couldChangeNextPrioritySupplier = false;
          // Only a row whose stock does not cover its quantity moves on, whatever the parameter.
          if (BigDecimalUtils.lowerThan(stock, itemPedidoRow.getCantidad())) {
            couldChangeNextPrioritySupplier =
                this.cambiarSiguienteProveedorPrioridad(itemPedidoRow, provElegido);
          }
          // A change to the next supplier counts toward the save, like a move to the chosen
          // supplier.
          couldChangeSupplier = couldChangeSupplier || couldChangeNextPrioritySupplier;
        }
      }
    }
    if (couldChangeSupplier) {
      this.setPedidoSugeridoEditado(true);
      this.grabarPedidosSugeridos(this.pedidosSugeridosSeleccionado, true);
      this.actualizarGrillas();
    }
  }

  /**
   * Used when the chosen supplier is itself a node. It acts only while the active operation is
   * Reposición Sugerida. It queries that node's stock for the products and sends each row that
   * qualifies through afterSupplierChanged, which saves that line's order. Errors are logged and
   * the method returns.
   */
  private void cambiarProveedorStockEnProveedor(final Entidad provElegido, final Long idNodo,
      final List<Producto> productos) {
    if (CollectionUtils.isEmpty(productos)) {
      return;
    }
    final List<ItemPedidoSugeridoGridRow> itemsACambiarProveedor = getItemsACambiarProveedor();
    this.logger.debug(new StringBuilder("Cantidad productos a cambiar proveedor :")
        .append(itemsACambiarProveedor.size()).toString());
    this.getProductoManager().fillStocksDepositosVisibles(productos, this.getNodoSesion(), true, false);
    try {
      if (ItemValorComprasController.getInstance().getOperacionActiva() != OperacionCompras.REPOSICION_SUGERIDA) {
        return;
      }
      final List<StockProductoSucursal> lstStkProdSucursal = ItemValorComprasController.getInstance()
          .interconsultaStockSeleccionados(Arrays.asList(idNodo), productos);
      if (!CollectionUtils.isEmpty(lstStkProdSucursal)) {
        final InterconsultaStockResult icResult = new InterconsultaStockResult(lstStkProdSucursal);
        for (final ItemPedidoSugeridoGridRow itemPedidoRow : itemsACambiarProveedor) {
          if (this.hayStockProveedor(itemPedidoRow, icResult, idNodo)) {
            this.afterSupplierChanged(provElegido, itemPedidoRow);
          }
        }
        this.actualizarGrillasSinBD();
      }
    } catch (final Exception e) {
      this.logger.error(e);
    }
  }

  /**
   * Stores the queried stock on both the row and its line, then applies the change rules.
   */
  private boolean hayStockProveedor(final ItemPedidoSugeridoGridRow itemPedidoRow,
      final InterconsultaStockResult icResult, final Long idNodo) {
    final BigDecimal stock = icResult.getStock(itemPedidoRow.getProducto().getId(), idNodo);
    itemPedidoRow.setStockEnProveedor(stock);
    itemPedidoRow.getItemValor().setStockEnProveedor(stock);
    return this.cumpleCondicionesCambioProveedor(itemPedidoRow, stock);
  }

  /**
   * A stock that is not positive never qualifies, and a stock covering the quantity does. A
   * positive stock below the quantity qualifies only when the insufficient-stock parameter is on.
   * Example: a stock of 2 for a quantity of 5 depends on the parameter.
   */
  private boolean cumpleCondicionesCambioProveedor(final ItemPedidoSugeridoGridRow itemPedidoRow,
      final BigDecimal stock) {
    final BigDecimal cantidadPedida = itemPedidoRow.getCantidad();
    if (!BigDecimalUtils.positive(stock)) {
      return false;
    } else if (BigDecimalUtils.biggerOrEquals(stock, cantidadPedida)) {
      return true;
    } else {
      final boolean permitirStockInsuficiente =
          Parametro.getManagerInstance().getStockProveedorComprarConStockInsuficiente();
      if (permitirStockInsuficiente && BigDecimalUtils.positive(stock)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Queries the node's stock through the JS API first, and falls back to the REST manager when
   * that gives nothing. If both fail, an error notice is posted asynchronously on the UI thread
   * and nothing changes. A result with no stock at all only zeroes the stock column of the target
   * rows.
   */
  private void interconsultaStockCambiarProveedorStockEnProveedor(Entidad provElegido, Long idNodo, List<Producto> productos) {
    if (!CollectionUtils.isEmpty(productos)) {
      InterconsultaStockWsClient icswc = new InterconsultaStockWsClient(this.getLocalSession());
      List<DetallesPorNodoJS> detallesPorNodoJS = icswc.interconsultaStockConApiIds(this.getNodoSesion(), productos, Arrays.asList(idNodo));
      InterconsultaStockResult interconsultaStockResult = null;
      if (detallesPorNodoJS != null && !detallesPorNodoJS.isEmpty()) {
        interconsultaStockResult = icswc.transformJSAPI(detallesPorNodoJS);
      }
      if (interconsultaStockResult == null) {
        interconsultaStockResult = interConsultaStockRestTemplate(productos, idNodo);
      }

      if (interconsultaStockResult == null) {
        logger.error("Error al acceder al servicio web de interconsulta de stock. Revise si hay acceso a internet.");
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
          NotifierDialog.notify("@@ErrorEnServicioWeb", "@@NoSePudoRealizarInterconsultaStock", NotificationType.ERROR);
        });
        return;
      }

      if (interconsultaStockResult.hasAnyStocks()) {
        this.cambiarProveedorInterconsultaStock(provElegido, idNodo, productos, interconsultaStockResult);
      } else {
        this.limpiarStockProductosNoEncontadosWS();
      }
    }
  }

  /**
   * Zeroes the supplier stock on every row that has a pedido detail, on both the row and its line,
   * before a new query fills it.
   */
  private void limpiarStockEnProveedor() {
    for (final ItemPedidoSugeridoGridRow itemPedidoRow : this.getItemsValorComprasView()
        .getRowsReposicionSugerida()) {
      if (itemPedidoRow.getItemValor().getItemValorPedido() != null) {
        itemPedidoRow.setStockEnProveedor(BigDecimal.ZERO);
        itemPedidoRow.getItemValor().setStockEnProveedor(BigDecimal.ZERO);
      }
    }
  }


  /**
   * Entry for the SEP criterion. Old stock values are cleared, then the node for the chosen
   * supplier is resolved. A supplier that is a node uses the direct path with the products of the
   * selected rows. Otherwise the supplier's validating entity decides between node interconsulta
   * and the supplier's web service, and only the check matching the entity's type applies.
   */
  public void cambiarProveedorStockEnProveedor(final Long idProveedor) {
    this.logger.info(new StringBuilder("cambiarProveedorPrioridadPorFalta( ").append(idProveedor)
        .append(" )").toString());

    this.limpiarStockEnProveedor();

    final Entidad provElegido =
        (Entidad) this.getProveedorManager().findById(idProveedor);
    final Entidad nodoProv = this.getGenericEntidadManager()
        .getAppropriateNodoByEntidadRelacionWithProveedor(provElegido);
    if (nodoProv.isTipoEntidadNodo()) {
      List<Producto> productos = new ArrayList<>(this.getProductosInterconsultaStock());
      this.getProductoManager().fillStocksDepositosVisibles(productos, this.getNodoSesion(), true, false);
      this.cambiarProveedorStockEnProveedor(provElegido, nodoProv.getId(), productos);
      return;
    }
    final EntidadThin entidad =
        this.getProveedorManager().getEnteValidadorConsultaStock((EntidadThin) provElegido);
    if (entidad != null && entidad.getTipoEntidad() != null
        && entidad.getTipoEntidad().getId().equals(TipoEntidad.ID_NODOS)) {
        this.interconsultaStockCambiarProveedorStockEnProveedor(provElegido,
            entidad.getId(), new ArrayList<>(this.getProductosInterconsultaStock()));
    }
    if (entidad != null && entidad.getTipoEntidad() != null
        && entidad.getTipoEntidad().getId().equals(TipoEntidad.ID_ENTE_VALIDADORES)) {
      this.consultaStockWSProveedor(entidad, true, provElegido);
    }
  }

  public void openHistoricoMovimientosProductos() {
    final HistoricoMovimientoDialog dialog = new HistoricoMovimientoDialog(this.getProveedorManager(),
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
    dialog.show();
  }

  /**
   * Saves the given orders, passing saveAllItems on and false as the third flag, and logs the
   * elapsed milliseconds. A validation error shows its error count and list. Any other exception
   * is only logged.
   */
  public void grabarPedidosSugeridos(final List<Valor> toSave, final boolean saveAllItems) {
    try {
      this.logger.info("Midiendo tiempos: GUARDAR PS");
      long tiempoGuardarPS = System.currentTimeMillis();

      this.getController().save(toSave, saveAllItems, false);

      this.logger.info(new StringBuilder("Se tard\u00f3: ")
          .append(System.currentTimeMillis() - tiempoGuardarPS).append(" en guardar todo el PS.").toString());
    } catch (final ValidationException e) {
      this.logger.error("Error de Validacion guardando los cambios al pedido sugerido", e);
      OptionDialog.openWarning(new StringBuilder("Errores: ").append(e.getErrors().size())
          .toString(), e.getErrors().toString());
    } catch (final Exception e) {
      this.logger.error("Error de Validacion", e);
    }
  }

  /**
   * Clears the order's extra objects and attaches only the given line, so the save writes that
   * line with saveAllItems off.
   */
  public void grabarPedidoSugerido(final Valor toSave, final ItemValor itemValor) {
    toSave.clearObjetosAdicionales();
    if (itemValor != null) {
      toSave.addObjetoAdicional(itemValor);
    }
    this.grabarPedidosSugeridos(Arrays.asList(toSave), false);
  }

  public void grabarCambiosPedidoSugerido() {
    // Writes only when the screen is edited and not in consultation mode. isPedidoSugeridoEditado
    // also consumes the modified mark of a selected order row.
    if (this.isPedidoSugeridoEditado() && !super.modoConsulta()) {
      final IRunnableWithProgress runnable = (monitor) -> {
        try {
          try {
            final List<ItemValor> itemsAGrabar = new ArrayList<>();
            final List<ItemPedidoSugeridoGridRow> rowsModificadas = new ArrayList<>();
            monitor.beginTask("Grabando modificaciones", this.getItemsValorComprasView()
                .getRowsReposicionSugerida().size());
            monitor.subTask("Recolectando modificaciones en items");
            // For each modified row, the grid values are copied into its line: quantity, cost as
            // unit price, the edited flag and the manual-condition flag. Rows that are not
            // modified are not written.
            for (final ItemPedidoSugeridoGridRow ivRow : this.getItemsValorComprasView()
                .getRowsReposicionSugerida()) {
              if (ivRow.isModificado()) {
                ivRow.getItemValor().setCantidad(ivRow.getCantidad());
                ivRow.getItemValor().setPrecioUnitario(ivRow.getCosto());
                ivRow.getItemValor().setEditado(ivRow.isEditado());
                if (ivRow.getItemValor().getItemValorPedido() != null) {
                  ivRow.getItemValor().getItemValorPedido()
                      .setCondicionManual(ivRow.isCondicionManual());
                }
                itemsAGrabar.add(ivRow.getItemValor());
                rowsModificadas.add(ivRow);
                // A line whose order has no id yet is placed in the working order with the same
                // supplier. When no working order matches, a new order is created and appended to
                // the working list.
                if (ivRow.getItemValor().getValor() == null
                    || ivRow.getItemValor().getValor().getId() == null) {
                  this.logger.debug("Actualizando el Pedido Sugerido existente");
                  boolean asignado = false;
                  for (final Valor pedidoExistente : this.pedidosSugeridosSeleccionado) {
                    if (!pedidoExistente.getEntidad()
                        .equals(ivRow.getItemValor().getValor().getEntidad())) {
                      continue;
                    }
                    // Unedited rows, or all rows when ignorarEditados is set, are merged into an
                    // existing line for the same product by adding quantities. For example, 4 plus
                    // 2 gives 6, and that line is also saved. Edited rows are added as separate
                    // lines. A row whose own item is that line (in a new order) is left as it is.
                    if (!ivRow.isEditado() || this.ignorarEditados) {
                      boolean fusionado = false;
                      for (final ItemValor ivAux : pedidoExistente.getItemsValor()) {
                        if (ivAux.getProducto().equals(ivRow.getProducto())) {
                          if (ivAux != ivRow.getItemValor()) {
                            ivAux.setCantidad(ivAux.getCantidad().add(ivRow.getCantidad()));
                            itemsAGrabar.add(ivAux);
                          }
                          fusionado = true;
                          break;
                        }
                      }
                      if (!fusionado) {
                        pedidoExistente.addItemValor(ivRow.getItemValor());
                      }
                    } else {
                      pedidoExistente.addItemValor(ivRow.getItemValor());
                    }
                    asignado = true;
                    break;
                  }
                  if (!asignado) {
                    final Valor pedidoNuevo = this.crearValor(null, ivRow.getProveedor());
                    pedidoNuevo.addItemValor(ivRow.getItemValor());
                    this.pedidosSugeridosSeleccionado.add(pedidoNuevo);
                  }
                } else if (!ivRow.getProveedor().equals(ivRow.getItemValor().getValor().getEntidad())) {
                  this.cambiarProveedorDeItem(ivRow.getItemValor(), ivRow.getItemValor().getValor()
                      .getEntidad());
                }
                monitor.worked(1);
              }
            }
            monitor.subTask("Actualizando Pedidos con items modificados");
            final List<Valor> toRemove = new ArrayList<>();
            final List<Valor> toSave = new ArrayList<>();
            // Orders that hold lines are saved; orders left without lines are collected separately
            // and not saved here.
            for (final Valor pedido : this.pedidosSugeridosSeleccionado) {
              if (!pedido.getItemsValor().isEmpty()) {
                CommonDataProvider.getInstance().setCommonData(pedido);
                toSave.add(pedido);
              } else {
                toRemove.add(pedido);
              }
            }
            // Every written line travels as an extra object of the last order to save. When no
            // order holds lines, get(-1) throws and the outer handler shows the error.
            toSave.get(toSave.size() - 1).addObjetosAdicionales(itemsAGrabar);
            this.getController().save(toSave, false, false);
            NotifierDialog.notify("@@Confirmacion", "@@com.brinovik.ftpos.plugin.compras.pedidos.guardar",
                NotificationType.SUCCESS);
            // After the save, pending stock is reloaded for the written rows and their modified
            // marks are cleared.
            final List<Producto> productos = this.obtenerProductosGrilla(rowsModificadas);
            this.getProductoManager().fillStocksDepositosVisibles(productos, this.getNodoSesion(), true, false);
            for (final ItemPedidoSugeridoGridRow row : rowsModificadas) {
              row.setStockPendiente(row.getProducto().getStockPendiente());
              row.setModificado(false);
            }
            monitor.worked(1);
          } catch (final ValidationException e) {
            this.logger.error("Error de Validacion guardando los cambios al pedido sugerido", e);
            RCPUtils.imBusy(false);
            OptionDialog.openWarning(new StringBuilder("Errores: ").append(e.getErrors().size())
                .toString(), e.getErrors().toString());
            throw e;
          } catch (final Exception e) {
            RCPUtils.imBusy(false);
            this.logger.error("Error guardando los cambios al pedido sugerido", e);
            throw e;
          }
        } catch (final Exception ex) {
          Display.getDefault().syncExec(() -> OptionDialog.openWarning("Error", ex.toString()));
        }
      };
      this.runRunnableWithProgressBarForLongProcesss(true, false, runnable,
          "Guardando cambios Pedido Sugerido", this.getItemsValorComprasView(), this.logger);
    }
    // The flag is cleared even when nothing was written or the save failed, and this also clears
    // every item row's modified mark.
    this.setPedidoSugeridoEditado(false);
  }

  /**
   * Reports whether anything changed. A modified item row sets the flag. Otherwise the first
   * selected order row marked modified sets it and loses its own mark, so a second call no longer
   * sees that row. Once set, the flag stays true until setPedidoSugeridoEditado(false) is called.
   */
  public boolean isPedidoSugeridoEditado() {
    if (getItemsValorComprasView().getReposicionSugeridaComprasGrid() != null) {
      // Si hay cantidades modificadas, entonces el pedido sugerido fue
      // modificado
      for (final ItemPedidoSugeridoGridRow ivRow : this.getItemsValorComprasView()
          .getRowsReposicionSugerida()) {
        if (ivRow.isModificado()) {
          this.setPedidoSugeridoEditado(true);
          break;
        }
      }
    }
    if (!this.pedidoSugeridoEditado) {
      for (final PedidoSugeridoBaseGridRow pedidoRow : this.getPedidoView()
          .getPedidosSugeridoBaseGridBuilder().getGridRows()) {
        if (pedidoRow.isSelected() && pedidoRow.isModificado()) {
          pedidoRow.setModificado(false);
          this.pedidoSugeridoEditado = true;
          break;
        }
      }
    }
    return this.pedidoSugeridoEditado;
  }

  /**
   * Setting false clears the modified mark of every item row; setting true leaves the rows as they
   * are.
   */
  public void setPedidoSugeridoEditado(final boolean pedidoSugeridoEditado) {
    if (!pedidoSugeridoEditado && this.getItemsValorComprasView() != null
        && this.getItemsValorComprasView().getReposicionSugeridaComprasGrid() != null) {
      for (final ItemPedidoSugeridoGridRow ivRow : this.getItemsValorComprasView()
          .getRowsReposicionSugerida()) {
        if (ivRow.isModificado()) {
          ivRow.setModificado(false);
        }
      }
    }
    this.pedidoSugeridoEditado = pedidoSugeridoEditado;
  }

  private List<ItemPedidoSugeridoGridRow> getItems(final List<Valor> pedidoSugerido) {
    return this.getItems(pedidoSugerido, null);
  }

  /**
   * Builds the rows order by order, then sorts the combined list by name through the controller.
   */
  private List<ItemPedidoSugeridoGridRow> getItems(final List<Valor> pedidoSugerido, final IProgressMonitor monitor) {
    final List<ItemPedidoSugeridoGridRow> rcList = new ArrayList<>();

    String task = Profiler.start(new StringBuilder(
        "GetItems - fillProductos - fillNodoPorTipoAlicuotaIva - Cantidad pedidos: ").append(pedidoSugerido.size()).toString());

    for (final Valor valor : pedidoSugerido) {
      rcList.addAll(this.getItems(valor, monitor));
    }

    Profiler.endLog(task, true);

    this.getController().ordenarItemsPorNombre(rcList);
    return rcList;
  }

  /**
   * Initializes the order's lines and loads their products with prices, nearest replenishment
   * node, offers, groups, nearest node per product, list price item and stock in visible deposits.
   * One row is built per line. Afterwards the IVA node is loaded for products that lack it; the
   * cost handlers read it.
   */
  private List<ItemPedidoSugeridoGridRow> getItems(final Valor pedidoSugerido, final IProgressMonitor monitor) {
    final List<ItemPedidoSugeridoGridRow> rcList = new ArrayList<>();
    if (pedidoSugerido != null) {
      final Set<? extends ItemValor> itemsValor = pedidoSugerido.getItemsValor();
      this.getValorManager().initialize(pedidoSugerido, itemsValor);
      if (monitor != null) {
        monitor.subTask(new StringBuilder("Cargando items a reponer de ").append(
            pedidoSugerido.getEntidad().getNombre()).toString());
      }
      final List<Producto> productos = this.getProductos(itemsValor);
      final Nodo nodoSession = this.getNodoSesion();
      final ProductoResultado resultado = ProductoResultado.crear().conPrecios()
          .conNxPReposicionMasCercano().conOfertas()
          .conGrupos().conNxProductoMasCercano().conItemListaPrecio();
      final List<Short> depositosVisibles = this.getProductoManager().
          getDepositoManager().findCodigosDepositosVisibles(nodoSession);
      resultado.conStock(depositosVisibles);
      this.getProductoManager().fillProductos(nodoSession, productos, resultado);
      for (final ItemValor iv : itemsValor) {
        rcList.add(this.armarItemGridRow(nodoSession, iv));
        if (iv.getProducto().getNodoPorTipoAlicuotaIva() == null) {
          this.getProductoManager().fillNodoPorTipoAlicuotaIva(iv.getProducto(), nodoSession);
        }
      }
    }
    return rcList;
  }


    /**
     * Builds the grid row for one line: rubro from group type 2, manufacturer, an offer flag for
     * this product and the order's supplier, a parent-replenishment flag, base data from the
     * controller and the supplier stock. A missing rubro is only logged.
     */
    private ItemPedidoSugeridoGridRow armarItemGridRow(Nodo nodoSession, ItemValor iv) {
        procesarAnexos(iv);

        Producto ivProducto = iv.getProducto();
        NodoPorProductoReposicion nxprReponePorPadre = iv
                .getProducto().getNodoPorProdReposMasCercanoReponePorPadre();

        ItemPedidoSugeridoGridRow comprasGridRow = new ItemPedidoSugeridoGridRow(iv);

        Entidad proveedor = iv.getValor().getEntidad();

        Grupo grupoUnico = getController().getGrupoManager().getGrupoUnico(
        		2L, ivProducto.getGruposProducto(), nodoSession);
        if (grupoUnico != null){
        	comprasGridRow.setRubro(grupoUnico.getNombreCorto());
        }
        else{
        	logger.error("El producto " + ivProducto + " No tiene Rubro asociado");
        }

        if (ivProducto.getFabricante() != null) {
            comprasGridRow.setFabricante(ivProducto.getFabricante().getNombreCorto());
        }

        List<NodoPorProductoOferta> listaOfertas = getProductoManager()
                .getNodoPorProductoOfertaManager()
                .findByProductoProveedor(ivProducto, proveedor, nodoSession);

        comprasGridRow.setConOferta(listaOfertas != null && listaOfertas.size() > 0);

        comprasGridRow.setTienePadre(nxprReponePorPadre != null &&
                nxprReponePorPadre.getProductoPadre() != null);

        comprasGridRow = getController().setInformacionCalculadaBaseItemRow(comprasGridRow, iv);
        comprasGridRow.setStockEnProveedor(iv.getStockEnProveedor());

        // Fills in the cost with IVA when the line has none. Example: unit price 100 at rate 21
        // gives 21.00 of IVA and 121.00 in total. Without an IVA node, the cost with IVA equals
        // the unit price.
        if (iv.getPrecioCostoConIva() == null) {
        	BigDecimal iva = BigDecimal.ZERO;
        	BigDecimal alicuota = BigDecimal.ZERO;
    	    if ((iv.getProducto() != null) && (iv.getProducto().getNodoPorTipoAlicuotaIva() != null)) {
    	    	alicuota = iv.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
    	        iva = iv.getPrecioUnitario().multiply(alicuota).divide(BigDecimalUtils.BD_100).setScale(2, RoundingMode.HALF_UP);
    	    }
    		iv.setPrecioCostoConIva(iv.getPrecioUnitario().add(iva).setScale(2, RoundingMode.HALF_UP));
    	}
    	comprasGridRow.setCostoConIva(iv.getPrecioCostoConIva());

        return comprasGridRow;
    }

    @Override
    protected INodoPorProductoManager getNodoPorProductoManager() {
        return getController().getNodoPorProductoManager();
    }

    /**
     * Folds stock documents issued at the session node between desde and hasta into the suggested
     * orders. Each document line gets a quantity to replenish according to its type. Lines are
     * grouped by product into new suggested lines, and each group either merges into an existing
     * line for the product or joins its favourite supplier's order. The orders with lines are
     * saved in one Armar Reposición Continua operation, and the source documents are marked
     * repuesto in a separate, retried save.
     */
    public void completarReposicionContinua(Calendar desde, Calendar hasta, ProgressMonitor monitor,
            List<Valor> psConItemsInicializados, Boolean usarStockPendiente) throws Exception {

        monitor.beginTask("Obteniendo ítems nuevos para reposición continua...", 0);

        Nodo nodoSesion = getNodoSesion();
        List<Valor> pedidosSugerido = psConItemsInicializados;

        // When the caller passes no list, the orders are loaded here. New orders are appended to
        // whichever list is used, so passing the caller's list lets the caller see them.
        if (pedidosSugerido == null){
            pedidosSugerido = getPedidoSugeridoManager().getPedidosSugeridosInicializandoItems();
        }

        // The cleanup of existing lines runs before new documents are read, so the new quantities
        // merge into lines that are already unified.
        if (unificarRenglones) {
        	unirItemsMismoProducto(pedidosSugerido, usarStockPendiente);
        }
        if (eliminarSinReposicion) {
        	eliminarItemsProductoSinReposicion(pedidosSugerido, usarStockPendiente);
        }

        String task = Profiler.start("Obtener ítems nuevos reposición continua");

        List<ItemValor> ivNuevos = getController().getCoreManager().getItemValorManager()
                .findItemsPedidoSugerido(nodoSesion, desde, hasta);

        Profiler.endLog(task, true);

        Map<Producto, ItemValor> itemsAgrupados = new HashMap<Producto, ItemValor>(ivNuevos.size());
        Set<Valor> repuestos = new HashSet<Valor>();

        // Maps each document type to its stock behaviour for the replenishment configuration
        // operation. A type missing from the map has no modificaStock, so its quantity is not
        // assigned to any field.
        TipoOperacion opArmarReposicion = getCoreManager().getOperacionManager()
                .getTipoOperacionManager().findById(TipoOperacion.ID_CFG_ARMAR_REPOSICION_CONTINUA);
        Map<Long , TipoOperaValor> mapSignoAcumulacionStockPorIdTipoValor = getCoreManager().getOperacionManager().
                getStockManager().getTipoValorPermitido(opArmarReposicion);

        monitor.done();

        String taskDetail = "Política reposición, proveedor forzado y Agrupar operaciones por productos de " + ivNuevos.size() + " productos - reposición continua";
        monitor.beginTask("Agrupando operaciones por productos de " + ivNuevos.size() + " productos", ivNuevos.size());
        task = Profiler.start(taskDetail);

        List<Producto> productos = getProductos(ivNuevos);
        getProductoManager().fillPoliticaReposicionYProvForzado(productos, nodoSesion);

        TipoRelacionItem triVPS = getCoreManager().getItemValorManager().
                getTipoRelacionItemManager().findById(TipoRelacionItem.ID_VENTA_PEDIDO_SUGERIDO);

        for (ItemValor itemValor : ivNuevos){
            Valor valor = itemValor.getValor();
            TipoOperaValor tov = mapSignoAcumulacionStockPorIdTipoValor.get(valor.getTipoValor().getId());
            String modificaStock = tov != null ? tov.getModificaStock() : null;

            // The quantity to replenish falls back to the line quantity, and it is negated for
            // documents that decrease stock.
            BigDecimal cantidadAReponer = itemValor.getCantidadAReponer() != null
                                    ? itemValor.getCantidadAReponer()
            						: itemValor.getCantidad();

            if (TipoOperacion.DISMINUYE.equals(modificaStock)) {
                cantidadAReponer = cantidadAReponer.negate();
            }

            if (modificaStock != null) {
                if (logger.isDebugEnabled()) {
                    String mensaje = "Comprobante: " + valor.getTipoValor().getNombre() + " "
                    		+ valor.getCodificacion();
                    mensaje = mensaje.concat(" - Producto a reponer: "
                    		+ obtNombreProducto(itemValor.getProducto()));
                    mensaje = mensaje.concat(" - Cantidad: "
                    		+ cantidadAReponer.intValue());

                    logger.debug(mensaje);
                }

                Long idTV = itemValor.getValor().getTipoValor().getId();

                // Ordinary sales documents. When cantidadEncargada is positive and smaller than
                // the quantity, it is subtracted and then zeroed. Example: 10 with 3 encargada
                // gives 7 to replenish and 0 encargada, while 2 with 3 encargada keeps 2.
                // cantidadVendida gets the unreduced quantity, so it is 10 in the first case.
                if (!TipoValor.ID_VALE_POS.equals(idTV)
                		&& !TipoValor.isTipoValorEncargoClienteOInterno(idTV)
                    && !TipoValor.isTipoValorAnulacionEncargoClienteOInterno(idTV)
                    && !TipoValor.isTipoValorTransferenciaASucursal(idTV)
                    && !TipoValor.isTipoValorAjusteDeStock(idTV)) {

                	if (BigDecimalUtils.positive(itemValor.getCantidadEncargada()) && BigDecimalUtils.biggerThan(cantidadAReponer, itemValor.getCantidadEncargada())) {
                		itemValor.setCantidadAReponer(cantidadAReponer.subtract(itemValor.getCantidadEncargada()));
                        itemValor.setCantidadEncargada(BigDecimal.ZERO);
                	} else {
                		itemValor.setCantidadAReponer(cantidadAReponer);
                	}

                    itemValor.setCantidadVendida(cantidadAReponer);
                } else {

                    // Customer or internal encargo documents and their cancellations fill
                    // cantidadEncargada. Transfers fill cantidadPorTransferencias, and stock
                    // adjustments fill cantidadPorAjusteStockOReclamos. A VALE_POS document fills
                    // none of these fields.
                    if (TipoValor.isTipoValorEncargoClienteOInterno(idTV) || TipoValor.isTipoValorAnulacionEncargoClienteOInterno(idTV)) {
                        itemValor.setCantidadEncargada(cantidadAReponer);
                    }

                    if (TipoValor.isTipoValorTransferenciaASucursal(idTV)) {
                        itemValor.setCantidadPorTransferencias(cantidadAReponer);
                    }

                    if (TipoValor.isTipoValorAjusteDeStock(idTV)) {
                        itemValor.setCantidadPorAjusteStockOReclamos(cantidadAReponer);
                    }

                    if (logger.isDebugEnabled()) {
                        StringBuilder mensajeTv = new StringBuilder();
                        mensajeTv.append("------ ");

                        if (StringUtils.isNotBlank(valor.getTipoValor().getDescripcion())){
                            mensajeTv.append("Es un ");
                            mensajeTv.append(valor.getTipoValor().getDescripcion());
                            mensajeTv.append(": ");
                        }
                        mensajeTv.append("la cantidad no suma en unidades vendidas");
                        logger.debug(mensajeTv.toString());
                    }
                }
            }

            // Every processed document is marked repuesto in memory and collected. The stored mark
            // is written after the operation has been saved.
            valor.setRepuesto(true);
            repuestos.add(valor);

            Producto producto = itemValor.getProducto();

            // Later lines for the same product add their quantity to the group's cantidadAPedir
            // and to its breakdown fields, and are linked as origins with the
            // venta-pedido-sugerido relation. Example: lines of 4 and 6 for one product give 10 to
            // order.
            if (itemsAgrupados.containsKey(producto)) {
                if (logger.isDebugEnabled()){
                    logger.debug("------ Se agrega a un 'itemsAgrupados' anterior");
                }

                ItemValor myItem = itemsAgrupados.get(producto);
                BigDecimal cantidadPedir = cantidadAReponer;
                myItem.setCantidadAPedir(cantidadPedir.add(myItem.getCantidadAPedir()));

                ItemValorRelacion ivr = myItem.addItemValorOrigen(itemValor,
                		cantidadPedir, triVPS);
                CommonDataProvider.getInstance().setCommonData(ivr);

                if (logger.isDebugEnabled()) {
                    logger.debug("------ Nueva cantidad a pedir del producto: " +
                            myItem.getCantidadAPedir().toString());
                }

                if (itemValor.getCantidadVendida() != null) {
                    BigDecimal cantVendidas = itemValor.getCantidadVendida();
                    myItem.setCantidadVendida(cantVendidas.add(BigDecimalUtils.nullValue(myItem.getCantidadVendida())));

                    if (logger.isDebugEnabled()) {
                        logger.debug("------ Nueva cantidad a pedir del producto (por Unidades Vendidas): " +
                                     myItem.getCantidadVendida().toString());
                    }
                }

                if (itemValor.getCantidadEnVale() != null && BigDecimalUtils.nonZero(itemValor.getCantidadEnVale())) {
                    BigDecimal cantEnVales = itemValor.getCantidadEnVale();
                    myItem.setCantidadEnVale(cantEnVales.add(BigDecimalUtils.nullValue(myItem.getCantidadEnVale())));

                    if (logger.isDebugEnabled()) {
                        logger.debug("------ Nueva cantidad a pedir del producto (por Unidades en Vales): " +
                                     myItem.getCantidadEnVale().toString());
                    }
                }

                if (itemValor.getCantidadEncargada() != null && BigDecimalUtils.nonZero(itemValor.getCantidadEncargada())) {
                    BigDecimal cantEncargadas = itemValor.getCantidadEncargada();
                    myItem.setCantidadEncargada(cantEncargadas.add(BigDecimalUtils.nullValue(myItem.getCantidadEncargada())));

                    if (logger.isDebugEnabled() ){
                        logger.debug("------ Nueva cantidad a pedir del producto (por Unidades por Encargos): " +
                                     myItem.getCantidadEncargada().toString());
                    }
                }

                if (itemValor.getCantidadPorTransferencias() != null) {
                    BigDecimal cantXTransferencias = itemValor.getCantidadPorTransferencias();
                    myItem.setCantidadPorTransferencias(cantXTransferencias.add(BigDecimalUtils.nullValue(myItem.getCantidadPorTransferencias())));

                    if (logger.isDebugEnabled()) {
                        logger.debug("------ Nueva cantidad a pedir del producto (por Unidades por Transferencia): " +
                                     myItem.getCantidadPorTransferencias().toString());
                    }
                }

                if (itemValor.getCantidadPorAjusteStockOReclamos() != null) {
                    BigDecimal cantXAjusteStockOReclamos = itemValor.getCantidadPorAjusteStockOReclamos();
                    myItem.setCantidadPorAjusteStockOReclamos(cantXAjusteStockOReclamos.add(BigDecimalUtils.nullValue(myItem.getCantidadPorAjusteStockOReclamos())));

                    if (logger.isDebugEnabled()) {
                        logger.debug("------ Nueva cantidad a pedir del producto (por Unidades por Ajuste de Stock o por Reclamos): " +
                                     myItem.getCantidadPorAjusteStockOReclamos().toString());
                    }
                }

                if (itemValor.getCantidadPorFaltasEnOtroPedido() != null) {
                    BigDecimal cantFaltas = itemValor.getCantidadPorFaltasEnOtroPedido();
                    myItem.setCantidadPorFaltasEnOtroPedido(cantFaltas.add(BigDecimalUtils.nullValue(myItem.getCantidadPorFaltasEnOtroPedido())));

                    if (logger.isDebugEnabled()) {
                        logger.debug("------ Nueva cantidad a pedir del producto (por Unidades en Falta en otro Pedido): " +
                                     myItem.getCantidadPorFaltasEnOtroPedido().toString());
                    }
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("------ Se crea un nuevo 'itemsAgrupados'");
                }

                // The first line for a product creates a new line in a new suggested order, whose
                // supplier is the product's favourite.
                ItemValor myItem = crearNuevoItemValor(itemValor);

                ItemValorRelacion ivr = myItem.addItemValorOrigen(itemValor,
                        cantidadAReponer, triVPS);
                CommonDataProvider.getInstance().setCommonData(ivr);

                itemsAgrupados.put(producto, myItem);

                if (logger.isDebugEnabled()) {
                    logger.debug("------ ------ Se agrupa el Producto: " +
                            obtNombreProducto(producto) + " - Cantidad: "
                            + myItem.getCantidad().toString());
                }
            }

            Profiler.endLog(task, true);
            monitor.worked(1);
        }

        monitor.done();

        taskDetail = "Aplicar anexos para " + ivNuevos.size() + " productos - Reposición continua";
        monitor.beginTask("Aplicando anexos para " + ivNuevos.size() +
                " productos - Reposición continua", ivNuevos.size());

        if (!ivNuevos.isEmpty()) {
            task = Profiler.start(taskDetail);
        }

        // Stock and replenishment policy are loaded for all grouped products at once, before the
        // merge.
        List<Producto> productosAgrupados = getProductos(itemsAgrupados.values());
        getProductoManager().fillStock(productosAgrupados, nodoSesion,
                getProductoManager().getDepositoManager().findCodigosDepositosVisibles(nodoSesion));
        getProductoManager().fillPoliticaReposicionYProvForzado(productosAgrupados, nodoSesion);

        for (ItemValor item: itemsAgrupados.values()) {

            boolean bExistePedido = false;
            boolean bExisteItem = false;

            // Looks for an existing line of the same product in any order. A line qualifies when
            // it is not edited, or when ignorarEditados or unificarRenglones is set. The first
            // match absorbs the group through unir.
            for (Valor ps: pedidosSugerido) {

                for (ItemValor itemRc: ps.getItemsValor()) {

                    if (itemRc.getProducto().getId().equals(item.getProducto().getId()) &&
                            (BooleanUtils.isNotTrue(itemRc.getEditado()) || ignorarEditados || unificarRenglones)) {

                        bExisteItem = true;
                        logger.info("Agregando : " + item.getProducto().getNombreCorto() + " + " + item.getCantidad());
                        unir(item, itemRc, usarStockPendiente);
                        break;
                    }
                }

                if (bExisteItem){
                    break;
                }
            }

            // When there is no line to merge into, the group joins the order of its favourite
            // supplier, compared by id, or its own new order is appended to the list. In both
            // cases its quantity is recomputed first, and with eliminarSinReposicion set a result
            // that is not positive is dropped.
            if (!bExisteItem) {
                for (Valor ps: pedidosSugerido) {

                    if (ps.getEntidad().getId().compareTo(item.getValor().getEntidad().getId()) == 0) {

                        bExistePedido = true;
                        logger.info("Insertando por editado o nuevo Prod: " +
                                item.getProducto().getNombreCorto() + " + " + item.getCantidad());

                        obtenerCantidadesPorCriterioReposicion(item, usarStockPendiente);
                        if (!eliminarSinReposicion(item.getCantidad())) {
                        	ps.addItemValor(item);
                        }

                        break;
                    }
                }

                if (!bExistePedido) {
                    obtenerCantidadesPorCriterioReposicion(item, usarStockPendiente);
                    if (!eliminarSinReposicion(item.getCantidad())) {
                        pedidosSugerido.add(item.getValor());
                    }
                }
            }

            monitor.worked(1);
        }

        Profiler.endLog(task, true);
        monitor.done();

        int maxRetries = 4;

        // Only orders that hold lines are saved. The first creates the operation, the rest are
        // attached to it, and comprobante is cleared on each. The list is not empty here, so the
        // first next() call is safe.
        if (!pedidosSugerido.isEmpty()) {
        	List<Valor> pedidosConItems = pedidosSugerido.stream().filter(p -> (p.getItemsValor() != null && !p.getItemsValor().isEmpty())).collect(Collectors.toList());
        	if (!pedidosConItems.isEmpty()) {
        		TipoOperacion toArmarReposicionContinua =
        		        getCoreManager().getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_ARMAR_REPOSICION_CONTINUA);
        		taskDetail = "Guardar Operación con Pedidos Sugeridos Reposición Continua con " + pedidosConItems.size() + " pedidos";
        	    monitor.beginTask("Registrando Operación 'Armar Reposición Continua' con " + pedidosConItems.size() + " pedidos",
                        5 + pedidosConItems.size());
        	    task = Profiler.start(taskDetail);

        	    Iterator<Valor> pedidoSugeridoIterator = pedidosConItems.iterator();
        	    Valor ps = pedidoSugeridoIterator.next();
        	    ps.setComprobante(null);
                Operacion o = getCoreManager().getOperacionManager().obtenerOperacion(toArmarReposicionContinua,
                        ps, false);

                while (pedidoSugeridoIterator.hasNext()) {
                    ps = pedidoSugeridoIterator.next();
                    getCoreManager().getOperacionManager().addOperacionValor(o, ps);
                    ps.setComprobante(null);
                }

                logger.info("Se va a guardar la siguiente operación: " + o.toString() + " "
                		+ o.getDescription());
                logger.info("Comprobante: " + o.getComprobante());
                for (OperacionValor ov : o.getOperacionesValor()) {
                    logger.info("Operacion valor: " + ov.getValor());
                }

                boolean guardarTrazabilidad = false;
                // Saves the operation with the monitor and without traceability, then clears each
                // order's lists of removed lines.
                getCoreManager().getOperacionManager().save(o, true, false, false,
                        guardarTrazabilidad, monitor);

                for (final OperacionValor ov : o.getOperacionesValor()) {
                    ov.getValor().clearItemsValorEliminados();
                }

                monitor.worked(1);

                // Marca los comprobantes como repuestos en bloque, reintentando con espera aleatoria
                boolean success = false;
                // Up to five attempts, retries 0 through 4. Each attempt evicts and re-reads every
                // source document, sets repuesto only on those not yet marked, and saves them in
                // one batch. After a failure it waits a random 500 to 999 ms before trying again.
                for (int retries = 0; retries <= maxRetries; retries++) {
                    try {
                        Set<Valor> repuestosFresh = new HashSet<Valor>();
                        for (Valor valor: repuestos) {
                            getValorManager().evict(valor);
                            Valor valorFresh = getValorManager().findById(valor.getId());
                            if(BooleanUtils.isNotTrue(valorFresh.getRepuesto())){
                                valorFresh.setRepuesto(true);
                                repuestosFresh.add(valorFresh);
                            }
                        }
                        getCoreManager().getValorManager().save(repuestosFresh, false, false, false);
                        success = true;
                        break;
                    } catch (Throwable t) {
                        logger.error("Error al intentar guardar las marcas de repuesto. Reintento " + (retries + 1), t);
                        try {
                            Thread.sleep(new Random(System.currentTimeMillis()).nextInt(500) + 500);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                monitor.worked(1);
                // Si fallan todos los reintentos, se guarda cada comprobante por separado
                if (!success) {
                    for (Valor valor: repuestos) {
                        try {
                            getValorManager().evict(valor);
                            Valor valorFresh = getValorManager().findById(valor.getId());
                            if(BooleanUtils.isNotTrue(valorFresh.getRepuesto())){
                                valorFresh.setRepuesto(true);
                                getCoreManager().getValorManager().save(valorFresh);
                            }
                            monitor.worked(1);
                        } catch (Throwable t) {
                            logger.error("Error al intentar guardar la marca de repuesto: "
                                            + valor, t);
                        }
                    }
                }
                monitor.done();
        	}
        }

        if (!ivNuevos.isEmpty()) {
            Profiler.endLog(task, true);
        }
    }

	/**
	 * Merges the group item into the existing line itemRc. cantidadAPedir must be set on both,
	 * while the other quantities treat null as zero. The item's quantity is recomputed by the
	 * replenishment rule, the totals are copied into the existing line, and the group's origin
	 * links are added to it. Example: 4 and 6 to order give 10 on both items.
	 */
	private void unir(ItemValor item, ItemValor itemRc, Boolean usarStockPendiente) {
		item.setCantidadAPedir(item.getCantidadAPedir().add(itemRc.getCantidadAPedir()));
		item.setCantidadVendida(cantidadOZero(item.getCantidadVendida()).add(cantidadOZero(itemRc.getCantidadVendida())));
		item.setCantidadEnVale(cantidadOZero(item.getCantidadEnVale()).add(cantidadOZero(itemRc.getCantidadEnVale())));
		item.setCantidadEncargada(cantidadOZero(item.getCantidadEncargada()).add(cantidadOZero(itemRc.getCantidadEncargada())));
		item.setCantidadPorTransferencias(cantidadOZero(item.getCantidadPorTransferencias()).add(cantidadOZero(itemRc.getCantidadPorTransferencias())));
		item.setCantidadPorAjusteStockOReclamos(cantidadOZero(item.getCantidadPorAjusteStockOReclamos()).add(cantidadOZero(itemRc.getCantidadPorAjusteStockOReclamos())));
		
		obtenerCantidadesPorCriterioReposicion(item, usarStockPendiente);

		itemRc.setCantidadAPedir(item.getCantidadAPedir());
		itemRc.setCantidadVendida(item.getCantidadVendida());
		itemRc.setCantidadEnVale((item.getCantidadEnVale() == null) ? BigDecimal.ZERO : item.getCantidadEnVale());
		itemRc.setCantidadEncargada(item.getCantidadEncargada());
		itemRc.setCantidadPorTransferencias(item.getCantidadPorTransferencias());
		itemRc.setCantidadPorAjusteStockOReclamos(item.getCantidadPorAjusteStockOReclamos());
		
		for(ItemValorRelacion ivr: item.getItemsValorRelacionOrigen()) {
			ItemValorRelacion ivrNew = itemRc.addItemValorOrigen(
										ivr.getItemValorOrigen(), ivr.getCantidad(), ivr.getTipoRelacionItem());
			CommonDataProvider.getInstance().setCommonData(ivrNew);
		}
	}

	/**
	 * Merges lines of the same product across all orders into the first one found. unir sums the
	 * quantities, the kept line loses its edited mark and has its faltas quantity zeroed, and the
	 * other lines are queued. Queued lines are skipped as merge targets. Because the queue grows
	 * across orders, each queued line is removed when its own order is processed.
	 */
	private void unirItemsMismoProducto(List<Valor> pedidosSugerido, Boolean usarStockPendiente) {
		List<ItemValor> aBorrar = new ArrayList<ItemValor>();

		for(Valor ps: pedidosSugerido) {
			if (ps.getItemsValor().size() > 0) {
				for (ItemValor itemValor: ps.getItemsValor()) {
					if (!aBorrar.contains(itemValor)) {
						for (Valor psTemp: pedidosSugerido) {
							for (ItemValor itemValortmp: psTemp.getItemsValor())
								if (!itemValor.equals(itemValortmp) && itemValor.getProducto().equals(itemValortmp.getProducto())) {
									unir(itemValor, itemValortmp, usarStockPendiente);
									itemValor.setEditado(false);
									itemValor.setCantidadPorFaltasEnOtroPedido(BigDecimal.ZERO);
									aBorrar.add(itemValortmp);
								}
						}
					}
				}
				ps.removeAllItemValor(aBorrar);
			}
		}
	}

	/**
	 * Elimina los productos que quedaron sin reposición
	 *
	 */
	private void eliminarItemsProductoSinReposicion(List<Valor> pedidosSugerido, Boolean usarStockPendiente) {
		// A line without a positive cantidadAPedir is removed, unless its product has no positive
		// stock and its replenishment type is not NO_SE_REPONEN_UNIDADES_VENDIDAS. Example: 0 to
		// order with stock 0 and another type stays, while the same line with stock 5 goes.
		for (Valor ps: pedidosSugerido) {
			if (ps.getItemsValor().size() > 0) {
				List<ItemValor> aBorrar = new ArrayList<ItemValor>();
				for (ItemValor itemValor: ps.getItemsValor()) {
					// Si no necesita ser reabastecido lo saca del pedido
					if (!BigDecimalUtils.positive(itemValor.getCantidadAPedir())) {
						boolean eliminar = true;
						
						try {
							if (!BigDecimalUtils.positive(itemValor.getProducto().getStockActual()) && !itemValor.getProducto().getNodoPorProdRepos().getTipoReposicion().equals(TipoReposicionEnum.NO_SE_REPONEN_UNIDADES_VENDIDAS)) {
								eliminar = false;
							}
						} catch (Exception e) {
							// si faltan datos de reposición del producto, el item se elimina
						}

						if (eliminar)
							aBorrar.add(itemValor);
					}
				}
				ps.removeAllItemValor(aBorrar);
			}
		}
	}

	/**
	 * True when the flag is set and the quantity is not positive, for example 0 or -2.
	 */
	private boolean eliminarSinReposicion(BigDecimal cantidad) {
		if (eliminarSinReposicion && !BigDecimalUtils.positive(cantidad)) { // Controla el criterio de filtro
			return true;
		}
		return false;
	}

	private BigDecimal cantidadOZero(BigDecimal n) {
		return n != null ? n : BigDecimal.ZERO;
	}

	private String obtNombreProducto(ProductoBase producto) {
		String nombre = "";

		try {
			// Verifica si tiene nombre corto
			if (producto.getNombreCorto() != null)
				nombre = nombre.concat(producto.getNombreCorto());
			else
				// Verifica si tiene nombre externo
				if (producto.getNombreExterno() != null)
					nombre = nombre.concat(producto.getNombreExterno());
				else
					// Toma el nombre que viene por defecto
					if (producto.getNombre() != null)
						nombre = nombre.concat(producto.getNombre());
		}
		catch (Exception e) {
			// error al intentar obtener el nombre del producto
		}

		// Empty when none of the three names is set or reading them throws.
		return nombre;
	}

	public BigDecimal checkNullBigDecimal(BigDecimal bd) {
		return (bd != null ? bd : BigDecimal.ZERO);
	}
	 
	/**
	 * Creates an unsaved suggested order: the id is cleared, the state set to INGRESADO, the
	 * codificación text set and the common data filled. Its supplier is chosen by
	 * getProveedorFavoritoOrElse from the product and the given supplier, and the concept defaults
	 * are filled afterwards.
	 */
	public Valor crearValor(Producto producto, Entidad proveedor) {
		Valor pedidoSugerido = null;
		TipoValor tvPedidoSugerido = getValorManager().getTipoValorManager().findById(TipoValor.ID_PEDIDO_SUGERIDO);
		pedidoSugerido = getValorManager().crearValor(tvPedidoSugerido);
		pedidoSugerido.setCodificacion("PEDIDO SUGERIDO");
		pedidoSugerido.setId(null);
		pedidoSugerido.setEstado(new EstadoValor(EstadoValor.INGRESADO));

		CommonDataProvider.getInstance().setCommonData(pedidoSugerido);

		Entidad proveedorFavorito = HelperListaPrecioProveedor.getProveedorFavoritoOrElse(producto, getNodoSesion(), proveedor, false);
		getCoreManager().getGenericEntidadManager().setEntidadValor(pedidoSugerido, proveedorFavorito);
		getCoreManager().getConceptoManager().fillValoresConceptoFavoritos(pedidoSugerido);
		return pedidoSugerido;
	}

	/**
	 * Creates a new suggested order holding one line that copies the source's product and
	 * breakdown quantities. The quantity is at least 1: a source of 0 gives 1 and a source of 3
	 * gives 3. The order's supplier is the product's favourite.
	 */
	private ItemValor crearNuevoItemValor(ItemValor item) {
		Valor pedidoSugerido = getValorManager().crearValor(TipoValor.ID_PEDIDO_SUGERIDO);
		pedidoSugerido.setCodificacion("PEDIDO SUGERIDO");
		ItemValor itemValor = getValorManager().addItemValor(pedidoSugerido);
		itemValor.setCantidad(BigDecimal.ONE.max(item.getCantidad()));
		itemValor.setProducto(item.getProducto());
		itemValor.setCantidadVendida(item.getCantidadVendida());
		itemValor.setCantidadEnVale((item.getCantidadEnVale() == null) ? BigDecimal.ZERO : item.getCantidadEnVale());
		itemValor.setCantidadEncargada(item.getCantidadEncargada());
		itemValor.setCantidadPorTransferencias(item.getCantidadPorTransferencias());
		itemValor.setCantidadPorAjusteStockOReclamos(item.getCantidadPorAjusteStockOReclamos());
		itemValor.setCantidadPorFaltasEnOtroPedido(item.getCantidadPorFaltasEnOtroPedido());
		itemValor.updateItemValorPedido();

		getCoreManager().getConceptoManager().fillValoresConceptoFavoritos(pedidoSugerido);
		Entidad proveedorFavorito = HelperListaPrecioProveedor.getProveedorFavorito(itemValor.getProducto(), getNodoSesion(), false);
		getCoreManager().getGenericEntidadManager().setEntidadValor(pedidoSugerido, proveedorFavorito);
		return itemValor;
	}

	private void procesarAnexos(ItemValor iv) {
	}

	/**
	 * Sets the line's quantity and observation from the replenishment rule. The rule type comes
	 * from the nearest policy node, or from the default parameter when no such node is set. The
	 * node-per-product stock is passed only when pending stock counts. Stock in visible deposits
	 * is reloaded for this product on each call, and the total must not be null.
	 */
	private void obtenerCantidadesPorCriterioReposicion(ItemValor iv, Boolean usarStockPendiente) {
		Nodo nodoSession = getNodoSesion();
		Producto producto = iv.getProducto();
		NodoPorProducto nxp = usarStockPendiente ? producto.getNodoPorProductoStock() : null;
		NodoPorProductoReposicion nxprPoliticaReposicion = producto.getNodoPorProdReposMasCercanoPoliticaReposicion();
		NodoPorProductoReposicion nxpr = producto.getNodoPorProdRepos();
		Long tipoReposicionId = null;
		
		if (nxprPoliticaReposicion != null && nxprPoliticaReposicion.getTipoReposicion() != null) {
			tipoReposicionId = nxprPoliticaReposicion.getTipoReposicion().getId();

			if (logger.isDebugEnabled())
				logger.debug(new StringBuilder().append("------ ------ Tipo de Reposición: ").append(nxprPoliticaReposicion.getTipoReposicion().getDescripcion()).toString());
		}
		else {
			TipoReposicionEnum tipoReposPorDefecto = Parametro.getManagerInstance().getTipoReposicionDefecto();
			tipoReposicionId = tipoReposPorDefecto != null ? tipoReposPorDefecto.getId() : null;
			
			if (logger.isDebugEnabled())
				logger.debug(new StringBuilder().append("------ ------ Tipo de Reposición por Defecto: ").append(tipoReposPorDefecto != null ? tipoReposPorDefecto.getDescripcion() : "nulo").toString());
		}
		
		TipoReposicionSugerida reposicionSugerida = TipoReposicionSugeridaProvider.getReposicionSugerida(tipoReposicionId);
		
		getProductoManager().fillStock(producto, nodoSession, getProductoManager().getDepositoManager().findCodigosDepositosVisibles(nodoSession));
		BigDecimal stockTotal = producto.getStockActualTodosLosDepositos();

		if (logger.isDebugEnabled())
			logger.debug(new StringBuilder().append("------ ------ Stock total: ").append(stockTotal.toString()).toString());

		iv.setCantidad(reposicionSugerida.getCantidadSugerida(iv, stockTotal, nxp, nxprPoliticaReposicion, nxpr));
		iv.setObservacion(reposicionSugerida.getReglaCalculoCantidadSugerida(iv, stockTotal, nxp, nxprPoliticaReposicion, nxpr));
	}

    /**
     * Prepares the item screen. The controller's listeners are removed, the view is shown and
     * documents are optionally folded in. The selection and property listeners are then installed,
     * and the controller's listeners are added back last.
     */
    private void setReposicionSugerida(boolean buscarDatosNuevos, Calendar fechaProcesamiento, List<Valor> psConItemsInicializados, final Boolean usarStockPendiente) {

        getController().removeListeners();
        try {
            RCPUtils.showView("com.brinovik.ftpos.plugin.compras.views.itemsvalorcomprasview");
        } catch (PartInitException e) {
            logger.error("Error inicializando la vista", e);
        }
        if (buscarDatosNuevos){
        	Calendar ahora = Calendar.getInstance();
        	final Calendar haceXdias = fechaProcesamiento;
            IRunnableWithProgress runnable = new IRunnableWithProgress() { 
                public void run(IProgressMonitor monitor) { 
                	try {
                        ProgressMonitor eclipseProgMon = new EclipseProgressMonitor(monitor);
                        completarReposicionContinua(haceXdias, ahora, eclipseProgMon, psConItemsInicializados, usarStockPendiente);
                	} catch (Exception e1) {
                        logger.error("Error al completar la reposicion", e1);
                        OptionDialog.openWarning("Error", new StringBuilder("Error al completar la reposicion. ").append(e1.toString()).toString());
                	}
                }
            };
            // The fold runs under the long-process bar. A failure is logged and shown, and the
            // listeners below are installed anyway.
            runRunnableWithProgressBarForLongProcesss(true, false, runnable, "Procesando", getItemsValorComprasView(), logger);
        }

//		para ubicar correctamente la selccion horizontal en la grilla de items
        getController().setGridViewSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
            	// An item-grid selection clears ejecutarSelectionListener. The next order-grid
            	// selection event then skips its totals update and sets the flag back.
            	ejecutarSelectionListener = false;
                IStructuredSelection selection = (IStructuredSelection) event.getSelection();
                Iterator<IGridRow<ItemPedidoSugeridoGridRow>> it = selection.iterator();
                while (it.hasNext()) {
                    ItemPedidoSugeridoGridRow row = it.next().getRow();
                    // Product and totals are refreshed only when the selected row changes.
                    if (lastItemSelectedRow != row && row.getProducto() != null) {
                        getController().fireProductoChanged(row.getProducto());
                        actualizarTotalesComprasView(row);
                    }
                    lastItemSelectedRow = row;
                }
            }
        });
        // Seleccion en la grilla de pedidos sugeridos
        getPedidoView().getSelectionProvider().addSelectionChangedListener(e -> {
    					if (ejecutarSelectionListener) {
    						IStructuredSelection selection = (IStructuredSelection) e.getSelection();
    						Iterator<IGridRow<PedidoSugeridoBaseGridRow>> it = selection.iterator();
    						while (it.hasNext()) {
    							PedidoSugeridoBaseGridRow row = it.next().getRow();
    							actualizarTotalesComprasView(row);
    						}
        				}
    					ejecutarSelectionListener = true;
        });

        getPedidoView().addPropertyChangeListener(e -> {
			if ("selected".equals(e.getPropertyName())) {
				RCPUtils.imBusy(true);
				boolean selected = (Boolean) e.getNewValue();
				PedidoSugeridoBaseGridRow rowPedido = (PedidoSugeridoBaseGridRow) e.getSource();
				Valor valorPSProveedor = rowPedido.getValor();
				GridAnnotatedBuilder<ItemPedidoSugeridoGridRow> gridItemPS = getItemsValorComprasView().getItemPedidoSugeridoComprasGrid();
				// Unselecting an order saves pending edits and removes its supplier's rows.
				// Selecting it reloads its lines from the data, appends them and sorts again by
				// name.
				if (!selected) {
					//Borro los items del proveedor
					guardarCambios(false);
					for (ItemPedidoSugeridoGridRow row : getItemsValorComprasView().getRowsReposicionSugerida()) {
						if (row.getItemValor().getValor().getEntidad().getId().equals(valorPSProveedor.getEntidad().getId())) {
							gridItemPS.removeRow(row);
						}
					}
				} else {
					//Agrego los items del proveedor
					List<ItemPedidoSugeridoGridRow> newRowsPS = getItems(valorPSProveedor, null);
					List<ItemPedidoSugeridoGridRow> allRowsPS = getItemsValorComprasView().getRowsReposicionSugerida();
					allRowsPS.addAll(newRowsPS);
					getController().ordenarItemsPorNombre(allRowsPS);
					gridItemPS.setGridRows(allRowsPS);
				}
				getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
				actualizarTotalesComprasView(getPedidoView().getSelectedRow());
				RCPUtils.imBusy(false);
			}
		});

        getController().setGridViewPropertyChangeListener(event -> {
                final ItemPedidoSugeridoGridRow row = (ItemPedidoSugeridoGridRow) event.getSource();
                // A selection change only publishes the row's product and returns. Other
                // properties go on to the edit handlers below.
                if ("selected".equals(event.getPropertyName())) {
                    if (row.getProducto() != null) {
                    	getController().getItemsValorComprasView().fireSelectionChanged(new SelectionChangedEvent(getItemsValorComprasView(), new ProductoSelection(row.getProducto())));
                    }
                    return;
                } 
                // A row without a supplier takes its order's supplier before any handler runs.
                if (row.getProveedor() == null && row.getProducto() != null) {
                	row.setProveedor(row.getItemValor().getValor().getEntidad());
                }
                getController().fireProductoChanged(row.getProducto());
                // A non-blank supplier name that differs from the order's supplier opens the
                // supplier search with that text.
                if ("proveedorNombre".equals(event.getPropertyName()) && event.getNewValue() != null &&
                		!event.getNewValue().toString().equals(row.getItemValor().getValor().getEntidad().getNombreCorto().toString()) &&
                		event.getNewValue().toString().trim().length() > 0) {
                	seleccionarProveedor(event.getNewValue().toString(), row);
                }
                if ("nombreProducto".equals(event.getPropertyName()) && event.getNewValue() != null) {
                	// Dialogo de busqueda de producto para seleccionar un producto al cambiar el nombre del producto en la grilla de items pedido sugerido
                	ProductoSearchDialog productoDialog = new ProductoSearchDialog(getItemsValorComprasView().getViewSite().getShell(), 
                			event.getNewValue() != null ? event.getNewValue().toString() : "", getProductoManager(), getNodoManager());
                	ProductoSearchGridRow productoSearchGridRow = productoDialog.show();
                	if (productoSearchGridRow != null) {
                		Nodo nodoSesion = getNodoSesion();
                		Producto producto = productoSearchGridRow.getProducto();
                		ItemValor iv = row.getItemValor();
                		// A row without a line gets a new line with quantity 1 in the favourite
                		// supplier's working order, which is created if missing, and its cost and
                		// conditions are computed. A row that has a line only switches product and
                		// has its supplier and conditions recomputed.
                		if (iv == null) {
                			Entidad proveedorFavorito = HelperListaPrecioProveedor.getProveedorFavorito(producto, nodoSesion, false);
                			Valor pedidoSugerido = null;
                			if (proveedorFavorito != null) {
                            	// Busco el pedido del proveedor favorito, si no existe se crea
                				for (Valor ps : pedidosSugeridosSeleccionado) {
                					Entidad provPedido = ps.getEntidad();
                					if (proveedorFavorito.getId().equals(provPedido.getId())) {
                						pedidoSugerido = ps;
                						break;
                					}
                				}
                				if (pedidoSugerido == null) {
                					pedidoSugerido = crearValor(producto, proveedorFavorito);
                					pedidosSugeridosSeleccionado.add(pedidoSugerido);
                				}
                    		}
                    		iv = getValorManager().addItemValor(pedidoSugerido);
                    		iv.setCantidad(BigDecimal.ONE);
                    		iv.setProducto(producto);
                    		iv = getController().actualizarCostoYCondicionesDeCompra(iv);
                    		iv.updateItemValorPedido();
                		} else {
                			// Se trata de cambiar el producto del ItemValor
                			iv.setProducto(producto);
                			iv = actualizarProveedorFavoritoYCondiciones(iv);
                		}
	            		// The amount is quantity times unit price, for example 3 × 12.50 = 37.50.
	            		iv.setMonto(iv.getCantidad().multiply(iv.getPrecioUnitario()));
	            		iv.setEditado(true);            
	            		proveedoresMarcados.add(iv.getValor().getEntidad().getNombreCorto());
	            		row.setProducto(productoSearchGridRow.getProducto());
	            		row.setNombreProducto(productoSearchGridRow.getDisplayText());
	            		row.setItemValor(iv);
	            		row.setModificado(true);
	    				// Se cargan los stocks del producto
	    				getProductoManager().fillStocksDepositosVisibles(row.getProducto(), getNodoSesion(), true, false);
	    				row.setStockPendiente(row.getProducto().getStockPendiente());
	    				actualizarGrillas();
	    				getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().selectCell(row);
                	} else {
                		// Cancel restores the previous name and opens the cell editor again.
                		if (event.getOldValue() != null) {
                			row.setNombreProducto(event.getOldValue().toString());
                		}
        				getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().edit(row, "nombreProducto", null); // Volver a dejar el textbox de nombre producto editable al hacer click en Cancelar
                	}
                }

  		if ("cantidad".equals(event.getPropertyName()))
	               row.getItemValor().setCantidad(row.getCantidad());
	
	       // A changed cost drops the named condition and its discounts and marks the condition
	       // manual. When a sale price is present, a cost of 0 or below, or one not above the sale
	       // price, is accepted. Otherwise, including when the sale price is missing, the user
	       // confirms or the old cost comes back. Example: with a sale price of 150, 140 is
	       // accepted and 160 asks first.
	       if ("costo".equals(event.getPropertyName()) && !event.getNewValue().equals(event.getOldValue())) {
	               if (row.getItemValor().getItemValorPedido() == null)
	                       row.getItemValor().updateItemValorPedido();
	               limpiarCondicion(row);
	               row.getItemValor().getItemValorPedido().setCondicionManual(true);
	// si el nuevo costo supera el pvp, consulto antes de actualizar el costo
	               if (row.getPrecioVenta() != null && (row.getCosto().compareTo(BigDecimal.ZERO) <= 0 || row.getPrecioVenta() == null ||
	                               row.getPrecioVenta().compareTo(row.getCosto()) >= 0)) {
	                       row.getItemValor().setPrecioUnitario(row.getCosto());
	               } else {
	                       if (OptionDialog.openQuestion("Actualizacion Costo", "El costo ingresado supera el valor de PVP \u00bfConfirma la actualizacion?"))
	                               row.getItemValor().setPrecioUnitario(row.getCosto());
	                       else
	                               row.setCosto((BigDecimal) event.getOldValue());
	
	               }
	
	               // Cost with IVA and profitability are recomputed from the row cost; for example
	               // 100 at rate 21 gives 121.00.
	               BigDecimal iva = BigDecimal.ZERO;
	               BigDecimal alicuota = BigDecimal.ZERO;
	               if (row.getProducto() != null && row.getProducto().getNodoPorTipoAlicuotaIva() != null) {
	                       alicuota = row.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
	                       iva = row.getCosto().multiply(alicuota).divide(BigDecimalUtils.BD_100);                               
	               }
	               row.getItemValor().setPrecioCostoConIva(row.getCosto().add(iva).setScale(2, RoundingMode.HALF_UP));
	               row.setCostoConIva(row.getItemValor().getPrecioCostoConIva());
	               row.setRentabilidad(row.calcularRentabilidad(row.getCostoConIva(), row.getPrecioVenta()));
	       }
	        //Si modifico la condicion
                if ("condicionesCompra".equals(event.getPropertyName()) && (row.getItemValor().getItemValorPedido() == null || row.getItemValor().getItemValorPedido().getCondicionProveedor() == null || event.getOldValue() == null ||
                      ((event.getNewValue() == null && event.getOldValue() != null) ||
                      !event.getNewValue().toString().equals(row.getItemValor().getItemValorPedido().getCondicionProveedor().getNombre())))) {
                    // The condition search opens when the line has no stored condition, the old
                    // value is null, or the typed text differs from the current condition's name.
                    // A choice applies the condition, copies its four discounts and two expected
                    // quantities to the row, and recomputes cost, IVA and profitability. Cancel
                    // restores the old text.
                    CondicionCompraSearchDialog condicionDialog = new CondicionCompraSearchDialog(getItemsValorComprasView().getViewSite().
                                    getShell(), getController().getNodoCondicionProveedorManager(), getNodoManager(), 0,
                                    event.getNewValue() != null ? event.getNewValue().toString() : "");
                    CondicionCompraSearchGridRow condicionCompraSearchGridRow = condicionDialog.show();
                    if (condicionCompraSearchGridRow != null) {
                        NodoCondicionProveedor condicionProveedor = getController().getNodoCondicionProveedorManager().findById(condicionCompraSearchGridRow.getId());
                        getController().cambiarCondicionDeCompraDeItem(row.getItemValor(), condicionProveedor);
                        row.getItemValor().setEditado(true);
                        row.setCondicionManual(true);
                        row.getItemValor().getItemValorPedido().setCondicionManual(true);
                        ItemValorPedido ivpCondicion = row.getItemValor().getItemValorPedido();
                        row.setCondicionesCompraId(ivpCondicion.getCondicionProveedor().getId());
                        row.setCondicionesCompra(ivpCondicion.getCondicionProveedor().getNombre());
                        row.setCondicionCompra1(ivpCondicion.getDescuento1Esperado());
                        row.setCondicionCompra2(ivpCondicion.getDescuento2Esperado());
                        row.setCondicionCompra3(ivpCondicion.getDescuento3Esperado());
                        row.setCondicionCompra4(ivpCondicion.getDescuento4Esperado());
                        row.setCantidad1Esperado(ivpCondicion.getCantidad1Esperado());
                        row.setCantidad2Esperado(ivpCondicion.getCantidad2Esperado());
                        row.setPrecioBase(row.getItemValor().getPrecioCosto());
                        row.setEditado(true);

                    row.setCosto(aplicarDescuentos(row));

                    BigDecimal iva = BigDecimal.ZERO;
                    BigDecimal alicuota = BigDecimal.ZERO;
                    if (row.getProducto() != null && row.getProducto().getNodoPorTipoAlicuotaIva() != null) {
                            alicuota = row.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
                            iva = row.getCosto().multiply(alicuota).divide(BigDecimalUtils.BD_100).setScale(2, RoundingMode.HALF_UP);
                    }
                    row.setCostoConIva(row.getCosto().add(iva).setScale(2, RoundingMode.HALF_UP));
                    row.setRentabilidad(row.calcularRentabilidad(row.getCostoConIva(), row.getPrecioVenta()));

                        row.setModificado(true);
                        getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
                    } else {
                            if (event.getOldValue() != null) {
                                    row.setCondicionesCompra(event.getOldValue().toString());
                            }
                    }
                }
                // Discount and expected-quantity cells are compared as Double, so "10" and "10.00"
                // count as unchanged. A real change writes all four discounts and both quantities
                // into the pedido detail, drops the named condition, marks the line manual and
                // edited, and recomputes cost, IVA and profitability.
                if ((event.getPropertyName().startsWith("condicionCompra") || event.getPropertyName().equals("cantidad1Esperado") || event.getPropertyName().equals("cantidad2Esperado"))&&
                	event.getNewValue() != null && event.getOldValue() != null &&
		                	!new Double(event.getNewValue().toString()).equals(new Double(event.getOldValue().toString()))){

                	ItemValorPedido ivpEsperado = row.getItemValor().updateItemValorPedido();
                	ivpEsperado.setDescuento1Esperado(row.getCondicionCompra1());
                	ivpEsperado.setDescuento2Esperado(row.getCondicionCompra2());
                	ivpEsperado.setDescuento3Esperado(row.getCondicionCompra3());
                	ivpEsperado.setDescuento4Esperado(row.getCondicionCompra4());
                	ivpEsperado.setCantidad1Esperado(row.getCantidad1Esperado());
                	ivpEsperado.setCantidad2Esperado(row.getCantidad2Esperado());
                	ivpEsperado.setCondicionProveedor(null);
                	row.getItemValor().setEditado(true);
                    row.setCondicionManual(true);
                    row.getItemValor().getItemValorPedido().setCondicionManual(true);
                    row.setEditado(true);
                    row.setModificado(true);

                    row.setCosto(aplicarDescuentos(row));
                    row.setCondicionesCompraId(null);
                    row.setCondicionesCompra("");


                    BigDecimal iva = BigDecimal.ZERO;
                    BigDecimal alicuota = BigDecimal.ZERO;
                    if (row.getProducto() != null && row.getProducto().getNodoPorTipoAlicuotaIva() != null) {
                            alicuota = row.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
                            iva = row.getCosto().multiply(alicuota).divide(BigDecimalUtils.BD_100).setScale(2, RoundingMode.HALF_UP);
                    }
                    row.setCostoConIva(row.getCosto().add(iva).setScale(2, RoundingMode.HALF_UP));
                    row.setRentabilidad(row.calcularRentabilidad(row.getCostoConIva(), row.getPrecioVenta()));
                    getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
                }
                // The edited checkbox is copied to the line and the row is marked for saving.
                if ("editado".equals(event.getPropertyName())) {
                	row.getItemValor().setEditado(row.isEditado());
                	row.setModificado(true);
                }
                // Every handled property ends with a grid refresh and totals for the row's
                // supplier.
                getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
                actualizarTotalesComprasView(row);
        });

        getController().addListeners();
    }
    
    /**
     * Se muestra el dialogo de seleccion de proveedores y se ejecuta
     * afterSupplierChanged con el proveedor seleccionado.
     * @param filtro Filtro inicial para la búsqueda de proveedores
     * @param row Item cuyo proveedor se desea cambiar
     */
    public void seleccionarProveedor(String filtro, ItemPedidoSugeridoGridRow row) {
    	ProveedorSearchDialog dialog = new ProveedorSearchDialog(getItemsValorComprasView().getViewSite().getShell(), 
    			getProveedorManager(), getNodoManager(), 0, filtro, ProveedorSearchDialog.NODO_SEARCH_ENABLED);
    	ProveedorSearchGridRow proveedorSearchGridRow = dialog.show();
    	// A cancelled search returns null, and nothing changes.
    	if (proveedorSearchGridRow == null)
    		return;
    	EntidadThin provElegido = proveedorSearchGridRow.getBaseEntity();
    	afterSupplierChanged(provElegido, row);
    }

    /**
     * Se cambia el proveedor del item por el elegido en la búsqueda.
     * @param provElegido Proveedor con el que se desea reemplazar
     * @param row Item a cambiar el proveedor
     */
    public void afterSupplierChanged(Entidad provElegido, ItemPedidoSugeridoGridRow row) {
		// Se cambia el proveedor al item.
		ItemValor itemValor = row.getItemValor();
        // Marca temporal en la observacion mientras se cambia el proveedor
        	String obs = itemValor.getObservacion();
        	itemValor.setObservacion("mod");
            // Moves the line and recomputes its conditions, then clears the manual-condition flag
            // and restores the observation.
            cambiarProveedorYActualizarCondiciones(itemValor, provElegido);
            if (itemValor.getItemValorPedido() != null) {
            	itemValor.getItemValorPedido().setCondicionManual(false);
            }
        	itemValor.setObservacion(obs);
        	itemValor.setEditado(true);
            // The quantity is raised to at least 1 and the amount recomputed; for example 0
            // becomes 1, and with a unit price of 50 the amount is 50.
            itemValor.setCantidad(BigDecimal.ONE.max(itemValor.getCantidad()));
            itemValor.setMonto(itemValor.getCantidad().multiply(itemValor.getPrecioUnitario()));
            proveedoresMarcados.add(provElegido.getNombreCorto());
            
            BigDecimal iva = BigDecimal.ZERO;
            BigDecimal alicuota = BigDecimal.ZERO;
            if (row.getProducto() != null && row.getProducto().getNodoPorTipoAlicuotaIva() != null) {
            	alicuota = row.getProducto().getNodoPorTipoAlicuotaIva().getAlicuota();
            	// Example: a unit price of 50 at rate 10.5 gives 5.25 of IVA and 55.25 in total.
            	iva = itemValor.getPrecioUnitario().multiply(alicuota).divide(BigDecimalUtils.BD_100).setScale(2, RoundingMode.HALF_UP);
            }                    	
            itemValor.setPrecioCostoConIva(itemValor.getPrecioUnitario().add(iva).setScale(2, RoundingMode.HALF_UP));                    
            itemValor.getValor().addObjetoAdicional(itemValor);
            // The line is attached to its order and that order is saved with all its items, so
            // each call writes one order. The grids are then rebuilt from the data.
            grabarPedidosSugeridos(Arrays.asList(itemValor.getValor()), true);
			// Se cargan los stocks del producto
			getProductoManager().fillStocksDepositosVisibles(row.getProducto(), getNodoSesion(), true, false);
			row.setStockPendiente(row.getProducto().getStockPendiente());
			itemValor.setStockEnProveedor(row.getStockEnProveedor());
			actualizarGrillas();
	}

    private void llenarGrillaPedidoSugerido() {
        llenarGrillaPedidoSugerido(null);
    }

    private void llenarGrillaPedidoSugerido(IProgressMonitor monitor) {
        // Builds rows for the selected orders and merges them into the item grid.
        List<ItemPedidoSugeridoGridRow> items = getItems(getPedidosMarcados(), monitor);
        if (monitor != null)
            monitor.subTask("Llenar Grilla de Items");
        getItemsValorComprasView().mergeRowsReposicionSugerida(items, true);
        if (monitor != null)
            monitor.worked(1);
    }

    /**
     * Orders whose row is selected in the order grid, in grid order.
     */
    private List<Valor> getPedidosMarcados() {
        List<Valor> pedidosMarcados = new ArrayList<>();
        for (PedidoSugeridoBaseGridRow pedido : getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()) {
            if (pedido.isSelected()) {
                pedidosMarcados.add(pedido.getValor());
            }
        }
        return pedidosMarcados;
    }

    /**
     * Makes the given list the working set and refreshes it under a progress bar of 2 units plus 4
     * per order, so 3 orders give 14. Errors are logged and shown.
     */
    public void cargarGrillaPedidoSugerido(final List<Valor> psConItemsInicializados, final boolean usarStockPendiente) {
    	
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                try {
                	pedidosSugeridosSeleccionado = psConItemsInicializados;
                    monitor.beginTask("Obteniendo Pedidos Sugeridos", 2 + pedidosSugeridosSeleccionado.size() * 4);
                    actualizarPedidoSugerido(monitor, usarStockPendiente);
                    monitor.worked(1);
                    monitor.done();
                } catch (Exception e) {
                    logger.error("Error al cargar la grilla del pedido sugerido", e);
                    OptionDialog.openWarning("Error", e.toString());
                }
            }
        };
        runRunnableWithProgressBarForLongProcesss(true, false, runnable, "Procesando", getItemsValorComprasView(), logger);
    }

	/**
	 * Puts the line into the working order of the given supplier, compared by id. When there is
	 * none, a new order is created, the line is taken out of its old order's item set and added to
	 * the new one, and the order is appended to the working list.
	 */
	private ItemValor cambiarProveedorDeItem(ItemValor iv, Entidad proveedor) {
		Boolean reasignar = false;
		for(Valor pedidos:pedidosSugeridosSeleccionado){
			if(pedidos.getEntidad().getId().equals(proveedor.getId())){
				pedidos.addItemValor(iv);
				reasignar = true;
				break;
			}
		}
		if(!reasignar){
			Valor nuevaCompra = crearValor(null, proveedor);
			iv.getValor().getItemsValor().remove(iv);
			nuevaCompra.addItemValor(iv);
			pedidosSugeridosSeleccionado.add(nuevaCompra);
		}
		return iv;
	}
	private ItemValor actualizarProveedorFavoritoYCondiciones(ItemValor itemValor) {
		actualizarProveedorFavoritoYCondiciones(Arrays.asList(itemValor), false, null);
		return itemValor;
	}
	/**
	 * With a monitor, only stock is loaded. Without one, the nearest node per product, the list
	 * price item and the groups are loaded as well.
	 */
	private void actualizarStock(List<ItemValor> itemsValor, boolean usarStockPendiente, IProgressMonitor monitor) {
		logger.debug(new StringBuilder("actualizarStock(").append(itemsValor.size()).append(" x ItemValor").toString());
		Nodo nodoSesion = getNodoSesion();
		List<Producto> productos = getProductos(itemsValor);
		List<Short> depositosVisibles = getProductoManager().getDepositoManager().
				findCodigosDepositosVisibles(nodoSesion);
		if(monitor != null){
			monitor.subTask(new StringBuilder("Obteniendo Stock de ").
					append(productos.size()).append(" productos...").toString());
			String task = Profiler.start(new StringBuilder("Obtener Stock de ").
					append(productos.size()).append(" productos").toString());
			ProductoResultado resultado = ProductoResultado.crear().conStock(depositosVisibles);
			getProductoManager().fillProductos(nodoSesion, productos, resultado);
			Profiler.endLog(task, true);
			monitor.worked(1);
		}else{
			String task = Profiler.start(new StringBuilder("Obtener Stock, Nodo por Producto, " +
					"Lista de Precios,Grupos, Nodo por Producto Reposición Más Cercano de ").
					append(productos.size()).append(" productos").toString());
			ProductoResultado resultado = ProductoResultado.crear().conStock(depositosVisibles).
					conNxProductoMasCercano().conItemListaPrecio().conGrupos();
			getProductoManager().fillProductos(nodoSesion, productos, resultado);
			Profiler.endLog(task, true);
		}
	}
	/**
	 * Recomputes the lines' favourite supplier, cost, conditions and quantity. With a monitor,
	 * stock, list prices and groups load in separate steps that advance it five units in total;
	 * without one, a single fillProductos call loads them. An order with no supplier takes the
	 * favourite, and a different favourite, which must not be null, moves the line. Time spent in
	 * the three per-line steps is added to the profiler.
	 */
	private void actualizarProveedorFavoritoYCondiciones(List<ItemValor> itemsValor, boolean usarStockPendiente, IProgressMonitor monitor) {
		logger.debug(new StringBuilder("actualizarProveedorFavoritoYCondiciones(").append(itemsValor.size()).append(" x ItemValor").toString());

		Nodo nodoSesion = getNodoSesion();
		List<Producto> productos = getProductos(itemsValor);
		List<Short> depositos = getProductoManager().getDepositoManager().findCodigosDepositosVisibles(nodoSesion);
		if(monitor != null){
			monitor.subTask(new StringBuilder("Obteniendo Stock de ").
					append(productos.size()).append(" productos...").toString());
			String task = Profiler.start(new StringBuilder("Obtener Stock de ").
					append(productos.size()).append(" productos").toString());
			ProductoResultado resultado = ProductoResultado.crear().conStock(depositos);
			getProductoManager().fillProductos(nodoSesion, productos, resultado);
			Profiler.endLog(task, true);
			monitor.worked(1);

			monitor.subTask(new StringBuilder("Obteniendo Nodo por Producto de ").
					append(productos.size()).append(" productos...").toString());
			task = Profiler.start(new StringBuilder("Obtener Nodo por Producto de ").
					append(productos.size()).append(" productos").toString());
			Profiler.endLog(task, true);
			monitor.worked(1);

			monitor.subTask(new StringBuilder("Obteniendo Lista de Precios de ").
					append(productos.size()).append(" productos...").toString());
			task = Profiler.start(new StringBuilder("Obtener Lista de Precio de ").
					append(productos.size()).append(" productos").toString());
			getProductoManager().fillItemsListaPrecio(productos);
			Profiler.endLog(task, true);
			monitor.worked(1);

			monitor.subTask(new StringBuilder("Obteniendo Grupos de ").
					append(productos.size()).append(" productos...").toString());
			task = Profiler.start(new StringBuilder("Obtener Grupos de ").
					append(productos.size()).append(" productos").toString());
			getProductoManager().fillGrupos(productos, nodoSesion);
			Profiler.endLog(task, true);
			monitor.worked(1);

		}else{
			String task = Profiler.start(new StringBuilder("Obtener Stock, Nodo por Producto, " +
					"Lista de Precios,Grupos, Nodo por Producto Reposición Más Cercano de ").
					append(productos.size()).append(" productos").toString());
			ProductoResultado resultado = ProductoResultado.crear().conStock(depositos).
					conNxProductoMasCercano().conItemListaPrecio().
					conGrupos();
			getProductoManager().fillProductos(nodoSesion, productos, resultado);
			Profiler.endLog(task, true);
		}

		if(monitor != null){
			monitor.subTask(new StringBuilder("Actualizando proveedor favorito, costos y condiciones de compras de ").
					append(itemsValor.size()).append(" ítems...").toString());
		}
		long timeProvFavorito = 0, timeCostosCond = 0,
				timeCantCritRep = 0, time;
		for(ItemValor iv: itemsValor){

			time = System.currentTimeMillis();
			//Buscar el proveedor favorito
			Entidad proveedor = HelperListaPrecioProveedor.getProveedorFavorito(iv.getProducto(), nodoSesion, true);
			timeProvFavorito += (System.currentTimeMillis() - time);

			if(iv.getValor().getEntidad() == null){
				iv.getValor().setEntidad(proveedor);
			}else if(!proveedor.getId().equals(iv.getValor().getEntidad().getId())){
				cambiarProveedorDeItem(iv, proveedor);
			}

			time = System.currentTimeMillis();
			//actualizar costos y condiciones
			getController().actualizarCostoYCondicionesDeCompra(iv);
			timeCostosCond += (System.currentTimeMillis() - time);

			time = System.currentTimeMillis();
			//obtener cantidad x criterio de reposición
			obtenerCantidadesPorCriterioReposicion(iv, usarStockPendiente);
			timeCantCritRep += (System.currentTimeMillis() - time);

		}
		Profiler.setearAcumulado(new StringBuilder("Obtener Proveedor Favorito ").
				append(itemsValor.size()).append(" productos").toString(), timeProvFavorito);
		Profiler.setearAcumulado(new StringBuilder("Actualizar costos y condiciones ").
				append(itemsValor.size()).append(" productos").toString(), timeCostosCond);
		Profiler.setearAcumulado(new StringBuilder("Obtener cantidades por criterio de reposición ").
				append(itemsValor.size()).append(" productos").toString(), timeCantCritRep);

		if(monitor != null){
			monitor.worked(1);
		}
	}
	/**
	 * Moves the line, reloads the product's list price item, resets the manual-condition flag
	 * because the line now belongs to another supplier, and recomputes cost and conditions.
	 */
	private ItemValor cambiarProveedorYActualizarCondiciones(ItemValor iv, Entidad proveedor){
		//Cambiar al proveedor
		iv = cambiarProveedorDeItem(iv, proveedor);
		//Si se cambio de proveedor, se actualizan las condiciones tambien
		Nodo nodoSession = getNodoSesion();
		ProductoResultado resultado = ProductoResultado.crear().conItemListaPrecio();
		getProductoManager().fillProductos(nodoSession, Arrays.asList(iv.getProducto()), resultado);
		if(iv.getItemValorPedido()!=null)
			iv.getItemValorPedido().setCondicionManual(false);
		iv = getController().actualizarCostoYCondicionesDeCompra(iv);
		return iv;
	}

	/**
	 * Refreshes the working orders, clearing the stock caches of their products first. Lines that
	 * are edited and not ignored get only stock. Other lines get supplier, cost, conditions and
	 * quantity. Lines with a manual condition get neither. Lines in the second group, or without
	 * profitability, are then saved as extra objects of their orders. The orders are marked in use
	 * if not yet marked, and during the initial load the grids are rebuilt here.
	 */
	public void actualizarPedidoSugerido(IProgressMonitor monitor, boolean usarStockPendiente){
		if(pedidosSugeridosSeleccionado == null)
			pedidosSugeridosSeleccionado = getPedidoSugeridoManager().getPedidosSugeridosInicializandoItems();

		pedidosSugeridosSeleccionado.stream()
			.forEach(p-> getProductoManager().cleanStock(getProductos(p.getItemsValor())));

		List<Valor> paraActualizar = new ArrayList<Valor>();
		List<ItemValor> itemsModificados = new ArrayList<>();
		List<ItemValor> paraActualizarIV = new ArrayList<>();
		List<ItemValor> paraActualizarStock = new ArrayList<>();
		paraActualizar.addAll(pedidosSugeridosSeleccionado);
		for(Valor ps:paraActualizar){
			List<ItemValor> paraActualizarRentabilidad = new ArrayList<ItemValor>();
			for(ItemValor iv: ps.getItemsValor()){
				ItemValor ivModif = null;
				// !isNotTrue means the edited flag is TRUE; null and false both count as not
				// edited.
				if(!BooleanUtils.isNotTrue(iv.getEditado()) && !ignorarEditados){
					//si fue editado y no se ignoran los editados, solo se actualiza el stock
					//no actualizarlo si se pidio explicitamente no hacerlo
					if(iv.getItemValorPedido() == null ||
							iv.getItemValorPedido().getCondicionManual() == null ||
									!iv.getItemValorPedido().getCondicionManual())
						paraActualizarStock.add(iv);
				}else{
					//agregar a la lista de proveedor favorito y condicion
					//no actualizarlo si se pidio explicitamente no hacerlo
					if(iv.getItemValorPedido() == null ||
							iv.getItemValorPedido().getCondicionManual() == null ||
									!iv.getItemValorPedido().getCondicionManual())
						paraActualizarIV.add(iv);
					if(ivModif == null)
						ivModif = iv;
				}
				if(iv.getRentabilidad() == null){
					paraActualizarRentabilidad.add(iv);
					if(ivModif == null)
						ivModif = iv;
				}
				if(ivModif!=null)
					itemsModificados.add(ivModif);
			}
			// Profitability is computed order by order for the lines that lack it.
			if(!paraActualizarRentabilidad.isEmpty()){
				String task = Profiler.start(new StringBuilder("Actualizar rentabilidad de ").
						append(paraActualizarRentabilidad.size()).append(" productos").toString());
				getController().actualizarRentabilidad(paraActualizarRentabilidad);
				Profiler.endLog(task, true);
				paraActualizarRentabilidad.clear();
			}
		}
		if(!paraActualizarIV.isEmpty())
			actualizarProveedorFavoritoYCondiciones(paraActualizarIV, usarStockPendiente, monitor);
		if(!paraActualizarStock.isEmpty())
			actualizarStock(paraActualizarStock, usarStockPendiente, monitor);

		// Each modified line is attached as an extra object of its order, and each order is listed
		// once, before the save with saveAllItems off.
		List<Valor> valoresModificados = new ArrayList<>();
		for (Valor valor : pedidosSugeridosSeleccionado) {

			for (ItemValor itemValor : valor.getItemsValor()) {
				if (itemsModificados.contains(itemValor)) {
					valor.addObjetoAdicional(itemValor);
					if(!valoresModificados.contains(valor))
						valoresModificados.add(valor);
				}
			}
		}

		//grabar
		if(valoresModificados.size() > 0){
			if(monitor != null)
				monitor.subTask(new StringBuilder("Guardando ").
						append(itemsModificados.size()).append(" ítems actualizados").toString());
			String task = Profiler.start(new StringBuilder("Guardar ").
					append(itemsModificados.size()).append(" ítems actualizados").toString());
			grabarPedidosSugeridos(valoresModificados, false);
			Profiler.endLog(task, true);
			if(monitor != null)
				monitor.worked(1);
		}

		// Marks the orders in use once per load, after they have been refreshed.
		if(!pedidoSugeridoBloqueado){
			setPedidoSugeridoUtilizado(true);
		}

		if(bInicio){
			actualizarGrillas(monitor);
		}

	}

	protected void actualizarPSBase(){//Se usa luego de actualizarPedidoSugerido
		// Unless loading, remembers the selected suppliers by name. It then rebuilds one order row
		// per order that has lines. While loading, every row is selected. Otherwise, for each
		// remembered name, the first unselected row matching it, ignoring case, is selected, and
		// proveedoresMarcados is emptied. Example: with ACME selected before, the rebuilt ACME row
		// is selected again.
		List<String> proveedoresMarcadosInicio = new ArrayList();
		if(pedidosSugeridosSeleccionado == null){
			pedidosSugeridosSeleccionado = getPedidoSugeridoManager().getPedidosSugeridosInicializandoItems();
		}
		if(!bInicio){
			for (PedidoSugeridoBaseGridRow cgr : getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()){
				if(cgr.isSelected())
					proveedoresMarcadosInicio.add(cgr.getProveedorPedido());
			}
		}
		List<PedidoSugeridoBaseGridRow> myRows = new ArrayList<PedidoSugeridoBaseGridRow>();
		PedidoSugeridoBaseGridRow nextRow = null;
		for(Valor ps:pedidosSugeridosSeleccionado){
			if (ps.getItemsValor().size()>0) {
				if (!ps.getItemsValor().isEmpty()){
					nextRow = getController().getRow(ps, ps.getEntidad());
					myRows.add(nextRow);
				}
			}
		}
		setRows(myRows);
		if(bInicio){
			for (PedidoSugeridoBaseGridRow cgr : getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows())
				cgr.setSelected(true);
			return;
		}
		if((proveedoresMarcadosInicio!=null) && (!proveedoresMarcadosInicio.isEmpty())){
			for (String prov: proveedoresMarcadosInicio) {
				for (PedidoSugeridoBaseGridRow cgr : getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()){
					if(prov.equalsIgnoreCase(cgr.getProveedorPedido())){
						if(cgr.isSelected())
							continue;
						cgr.setSelected(true);
						break;
					}
				}
			}
			proveedoresMarcados.clear();
		}
	}

	/**
	 * Refreshes the working orders with the pending-stock parameter, then rebuilds the grids.
	 */
	private void recargarGrillas(){
		actualizarPedidoSugerido(null, Parametro.getManagerInstance().tenerCuentaStockPendiente());
		actualizarGrillas();
	}

	protected void actualizarGrillas(){
		actualizarGrillas(null);
	}

	/**
	 * Takes a snapshot of the current rows, rebuilds the order rows and reloads the item rows with
	 * product data. The snapshot's marks are then restored, matching by Valor and ItemValor.
	 * Pending stock is copied to every row, the grid gets focus, and the totals follow the first
	 * row.
	 */
	protected void actualizarGrillas(IProgressMonitor monitor){
		List<ItemPedidoSugeridoGridRow> itemsBefore = getItemsValorComprasView().getRowsReposicionSugerida();
		List<PedidoSugeridoBaseGridRow> pedidosBefore = getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows();

		actualizarPSBase();
		llenarGrillaPedidoSugerido(monitor);
		completarMarcasGrilla(pedidosBefore, itemsBefore);

		getPedidoView().getPedidosSugeridoBaseGridBuilder().refresh();
		GridAnnotatedBuilder<ItemPedidoSugeridoGridRow> itemPedidoSugeridoComprasGrid = getItemsValorComprasView().
				getItemPedidoSugeridoComprasGrid();

		List<ItemPedidoSugeridoGridRow> allRows = getItemsValorComprasView().
				getRowsReposicionSugerida();
		obtenerProductosGrilla(allRows);
		for(ItemPedidoSugeridoGridRow row: allRows){
			row.setStockPendiente(row.getProducto().getStockPendiente());
		}
		itemPedidoSugeridoComprasGrid.refresh();
		itemPedidoSugeridoComprasGrid.forceFocus();
		getTotalesComprasView().clearActiveGrid();

		//Actualizar totales
		if(itemPedidoSugeridoComprasGrid.rowCount() > 0){
			actualizarTotalesComprasView(
					itemPedidoSugeridoComprasGrid.getRow(0));
		}
	}
	/**
	 * Does the same rebuild as actualizarGrillas, but the rows come from getItems2 without the
	 * product data reload. Building the rows still reads groups and offers.
	 */
	protected void actualizarGrillasSinBD(){
		List<ItemPedidoSugeridoGridRow> items = new ArrayList<>();
		List<ItemPedidoSugeridoGridRow> itemsBefore = getItemsValorComprasView().getRowsReposicionSugerida();
		List<PedidoSugeridoBaseGridRow> pedidosBefore = getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows();

		actualizarPSBase();

		for(Valor pedido:getPedidosMarcados()){
			Set<? extends ItemValor> itemsValor = pedido.getItemsValor();
			List<ItemPedidoSugeridoGridRow> rcList = new ArrayList<>();
				for (ItemValor iv : itemsValor) {
					ItemPedidoSugeridoGridRow row = armarItemGridRow(getNodoSesion(), iv);
					rcList.add(row);
				}
			items.addAll(getItems2(pedido));
		}
		getController().ordenarItemsPorNombre(items);
		getItemsValorComprasView().mergeRowsReposicionSugerida(items, true);
		completarMarcasGrilla(pedidosBefore, itemsBefore);

		getPedidoView().getPedidosSugeridoBaseGridBuilder().refresh();
		GridAnnotatedBuilder<ItemPedidoSugeridoGridRow> itemPedidoSugeridoComprasGrid = getItemsValorComprasView().
				getItemPedidoSugeridoComprasGrid();

		itemPedidoSugeridoComprasGrid.refresh();
		itemPedidoSugeridoComprasGrid.forceFocus();

		//Actualizar totales
		getTotalesComprasView().clearActiveGrid();
		if (itemPedidoSugeridoComprasGrid.rowCount() > 0) {
			ItemPedidoSugeridoGridRow pedidoRow = itemPedidoSugeridoComprasGrid.getRow(0);
			actualizarTotalesComprasView(pedidoRow);
		}
	}
	/**
	 * One row per line of the order, in the set's order, left unsorted for the caller.
	 */
	private List<ItemPedidoSugeridoGridRow> getItems2(Valor pedidoSugerido){
		List<ItemPedidoSugeridoGridRow> rcList = new ArrayList<>();
		Set<? extends ItemValor> itemsValor;
		if(pedidoSugerido!=null){
			itemsValor = pedidoSugerido.getItemsValor();
			for (ItemValor iv : itemsValor) {
				rcList.add(armarItemGridRow(getNodoSesion(), iv));//TODO: porque no crear una estructura que mapee ItemValor->ItemPedidoSugeridoGridRow y restringir su agregado al mismo
			}
		}
		return rcList;
	}
	/**
	 * Restores marks after a rebuild. An order row takes its previous modified flag. An item row
	 * takes its modified, selected and discarded flags from the first earlier row with an equal
	 * ItemValor. Rows with no earlier match keep their new state.
	 */
	private void completarMarcasGrilla(List<PedidoSugeridoBaseGridRow> pedidosBefore,
							List<ItemPedidoSugeridoGridRow> itemsBefore) {
		//Marcas
		for (PedidoSugeridoBaseGridRow pedidoRow:getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()){
			for(PedidoSugeridoBaseGridRow ped:pedidosBefore){
				if(pedidoRow.getValor().equals(ped.getValor()))
					pedidoRow.setModificado(ped.isModificado());
			}
		}
		for (ItemPedidoSugeridoGridRow itemRow:getItemsValorComprasView().getRowsReposicionSugerida()){
			for(ItemPedidoSugeridoGridRow item:itemsBefore){
				if(item.getItemValor().equals(itemRow.getItemValor())){
					itemRow.setModificado(item.isModificado());
					itemRow.setSelected(item.isSelected());
					itemRow.setDiscarded(item.isDiscarded());
					break;
				}
			}
		}
	}






	/**
	 * Replaces the selected line's product with its replenishment parent. The new quantity is the
	 * current quantity divided by the parent's fraction, rounded up and at least 1: 25 with a
	 * fraction of 12 gives 3, and 0 gives 1. The properties of a freshly built row are copied onto
	 * the existing row object, which is marked modified before the grids are rebuilt.
	 */
	public void reemplazarHijoXPadre() {
		boolean reemplazado=false;
		//Item que se encuentra seleccionado en la grilla "Reposición sugerida"
		ItemPedidoSugeridoGridRow row = getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getSelectedRow();
		logger.debug(new StringBuilder("REEMPLAZAR HIJO POR PADRE - Producto:").append(row!=null?row.getProducto().getId():"-").toString());
		if (row!=null) {
			Nodo nodoSesion = getNodoSesion();
			Producto producto = row.getProducto();
			getProductoManager().fillPoliticaReposicionYProvForzado(producto, nodoSesion);
			if(producto.getNodoPorProdReposMasCercanoReponePorPadre() != null){
				//Llenar con stock
				getProductoManager().fillStock(producto, nodoSesion, getProductoManager().getDepositoManager().findCodigosDepositosVisibles(nodoSesion));
				//Tomo la fracción para saber si puedo reemplazar el producto hijo por un múltiplo del padre
				NodoPorProductoReposicion npprMasCercanoReponePorPadre = producto.getNodoPorProdReposMasCercanoReponePorPadre();
				if (npprMasCercanoReponePorPadre!=null) {
					//Obtengo el producto padre del item fraccionado seleccionado
					ProductoBase padre = npprMasCercanoReponePorPadre.getProductoPadre();
					if (padre!=null) {
						logger.debug(new StringBuilder("REEMPLAZAR HIJO POR PADRE - Producto Padre:").append(padre.getId()).toString());
						ItemValor iv = row.getItemValor();
						//Cambio la cantidad a pedir, calculada en base a la fracción del producto seleccionado
						//Nunca se puede quedar sin pedir por lo que como mínimo siempre tiene que pedir 1 unidad
						iv.setCantidad(BigDecimal.ONE.max(row.getCantidad().divide(npprMasCercanoReponePorPadre.getFraccion(), 0, BigDecimal.ROUND_UP)));
						//Asigno el producto padre
						iv.setProducto(padre);
						getController().actualizarCostoYCondicionesDeCompra(iv);
						ProductoResultado resultado = ProductoResultado.crear().conOfertas();
						getProductoManager().fillProductos(nodoSesion, Arrays.asList(iv.getProducto()), resultado);
						BeanUtils.copyProperties(armarItemGridRow(nodoSesion, iv), row);
						row.setModificado(true);
						//Actualizo las grillas
						actualizarGrillas();
						getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
						reemplazado=true;
					}
				}
			}
			// A product without a parent, or without a parent-replenishment node, reaches this
			// warning.
			if (!reemplazado) {
				logger.debug("REEMPLAZAR HIJO POR PADRE - FIN: no hay producto padre");
				OptionDialog.openWarning("Reponer por Padre", new StringBuilder("El producto seleccionado (").append(row.getProducto().getDescripcion()).append(") no tiene configurado un producto padre para la reposición.").toString());
			}
		} else {
			OptionDialog.openWarning("Reponer por Padre - Item No Seleccionado", "Debe seleccionar el item fraccionado que se desea reponer en base a su producto padre.");
		}
	}










	/**
	 * Writes the queried stock on each target row that has a line and marks the row modified.
	 * Lines and suppliers are not changed.
	 */
	private void completarStockInterconsultaStock(InterconsultaStockResult interconsultaStockResult
																								 , Long idNodo) {
		List<ItemPedidoSugeridoGridRow> itemsACambiarProveedor= getItemsACambiarProveedor();





		logger.debug(new StringBuilder("Cantidad productos a cambiar proveedor :").append(itemsACambiarProveedor.size()).toString());








		for (ItemPedidoSugeridoGridRow itemPedidoRow : itemsACambiarProveedor) {
			logger.debug(new StringBuilder("Producto a modificar :").append(itemPedidoRow.getProducto().getNombre()).toString());
			if(itemPedidoRow.getItemValor() != null){//se verifica que se este mostrando en la grilla contad item

				BigDecimal stock  = interconsultaStockResult.getStock(itemPedidoRow.getProducto().getId(), idNodo);
				logger.debug(new StringBuilder("Stock :").append(stock.toString()).toString());
				itemPedidoRow.setStockEnProveedor(stock);
				itemPedidoRow.setModificado(true);
			}
		}
		getPedidoView().getPedidosSugeridoBaseGridBuilder().refresh();
		getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
	}

	/**
	 * Lets the user pick one supplier configured for the stock service, without auto-confirming a
	 * single result. Returns null when no row is chosen.
	 */
	public EntidadThin findProveedoresConfiguradosWSStock() {
		List<EntidadThin>  proveedores = getProveedorManager().findProveedoresConsultaStock();
		EntidadSearchDialog dialog = new EntidadSearchDialog(EntidadThin.class
				, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
				,proveedores);
		dialog.setConfirmWhenUniqueResult(false);
		dialog.setOpenWhenNoResults(false);
		EntidadSearchGridRow entRow= dialog.show();

		EntidadThin proveedor = null;
		if (entRow != null) {
			proveedor= (EntidadThin)entRow.getEntidad();
		}
		return  proveedor;
	}


	/**
	 * Fills the supplier-stock column without changing suppliers. The validating entity of the
	 * chosen supplier decides between node interconsulta and the supplier's web service.
	 */
	public void buscarStockEnProveedor() {
		final EntidadThin proveedor= findProveedoresConfiguradosWSStock();

		if (proveedor ==  null) {
			logger.warn("No se encontraron proveedores configurados para la consulta de Stock en el Proveedor");
			NotifierDialog.notify("@@Attention", "@@NoSuppliersConfiguredForStockService", NotificationType.WARN);
			return;
		}
		// Products come from the selected rows of the item grid, while the stock values are
		// written to the rows returned by getItemsACambiarProveedor.
		List<Producto> productos = obtenerProductosGrilla(getItemsValorComprasView().getRowsSelectedPedidoSugerido());
		EntidadThin entidad = getProveedorManager().getEnteValidadorConsultaStock(proveedor);








		if ((entidad != null) && (entidad.getTipoEntidad()!= null) && (entidad.getTipoEntidad().getId().equals(TipoEntidad.ID_NODOS))) {
			interconsultaStockCompletarStockEnProveedor(entidad.getId(), productos);

		}

		if ((entidad != null) && (entidad.getTipoEntidad()!= null) && (entidad.getTipoEntidad().getId().equals(TipoEntidad.ID_ENTE_VALIDADORES))) {
			consultaStockWSProveedor(entidad,false,proveedor);

		}
	}

	/**
	 * Sends the target rows that have a barcode to the validating entity's web service. Quantities
	 * are truncated to int, so 2.7 becomes 2, and a product on two rows keeps the later row's
	 * quantity. Old stock values are cleared first. A missing service or an empty answer shows an
	 * error notice.
	 */
	private void consultaStockWSProveedor(EntidadThin entidadValidadora, Boolean cambiarProveedor, Entidad provElegido) {
		HashMap<ProductoBase, Integer> productosCant = new HashMap<ProductoBase, Integer>();
		List<ItemPedidoSugeridoGridRow> itemsACambiarProveedor= getItemsACambiarProveedor();
		limpiarStockProductosNoEncontadosWS();
		for (ItemPedidoSugeridoGridRow row: itemsACambiarProveedor) {
			if (StringUtils.isNotEmpty(row.getProducto().getCodigoBarra()))
				productosCant.put(row.getProducto(),row.getCantidad().intValue());
		}
		if (!CollectionUtils.isEmpty(productosCant)) {
			// The validating entity's configuration at the session node picks the web-service
			// implementation by its format.
			NodoPorEntidad npe = getNodoPorEntidadManager().findByNode(entidadValidadora, getNodoSesion());
			IWebServicesProveedores proveedorWS = getController().getProveedorWS(npe.getTipoFormato());
			List<ResultadoConsultStockWS> resultado = null;
			logger.debug(new StringBuilder("Proveedor WS ").append(proveedorWS).toString());
			if (proveedorWS!= null) {
				resultado= proveedorWS.consultaDisponibilidadProducto(npe, productosCant);
			}
			if ((resultado == null) || (resultado.isEmpty()))  {
				logger.error("Error al acceder al servicio web del proveedor. Revise si hay acceso a internet.");
				NotifierDialog.notify("@@ErrorEnServicioWeb","@@NoSePudoRealizarConsultaStockProveedor",NotificationType.ERROR);
				return;
			} else {
				logger.debug("Se accedió correctamente al servicio web del proveedor");
			}
			completarStockConsultaWSProveedor(entidadValidadora, resultado,cambiarProveedor,provElegido);
		}

	}

	/**
	 * Shows the answers sorted by product name; response 1 is handled as cancel. Each answer
	 * updates the first matching target row: an available state writes 99999 as stock, and any
	 * other state writes 0. When changing suppliers, available rows on another supplier move to
	 * the chosen one, and unavailable rows on it go to the next priority supplier. The screen is
	 * then marked edited and rebuilt.
	 */
	private void completarStockConsultaWSProveedor(EntidadThin entidadValidadora, List<ResultadoConsultStockWS> resultado,Boolean cambiaProveedor,Entidad provElegido) {

		List<ConsultaStockRespuestaWSGridRow> rowsResultado = crearRowsResultadoWS(resultado);
		ordenar(rowsResultado);
		if (rowsResultado.size()>0) {


			ConsultaStockRespuestaWSDialog dialog = new ConsultaStockRespuestaWSDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
					, rowsResultado);
			int respuesta = dialog.show();
			if (respuesta == 1) {
				NotifierDialog.notify("@@WebService","@@VendorResponseInputWasCanceled", NotificationType.INFO);
				return;
			}


			List<ItemPedidoSugeridoGridRow> itemsACambiarProveedor= getItemsACambiarProveedor();

			logger.debug(new StringBuilder("Cantidad productos a cambiar proveedor :").append(resultado.size()).toString());
			List<ItemPedidoSugeridoGridRow> itemsActualizar = new ArrayList<>();
			List<ItemPedidoSugeridoGridRow> itemsOtroProv = new ArrayList<>();
			for (ResultadoConsultStockWS res: resultado) {

				// Solo se actualiza la primera fila del producto consultado
				for (ItemPedidoSugeridoGridRow row: itemsACambiarProveedor) {
					if (row.getProducto().getId().equals(res.getProducto().getId()) ) {
						logger.debug(new StringBuilder("Producto a modificar :").append(row.getProducto().getNombre()).toString());
						logger.debug(new StringBuilder("Stock :").append(res.getResultado()).toString());
						BigDecimal stock = BigDecimal.ZERO;





						if (res.getEstado().equals(ResultadoConsultStockWS.DISPONIBLE)) {
							stock = new BigDecimal(99999);
							if ((cambiaProveedor) &&  (!provElegido.equals(row.getItemValor().getValor().getEntidad()))) {
								itemsActualizar.add(row);
							}
						} else {
							if ((cambiaProveedor) && (row.getProveedor().getId().equals(provElegido.getId()))) {
								itemsOtroProv.add(row);
							}
						}
						row.setStockEnProveedor(stock);
						row.setModificado(true);
						break;
					}
				}

			}
			if ((cambiaProveedor) && (itemsActualizar.size()>0) && (provElegido != null)) {
				for (ItemPedidoSugeridoGridRow ivRow: itemsActualizar) {
					cambiarProveedorYActualizarCondiciones(ivRow.getItemValor(), provElegido);
					ivRow.getItemValor().setEditado(true);
					ivRow.setModificado(true);
				}
				proveedoresMarcados.add(provElegido.getNombreCorto());
			}
			if ((cambiaProveedor) && (itemsOtroProv.size()>0) && (provElegido != null)) {
				for(ItemPedidoSugeridoGridRow ivRow : itemsOtroProv){
					cambiarSiguienteProveedorPrioridad(ivRow, provElegido);
					ivRow.getItemValor().setEditado(true);
					ivRow.setModificado(true);
				}
			}

			if ((cambiaProveedor) ) {
				setPedidoSugeridoEditado(true);
				actualizarGrillas();
			}
			getPedidoView().getPedidosSugeridoBaseGridBuilder().refresh();
			getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();



		} else {
			logger.error("Error al acceder al servicio web del proveedor.");
			NotifierDialog.notify("@@ErrorEnServicioWeb","@@NoSePudoRealizarConsultaStockProveedor",NotificationType.ERROR);
			return;

		}

	}

	/**
	 * Sorts by product name; the names must not be null.
	 */
	private void ordenar(List<ConsultaStockRespuestaWSGridRow> rows){
		Collections.sort(rows,(ConsultaStockRespuestaWSGridRow r1, ConsultaStockRespuestaWSGridRow r2) -> {
			String prod1 = r1.getNombreProducto();
			String prod2 = r2.getNombreProducto();
			return prod1.compareTo(prod2);
		});
	}

	private List<ConsultaStockRespuestaWSGridRow> crearRowsResultadoWS(List<ResultadoConsultStockWS> resultado) {
		List<ConsultaStockRespuestaWSGridRow> list = new ArrayList<>();
		ConsultaStockRespuestaWSGridRow row = null;
		for (ResultadoConsultStockWS res: resultado) {
			row = new ConsultaStockRespuestaWSGridRow();
			row.setNombreProducto(res.getProducto().getNombre());
			row.setCantConsultada(res.getCantidadConsultada());
			row.setEstado(res.getEstado());
			row.setObservaciones(res.getObservaciones());
			row.setOfertas(res.getOfertas());
			list.add(row);
		}
		return list;
	}

	/**
	 * REST fallback filtered to the one node. Returns null unless the response exists and reports
	 * ok.
	 */
	private InterconsultaStockResult interConsultaStockRestTemplate(List<Producto> productos,
																																	Long idNodo ){
	    List<Long> nodosAFiltrar = new ArrayList<Long>();
	    nodosAFiltrar.add(idNodo);
	    InterconsultaStockResponseWS interconsultaStockResponseWS = getInterconsultaStockWsManager().interconsultaStock(idNodo, productos, nodosAFiltrar);
	    if (interconsultaStockResponseWS != null && interconsultaStockResponseWS.isOk()){
	   	 logger.debug("Se accedió correctamente al servicio web de interconsulta de stock");
	        return new InterconsultaStockResult(interconsultaStockResponseWS.getStockProductosSucursales());
	    }else {
	   	        return null;
	    }
	}

	/**
	 * Zeroes the supplier stock on target rows that have a pedido detail. Unlike
	 * limpiarStockEnProveedor, the lines keep their value, and rows outside the targets are not
	 * touched.
	 */
	private void limpiarStockProductosNoEncontadosWS() {
		for (ItemPedidoSugeridoGridRow itemPedidoRow : getItemsACambiarProveedor()) {
			if (itemPedidoRow.getItemValor().getItemValorPedido() != null) {
				itemPedidoRow.setStockEnProveedor(BigDecimal.ZERO);
			}
		}
	}

	/**
	 * Makes the same query with the same fallback as
	 * interconsultaStockCambiarProveedorStockEnProveedor, but the result only fills the stock
	 * column.
	 */
	private void interconsultaStockCompletarStockEnProveedor(Long idNodo, List<Producto> productos) {
		if (!CollectionUtils.isEmpty(productos))  {
			InterconsultaStockWsClient icswc = new InterconsultaStockWsClient (getLocalSession());
			List<DetallesPorNodoJS> detallesPorNodoJS=null;

			detallesPorNodoJS = icswc.interconsultaStockConApiIds(getNodoSesion(), productos, Arrays.asList(idNodo));
			InterconsultaStockResult interconsultaStockResult = null;
			if (detallesPorNodoJS != null && !detallesPorNodoJS.isEmpty()) {
				interconsultaStockResult = icswc.transformJSAPI(detallesPorNodoJS);
			}
			if(interconsultaStockResult == null) {
				interconsultaStockResult=interConsultaStockRestTemplate(productos,idNodo );
			}
			if(interconsultaStockResult == null) {
				logger.error("Error al acceder al servicio web de interconsulta de stock. Revise si hay acceso a internet.");
				PlatformUI.getWorkbench().getDisplay().asyncExec(()->{
					NotifierDialog.notify("@@ErrorEnServicioWeb","@@NoSePudoRealizarInterconsultaStock", NotificationType.ERROR);
				});
				return;
			} else {
				logger.debug("Se accedió correctamente al servicio web de interconsulta de stock");
			}
			if (interconsultaStockResult.hasAnyStocks()) {
				completarStockInterconsultaStock(interconsultaStockResult, idNodo);
			} else {
				limpiarStockProductosNoEncontadosWS();
			}
		}

	}

	/**
	 * Permite mostrar el diálogo de búsqueda de listas de precios habiendo completado un producto
	 */
	public void mostrarProveedores(){

		// Needs a selected item row. Loads the list price item for its product and shows the
		// price-list search, with a listener that warns when no list is found. It then applies the
		// chosen supplier and removes the listener.
		INodoGrupoListaProveedorManager  grupoListaProveedorManager = getNodoGrupoListaProveedorManager();

		Nodo nodoSession = getNodoSesion();

		ProductoResultado resultado = ProductoResultado.crear().conItemListaPrecio();

		Producto producto = getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getSelectedRow().getItemValor().getProducto();

		getProductoManager().fillProductos(nodoSession, Arrays.asList(producto), resultado);



		ListaPreciosSearchDialog dialog = new ListaPreciosSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
																	   getProveedorManager(),
			   														   getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getSelectedRow().getProducto(),
																	   grupoListaProveedorManager,
																	   nodoSession,
																	   null);
		IProductoManager.SearchListener searchListener= new IProductoManager.SearchListener() {

			@Override
			public void similaritySearchEvent() {
				NotifierDialog.notify("@@PriceLists", "@@NoListsWereFoundForThisProduct", NotificationType.WARN);
			}
		};
		grupoListaProveedorManager.addSearchListener(searchListener);







		dialog.show();


		cambiarProveedorListaPrecios(dialog.getProveedor(), getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getSelectedRow());



		grupoListaProveedorManager.removeSearchListener(searchListener);





	}


	private void cambiarProveedorListaPrecios(Entidad proveedor, ItemPedidoSugeridoGridRow selectedRow) {
		// Applies only when a supplier was chosen, the row is selected and has a supplier, and the
		// supplier ids differ. The line then moves and is marked edited, its order is saved with
		// all its items, and the grids are rebuilt from memory.
		if ((proveedor != null)




				&& (selectedRow != null) && (selectedRow.getProveedor() != null)

				&& (!selectedRow.getProveedor().getId().equals(proveedor.getId()))) {
			cambiarProveedorYActualizarCondiciones(selectedRow.getItemValor(), proveedor);
			selectedRow.getItemValor().setEditado(true);
			selectedRow.getItemValor().getValor().addObjetoAdicional(selectedRow.getItemValor());
			grabarPedidosSugeridos(Arrays.asList(selectedRow.getItemValor().getValor()), true);
			//Actualizo las grillas
			actualizarGrillasSinBD();
		}
	}

	/**
	 * Permite quitar los ítems con cantidad negativa o cero de los valores en caso de que así se especifique.
	 */
	public void limpiarCampos() {
		// The question is asked once; answering no leaves every row in place and only rebuilds the
		// grids. Rows with a quantity of 0 or below, such as -2 or 0 but not 0.5, leave their
		// order and the grid, and order rows that lost their last line are removed. These lines
		// are not added to ipsEliminadosManualmente.
		boolean opcion = OptionDialog.openQuestion("Limpieza de Campos",
										"¿Desea eliminar las líneas con cantidades en cero o negativo?");
		List<ItemPedidoSugeridoGridRow> items = getItemsValorComprasView().getRowsReposicionSugerida();
		for(ItemPedidoSugeridoGridRow item: items){
			//Si se seleccionó borrar y el ítem tiene una cantidad <= 0 se elimina
			if(opcion && BigDecimal.ZERO.compareTo(item.getCantidad()) >= 0){
				Valor val =  item.getItemValor().getValor();
				val.removeItemValor(item.getItemValor());

				getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().removeRow(item);
				//Obtengo la fila del pedido de la cuál pasa a estar en blanco
				for(PedidoSugeridoBaseGridRow pRow:getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()){
					if(pRow.isSelected() && pRow.getValor().equals(val)){
						pRow.setModificado(true);
					}
					//En caso de que el valor no tenga ítems se quita de la grilla
					if(pRow.getValor().getItemsValor().isEmpty()){
						getPedidoView().getPedidosSugeridoBaseGridBuilder().removeRow(pRow);
					}
				}
			}
		}
		actualizarGrillas();
	}

	/**
	 * Duplica el item seleccionado agregando un nuevo itemsPedidoSugerido el cual luego se puede editar pero no modificar sus datos base como el producto
	 */
	public void duplicarRow(){
		// Needs a selected row. The copy is a new line in the same order with the source's
		// properties, product, condition, four discounts and two expected quantities. Errors while
		// filling rubro, manufacturer and base data are printed, and the row is still inserted
		// right below the source and selected.
		int intSelRow = getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getSelectedRowIndex();
		ItemPedidoSugeridoGridRow item = getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getSelectedRow();
		Valor pedidoSugerido = item.getItemValor().getValor();
		ItemValor itemValor = getValorManager().addItemValor(pedidoSugerido);
		itemValor.copyPropertiesFrom(item.getItemValor());
		itemValor.setProducto(item.getProducto());
		//descuentos
		ItemValorPedido ivp = itemValor.updateItemValorPedido();
		if(item.getItemValor().getItemValorPedido()!=null){
			ItemValorPedido ivpOrigen = item.getItemValor().getItemValorPedido();
			ivp.setCondicionProveedor(ivpOrigen.getCondicionProveedor());
			ivp.setDescuento1Esperado(ivpOrigen.getDescuento1Esperado());
			ivp.setDescuento2Esperado(ivpOrigen.getDescuento2Esperado());
			ivp.setDescuento3Esperado(ivpOrigen.getDescuento3Esperado());
			ivp.setDescuento4Esperado(ivpOrigen.getDescuento4Esperado());
			ivp.setCantidad1Esperado(ivpOrigen.getCantidad1Esperado());
			ivp.setCantidad2Esperado(ivpOrigen.getCantidad2Esperado());
		}
		ItemPedidoSugeridoGridRow ipsgr = new ItemPedidoSugeridoGridRow(itemValor);
		Nodo nodoSesion = getNodoSesion();		
		try {
			// 2: rubro, 3: fabricante
			Grupo rubro = getController().getGrupoManager().getGrupoUnico(2L,itemValor.getProducto().getGruposProducto(), nodoSesion);
			if(rubro!=null)
				ipsgr.setRubro(rubro.getNombreCorto());
			Grupo fabricante = getController().getGrupoManager().getGrupoUnico(3L,itemValor.getProducto().getGruposProducto(), nodoSesion);
			if(fabricante!=null)
				ipsgr.setFabricante(fabricante.getNombreCorto());
			ipsgr = getController().setInformacionCalculadaBaseItemRow(ipsgr, itemValor);
			ipsgr.setModificado(true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().addRow(intSelRow+1, ipsgr);
		getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
		getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().selectRow(ipsgr);
	}
	
	/**
	 * Elimina los items marcados como descartados o, si no hay ninguno, el item seleccionado.
	 */
	public void eliminarItem(){

		// Deletes the lines marked discarded, or the selected line when none is marked. The
		// selection then falls back to the last row, the totals follow the selected or the first
		// row, and the product view is cleared when the grid is empty.
		GridAnnotatedBuilder<ItemPedidoSugeridoGridRow> grid = getItemsValorComprasView().getItemPedidoSugeridoComprasGrid();
		//Tomo una copia para manipular la coleccion mientras se eliminan rows
		List<ItemPedidoSugeridoGridRow> itemList = new ArrayList<ItemPedidoSugeridoGridRow>();
		itemList.addAll(grid.getGridRows());
		Boolean marked  = false;
		for (ItemPedidoSugeridoGridRow item : itemList) {
			if(item.isDiscarded()){
				eliminarItem(item);
				marked = true;
			}
		}
		//Sin items marcados se elimina el seleccionado
		if(!marked){
			eliminarItem(grid.getSelectedRow());
		}
		if(grid.getSelectedRowIndex()<0){
			grid.selectCell(grid.getLastRow());
		}else{
			grid.selectCell(grid.getSelectedRow());			
		}
		getController().getTotalesComprasView().clearActiveGrid();
		if(grid.getGridRows().size()>0){
			if(grid.getSelectedRow()!=null){
				actualizarTotalesComprasView(grid.getSelectedRow());
				getController().fireProductoChanged(grid.getSelectedRow().getProducto());
			}else{
				actualizarTotalesComprasView(grid.getRow(0));
				getController().fireProductoChanged(grid.getRow(0).getProducto());
			}
		}else{
			getController().fireProductoChanged(null);
		}
	}

	/**
	 * Elimina un item  de la grilla (Eliminar Item)
	 * @param item El item a borrar
	 */
	private void eliminarItem(ItemPedidoSugeridoGridRow item) {
		// A null row does nothing. A valid line with a positive vale or encargo quantity asks
		// first, and a null quantity is shown as 0, for example 3 with encargo and 0 with vale.
		if(item == null)
			return;
		String mensaje= null;
		ItemValor itemValor = item.getItemValor();
		if(item.isValid()){
			if(BigDecimalUtils.positive(itemValor.getCantidadEnVale()) || BigDecimalUtils.positive(itemValor.getCantidadEncargada())){
				String encargo = itemValor.getCantidadEncargada()==null?"0":itemValor.getCantidadEncargada().toString();
				String vale = itemValor.getCantidadEnVale()==null?"0":itemValor.getCantidadEnVale().toString();
				mensaje = "El producto " + item.getProducto().getNombreCorto() +"\n tiene " + encargo + " unidades con encargo y " + vale + " unidades con vale. \n\n\u00bfConfirma la eliminaci\u00f3n?"; 
			}
		}
		if(mensaje==null || OptionDialog.openQuestion("Eliminaci\u00f3n de Items", mensaje))
			eliminarRowPS(item);
	}
	
	/**
	 * Borra el registro del item y lo elimina de la tabla
	 * @param item Row a eliminar de la tabla
	 */
	private void eliminarRowPS(ItemPedidoSugeridoGridRow item) {
		// Cancels the line, removes it from its order with the false flag, and records it so
		// confirmation deletes it; the row then leaves the grid.
		Valor val = item.getItemValor().getValor();
		ItemValor iv = item.getItemValor();
		iv.setEstadoItemValor(EstadoItemValor.CANCELADO);
		val.removeItemValor(iv, false);
		ipsEliminadosManualmente.add(iv);
		getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().removeRow(item);
		//Marca como modificado el pedido seleccionado del item y quita los pedidos que quedaron sin items
		for (PedidoSugeridoBaseGridRow pRow : getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()){
			if(pRow.isSelected() && pRow.getValor().equals(val))
				pRow.setModificado(true);
			if(pRow.getValor().getItemsValor().isEmpty()){
				getPedidoView().getPedidosSugeridoBaseGridBuilder().removeRow(pRow);
			}
		}
	}
	
	/**
	 * Graba los items seleccionados del pedido sugerido como pedidos activos, fusionandolos con pedidos existentes si corresponde
	 * @param monitor Monitor de progreso
	 * @return true si se grabo correctamente
	 */
	public boolean grabarConfirmacionPedidoSugerido(IProgressMonitor monitor){
		// The in-use mark is released first, so it stays released even if the save fails.
		setPedidoSugeridoUtilizado(false);
		List<ItemPedidoSugeridoGridRow> seleccionados = obtenerRowsSeleccionadas();
		Set<Entidad> proveedores = new HashSet<Entidad>();
		// Rows with a quantity of 0 or below are marked discarded. Suppliers are collected from
		// the orders of the rows that are not discarded, to ask about merging.
		for (ItemPedidoSugeridoGridRow cgr : seleccionados) {
			if(cgr.getCantidad().compareTo(BigDecimal.ZERO) <= 0) {
				cgr.setDiscarded(true);
				continue;
			}
			if(!cgr.isDiscarded()) {
				Entidad proveedor = cgr.getItemValor().getValor().getEntidad();
				if(!proveedores.contains(proveedor))
					proveedores.add(proveedor);
			}
		}
		Map<Long, Pedido> pedidosFusion = obtenerPedidosExistentesAFusionar(proveedores);
		Map<Long, Talonario> mapTalonario = new HashMap<Long, Talonario>();
		List<ItemValor> ipsABorrar = new ArrayList<ItemValor>();
		monitor.beginTask("Grabando pedidos sugeridos...", seleccionados.size());
		try {
			for (ItemPedidoSugeridoGridRow cgr : seleccionados) {
				if(!cgr.isDiscarded()) {
					// Target order per supplier id: either a chosen active order, or a new
					// supplier order with that supplier and its transmission type, which is kept
					// for later rows.
					Pedido pedido = pedidosFusion.get(cgr.getProveedor().getId());
					ItemValor itemValor = cgr.getItemValor();
					Valor pedidoSugerido = itemValor.getValor();
					if(pedido == null) {
						monitor.subTask("Creando pedido activo");
						pedido = (Pedido) getValorManager().crearValor(TipoValor.ID_PEDIDO_A_PROVEEDOR);
						getCoreManager().getGenericEntidadManager().setEntidadValor(pedido, pedidoSugerido.getEntidad());
						pedido.setTipoTransmision(getProveedorManager().getTipoTransmisionDelProveedor(pedidoSugerido.getEntidadThin(), getNodoSesion()));
						pedidosFusion.put(cgr.getProveedor().getId(), pedido);
					}
					monitor.subTask("Creando item: " + cgr.getProducto().getNombreCorto());
					boolean fusionado = false;
					ItemValor nuevoItemValor = itemValor;
					// The first existing line the controller allows to merge absorbs the quantity
					// and has its amount recomputed; for example 4 plus 6 gives 10 times its unit
					// price. Otherwise a new line copies the quantity, product, sale price, base
					// price as cost price, cost as unit price, the edited flag, and the pedido
					// detail without its id, creation user, item, remito and factura.
					for (ItemPedido det : pedido.getItemsPedido()) {
						if(!getController().itemsPuedenFusionarse(det, nuevoItemValor))
							continue;
						BigDecimal cantidadAPedir = det.getCantidadAPedir();
						det.setCantidadAPedir(nuevoItemValor.getCantidadAPedir().add(cantidadAPedir));
						det.setMonto(det.getCantidadAPedir().multiply(det.getPrecioUnitario()));
						fusionado = true;
						break;
					}
					if(!fusionado) {
						ItemPedido iv = (ItemPedido) getCoreManager().getItemValorManager().crearItemValor(pedido.getTipoValor());
						BigDecimal cantidadAPedir = cgr.getCantidad();
						iv.setCantidadAPedir(cantidadAPedir);
						iv.setProducto(cgr.getProducto());
						iv.setValor(pedido);
						iv.setPrecio(cgr.getPrecioVenta());
						iv.setPrecioCosto(cgr.getPrecioBase());
						iv.setPrecioUnitario(cgr.getCosto());
						iv.setMonto(cantidadAPedir.multiply(iv.getPrecioUnitario()));
						iv.setEditado(cgr.isEditado());
						if(itemValor.getItemValorPedido() != null) {
							ItemValorPedido ivp = iv.updateItemValorPedido();
							BeanUtils.copyProperties(itemValor.getItemValorPedido(), ivp, new String[]{"id", "usuarioCreacion", "itemValor", "remito", "factura"});
						}
						pedido.getItemsPedido().add(iv);
					}
					getCoreManager().getConceptoManager().fillValoresConcepto(pedido);
					getCoreManager().getConceptoManager().recalcularValoresConcepto(pedido);
					// The suggested line leaves its order, is cancelled, and is queued for
					// deletion in the same save.
					pedidoSugerido.removeItemValor(itemValor, false);
					itemValor.setEstadoItemValor(EstadoItemValor.CANCELADO);
					ipsABorrar.add(itemValor);
				} else {
					monitor.subTask("Eliminando item descartado");
					// Discarded rows go through eliminarItem, which may ask for confirmation.
					eliminarItem(cgr);
				}
				monitor.worked(1);
			}
			List<Operacion> operacionesPedidoSugerido = new ArrayList<Operacion>();
			List<Operacion> operacionesConfirmarPedidosSugeridos = new ArrayList<Operacion>();
			monitor.subTask("Generando operacion Armar Pedido");
			TipoOperacion toArmarPed = getCoreManager().getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_ARMAR_PEDIDO);
			// Builds one Armar Pedido operation per target order, with the order's own state
			// cleared and the operation state set to ACTIVO.
			for (Pedido pedido : pedidosFusion.values()) {
				Operacion o = getCoreManager().getOperacionManager().obtenerOperacion(toArmarPed, pedido);
				for (OperacionValor ov : o.getOperacionesValor()) {
					ov.getValor().setEstado(null);
					ov.setEstado(new EstadoValor(EstadoValor.ACTIVO));
				}
				operacionesPedidoSugerido.add(o);
			}
			TipoOperacion toConfirmarRC = getCoreManager().getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_CONFIRMAR_REPOSICION_CONTINUA);
			monitor.subTask("Generando operacion Reposicion Continua");
			// A Confirmar Reposición Continua operation is built for each working order whose
			// supplier has a target order.
			for (Valor pedidoSugerido : pedidosSugeridosSeleccionado) {
				if(pedidosFusion.containsKey(pedidoSugerido.getEntidad().getId())) {
					Operacion crc = getCoreManager().getOperacionManager().obtenerOperacion(toConfirmarRC, pedidoSugerido);
					operacionesConfirmarPedidosSugeridos.add(crc);
				}
			}
			monitor.subTask("Grabando pedidos generados");
			ipsABorrar.addAll(ipsEliminadosManualmente);
			ipsEliminadosManualmente.clear();
			// Everything is written in one guardar call: the order operations, the talonario
			// values, the confirmations, and the lines to delete, including those deleted by hand.
			getController().getPedidoActivoManager().guardar(operacionesPedidoSugerido, mapTalonario.values(), operacionesConfirmarPedidosSugeridos, ipsABorrar);
			monitor.done();
			return true;
		} catch (ValidationException e) {
			// Validation errors are joined into one message. Any failure returns false.
			String serror = "";
			for (Object obj : e.getErrors()) {
				serror = serror + ((ValidationException) obj).getMessage();
			}
			logger.error("Error de Validacion" + serror, e);
			OptionDialog.openWarning("Errores: " + e.getErrors().size(), serror);
			return false;
		} catch (Exception e) {
			logger.error("Error al grabar el Pedido Sugerido " + Arrays.toString(pedidosSugeridosSeleccionado.toArray()), e);
			OptionDialog.openWarning("Error", "Error al grabar el Pedido Sugerido");
			return false;
		}
	}
			
	/**
	 * Obtiene las rows seleccionadas
	 * @return
	 */
	protected List<ItemPedidoSugeridoGridRow> obtenerRowsSeleccionadas(){
		// Selected rows plus discarded ones; with nothing selected, every row. Example: 10 rows
		// with 2 selected and 1 discarded give 3.
		List<ItemPedidoSugeridoGridRow> seleccionados = new ArrayList<ItemPedidoSugeridoGridRow>();
		boolean sinSeleccion = true;
		for (ItemPedidoSugeridoGridRow cgr : getItemsValorComprasView().getRowsReposicionSugerida()){
			if (cgr.isSelected()) {
				seleccionados.add(cgr);
				sinSeleccion = false;
			} else if (cgr.isDiscarded()) {
				seleccionados.add(cgr);
			}
		}
		//Sin seleccion se toman todas las rows
		if (sinSeleccion) {
			seleccionados.clear();
			seleccionados.addAll(getItemsValorComprasView().getRowsReposicionSugerida());
		}
		
		return seleccionados;
	}
	
	
	/**
	 * Obtiene los pedidos existentes a fusionar
	 * @param proveedores
	 *  	Proveedores existentes
	 * @return
	 */
	protected Map<Long, Pedido> obtenerPedidosExistentesAFusionar(final Set<Entidad> proveedores){
		// Runs on the UI thread through syncExec. Suppliers are asked about in set order. The code
		// treats 0 as yes and 3 as no, turns 1 into yes for every remaining supplier, and turns 2
		// into no for every remaining one. Yes opens the merge dialog, and the chosen order is
		// stored by supplier id. Closing that dialog without a choice repeats the question, or
		// reopens the dialog after yes for all. Any other answer also repeats the question.
		final Map<Long, Pedido> pedidosFusion = new HashMap<Long, Pedido>();
		Display.getDefault().syncExec(()->{
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			boolean preguntar = true;
			int opcion = -1;
			for (Entidad prov: proveedores) {
				// Active orders are looked up by supplier code; a supplier with none is skipped
				// without a question.
				List<Pedido> pedidoExistente = getController().getPedidoActivoManager().getPedidos(prov.getCodigo());
				if(pedidoExistente.isEmpty())
					continue;
				while (true) {
					if(preguntar) {
						LinkedHashMap<String, int[]> buttonData = new LinkedHashMap<String, int[]>();
				        buttonData.put("Si", new int[]{SWT.CTRL, 's'});
				        buttonData.put("&TODOS SI", new int[]{SWT.CTRL, 't'});
				        buttonData.put("TO&DOS NO", new int[]{SWT.CTRL, 'd'});
				        buttonData.put("&No", new int[]{SWT.CTRL, 'n'});
						OptionDialog ms = new OptionDialog(
								"@@AttentionThereAreActiveOrdersToTheSupplier", 
								null,
								MessagesManager.tra("@@WouldYouLikeToIncludeTheProductsInAnExistingOrder") + "(" + prov.getNombreCorto() + ")", 
								3, 
								buttonData, 
								0);
						opcion = ms.open();
						if(opcion == 1) {
							opcion = 0;
							preguntar = false;
						}
						else if(opcion == 2) {
							opcion = 3;
							preguntar = false;
						}
					}
					if (opcion == 3) break;
					if(opcion == 0) {
				    	FusionPedidoSugeridoDialog dialog = new FusionPedidoSugeridoDialog(shell, pedidoExistente, getController().getPedidoActivoManager());
						FusionPedidoSugeridoGridRow pedidoRow= dialog.show();
						if(pedidoRow!=null) {
							Pedido pedido = pedidoRow.getItem();
							pedidosFusion.put(pedido.getEntidad().getId(), pedido);
							break;
						}
					}
				}
			}
		});
		return pedidosFusion;
	}
	
	/**
	 * Metodo que setea los valores de los pedidos sugeridos en le grid que se van a procesar
	 * @param pedidos
	 */
	public void setRows(List<PedidoSugeridoBaseGridRow> pedidos){
        // Replaces the order rows and focuses the first one when there is one.
        if (getPedidoView().getPedidosSugeridoBaseGridBuilder() != null){
            getPedidoView().getPedidosSugeridoBaseGridBuilder().setGridRows(pedidos);
            if (!pedidos.isEmpty()) {
                getPedidoView().getPedidosSugeridoBaseGridBuilder().selectCell(pedidos.get(0));
            }
	
        }
	}
	
	
	/**
	 * Abre la ventana de reposicion diferida con los items seleccionados
	 */
	public void abrirReposicionDiferida() {
		// With selected items the user chooses yes, no or cancel, and 2 is handled as cancel.
		// Without a selection, open stays 2 and the dialog still opens with an empty list. The
		// last argument is open != 0. The grids reload when the dialog rescued items or the answer
		// was 1.
		List<ItemValor> seleccionados = new ArrayList<ItemValor>();
		for (ItemPedidoSugeridoGridRow item : getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getGridRows()){
			if(item.isSelected())
				seleccionados.add(item.getItemValor());
		}
		boolean bHayItemsSel = false;
		int open = 2; 
		if(!seleccionados.isEmpty()) {
			open = OptionDialog.openQuestionWithCancelOption("Posee items seleccionados", "\u00bfDesea enviar los items seleccionados a Pedidos Diferidos?");
			bHayItemsSel = true;
		}
		if(open != 2 || !bHayItemsSel){
	        ReposicionDiferidaDialog dialog = new ReposicionDiferidaDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getController(), getPedidoSugeridoManager(), getValorManager(), getProveedorManager() , seleccionados, open != 0); 
	        dialog.myShow();
	        if(dialog.huboRescate() || open == 1)
	        	recargarGrillas();
		}
		
	}
	

	@Override
	public SortedSet<Producto> getProductosInterconsultaStock() {
		// Products of the selected rows, sorted by name; products that share a name appear once.
		SortedSet<Producto> productos = new TreeSet<Producto>(new ProductoComparator(ProductoComparator.ASCENDENTE));
		for (ItemPedidoSugeridoGridRow row : getItemsValorComprasView().getRowsSelectedPedidoSugerido()) {
			productos.add(row.getItemValor().getProducto());
		}
		return productos;
	}

	
	
	/**
	 * Actualizamos todos los totales al la view segun el proveedor
	 * @param proveedor
	 */
	public void actualizarTotalesComprasView(Entidad proveedor){
		// A null supplier changes nothing. Discarded rows are left out of the totals.
		if(proveedor!=null){
			List<ItemPedidoSugeridoGridRow> allRows = getItemsValorComprasView().getRowsReposicionSugerida();
			// Se quitan del cálculo los items descartados
			List<ItemPedidoSugeridoGridRow> nonDiscardedRows = new ArrayList<ItemPedidoSugeridoGridRow>();
			for(ItemPedidoSugeridoGridRow r : allRows)
				if(!r.isDiscarded())
					nonDiscardedRows.add(r);
			getTotalesComprasView().setTotalesCompras(getController().calcularTotalesPedidos(proveedor, nonDiscardedRows));
		}
	}

	public void actualizarTotalesComprasView(final ItemPedidoSugeridoGridRow activeRow) {
		// Same totals, keyed by the row's supplier; a row without a supplier changes nothing.
		if(activeRow.getProveedor() != null) {
			List<ItemPedidoSugeridoGridRow> allRows = getItemsValorComprasView().getRowsReposicionSugerida();
			List<ItemPedidoSugeridoGridRow> nonDiscardedRows = new ArrayList<>();
			for(ItemPedidoSugeridoGridRow r : allRows) {
				if(!r.isDiscarded()) nonDiscardedRows.add(r);
			}
			getTotalesComprasView().setTotalesCompras(getController().calcularTotalesPedidos(activeRow.getProveedor(), nonDiscardedRows));
		}
	}

	public void actualizarTotalesComprasView(final PedidosBaseGridRow activeRow) {
		// Runs only when the row's order has a supplier; the totals use the row's getProveedor.
		if(activeRow.getValor().getEntidad() != null) {
			List<ItemPedidoSugeridoGridRow> allRows = getItemsValorComprasView().getRowsReposicionSugerida();
			List<ItemPedidoSugeridoGridRow> nonDiscardedRows = new ArrayList<>();
			for(ItemPedidoSugeridoGridRow r : allRows) {
				if(!r.isDiscarded()) nonDiscardedRows.add(r);
			}
			getTotalesComprasView().setTotalesCompras(getController().calcularTotalesPedidos(activeRow.getProveedor(), nonDiscardedRows));
		}
	}

	protected INodoGrupoListaProveedorManager getNodoGrupoListaProveedorManager() {
		return getController().getNodoGrupoListaProveedorManager(); 
	};

	@Override
	public void fireCtrlG(){	
		filtrarItemsPS();
	}

	/**
	 * Filters the item grid by product groups. The order rows are rebuilt, every order is selected
	 * and every line reloaded first, so the filter sees the full list. With sets [[1,2],[5]], a
	 * product in groups 2 and 5 stays and is selected, while one only in group 1 is removed.
	 * Orders left without lines are removed, and the totals follow the first row.
	 */
	public void filtrarItemsPS() {
		FiltrarPorGruposDialog dialog = new FiltrarPorGruposDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getController().getGrupoManager());
		dialog.open();
		if(dialog.getReturnCode() == Window.CANCEL) return;

		List<ItemPedidoSugeridoGridRow> aFiltrar = new ArrayList<>();
		List<List<Long>> gruposAFiltrar = dialog.getGruposAFiltrar();
		
		actualizarPSBase();

		for(PedidoSugeridoBaseGridRow cgr : getPedidoView().getPedidosSugeridoBaseGridBuilder().getRows()){
			cgr.setSelected(true);
			proveedoresMarcados.add(cgr.getProveedorPedido());
		}
		llenarGrillaPedidoSugerido();
		for(ItemPedidoSugeridoGridRow cgr : getItemsValorComprasView().getRowsReposicionSugerida()){
			Producto producto = cgr.getProducto();
			List<GrupoBase> gruposProducto = producto.getGrupos();
			boolean cumple = true;
			// the product must belong to at least one group of every selected set
			for(List<Long> idsORGrupo : gruposAFiltrar){
				boolean tieneGrupo = false;
				for(GrupoBase grupo : gruposProducto){
					for(Long idGrupo : idsORGrupo){
						if(idGrupo.equals(grupo.getId())){
							tieneGrupo = true;
						}
					}
				}
				if(!tieneGrupo){
					cumple = false;
					break;
				}
			}
			if(!cumple){
				aFiltrar.add(cgr);
			} else {
				cgr.setSelected(true);
			}
		}
		getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().removeGridRows(aFiltrar);
		getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().refresh();
		

		
		List<PedidoSugeridoBaseGridRow> pedidosAFiltrar = new ArrayList<>();
		for(PedidoSugeridoBaseGridRow rowPedido : getPedidoView().getPedidosSugeridoBaseGridBuilder().getRows()){
			boolean tieneItems = false;
			for(ItemPedidoSugeridoGridRow rowItem : getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getGridRows()){
				if(rowItem.getProveedor().getId().equals(rowPedido.getProveedor().getId())){
					tieneItems = true;
				}
			}
			if(!tieneItems){
				pedidosAFiltrar.add(rowPedido);
			}
		}
		getPedidoView().getPedidosSugeridoBaseGridBuilder().removeGridRows(pedidosAFiltrar);
		getPedidoView().getPedidosSugeridoBaseGridBuilder().refresh();

		getTotalesComprasView().clearActiveGrid();
		if(!getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getRows().isEmpty()) {
			actualizarTotalesComprasView(getItemsValorComprasView().getItemPedidoSugeridoComprasGrid().getRow(0));
		}
	}

	@Override
	public void guardarCambios(boolean ti) {
		// Does nothing in consultation mode. Saves only when an item row is modified or a selected
		// order row is modified.
		if(modoConsultaSinMensaje()) return;
		boolean editado = false;
		if(getItemsValorComprasView().getReposicionSugeridaComprasGrid() != null) {
			for(ItemPedidoSugeridoGridRow ivRow : getItemsValorComprasView().getRowsReposicionSugerida()) {
				if(ivRow.isModificado()) {
					editado = true;
					break;
				}
			}
		}
		if(!editado) {
			for(final PedidoSugeridoBaseGridRow ivRow : getPedidoView().getPedidosSugeridoBaseGridBuilder().getGridRows()){
				if(ivRow.isSelected() && ivRow.isModificado()){
					editado = true;
					break;
				}
			}
		}
		if(editado) {
			grabarCambiosPedidoSugerido();
		}
		
	}

	/**
	 * Numbers the rows 1, 2, 3 and so on in the grid's sorted order, and marks them modified so
	 * the next save writes the numbers.
	 */
	private void actualizarNroOcurrencia() {
		short nroOcurrencia = 0;
		
		List<ItemPedidoSugeridoGridRow> rows = getItemsValorComprasView().getActiveGrid().getSortedGridRows();
		for(ItemPedidoSugeridoGridRow ivRow : rows) {
			nroOcurrencia++;
			ivRow.getItemValor().setNumeroOcurrencia(nroOcurrencia);
			ivRow.setModificado(true);
		}		
	}
	
	/**
	 * Resets the named condition, the four discounts and the two expected quantities to empty or
	 * zero on both the row and its pedido detail; the detail must exist.
	 */
	private void limpiarCondicion(ItemPedidoSugeridoGridRow row) {
		row.setCondicionesCompraId(null);
		row.setCondicionesCompra("");
		row.setCondicionCompra1(BigDecimal.ZERO);
		row.setCondicionCompra2(BigDecimal.ZERO);
		row.setCondicionCompra3(BigDecimal.ZERO);
		row.setCondicionCompra4(BigDecimal.ZERO);
		row.setCantidad1Esperado(BigDecimal.ZERO);
		row.setCantidad2Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setCondicionProveedor(null);
		row.getItemValor().getItemValorPedido().setDescuento1Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setDescuento2Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setDescuento3Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setDescuento4Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setCantidad1Esperado(BigDecimal.ZERO);
		row.getItemValor().getItemValorPedido().setCantidad2Esperado(BigDecimal.ZERO);
		
	}


	@Override
	protected void addListenersGrillaItemsValorCompras(
			GridAnnotatedBuilder<? extends ComprasBaseGridRow> itemsValorGrillaCompras) {
	}
	
	public ISucursalWebServiceDelegate getSucursalWebServiceDelegate() {
		return getController().getSucursalWebServiceDelegate();
	}
	
	public void setSucursalWebServiceDelegate(ISucursalWebServiceDelegate sucursalWebServiceDelegate) {
		getController().getSucursalWebServiceDelegate();
	}
	
	public IInterconsultaStockWsManager getInterconsultaStockWsManager(){
		return getController().getInterconsultaStockWsManager();
	}
	
	@Override
	public INodoManager getNodoManager(){
		return getController().getNodoManager();
	}
}
