/*
 * Backs a modal search over comprobantes of operations: filter controls write their values into
 * the data provider's Filter, a results grid lists matches, and a footer shows the selected
 * comprobante's items beside its other operation values. A selection change clears the footer and
 * starts a background thread held in the static timer field. That thread waits, asks the subclass
 * whether leaving the previous row is allowed, and loads the details, reading the rest of the grid
 * rows in bulk on another thread. Each action button maps to a ComprobanteSearchAccion; pressing
 * one stores the action and the selected row and closes the dialog. Static filter snapshots,
 * shared by every instance, decide whether the repeat-filter button is enabled.
 */
package com.brinovik.ftpos.commons.search.valor;

import com.ia.wf.forms.MessagesManager;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.GUIHelper;
import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.controls.FTPosButton;
import com.brinovik.ftpos.commons.controls.FTPosDate;
import com.brinovik.ftpos.commons.controls.FTPosFreeText;
import com.brinovik.ftpos.commons.controls.FTPosLabel;
import com.brinovik.ftpos.commons.datosAdicionales.DatosAdicionalesDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.search.AdvancedSearchDialog;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.commons.search.caja.linea.LineaSearchBox;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchBox;
import com.brinovik.ftpos.commons.search.entidad.EntidadSearchGridRow;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchBox;
import com.brinovik.ftpos.commons.search.producto.multiple.ProductoMultipleSearchGridRow;
import com.brinovik.ftpos.commons.search.puestoventa.PuestoVentaSearchBox;
import com.brinovik.ftpos.commons.search.puestoventa.PuestoVentaSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicNodoSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.TipoBasicSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.entidad.TipoEntidadSearchBox;
import com.brinovik.ftpos.commons.search.tipo.valor.EstadoValorSearchBox;
import com.brinovik.ftpos.commons.search.tipo.valor.EstadoValorSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.valor.EstadoValorSearchGridRow;
import com.brinovik.ftpos.commons.search.tipo.valor.SubTipoValorSearchBox;
import com.brinovik.ftpos.commons.search.usuario.UsuarioSearchBox;
import com.brinovik.ftpos.commons.search.usuario.UsuarioSearchGridRow;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.DataAsyncProvider;
import com.brinovik.ftpos.grid.Filter;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.grid.event.RowsAddedEvent;
import com.brinovik.ftpos.grid.exception.InvalidGridException;
import com.brinovik.ftpos.operacion.manager.TipoOperacionProvider;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.usuario.manager.IFTPosUsuarioManager;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.SubTipoValor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.CambioEstado;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.ITipoEntidadManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.modelo.TipoEntidad;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Subclasses supply the data provider, the rescue rule and the check run before the selection
 * leaves a row. Both constructors turn off auto-confirm on a single result and close-on-confirm,
 * so confirming keeps the dialog open unless an action closes it.
 */
public abstract class AbstractComprobanteSearchDialog<ROW extends ComprobanteSearchGridRow> extends AdvancedSearchDialog<ROW> {

	/**
	 * Sets the column count of the main filter area and the span of the nested second-line
	 * composite, so that composite takes a full row of its own.
	 */
	private static final int FILTER_ELEMENTS_IN_FIRST_LINE = 8;
	/**
	 * Column count of the nested composite that holds the product, point-of-sale, seller, entity
	 * type and entity boxes.
	 */
	private static final int FILTER_ELEMENTS_IN_SECOND_LINE = 6;
	/**
	 * Read only through getMaxSearchResult.
	 */
	private static final int MAX_SEARCH_RESULT = 1;

	/**
	 * Handed to SubTipoValorSearchBox as its choices.
	 */
	protected final List<SubTipoValor> subTiposValor;
	protected SubTipoValorSearchBox subTipoValorSB;

	/**
	 * NO_MOSTRAR's name is written into a product's stock string when stock must not be shown for
	 * that comprobante.
	 */
	public enum MostrarStockEnDetalle {
		NO_MOSTRAR,
		MOSTRAR,
	}

	/**
	 * Cleared and refilled in place when a subtipo is chosen, never replaced; setFilterEstado uses
	 * the whole list as the filter value when no single state is chosen.
	 */
	protected final List<EstadoValor> estadosValor = new ArrayList<EstadoValor>();
	protected EstadoValorSearchBox estadoValorSB;
	protected FTPosFreeText letraTB;
	protected PuestoVentaSearchBox puestoVentaSB;
	protected ProductoMultipleSearchBox productoSB;
	protected UsuarioSearchBox vendedorSB;
	protected TipoEntidadSearchBox tipoEntidadSB;
	protected EntidadSearchBox entidadSB;
	protected LineaSearchBox lineasCajaMultipleSearchBox;
	protected FTPosDate fechaOperacionDesde;
	protected FTPosDate fechaOperacionHasta;
	protected FTPosButton btnControlProductos;
	protected FTPosButton btnAnulacion;
	protected FTPosButton btnNCReintEfvo;
	protected FTPosButton btnCuponCambio;
	protected FTPosButton btnReimprimir;
	protected FTPosButton btnPrototipos;
	protected FTPosButton btnGuardar;
	protected GridAnnotatedBuilder<ComprobanteItemGridRow> gridItems;
	protected GridAnnotatedBuilder<ComprobanteOpValorGridRow> gridOV;
	protected final ICoreManager coreManager;
	protected final IPuestoVentaManager puestoVentaManager;
	protected final IFTPosUsuarioManager usuarioManager;
	protected final TipoOperacionProvider tipoOperacionProvider;
	protected final ILocalSession localSession;
	private final IEntidadManager<Caja, EntidadRelacion> cajaManager;

	/**
	 * Set only in resolveCustomButtonPressed, just before the dialog closes; callers read it
	 * through getAction.
	 */
	protected ComprobanteSearchAccion action;

	protected SashForm footerSash;
	/**
	 * Last cell selection in the operation-value grid; the confirm-key listener checks its
	 * property name, so it stays null until a cell there has been selected.
	 */
	private GridCellSelectionEvent<ComprobanteOpValorGridRow> ultimaSeleccionada;
	/**
	 * Last cell selection in the results grid; used to tell whether the confirm key was pressed on
	 * the "prototipo" column.
	 */
	private GridCellSelectionEvent<ComprobanteSearchGridRow> selectedProperty;
	private boolean masComprobantesAutorizado = false;
	/**
	 * Set only by the second constructor.
	 */
	List<OperacionValor> comprobantes;
	/**
	 * Row whose details were last handled; compared by reference with the grid's selected row to
	 * decide whether details must be reloaded.
	 */
	public ComprobanteSearchGridRow lastSelectedRow = null;
	private ComprobanteItemGridRow lastSelectedItemRow = null;
	protected FTPosButton btnRepetir;
	protected FTPosButton btnEventoFuturo;
	/**
	 * Static, so shared by every dialog instance: snapshot of the filter in use when an action
	 * closed the dialog, kept only when it differs from filtroInicial; its presence enables the
	 * repeat button.
	 */
	private static Filter primerFiltroValido;
	/**
	 * Static snapshot of the first filter stored by refilter; after it is set, later calls to
	 * setFiltroInicial do nothing.
	 */
	private static Filter filtroInicial;
	/**
	 * Time of the last selection change, used by the debounce in addListeners.
	 */
	private long tiempoUltimaOpresion = System.currentTimeMillis();
	/**
	 * Default debounce window in milliseconds; also the timer's wait before loading details.
	 */
	final static long TIEMPO_ENTRE_PULSACIONES = 1500;
	/**
	 * 1500 normally, 0 in temporal mode (see setTemporal).
	 */
	private long tiempoIgnorarPulsaciones = TIEMPO_ENTRE_PULSACIONES;
	/**
	 * Public and static, so one detail-loading thread is tracked across all instances; replaced by
	 * calcularDetallesConTimer and cleared by desactivarTimer.
	 */
	public static Thread timer = null;
	/**
	 * Caches whether stock is shown, keyed by tipoValor id times 100000 plus estado id.
	 */
	private final Map<Long, Boolean> mostrarStockEnDetalles = new HashMap<>();
	/**
	 * Loaded on first use in mostrarDetalleComprobante and kept for this instance.
	 */
	private TipoOperacion operacionMostrarStock;

	/**
	 * True when details were built with no Save button (esCtrlT); drives the debounce window.
	 */
	private boolean esTemporal=false;

	/**
	 * Managers are assigned before createProvider, so a subclass provider can use them. The
	 * "puestoVenta" key is always stored, even when null; "cajas" is stored only when the session
	 * holds a non-empty selection of cash lines.
	 */
	public AbstractComprobanteSearchDialog(Class<? extends ROW> gridClass, Shell parentShell, ICoreManager coreManager, IPuestoVentaManager puestoVentaManager,
			IFTPosUsuarioManager usuarioManager, PuestoVentaThin puestoVenta, List<SubTipoValor> subTiposValor, TipoOperacionProvider tipoOperacionProvider,
			ILocalSession localSession, IEntidadManager<Caja, EntidadRelacion> cajaManager) {
		super(null, parentShell, gridClass, null, null, "comprobantes", SWT.NONE, null);
		this.subTiposValor = subTiposValor;
		this.coreManager = coreManager;
		this.puestoVentaManager = puestoVentaManager;
		this.usuarioManager = usuarioManager;
		this.tipoOperacionProvider = tipoOperacionProvider;
		this.localSession = localSession;
		this.cajaManager = cajaManager;
		dataAsyncProvider = createProvider();
		getDataAsyncProvider().getFilter().put("puestoVenta", puestoVenta);

		if (localSession.getLineaCajasSeleccionadas() != null && !localSession.getLineaCajasSeleccionadas().isEmpty()) {
			getDataAsyncProvider().getFilter().put("cajas", localSession.getLineaCajasSeleccionadas());
		}

		setConfirmWhenUniqueResult(false);
		setCloseOnConfirm(false);
		setMasComprobantesAutorizado(false);
	}
	
	/**
	 * Same as the other constructor, except that comprobantes is assigned before createProvider
	 * runs.
	 */
	public AbstractComprobanteSearchDialog(Class<? extends ROW> gridClass, Shell parentShell, ICoreManager coreManager, IPuestoVentaManager puestoVentaManager,
			IFTPosUsuarioManager usuarioManager, PuestoVentaThin puestoVenta, List<SubTipoValor> subTiposValor, TipoOperacionProvider tipoOperacionProvider,
			ILocalSession localSession, IEntidadManager<Caja, EntidadRelacion> cajaManager, List<OperacionValor> comprobantes) {
		super(null, parentShell, gridClass, null, null, "comprobantes", SWT.NONE, null);
		this.subTiposValor = subTiposValor;
		this.coreManager = coreManager;
		this.puestoVentaManager = puestoVentaManager;
		this.usuarioManager = usuarioManager;
		this.tipoOperacionProvider = tipoOperacionProvider;
		this.localSession = localSession;
		this.cajaManager = cajaManager;
		this.comprobantes= comprobantes;
		dataAsyncProvider = createProvider();
		getDataAsyncProvider().getFilter().put("puestoVenta", puestoVenta);

		if (localSession.getLineaCajasSeleccionadas() != null && !localSession.getLineaCajasSeleccionadas().isEmpty()) {
			getDataAsyncProvider().getFilter().put("cajas", localSession.getLineaCajasSeleccionadas());
		}

		setConfirmWhenUniqueResult(false);
		setCloseOnConfirm(false);
		setMasComprobantesAutorizado(false);
	}

	/**
	 * Called from the constructor, before the subclass's own field initializers have run, so
	 * implementations must not rely on subclass fields.
	 */
	protected abstract DataAsyncProvider<ROW> createProvider();

	public static int getMaxSearchResult() {
		return MAX_SEARCH_RESULT;
	}

	/**
	 * Adds a debounced selection listener and a cell selection listener; both can start the detail
	 * timer.
	 */
	@Override
	protected void addListeners() {
		super.addListeners();
		addSelectionChangedListener(event -> {
			long tiempoInicio = System.currentTimeMillis();
			// If this change comes within the window of the previous one, the running timer is
			// stopped and no new one starts. With a 1500 ms window, changes at 0 ms and 1000 ms
			// leave no timer; a change at 3000 ms starts one. With a window of 0 this branch is
			// not taken.
			if ((tiempoInicio - tiempoUltimaOpresion) < tiempoIgnorarPulsaciones) {
				tiempoUltimaOpresion = tiempoInicio;
				desactivarTimer();
				return;
			}
			tiempoUltimaOpresion = tiempoInicio;
			calcularDetallesConTimer(tiempoIgnorarPulsaciones);
		});
		// Records the cell event for the confirm-key check and starts the timer only when the
		// selected row differs from the last handled one.
		searchGrid.addGridCellSelectionEventListener(new GridCellSelectionEventListener<ROW>() {
			@Override
			public void selection(GridCellSelectionEvent<ROW> event) {
				// The unchecked cast holds because ROW extends ComprobanteSearchGridRow.
				@SuppressWarnings("unchecked")
				final GridCellSelectionEvent<ComprobanteSearchGridRow> rows = (GridCellSelectionEvent<ComprobanteSearchGridRow>) event;
				selectedProperty = rows;
				if (lastSelectedRow != searchGrid.getSelectedRow()) {
					calcularDetallesConTimer(tiempoIgnorarPulsaciones);
				}
			}
		});
	}

	/**
	 * Runs on the timer thread from its polling loop and does nothing while the selection is the
	 * row already handled.
	 */
	private void calcularDetalles() {
		if (lastSelectedRow != searchGrid.getSelectedRow()) {
			RCPUtils.imBusy(true);
			try {
				// The subclass check receives the row being left, not the new one; if it returns
				// false, the new selection's details are not loaded.
				if (validarCrearOperacionEdicionFormasPago(lastSelectedRow)) {
					lastSelectedRow = (ComprobanteSearchGridRow) searchGrid.getSelectedRow();
					final ROW seleccionado = getSelection();
					if (seleccionado != null) {
						mostrarDetalleComprobante(seleccionado);
					}
				}
				// Recorded in both outcomes, so a rejected change is not retried on the next poll.
				lastSelectedRow = (ComprobanteSearchGridRow) searchGrid.getSelectedRow();
			} finally {
				RCPUtils.imBusy(false);
			}
			// Stopping only its own thread ends the polling loop, and leaves alone a newer timer
			// started meanwhile.
			if (timer == Thread.currentThread()) {
				desactivarTimer();
			}
		}
	}

	/**
	 * Replaces the inherited confirm-key behaviour: the additional-data dialog opens only when the
	 * last selected cell is in the "prototipo" column, compared without regard to case.
	 */
	@Override
	protected void addConfirmRowSelectionKeyEventListener() {

		searchGrid.addConfirmRowSelectionKeyEventListener(event ->
		{
			if (selectedProperty != null && "prototipo".equalsIgnoreCase(selectedProperty.getPropertyName())) {

				final DatosAdicionalesDialog dialog = new DatosAdicionalesDialog(Display.getCurrent().getActiveShell(), coreManager,
						((ComprobanteSearchGridRow) searchGrid.getSelectedRow()).getOperacion(), null);
				dialog.show();
			}
		});
	}

	@Override
	protected FocusAdapter createGridFocusListener() {
		return new ComprobanteGridFocusListener<ROW>(this);
	}

	/**
	 * Keeps the inherited listener and adds one that shows details when rows arrive.
	 */
	@Override
	protected void addRowsAddedEventListener() {
		super.addRowsAddedEventListener();

		searchGrid.addRowsAddedEventListener(event -> onRowsAdded(event));
	}

	/**
	 * Shows the first grid row, not the current selection, whenever at least one row was added.
	 */
	protected void onRowsAdded(RowsAddedEvent event) {
		if (event.getAddedRowsCount() > 0) {
			mostrarDetalleComprobante(searchGrid.getGridRows().get(0));
		}
	}

	/**
	 * A null operation is ignored. Its comprobante must be non-null, since its codificacion
	 * becomes the text filter. buildSearchFilterComponents reads the initial object to prefill the
	 * boxes, so the boxes reflect it only if this runs first.
	 */
	public void setOperacionInicial(Operacion operacion) {
		if (operacion != null) {
			getDataAsyncProvider().getFilter().setInitialObject(operacion);
			Valor comprobante = operacion.getComprobante();
			getDataAsyncProvider().getFilter().setTextFilter(comprobante.getCodificacion());
			getDataAsyncProvider().getFilter().put("puestoVenta", operacion.getPuestoVenta());
			getDataAsyncProvider().getFilter().put("subTipoValor", comprobante.getSubTipoValor());
			getDataAsyncProvider().getFilter().put("letra", comprobante.getLetraFactura());
			getDataAsyncProvider().getFilter().put("vendedor", operacion.getObjUsuarioCreacion());
		}
	}

	/**
	 * Each box's listener writes its value into the filter as soon as it changes; refilter writes
	 * them all again before searching.
	 */
	@Override
	protected void buildSearchFilterComponents(Composite searchFiltersArea) {
		super.buildSearchFilterComponents(searchFiltersArea);

		filterText.setLabel(MessagesManager.tra("@@numero"));
		filterText.setLayoutData(new GridData(SWT.FILL, 0, false, false));
		filterText.addKeyListener(createEnterKeySearchListener());

		subTipoValorSB = new SubTipoValorSearchBox(searchFiltersArea, SWT.NONE, subTiposValor);
		subTipoValorSB.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The filter is updated before the state list is rebuilt, and the filter is set to
				// null when the selection is cleared.
				setFilterSubtipoValor();

				TipoBasicNodoSearchGridRow<SubTipoValor> row = subTipoValorSB.getValue();

				if (row != null && row.getTipo() != null) {
					// The state changes are initialized through the state manager before they are
					// read in the loop below.
					coreManager.getEstadoValorManager().initialize(row.getTipo(), row.getTipo().getCambiosEstados());

					final Set<CambioEstado> cambiosEstados = row.getTipo().getCambiosEstados();
					// With no subtipo selected the previous state list is kept.
					estadosValor.clear();
					for (final CambioEstado cambioEstado : cambiosEstados) {
						// Keeps each destination state once, in first-seen order, using equals.
						if (!estadosValor.contains(cambioEstado.getEstadoDestino())) {
							estadosValor.add(cambioEstado.getEstadoDestino());
						}
					}
				}
			}
		});

		letraTB = new FTPosFreeText(searchFiltersArea, "@@Letra", "@@LetraTextMessage");

		new FTPosLabel(searchFiltersArea, "@@com.brinovik.ftweb.model.constant.Commons.fechaDesdeHasta");

		fechaOperacionDesde = new FTPosDate(searchFiltersArea);
		fechaOperacionHasta = new FTPosDate(searchFiltersArea);

		estadoValorSB = new EstadoValorSearchBox(searchFiltersArea, SWT.NONE, estadosValor);
		estadoValorSB.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				setFilterEstado();
			}
		});

		final Map<String, Object> caja = new HashMap<String, Object>();
		// Only cash entities of these four codigoTipoCaja values are offered; the session's
		// current selection is preselected.
		caja.put("codigoTipoCaja", Arrays.asList(Caja.RENDICION, Caja.PERIODO, Caja.CAJA, Caja.ENCARGADO));
		final List<Entidad> cajas = new ArrayList<Entidad>(cajaManager.findForSearchs(caja));
		lineasCajaMultipleSearchBox = new LineaSearchBox(searchFiltersArea, SWT.NONE, "@@LineasCaja", cajas);
		if (localSession.getLineaCajasSeleccionadas() != null && !localSession.getLineaCajasSeleccionadas().isEmpty()) {
			lineasCajaMultipleSearchBox.setValue(localSession.getLineaCajasSeleccionadas());
		}
		lineasCajaMultipleSearchBox.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				setFilterLineaCaja();
			}
		});

		// Nested composite that puts the remaining boxes on a second line with its own grid.
		Composite otherThings = new Composite(searchFiltersArea, SWT.NONE);
		GridLayout otherThingsLayout = new GridLayout(FILTER_ELEMENTS_IN_SECOND_LINE, false);
		otherThingsLayout.verticalSpacing = 3;
		otherThingsLayout.marginWidth = 0;
		otherThingsLayout.marginHeight = 0;
		otherThings.setLayout(otherThingsLayout);

		GridData otherThingsLayoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
		otherThingsLayoutData.horizontalSpan = FILTER_ELEMENTS_IN_FIRST_LINE;
		otherThings.setLayoutData(otherThingsLayoutData);

		productoSB = new ProductoMultipleSearchBox(otherThings, SWT.NONE, coreManager);
		productoSB.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<ProductoMultipleSearchGridRow> rows = productoSB.getValues();
				List<Producto> productos = new ArrayList<Producto>();
				if (rows != null && !rows.isEmpty()) {
					for (ProductoMultipleSearchGridRow row : rows) {
						productos.add(row.getProducto());
					}
				}
				// An empty selection stores null, not an empty list.
				getDataAsyncProvider().getFilter().put("productos", !productos.isEmpty() ? productos : null);
			}
		});

		puestoVentaSB = new PuestoVentaSearchBox(otherThings, SWT.NONE, puestoVentaManager, false);
		puestoVentaSB.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setFilterPuestoVenta();
			}
		});

		vendedorSB = new UsuarioSearchBox(otherThings, SWT.NONE, usuarioManager, coreManager.getNodoManager());
		vendedorSB.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				UsuarioSearchGridRow row = vendedorSB.getValue();
				getDataAsyncProvider().getFilter().put("vendedor", row != null ? row.getUsuario() : null);
			}
		});

		final ITipoEntidadManager tipoEntidadManager = coreManager.getClienteManager().getTipoEntidadManager();
		Map<String, Object> map = new HashMap<String, Object>();
		// Only entity types whose nombre is "CLIE" or "NODO" are offered.
		map.put("nombre", Arrays.asList("CLIE", "NODO"));

		tipoEntidadSB = new TipoEntidadSearchBox(otherThings, SWT.NONE, tipoEntidadManager.find(map, "nombre"));
		tipoEntidadSB.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TipoBasicSearchGridRow<TipoEntidad> row = tipoEntidadSB.getValue();
				// Choosing a type retargets the entity box and clears its value; clearing the type
				// leaves the entity box unchanged. The "tipoEntidad" filter key is written only by
				// setFilterEntidades.
				if (row != null) {
					entidadSB.setClaseEntidad(tipoEntidadManager.getClaseEntidad(row.getTipo()));
					entidadSB.setValue(null);
				}
			}
		});
		entidadSB = new EntidadSearchBox(Entidad.class, otherThings, SWT.NONE, coreManager.getGenericEntidadManager());
		entidadSB.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EntidadSearchGridRow row = entidadSB.getValue();
				getDataAsyncProvider().getFilter().put("entidad", row != null ? row.getEntidad() : null);
			}
		});

		// para poder agrupar el tipo valor con la letra en otro grupo dentro
		// del grupo principal
		subTipoValorSB.moveAbove(filterText);

		otherThings.layout();

		// agrando la cantidad de columnas del grupo principal
		((GridLayout) searchFiltersArea.getLayout()).numColumns = FILTER_ELEMENTS_IN_FIRST_LINE;

		// agrego el punto de inicio
		if (getDataAsyncProvider().getFilter().hasInitialObject()) {
			// With an initial operation the boxes show its subtipo, point of sale, letra and
			// creating user; otherwise only the point of sale given to the constructor is shown.
			Operacion operacion = (Operacion) getDataAsyncProvider().getFilter().getInitialObject();
			subTipoValorSB.setValue(operacion.getComprobante().getSubTipoValor());
			puestoVentaSB.setValue(operacion.getPuestoVenta());
			letraTB.setText(operacion.getComprobante().getLetraFactura());
			vendedorSB.setValue(operacion.getObjUsuarioCreacion());
		} else {
			PuestoVentaThin puestoVenta = (PuestoVentaThin) getDataAsyncProvider().getFilter().get("puestoVenta");
			if (puestoVenta != null) {
				puestoVentaSB.setValue(puestoVenta);
			}
		}
	}

	protected void setFilterSubtipoValor() {
		TipoBasicNodoSearchGridRow<SubTipoValor> row = subTipoValorSB.getValue();
		getDataAsyncProvider().getFilter().put("subTipoValor", row != null ? row.getTipo() : null);
	}

	/**
	 * Sets a static flag on ComprobanteSearchGridRow, so it applies to every row; it is true only
	 * when the chosen subtipo belongs to the remito-a-cliente or presupuesto tipoValor.
	 */
	protected void setSeleccionMultiple() {
		ComprobanteSearchGridRow.setSeleccionMultiple(false);
		if (subTipoValorSB.getValue() != null
				&& (TipoValor.ID_REMITO_A_CLIENTE.equals(subTipoValorSB.getValue().getTipo().getTipoValor().getId()) || TipoValor.ID_PRESUPUESTO.equals(subTipoValorSB.getValue().getTipo().getTipoValor().getId()))) {
			ComprobanteSearchGridRow.setSeleccionMultiple(true);
		}
	}

	protected void setFilterEstado() {
		TipoBasicNodoSearchGridRow<EstadoValor> row = estadoValorSB.getValue();
		// Stores either the chosen EstadoValor or, when none is chosen, the whole estadosValor
		// list.
		getDataAsyncProvider().getFilter().put("estadoValor", row != null ? row.getTipo() : estadosValor != null ? estadosValor : null);
	}

	protected void setFilterLineaCaja() {
		final List<Entidad> cajas = lineasCajaMultipleSearchBox.getCajas();
		// Also saved in the session, so the next dialog's constructor starts with the same cash
		// lines in its filter.
		localSession.setLineaCajasSeleccionadas(cajas);
		getDataAsyncProvider().getFilter().put("cajas", cajas);
	}

	protected void setFilterPuestoVenta() {
		PuestoVentaSearchGridRow row = puestoVentaSB.getValue();
		getDataAsyncProvider().getFilter().put("puestoVenta", row != null ? row.getPuestoVenta() : null);
	}

	protected void setFilterEntidades() {
		TipoBasicSearchGridRow<TipoEntidad> tipoEntidad = tipoEntidadSB.getValue();
		getDataAsyncProvider().getFilter().put("tipoEntidad", tipoEntidad != null ? tipoEntidad.getTipo() : null);

		EntidadSearchGridRow entidad = entidadSB.getValue();
		getDataAsyncProvider().getFilter().put("entidad", entidad != null ? entidad.getEntidad() : null);
	}

	/**
	 * Intentionally empty override.
	 */
	@Override
	protected void addTraverseListeners() {

		// no se agregan listeners de recorrido
	}

	/**
	 * Makes the base dialog build the footer with the two detail grids.
	 */
	@Override
	protected boolean hasFooter() {

		return true;
	}

	@Override
	protected void createFooterAreaControls(Composite footerArea) {

		// Fixed 200-pixel height at the bottom; FillLayout makes the sash fill the footer.
		final GridData detalleLD = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		detalleLD.heightHint = 200;
		footerArea.setLayoutData(detalleLD);

		footerArea.setLayout(new FillLayout());

		createFooterGrids(footerArea);
	}

	/**
	 * Items go in first, so they sit on the left and the operation values on the right, with equal
	 * weights.
	 */
	protected void createFooterGrids(Composite footerArea) throws InvalidGridException {

		SashForm footerSash = createFooterSash(footerArea);

		createGridItems(footerSash);

		createGridOperacionesValor(footerSash);

		footerSash.setWeights(new int[] { 1, 1 });
	}

	protected SashForm createFooterSash(Composite footerArea) {

		// Stored in the field so subclasses can reach it; the caller keeps it only in a local
		// variable.
		footerSash = new SashForm(footerArea, SWT.HORIZONTAL);
		footerSash.setBackground(GUIHelper.COLOR_WIDGET_NORMAL_SHADOW);
		footerSash.setSashWidth(7);

		return footerSash;
	}

	/**
	 * Edits made in this grid go straight into the underlying Valor, mark the row as edited and
	 * enable Save. The property listener reads the grid's selected row without a null check.
	 */
	protected GridAnnotatedBuilder<ComprobanteOpValorGridRow> createGridOperacionesValor(SashForm footerSash) throws InvalidGridException {

		gridOV = new GridAnnotatedBuilder<ComprobanteOpValorGridRow>(footerSash, ComprobanteOpValorGridRow.class);
		gridOV.build();
		gridOV.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		gridOV.getPropertyChangeSupport().addPropertyChangeListener(evt ->
		{
			OperacionValor selOV = gridOV.getSelectedRow().getOperacionValor();
			Valor valor = selOV != null ? selOV.getValor() : null;
			// A cleared authorization number is stored as an empty string; for a Convenio its
			// items are initialized and then given the same number.
			if ("nroAutorizacion".equals(evt.getPropertyName()) && valor != null) {
				if (evt.getNewValue() != null) {
					valor.setNumeroAutorizacion(evt.getNewValue().toString());
				} else {
					valor.setNumeroAutorizacion("");
				}
				if (valor instanceof Convenio) {
					coreManager.getValorManager().initialize(valor, valor.getItemsValor());
					((Convenio) valor).copiarNumeroAutorizacionEnItemsCubiertos();
				}
				gridOV.getSelectedRow().setEditado(true);
				habilitarBotonGuardar();
			}
			// A null observation is ignored and leaves the row unmarked.
			if ("observacion".equals(evt.getPropertyName()) && valor != null) {
				if (evt.getNewValue() != null) {
					valor.setObservaciones(evt.getNewValue().toString());
					gridOV.getSelectedRow().setEditado(true);
					habilitarBotonGuardar();
				}
			}
		});

		gridOV.addGridCellSelectionEventListener(event -> {

			ultimaSeleccionada = event;
		});
		// On the "estado" column, the confirm key opens a chooser with the row's destination
		// states; a chosen state is set on the Valor and the grid is redrawn, and cancelling
		// changes nothing.
		gridOV.addConfirmRowSelectionKeyEventListener(event -> {
			if ("estado".equals(ultimaSeleccionada.getPropertyName())) {
				final SimpleSearchDialog<EstadoValorSearchGridRow> dialog = createEstadoSearchDialog(gridOV.getSelectedRow().getEstadosDestino());
				EstadoValorSearchGridRow row = dialog.show();
				if (row != null) {
					gridOV.getSelectedRow().getOperacionValor().getValor().setEstado(row.getTipo());
					gridOV.getSelectedRow().setEditado(true);
					habilitarBotonGuardar();
					gridOV.refresh();
				}
			}
		});

		return gridOV;
	}

	/**
	 * Three outcomes: null gives false without a message, false shows an error notification and
	 * returns false, true returns true.
	 */
	protected boolean isAuthorized(String action) {
		final Boolean ret = IdentifyController.isAuthorized(Display.getCurrent().getActiveShell(), "@@usuario_mayores_privilegios", action, IdentifyController.SHOW_MODE.WHEN_NEEDED);
		if (ret == null) {
			return false;
		} else if (!ret) {
			NotifierDialog.notify("@@seguridad", MessagesManager.tra("@@usuario_o_contrasena_no_valido"), NotificationType.ERROR);
			return false;
		}
		return true;
	}

	/**
	 * Comprobante items grid; changes to the quantity to restock are only traced in the log.
	 */
	protected GridAnnotatedBuilder<ComprobanteItemGridRow> createGridItems(Composite parent) throws InvalidGridException {

		gridItems = new GridAnnotatedBuilder<ComprobanteItemGridRow>(parent, ComprobanteItemGridRow.class);
		gridItems.build();
		gridItems.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		gridItems.getPropertyChangeSupport().addPropertyChangeListener(evt ->
		{
			if ("cantidadAReponer".equals(evt.getPropertyName())) {
				logger.trace("Se cambió la cantidad a reponer para " + gridItems.getSelectedRow().getItemValor());
			}
		});
		gridItems.getSelectionProvider().addSelectionChangedListener(event -> {
			// Compared by reference, so additional data is initialized only when a different item
			// row becomes selected.
			if (lastSelectedItemRow != gridItems.getSelectedRow()) {
				lastSelectedItemRow = gridItems.getSelectedRow();
				coreManager.getItemValorManager().initializeDatosAdicionales(gridItems.getSelectedRow().getItemValor());
				gridItems.refresh();
			}
		});
		return gridItems;
	}

	protected abstract boolean isRescatable(Operacion op);

	/**
	 * Clears three boxes only; the filter keeps their old values until refilter rewrites them.
	 */
	@Override
	public void limpiarFiltrosAvanzados() {
		subTipoValorSB.clearSelection();
		puestoVentaSB.clearSelection();
		vendedorSB.clearSelection();
	}

	/**
	 * Volatile because it is set on the calling thread and cleared on the bulk-loading thread;
	 * while true, no second bulk load starts.
	 */
	private volatile boolean loadingAllDetails = false;

	/**
	 * Can be called from the timer thread, where Display.getCurrent is null, hence the fallback to
	 * the default display and the asynchronous update of the buttons.
	 */
	private void mostrarDetalleComprobante(final ROW row) {
		final Operacion operacion = row.getOperacion();
		final Valor comprobante = row.getValorComprobante();

		/* Habilito/deshabilito los botones de acciones según el tipo de comprobante */
		final Display currentDisplay = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		currentDisplay.asyncExec(() -> {
			if (btnAnulacion == null || btnAnulacion.isDisposed()) {
				return;
			}
			// A vale POS comprobante disables anulación, NC reintegro, cupón de cambio and
			// reimprimir; a presupuesto disables control de productos; evento futuro is enabled
			// only for a non-null comprobante that is not an evento.
			boolean disableBtn = comprobante != null
					&& TipoValor.ID_VALE_POS.equals(comprobante.getTipoValor().getId());

			boolean enabled = !disableBtn;

			btnAnulacion.getRawButton().setEnabled(enabled);
			btnAnulacion.setEnabled(enabled);
			if (btnNCReintEfvo != null) {
				btnNCReintEfvo.getRawButton().setEnabled(enabled);
				btnNCReintEfvo.setEnabled(enabled);
			}

			btnCuponCambio.getRawButton().setEnabled(enabled);
			btnCuponCambio.setEnabled(enabled);

			btnReimprimir.getRawButton().setEnabled(enabled);
			btnReimprimir.setEnabled(enabled);

			if (btnControlProductos != null) {
				disableBtn = comprobante != null
						&& TipoValor.ID_PRESUPUESTO.equals(comprobante.getTipoValor().getId());

				enabled = !disableBtn;
				btnControlProductos.getRawButton().setEnabled(enabled);
				btnControlProductos.setEnabled(enabled);

			}

			final boolean enabledEventoFuturo =
					comprobante != null && !TipoValor.ID_EVENTO.equals(comprobante.getTipoValor().getId());

			btnEventoFuturo.getRawButton().setEnabled(enabledEventoFuturo);
			btnEventoFuturo.setEnabled(enabledEventoFuturo);
		});

		// Save exists only once the button bar is built, so its absence marks the temporal mode.
		final boolean esCtrlT = btnGuardar == null;
		// Details already read are shown at once; otherwise this row is loaded synchronously, and
		// then one background thread loads every grid row unless such a load is already running.
		if (row.isDetalleLeido()) {
			final Collection<? extends ItemValor> ivList = comprobante.getItemsValor();
			final Collection<? extends OperacionValor> ovList = operacion.getOperacionesValor();
			fillEntidades(row);
			mostrarDetalleComprobante(operacion, ivList, ovList, esCtrlT);
		} else {
			mostrarDetalleComprobantes(operacion, Arrays.asList(row), esCtrlT);
			if (loadingAllDetails) {
				return;
			}
			loadingAllDetails = true;

			Thread mostrarDetalle = new Thread(() -> {
				try {
					final List<? extends ComprobanteSearchGridRow> rows = searchGrid.getRows();
					mostrarDetalleComprobantes(operacion, rows, esCtrlT);
				} finally {
					loadingAllDetails = false;
				}
			}, "mostrarDetalleComprobante");
			mostrarDetalle.start();
		}
	}

	/**
	 * Runs once per row, guarded by its flag. The primary entity is looked up for each operation
	 * value; the secondary and tertiary only when their ids are set. The operation values must
	 * already be loaded.
	 */
	protected void fillEntidades(final ROW row) {

		if (!row.isEntidadesLeidas()) {
			// La operacion ya debe estar leida
			for (OperacionValor ov : row.getOperacion().getOperacionesValor()) {
				final Long idEntidad = ov.getValor().getIdEntidad();
				Entidad entidad = coreManager.getGenericEntidadManager().findHeavyById(idEntidad, ov.getValor().getEntidad().getTipoEntidad());
				ov.getValor().setEntidadHeavy(entidad);
				final Long idEntidadSecundaria = ov.getValor().getIdEntidadSecundaria();
				if (idEntidadSecundaria != null) {
					entidad = coreManager.getGenericEntidadManager().findHeavyById(idEntidadSecundaria, ov.getValor().getEntidadSecundaria().getTipoEntidad());
					ov.getValor().setEntidadSecundariaHeavy(entidad);
				}
				final Long idEntidadTerciaria = ov.getValor().getIdEntidadTerciaria();
				if (idEntidadTerciaria != null) {
					entidad = coreManager.getGenericEntidadManager().findHeavyById(idEntidadTerciaria, ov.getValor().getEntidadTerciaria().getTipoEntidad());
					ov.getValor().setEntidadTerciariaHeavy(entidad);
				}
			}
			row.setEntidadesLeidas(true);
		}
	}

	/**
	 * Loads operation values and items for every row not yet read, in one batch call each.
	 */
	protected void mostrarDetalleComprobantes(final Operacion operacion, final List<? extends ComprobanteSearchGridRow> rows, final boolean esCtrlT) {

		setTemporal(esCtrlT);
		final Collection<Operacion> operaciones = new ArrayList<Operacion>(rows.size());
		final Collection<Valor> comprobantes = new ArrayList<Valor>(rows.size());
		for (final ComprobanteSearchGridRow row : rows) {
			if (!row.isDetalleLeido()) {
				operaciones.add(row.getOperacion());
				comprobantes.add(row.getValorComprobante());
			}
		}

		if (!operaciones.isEmpty()) {
			// Failures are logged and do not stop the rest; the rows are still marked read below,
			// so they are not requested again.
			try {
				coreManager.getOperacionManager().fillOperacionesValor(operaciones);
			} catch (final Exception e) {
				logger.error(e);
			}
		}
		if (!comprobantes.isEmpty()) {
			try {
				coreManager.getValorManager().fillItemsValor(comprobantes, true);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error(e);
			}
		}
		for (final ComprobanteSearchGridRow row : rows) {
			if (!row.isDetalleLeido()) {
				row.setDetalleLeido(true);
			}
		}

		final ROW row = getSelection();
		// Details are shown only if the selection still holds the same operation (by reference),
		// so a slow bulk load does not replace a newer selection's details.
		if (row != null && row.getOperacion() == operacion && row.isDetalleLeido()) {
			fillEntidades(row);
			mostrarDetalleComprobante(operacion, row.getValorComprobante().getItemsValor(), row.getOperacion().getOperacionesValor(), esCtrlT);
		}
		searchGrid.refresh();
	}

	/**
	 * Builds the item rows, fills stock for the products that show it, then loads both footer
	 * grids. With no items it returns before touching either grid.
	 */
	protected void mostrarDetalleComprobante(final Operacion operacion, final Collection<? extends ItemValor> itemsValor, final Collection<? extends OperacionValor> ovList,
			final boolean esCtrlT) {

		List<ComprobanteItemGridRow> rows = new ArrayList<ComprobanteItemGridRow>(itemsValor != null ? itemsValor.size() : 0);

		// Products are deduplicated by reference, not by equals.
		Set<Producto> productosParaStock = Collections.newSetFromMap(new IdentityHashMap<Producto, Boolean>());

		setTemporal(esCtrlT);

		if (itemsValor == null || itemsValor.size() == 0) {

			return;
		}

		if (operacionMostrarStock == null) {
			operacionMostrarStock = getCoreManager().getOperacionManager()
					.getTipoOperacionManager().findById(TipoOperacion.ID_TIPO_VALORES_MOSTRAR_STOCK);
		}

		// For presupuestos, the pending quantity is stored into cantidadEnVale, and items still
		// pending are listed before the rest, each group sorted by printable short name. Example:
		// cantidad 10 and controlada 4 gives 6 pending, so the item goes in the first group; if
		// either is null the existing cantidadEnVale is used, else zero.
		if (TipoValor.isTipoValorPresupuesto(operacion.getOperacionValorComprobante().getValor().getTipoValor().getId())) {

			Collection<ItemValor> itemSup = new ArrayList<ItemValor>();
			Collection<ItemValor> itemInf = new ArrayList<ItemValor>();
			for (ItemValor item : itemsValor) {

				BigDecimal cantidadPendiente = BigDecimal.ZERO;
				if (item.getCantidad() != null && item.getCantidadControlada() != null) {
					cantidadPendiente = item.getCantidad().subtract(item.getCantidadControlada());
				} else if (item.getCantidadEnVale() != null) {
					cantidadPendiente = item.getCantidadEnVale();
				}
				item.setCantidadEnVale(cantidadPendiente);

				if (BigDecimalUtils.nonZero(cantidadPendiente)) {
					itemSup.add(item);
				} else {

					itemInf.add(item);
				}
			}

			ItemValor[] sorted = ordenarSubItems(itemSup);

			for (final ItemValor item : sorted) {
				final ComprobanteItemGridRow r = new ComprobanteItemGridRow(operacion, item, esCtrlT);
				acumularParaStock(productosParaStock, item);
				rows.add(r);

			}

			sorted = ordenarSubItems(itemInf);

			for (final ItemValor item : sorted) {
				final ComprobanteItemGridRow r = new ComprobanteItemGridRow(operacion, item, esCtrlT);
				acumularParaStock(productosParaStock, item);
				rows.add(r);

			}
		} else {

			Boolean mostrarStock = null;
			for (final ItemValor item : itemsValor) {
				final ComprobanteItemGridRow r = new ComprobanteItemGridRow(operacion, item, esCtrlT);
				try {
					// Decided from the first item only and reused for every item in this call.
					// Example: tipoValor id 12 in estado 3 gives key 1200003. It is true when the
					// stock-display operation allows a change from the current state to itself.
					if (mostrarStock == null) {
						// Assigned before any call that could throw, so after the catch the value
						// is never null when unboxed below.
						mostrarStock = false;
						final Valor valor = item.getValor();
						final Long idEstado = valor.getEstado().getId();
						final Long clave = valor.getTipoValor().getId() * 100000L + idEstado;
						if (mostrarStockEnDetalles.get(clave) == null) {
							final Collection<CambioEstado> estados = coreManager.getCircuitoEstadoManager()
									.obtenerEstadosDestino(valor, operacionMostrarStock, valor.getEstado());
							for (final CambioEstado ce : estados) {
								if (idEstado.equals(ce.getEstadoOrigen().getId()) && idEstado.equals(ce.getEstadoDestino().getId())) {
									mostrarStock = true;
									break;
								}
							}
							mostrarStockEnDetalles.put(clave, mostrarStock);
						} else {
							mostrarStock = mostrarStockEnDetalles.get(clave);
						}
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
				if (!mostrarStock) {
					item.getProducto().setStockActualyAcumulado(MostrarStockEnDetalle.NO_MOSTRAR.toString());
				} else {
					acumularParaStock(productosParaStock, item);
				}
				rows.add(r);
			}

		}

		// Stock is filled only for collected products, and for the session's node.
		if (!productosParaStock.isEmpty()) {

			coreManager.getItemValorManager().getProductoManager().fillStock(productosParaStock, localSession.getNodoSesion());
		}

		gridItems.setGridRows(rows);
		// The right grid shows only the operation values the operation manager returns as not
		// being the comprobante.
		final Set<? extends OperacionValor> ovListFP = coreManager.getOperacionManager().getOperacionesValorNoComprobante(ovList);
		gridOV.setGridRows(ComprobanteOpValorGridRow.getList(ovListFP));
		searchGrid.refresh();
	}

	/**
	 * Products that are null or have no id are skipped.
	 */
	private static void acumularParaStock(final Set<Producto> productos, final ItemValor item) {

		Producto producto = item.getProducto();
		if (producto != null && producto.getId() != null) {
			productos.add(producto);
		}
	}

	/**
	 * Sorts by printable short name; any throwable is printed and the array is returned in
	 * whatever order the sort had reached.
	 */
	private ItemValor[] ordenarSubItems(Collection<ItemValor> itemSup) {

		ItemValor[] sorted = itemSup.toArray(new ItemValor[0]);
		try {
			Arrays.sort(sorted, Comparator.comparing(ItemValor::getNombreCortoImprimible));
		} catch (Throwable np) {

			System.out.println(np.getMessage());
		}

		return sorted;
	}

	/**
	 * Each action button's id is its ComprobanteSearchAccion ordinal plus 100, which
	 * resolveCustomButtonPressed turns back into the action. Save starts disabled and the repeat
	 * button follows the static snapshot.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite buttonBar) {
		createCustomSortButton(buttonBar);
		createCustomShowAdvancedFiltersButton(buttonBar);

		btnEventoFuturo = createFTPosButton(buttonBar, ComprobanteSearchAccion.EVENTO_FUTURO.ordinal() + 100, "@@FutureEvent", "cF2", SWT.CTRL, SWT.F2);
		btnRepetir = createFTPosButton(buttonBar, ComprobanteSearchAccion.REPETIR_FILTRO.ordinal() + 100, "@@RepeatFilters", "cF3", SWT.CTRL, SWT.F3);
		createFTPosButton(buttonBar, ComprobanteSearchAccion.BUSQUEDA_PLENA.ordinal() + 100, "@@BusquedaPlena", "F4", SWT.NONE, SWT.F4);

		createCustomReturnToFilterButton(buttonBar);

		btnAnulacion = createFTPosButton(buttonBar, ComprobanteSearchAccion.ANULACION.ordinal() + 100, "@@NotaCredito", "F6", SWT.NONE, SWT.F6);
		btnNCReintEfvo =
				createFTPosButton(buttonBar, ComprobanteSearchAccion.NC_REINTEGRO_EFECTIVO.ordinal() + 100, "@@NotaCreditoEfectivo", "cF6", SWT.CTRL, SWT.F6);
		btnCuponCambio = createFTPosButton(buttonBar, ComprobanteSearchAccion.CUPON_CAMBIO.ordinal() + 100, "@@CuponCambio", "F7", SWT.NONE, SWT.F7);
		btnPrototipos = createFTPosButton(buttonBar, ComprobanteSearchAccion.PROTOTIPOS.ordinal() + 100, "@@prototipos", "cF7", SWT.CTRL, SWT.F7);
		createFTPosButton(buttonBar, ComprobanteSearchAccion.VALE_PRODUCTO.ordinal() + 100, "@@ValeProd", "F8", SWT.NONE, SWT.F8);
		createFTPosButton(buttonBar, ComprobanteSearchAccion.CANTIDAD_A_REPONER.ordinal() + 100, "@@CantReponerProd", "cF8", SWT.CTRL, SWT.F8);
		btnReimprimir = createFTPosButton(buttonBar, ComprobanteSearchAccion.REIMPRIMIR.ordinal() + 100, "@@ReimprimirButonSearchComprobante", "F9", SWT.NONE, SWT.F9);

		createConfirmButton(buttonBar, ComprobanteSearchAccion.RESCATAR.ordinal() + 100, "@@Retrieve");
		btnGuardar = createFTPosButton(buttonBar, ComprobanteSearchAccion.GUARDAR.ordinal() + 100, "@@Save", "cF10", SWT.CTRL, SWT.F10);

		createFTPosButton(buttonBar, ComprobanteSearchAccion.COMPROBANTES.ordinal() + 100, "@@ComprobantesButonSearchComprobante", "F11", SWT.NONE, SWT.F11);
		createFTPosButton(buttonBar, ComprobanteSearchAccion.MAS_COMPROBANTES.ordinal() + 100, "@@MasComprobantes", "cF11", SWT.CTRL, SWT.F11);

		createFTPosButton(buttonBar, ComprobanteSearchAccion.REFACTURAR.ordinal() + 100, "@@RefacturarButonSearchComprobante", "F12", SWT.NONE, SWT.F12);

		createCancelButton(buttonBar);

		confirm = false;
		changeConfirmAndCancelButtonsColor();
		btnGuardar.setEnabled(false);
		setearBotonRepetir();
	}

	@Override
	protected void resolveCustomButtonPressed(int buttonId) {

		// Ids outside the action range go to the base dialog.
		if (buttonId >= 100 && (buttonId - 100) < ComprobanteSearchAccion.values().length) {
			final ComprobanteSearchAccion action = ComprobanteSearchAccion.values()[buttonId - 100];
			// The action may refuse here, and then the dialog stays open.
			final boolean doAction = action.prepareAction(this);
			if (doAction) {
				// The subclass check runs with null; its result is not used here.
				validarCrearOperacionEdicionFormasPago(null);
				final ROW row = getSelection();
				// Without a selection nothing is stored and the dialog stays open.
				if (row == null) {
					return;
				}
				this.action = action;
				// The current footer rows travel with the chosen row, and the filter snapshot is
				// taken after closing.
				row.setComprobanteItemRows(gridItems.getGridRows());
				row.setComprobanteOperacionValorRows(gridOV.getGridRows());
				this.row = row;
				close();
				setPrimerFiltroValido(getDataAsyncProvider().getFilter());
			}
		} else {
			super.resolveCustomButtonPressed(buttonId);
		}
	}

	/**
	 * Control values are copied into the filter only while the filter area is visible; the first
	 * filter stored this way becomes the static filtroInicial.
	 */
	@Override
	public void refilter() {

		// se almacena el filtro de la búsqueda
		if (isFiltroVisible()) {
			com.brinovik.ftpos.grid.Filter filter = getDataAsyncProvider().getFilter();
			filter.put("letra", letraTB.getText());
			filter.put("fechaCreacionDesde", fechaOperacionDesde.getSelection());
			filter.put("fechaCreacionHasta", fechaOperacionHasta.getSelection());
			setFilterSubtipoValor();
			setFilterEstado();
			setFilterPuestoVenta();
			setSeleccionMultiple();
			setFilterLineaCaja();
			setFilterEntidades();
			setFiltroInicial(filter);
		}
		super.refilter();
	}

	public SubTipoValorSearchBox getSubTipoValorSB() {
		return subTipoValorSB;
	}

	public EstadoValorSearchBox getEstadoValorSB() {
		return estadoValorSB;
	}

	public FTPosFreeText getLetraTB() {
		return letraTB;
	}

	public PuestoVentaSearchBox getPuestoVentaSB() {
		return puestoVentaSB;
	}

	public UsuarioSearchBox getVendedorSB() {
		return vendedorSB;
	}

	public TipoEntidadSearchBox getTipoEntidadSB() {
		return tipoEntidadSB;
	}

	public EntidadSearchBox getEntidadSB() {
		return entidadSB;
	}

	public FTPosDate getFechaOperacionDesde() {
		return fechaOperacionDesde;
	}

	public FTPosDate getFechaOperacionHasta() {
		return fechaOperacionHasta;
	}

	public void removeAllRows() {
		searchGrid.removeAllRows();
		gridItems.removeAllRows();
		gridOV.removeAllRows();
	}

	@Override
	public ROW getSelection() {
		return super.getSelection();
	}

	public ComprobanteSearchAccion getAction() {
		return action;
	}

	/**
	 * Collects the checked rows; with none checked it falls back to the cursor row, and may return
	 * an empty list.
	 */
	public List<ROW> actualizarRowsAcumuladas() {
		rowsAcumuladas.clear();
		final List<ROW> list = searchGrid.getGridRows();

		for (final ROW item : list) {
			if (item.isSelected()) {
				rowsAcumuladas.add(item);
			}
		}
		if (rowsAcumuladas.isEmpty()) {
			final ROW selected = searchGrid.getSelectedRow();
			if (selected != null) {
				rowsAcumuladas.add(selected);
			}
		}
		return rowsAcumuladas;
	}

	private SimpleSearchDialog<EstadoValorSearchGridRow> createEstadoSearchDialog(Collection<EstadoValor> estados) {
		// The collection must actually be a List, or the cast fails.
		return new EstadoValorSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), (List<EstadoValor>) estados, null);
	}

	public boolean isMasComprobantesAutorizado() {
		return masComprobantesAutorizado;
	}

	public void setMasComprobantesAutorizado(boolean masComprobantesAutorizado) {
		this.masComprobantesAutorizado = masComprobantesAutorizado;
	}

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	private void habilitarBotonGuardar() {

		btnGuardar.setEnabled(true);
		btnGuardar.getRawButton().setEnabled(true);
	}

	/**
	 * Receives the row being left from calcularDetalles and null before an action; returning false
	 * keeps calcularDetalles from loading the new selection's details.
	 */
	abstract protected boolean validarCrearOperacionEdicionFormasPago(ComprobanteSearchGridRow row);

	public Filter getPrimerFiltroValido() {
		return primerFiltroValido;
	}

	/**
	 * Does nothing until filtroInicial exists or when the filter equals it; otherwise the static
	 * snapshot is replaced entry by entry and the repeat button is enabled.
	 */
	private void setPrimerFiltroValido(com.brinovik.ftpos.grid.Filter filter) {
		if (filtroInicial == null || sonIguales(filter)) {
			return;
		}
		if (primerFiltroValido == null)
			primerFiltroValido = new Filter();
		primerFiltroValido.clear();
		Map<String, Object> hashMap = new HashMap<>();
		for (String clave : filter.keySet()) {
			Object valor = filter.get(clave);
			hashMap.put(clave, valor);
		}
		primerFiltroValido.putAll(hashMap);
		setearBotonRepetir();
	}

	/**
	 * Requires filtroInicial to be set. Equal sizes and equal values for each key, with null
	 * matching only null. Example: letra "A" against letra "B" gives false.
	 */
	private boolean sonIguales(Filter filtroFinal) {
		Filter filtroInicio = filtroInicial;
		if (filtroInicio.size() != filtroFinal.size()) {
			return false;
		} else {
			for (final String clave : filtroInicio.keySet()) {
				final Object valorInicial = filtroInicio.get(clave);
				final Object valor = filtroFinal.get(clave);
				if ((valorInicial == null && valor != null) || valorInicial != null && valor == null) {
					return false;
				}
				if (valorInicial != null && valor != null) {
					if (!valorInicial.equals(valor)) {
						return false;
					}
				}
			}
			return true;
		}
	}

	private void setearBotonRepetir() {
		if (btnRepetir != null) {
			if (primerFiltroValido != null) {
				btnRepetir.setEnabled(true);
			} else {
				btnRepetir.setEnabled(false);
			}
		}

	}

	/**
	 * Stores a String under "estadoValor", unlike the overload without arguments, which stores an
	 * EstadoValor or a list.
	 */
	public void setFilterEstado(String estadoValor) {
		getDataAsyncProvider().getFilter().put("estadoValor", estadoValor != null ? estadoValor : null);
	}

	/**
	 * Only the first call with a non-null filter takes effect, across all instances.
	 */
	private void setFiltroInicial(Filter filter) {
		if (filter == null || filtroInicial != null)
			return;
		filtroInicial = new Filter();
		filtroInicial.clear();
		Map<String, Object> hashMap = new HashMap<>();
		for (String clave : filter.keySet()) {
			Object valor = filter.get(clave);
			hashMap.put(clave, valor);
		}
		filtroInicial.putAll(hashMap);
	}

	public LineaSearchBox getLineasCajaMultipleSearchBox() {
		return lineasCajaMultipleSearchBox;
	}

	public ProductoMultipleSearchBox getProductoSB() {
		return productoSB;
	}

	public void setLetraTB(FTPosFreeText letraTB) {
		this.letraTB = letraTB;
	}

	private void calcularDetallesConTimer(Long tiempo) {
		// Each call stops the previous timer and replaces the static timer with a new thread. The
		// loop keeps polling while timer refers to this thread, until calcularDetalles clears it
		// through desactivarTimer once a different row has been handled.
		desactivarTimer();
		timer = new Thread(new Runnable() {
			@Override
			public synchronized void run() {
				// Empties both footer grids at once, so the previous row's details are not shown
				// while waiting.
				if (lastSelectedRow != searchGrid.getSelectedRow()) {
					gridItems.setGridRows(null);
					gridOV.setGridRows(null);
					searchGrid.refresh();
				}
				try {
					while (timer == Thread.currentThread()) {
						// Waits 1500 ms normally, or 0 in temporal mode, before each attempt.
						Thread.sleep(tiempo);
						calcularDetalles();
					}
				} catch (InterruptedException e) {
					if (timer == Thread.currentThread()) {
						timer.interrupt();
						timer = null;

					}
				}
			}
		}, "timer");
		timer.start();
	}

	/**
	 * Interrupting wakes the sleeping thread; clearing the field makes its loop condition false.
	 */
	public static void desactivarTimer() {
		if (timer != null) {
			timer.interrupt();
			timer = null;
		}
	}

	/**
	 * Returns false only for a comprobante in TEMPORAL state.
	 */
	protected boolean validaAntiguedadParaAnular(Valor comprobante) {

		return comprobante.isEstadoTEMPORAL() ? false : true;
	}

	public boolean isTemporal() {
		return esTemporal;
	}

	/**
	 * Called by both detail methods with esCtrlT. In temporal mode the window becomes 0, so no
	 * selection change is skipped and the timer does not wait. Otherwise the window returns to
	 * 1500 ms and any running timer is stopped.
	 */
	public void setTemporal(boolean esCtrlT) {

		this.esTemporal = esCtrlT;
		if (isTemporal()) {

			tiempoIgnorarPulsaciones = 0;
		} else {

			tiempoIgnorarPulsaciones = TIEMPO_ENTRE_PULSACIONES;
			desactivarTimer();
		}
	}
}
