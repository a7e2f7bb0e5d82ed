/*
 * Drives the traceability perspective: it connects view actions and published events to a
 * traceability manager, builds the event query from the user's filters and keeps two background
 * loops. init registers every listener first and then, only when the traceability parameter equals
 * TRAZAINFORMA, reads the validating entity linked to the session node, picks production or test,
 * installs the matching validator in the manager and, outside debug, schedules sending of pending
 * transactions every 10 seconds. A separate refresh thread starts when the perspective is
 * activated and is interrupted when it is deactivated. While it runs, it reruns the filtered query
 * every 10 seconds unless a query is already in progress. The filter fields are shared state: the
 * filter dialog replaces them, and aplicarFiltros reads them on every run.
 */
package com.brinovik.ftpos.plugin.trazabilidad.controller;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.EclipseUtil;
import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.event.CloseEvent;
import com.brinovik.ftpos.commons.identify.IdentifyDialog;
import com.brinovik.ftpos.commons.identify.IdentifyModel;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.valor.EstadoValorSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.valor.EstadoValorSearchGridRow;
import com.brinovik.ftpos.commons.trazabilidad.AbstractValidator;
import com.brinovik.ftpos.commons.trazabilidad.AbstractValidator.Validator;
import com.brinovik.ftpos.commons.trazabilidad.ITrazabilidadManager;
import com.brinovik.ftpos.commons.util.concurrent.FTPosThreadFactory;
import com.brinovik.ftpos.commons.views.ICreateViewPartListener;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.trazabilidad.PerspectiveTrazabilidad;
import com.brinovik.ftpos.plugin.trazabilidad.actions.ActionTrazabilidadListener;
import com.brinovik.ftpos.plugin.trazabilidad.event.SelectEstadoEvent;
import com.brinovik.ftpos.plugin.trazabilidad.event.TrazabilidadCambiarFiltrosEvent;
import com.brinovik.ftpos.plugin.trazabilidad.search.TrazabilidadFiltrosDialog;
import com.brinovik.ftpos.plugin.trazabilidad.validator.anmat.AnmatValidator;
import com.brinovik.ftpos.plugin.trazabilidad.validator.sngpc.SngpcValidator;
import com.brinovik.ftpos.plugin.trazabilidad.validator.tcode.TCodeValidator;
import com.brinovik.ftpos.plugin.trazabilidad.validator.test.TestValidator;
import com.brinovik.ftpos.plugin.trazabilidad.views.EventosTrazabilidadSearchDialog;
import com.brinovik.ftpos.plugin.trazabilidad.views.NuevaUnidadTrazableDialog;
import com.brinovik.ftpos.plugin.trazabilidad.views.TrazabilidadView;
import com.brinovik.ftpos.plugin.trazabilidad.views.UnidadTrazableSearchDialog;
import com.brinovik.ftpos.plugin.trazabilidad.views.UnidadTrazableSearchGridRow;
import com.brinovik.ftpos.trazabilidad.IUnidadTrazableManager;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.app.manager.TipoBasicNodo;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.PeriodFilter;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Setters are expected to run before init, which dereferences trazabilidadView at once and then
 * trazabilidadManager and coreManager. setValidator reads whichever URL and credential fields its
 * validator type needs.
 */
public class TrazabilidadController extends AbstractController {
	private ILocalSession localSession;
	private TrazabilidadView trazabilidadView;
	private ITrazabilidadManager trazabilidadManager;
	private IUnidadTrazableManager unidadTrazableManager;
	private ICoreManager coreManager ;
	@Autowired
	private IBasicManager<EventoTrazabilidad> eventoTrazabilidadManager;
	/**
	 * Created only by schedule, so it stays null until then and stopScheduler depends on schedule
	 * having run.
	 */
	private ScheduledExecutorService scheduler;
	/**
	 * A null value means no refresh loop is running; activarThreadEventosTrazabilidad tests it so
	 * that activating twice does not start a second loop.
	 */
	private volatile Thread refrescarEventosTrazabilidad = null;
	/**
	 * Set to false for the duration of aplicarFiltros and restored in its finally block; the
	 * refresh loop skips its round while it reads false, so a query started from the UI is not
	 * immediately repeated by the timed one.
	 */
	private boolean cargar = true;
	/**
	 * May come from the setter, but initFromEnteValidador overwrites it when the node's format id
	 * matches TCODE, ANMAT or ANVISA_SNGPC; for any other id the earlier value stays.
	 */
	private Validator validatorType;
	/**
	 * initAmbiente overwrites whatever the setter stored, and it runs before setValidator reads
	 * this value.
	 */
	private boolean ambienteProduccion;
	/**
	 * Credentials handed to the TCode and Anmat validators; initFromEnteValidador replaces both
	 * fields with the values stored for the session node.
	 */
	private String user;
	private String password;
	/**
	 * Each validator type has a production and a test URL; setValidator picks one of the pair by
	 * ambienteProduccion.
	 */
	private String urlTCODEProd;
	private String urlTCODETest;
	private String urlANMATProd;
	private String urlANMATTest;
	private String urlAnvisaProd;
	private String urlAnvisaTest;
	/**
	 * Read once at construction. When true, F10 asks for a login and sends pending transactions
	 * for the filter dates instead of rerunning the query.
	 */
	private final boolean brasil = Parametro.getManagerInstance().getUsaTouchAndSaleBrasil();
	/**
	 * Held in a field because the SelectionAdapter built inside its own constructor call must
	 * reach the dialog; a local variable would not yet be definitely assigned there.
	 */
	private IdentifyDialog dialog;
	/**
	 * Row cap passed to find; it changes only when the filter dialog returns a non-null limit.
	 */
	private int maxResults = 20;
	/**
	 * Starts empty and is filled by setearEstados when the view is created. The other filter lists
	 * start null, and null or empty means that criterion is not applied.
	 */
	private List<TipoBasicNodo> filtroEstados = new ArrayList<>();
	private List<TipoBasicNodo> filtroTiposEvento;
	private List<TipoOperacion> filtroTiposOperacion;
	private List<Producto> filtroProductos;
	/**
	 * Either bound may be null and is then left open in the PeriodFilter; the brasil path of F10
	 * requires both.
	 */
	private Date filtroDateFrom;
	private Date filtroDateTo;
	
	private final boolean testeando = false;
	/**
	 * Chooses which flag combination the scheduled task passes to sendPendingTransactions.
	 */
	private final boolean pausarTrazabilidadEnVentas = Parametro.getManagerInstance().getPausarTrazabilidadEnVentas();

	public TrazabilidadController() {
		super(PerspectiveTrazabilidad.class);
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;		
	}
	
	
	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;		
	}
	

	public void setTrazabilidadView(TrazabilidadView trazabilidadView) {
		this.trazabilidadView = trazabilidadView;
	}
	
	public void setTrazabilidadManager(ITrazabilidadManager trazabilidadManager) {
		this.trazabilidadManager = trazabilidadManager;
	}
	
	public void setUnidadTrazableManager(IUnidadTrazableManager unidadTrazableManager) {
		this.unidadTrazableManager = unidadTrazableManager;
	}

	public void setValidatorType(AbstractValidator.Validator validatorType) {
		this.validatorType = validatorType;
	}
	
	public void setUser(String user) {
		this.user = user;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setAmbienteProduccion(boolean ambienteProduccion) {
		this.ambienteProduccion = ambienteProduccion;
	}
	
	public void setUrlTCODEProd(String urlProduccion) {
		this.urlTCODEProd = urlProduccion;
	}
	
	public void setUrlTCODETest(String urlTesteo) {
		this.urlTCODETest = urlTesteo;
	}
	
	public void setUrlANMATProd(String urlANMATProd) {
		this.urlANMATProd = urlANMATProd;
	}
	
	public void setUrlANMATTest(String urlANMATTest) {
		this.urlANMATTest = urlANMATTest;
	}

	public void setUrlAnvisaProd(String urlAnvisaProd) {
		this.urlAnvisaProd = urlAnvisaProd;
	}

	public void setUrlAnvisaTest(String urlAnvisaTest) {
		this.urlAnvisaTest = urlAnvisaTest;
	}
	
	/**
	 * Listeners are registered before the TRAZAINFORMA check, so view actions, filter events and
	 * the close check still work when no validator or scheduler is set up.
	 */
	public void init() {
		logger.debug("init()");
		trazabilidadView.addCreationListener(new ICreateViewPartListener<TrazabilidadView>() {
			@Override
			public void viewCreated(TrazabilidadView viewPart) {
				// The default states must be in place before the first query, so the initial grid
				// is already restricted to them.
				setearEstados();
				aplicarFiltros();
			}
		});
		trazabilidadView.addActionRequiredListener(new ActionTrazabilidadListener() {

			@Override
			public void onConfirm() {
				logger.trace("Se presionó F10 (Trazabilidad)");
				// Both dates are required here because they become the Calendar range sent with
				// the pending transactions, together with the user and password typed in the login
				// dialog rather than the configured credentials.
				if(brasil) {
					if(filtroDateFrom == null || filtroDateTo == null) {
						NotifierDialog.notify("@@SNGPC", "@@ItIsObligatoryToInformDateFromAndTo", NotificationType.ERROR);
						return;
					}
					
					IdentifyModel identifyModel = new IdentifyModel();
					identifyModel.setPuestoVentaSaved(true);
					
					dialog = new IdentifyDialog(Display.getCurrent().getActiveShell(), "ANVISA/SNGPC - Login RT", null, 147456, identifyModel, true, new SelectionAdapter() {
								public void widgetSelected(SelectionEvent e) {
									dialog.superOkPressed();
								};
							}, null);
					
					// open blocks until the dialog closes; the identifyModel passed in is where
					// the typed user and password are read from afterwards.
					int response = dialog.open();
					
					// Any other return code ends the action without sending and without refreshing
					// the grid.
					if(response == Dialog.OK) {
						Calendar dateFrom = Calendar.getInstance();
						dateFrom.setTime(filtroDateFrom);
						Calendar dateTo = Calendar.getInstance();
						dateTo.setTime(filtroDateTo);
						trazabilidadManager.sendPendingTransactions(identifyModel.getUsuario(), identifyModel.getContrasena(), dateFrom, dateTo);
					}
				}
				else
					aplicarFiltros();
			}
			
			
			
			@Override
			public void onOpenFilters() {
				logger.trace("Se presionó el botón Cambiar Filtros (Trazabilidad)");
				cambiarFiltros();
			}

			@Override
			public void onReintentarFallidos() {
				logger.trace("Se presionó el botón Reintentar Fallidos (Trazabilidad)");
				// The grid is requeried right after the retry so the rows show the states the
				// manager leaves behind.
				trazabilidadManager.reintentarFallidos();
				aplicarFiltros();
			}

			@Override
			public void onTrazarVentasManualmente() {
				// Manual tracing is honoured only when the traceability parameter is TRAZAINFORMA;
				// otherwise the button does nothing, not even log.
				if(!Parametros.Trazabilidad.TRAZAINFORMA.equals(Parametro.getManagerInstance().getTrazabilidad())) {
					return;
				}
				
				logger.trace("Se presionó el botón Trazar Ventas Manualmente (Trazabilidad)");
				trazabilidadManager.trazarVentasManualmente();
				aplicarFiltros();
			}

			@Override
			public void onCambiarUnidadTrazable() {
				logger.trace("Se presionó el botón Cambiar Unidad Trazable (Trazabilidad)");
				Producto producto = null;
				// Three conditions must hold: a row is selected, its item has a product (the
				// search dialog is restricted to that product) and the event is rejected.
				// Otherwise the user gets a warning.
				if(trazabilidadView.getGrid().getSelectedRow() != null && trazabilidadView.getGrid().getSelectedRow().getEventoTrazable().getItemValor().getProducto() != null && trazabilidadView.getGrid().getSelectedRow().getEventoTrazable().isEstadoRechazado()) {
					// the event is taken before the dialog: the grid's refresh every 10 s replaces its rows meanwhile
					EventoTrazabilidad evento = trazabilidadView.getGrid().getSelectedRow().getEventoTrazable();
					producto = (Producto) evento.getItemValor().getProducto();

					// The dialog lists units of the selected product only, starting with an empty
					// search text.
					UnidadTrazableSearchDialog dialog = new UnidadTrazableSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), unidadTrazableManager, coreManager, producto, "");
					UnidadTrazableSearchGridRow row = dialog.show();
					// la búsqueda cancelada no devuelve fila
					if(row != null) {
						cambiarUnidadTrazable(evento, row.getUnidadTrazable());
					}
				}else{
					NotifierDialog.notify("@@Attention", "@@YouMustSelectARejectedTransaction", NotificationType.WARN);
				}
			}

			@Override
			public void onNuevaUnidadTrazable() {
				logger.trace("Se presionó el botón Nueva Unidad Trazable (Trazabilidad)");
				Producto producto = null;
				// Same selection rule as changing the unit: only a rejected event whose item has a
				// product can receive a new traceable unit.
				if(trazabilidadView.getGrid().getSelectedRow() != null && trazabilidadView.getGrid().getSelectedRow().getEventoTrazable().getItemValor().getProducto() != null && trazabilidadView.getGrid().getSelectedRow().getEventoTrazable().isEstadoRechazado()) {
					EventoTrazabilidad evento = trazabilidadView.getGrid().getSelectedRow().getEventoTrazable();
					producto = (Producto) evento.getItemValor().getProducto();
					NuevaUnidadTrazableDialog dialog = new NuevaUnidadTrazableDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), producto);
					if(dialog.open() == Dialog.OK) {
						// Reached only on OK, so cancelling creates nothing.
						guardarNuevaUnidadTrazable(evento, dialog);
					}
				}else{
					NotifierDialog.notify("@@Attention", "@@YouMustSelectARejectedTransaction", NotificationType.WARN);
				}
			}
		});
		// Published filter-change requests take the same path as the filter button.
		Publisher.addHandler(new EventHandler<TrazabilidadCambiarFiltrosEvent>(TrazabilidadCambiarFiltrosEvent.class) {
			@Override
			public void runEvent(TrazabilidadCambiarFiltrosEvent e) {
				logger.debug("CAMBIAR FILTROS PRESSED!!!");
				cambiarFiltros();
			}
		});
		// The event is saved even when the state dialog is cancelled, in which case its state and
		// message are unchanged. Picking a state also clears the previous response message so it
		// no longer shows against the new state.
		Publisher.addHandler(new EventHandler<SelectEstadoEvent>(SelectEstadoEvent.class) {
			@Override
			public void runEvent(SelectEstadoEvent e) {
				SimpleSearchDialog<EstadoValorSearchGridRow> dialog = createEstadoSearchDialog();
				EstadoValorSearchGridRow row = dialog.show();
				EventoTrazabilidad et = e.getSource().getEventoTrazable();
				if(row != null) {
					et.setEstado(row.getTipo().getNombre());
					et.setMensajeRespuesta(null);
				}
				try {
					trazabilidadManager.getEventoTrazabilidadManager().save(et);
				} catch (ValidationException e1) {
					e1.printStackTrace();
					NotifierDialog.notify("@@Attention", e1.getMessage(), NotificationType.ERROR);
				}
			}
		});
		Publisher.addHandler(new EventHandler<CloseEvent>(CloseEvent.class) {
			@Override
			public void preEvent(CloseEvent e) {
				// Runs before closing: if any events for this point of sale are still to report,
				// the user is warned and one problem line per kind is added to the close event.
				List<EventoTrazabilidad> list = trazabilidadManager.getEventosTrazabilidadAInformarFiltradosXPuesto();
				if(!list.isEmpty()){
					NotifierDialog.notify("@@Attention", "@@ThereAreUnreportedTraceabilityEvents", NotificationType.WARN);
					agregarMensajesDeTrazabilidad(e, list);
				}
			}

			// Counts by state and builds singular or plural text. Example: three events to report
			// and one sent give "Trazabilidad: Hay 3 eventos sin informar." and "Trazabilidad: Hay
			// 1 evento esperando la respuesta de ANMAT.".
			private void agregarMensajesDeTrazabilidad(CloseEvent e, List<EventoTrazabilidad> list) {
				int aInformar = 0;
				int enviados = 0;
				for(EventoTrazabilidad et : list) {
					// The else-if makes each event count at most once, with the to-report state
					// checked first; events in neither state add no message.
					if(et.isEstadoAInformar()) {
						aInformar++;
					}else if(et.isEstadoEnviado()) {
						enviados++;
					}
				}
				
				if(aInformar > 0) {
					String mensaje = "Trazabilidad: Hay "+aInformar;
					if(aInformar == 1) {
						mensaje += " evento sin informar.";
					}else {
						mensaje += " eventos sin informar.";
					}
					e.addProblem(mensaje);
				}
				if(enviados > 0) {
					String mensaje = "Trazabilidad: Hay "+enviados;
					if(enviados == 1) {
						mensaje += " evento esperando la respuesta de ANMAT.";
					}else {
						mensaje += " eventos esperando la respuesta de ANMAT.";
					}
					e.addProblem(mensaje);
				}
			}
		});
		// Throwable is caught so that a failure during validator setup or scheduling is only
		// logged and init returns normally with its listeners in place.
		try {
			if(!Parametros.Trazabilidad.TRAZAINFORMA.equals(Parametro.getManagerInstance().getTrazabilidad())) {
				return;
			}	
			// Order matters: initFromEnteValidador sets validatorType, user and password,
			// initAmbiente sets ambienteProduccion, and setValidator reads all of them.
			initFromEnteValidador();
			initAmbiente();
			setValidator();
			// In debug runs the validator is installed but nothing is sent on a timer.
			if(!EclipseUtil.isDebug()) {
				schedule();
			}
		} catch(Throwable e) {
			logger.error("Error al crear el validador de Trazabilidad!", e);
		}
	}

	/**
	 * Appends the four default state types; aplicarFiltros turns their names into the estado
	 * criterion, so the first grid shows only events in these states. Calling it again would
	 * append the same four again.
	 */
	protected void setearEstados() {
		filtroEstados.add(trazabilidadManager.createTipo("R", "RECHAZADO",4L));
		filtroEstados.add(trazabilidadManager.createTipo("E", "ENVIADO",5L));
		filtroEstados.add(trazabilidadManager.createTipo("A", "A INFORMAR",1L));
		filtroEstados.add(trazabilidadManager.createTipo("?", "FALTAN_DATOS",6L));
	}

	/**
	 * The dialog starts from the current filters and limit. Only OK replaces them and requeries;
	 * cancelling leaves every filter as it was.
	 */
	private void cambiarFiltros() {
		TrazabilidadFiltrosDialog tzFiltros = new TrazabilidadFiltrosDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				maxResults,
				filtroEstados, filtroTiposEvento, filtroTiposOperacion, filtroProductos, 
				filtroDateFrom, filtroDateTo,
				coreManager, trazabilidadManager);
		
		tzFiltros.open();
		
		if(tzFiltros.getReturnCode() == Dialog.OK) {
			actualizarFiltros(tzFiltros);
			aplicarFiltros();
		}
	}

	/**
	 * Every filter is replaced, including with null or empty values, which then drop that
	 * criterion; the limit is kept when the dialog returns null.
	 */
	private void actualizarFiltros(TrazabilidadFiltrosDialog tzFiltros) {
		filtroEstados = tzFiltros.getFiltroEstados();
		filtroTiposEvento = tzFiltros.getFiltroTiposEvento();
		filtroTiposOperacion = tzFiltros.getFiltroTiposOperacion();
		filtroProductos = tzFiltros.getFiltroProductos();
		filtroDateFrom = tzFiltros.getFiltroDateFrom();
		filtroDateTo = tzFiltros.getFiltroDateTo();
		if(tzFiltros.getLimit() != null)
			this.maxResults = tzFiltros.getLimit();
	}

	/**
	 * Builds a criteria map from the manager, adds one key for each non-empty filter, always
	 * restricts to the session node, then runs find sorted on fechaCreacion with the false flag
	 * and capped at maxResults. Finally, it loads the associations the grid shows and hands the
	 * rows to the view.
	 */
	private void aplicarFiltros() {
		cargar = false;
		try{
			IBasicManager<EventoTrazabilidad> etManager = trazabilidadManager.getEventoTrazabilidadManager();
			Map<String, Object> map = etManager.map();
    		// States and event types are matched by their names through getNombres, while
    		// operation types and products are passed as the entity lists themselves.
    		if(filtroEstados != null && !filtroEstados.isEmpty()) {
    			map.put("estado", getNombres(filtroEstados));
    		}
    		if(filtroTiposEvento != null && !filtroTiposEvento.isEmpty()) {
    			map.put("codMovimientoTraz", getNombres(filtroTiposEvento));
    		}
    		if(filtroTiposOperacion != null && !filtroTiposOperacion.isEmpty()) {
    			map.put("operacion.tipoOperacion", filtroTiposOperacion);
    		}
    		if(filtroProductos != null && !filtroProductos.isEmpty()) {
    			map.put("unidadTrazable.producto", filtroProductos);
    		}
    		// One bound is enough: with only a start date the filter becomes PeriodFilter(start,
    		// null), because toCalendar keeps null.
    		if(filtroDateFrom != null || filtroDateTo != null) {
    			map.put("operacion.fechaCreacion", new PeriodFilter(toCalendar(filtroDateFrom), toCalendar(filtroDateTo)));
    		}
			// Always applied, so only events created on this session's node are ever listed,
			// whatever the user filters.
			map.put("nodoCreacion", coreManager.getNodoManager().getNodoSesion());
    		List<EventoTrazabilidad> list = etManager.find(map, "fechaCreacion", false, maxResults);
    		// For each event, the operation and its value operations are loaded only when an
    		// operation exists, while the item is loaded for every event.
    		for(EventoTrazabilidad et : list) {
				if(et.getOperacion() != null) {
		    		logger.debug("Inicializando operacion...");
					etManager.initialize(et, et.getOperacion());
		    		etManager.initialize(et.getOperacion(), et.getOperacion().getOperacionesValor());
				}
				etManager.initialize(et, et.getItemValor());
    		}
    		trazabilidadView.setRows(list);

		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Actualizaci\u00f3n Eventos Trazabilidad ERROR.", e);
		} finally {
			cargar = true;
		}
	}
	
	/**
	 * A null date stays null so that an open bound passes through to PeriodFilter.
	 */
	private Calendar toCalendar(Date date) {
		if(date == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	private SimpleSearchDialog<EstadoValorSearchGridRow> createEstadoSearchDialog() {
        // The dialog offers only the destination states returned by the manager.
        List<EstadoValor> estados = trazabilidadManager.getEstadosDestinoEventos();
		return (SimpleSearchDialog) new EstadoValorSearchDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), estados, null);
	}

	/**
	 * Uses a single-thread scheduler: the first run is after 5 seconds, and after that a run
	 * starts every 10 seconds. Because there is one thread, runs never overlap; a slow run only
	 * delays the next.
	 */
	public void schedule() {
		scheduler = Executors.newSingleThreadScheduledExecutor(new FTPosThreadFactory("TrazabilidadController"));


		scheduler.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				// Throwable is caught inside the task because an exception escaping a
				// scheduleAtFixedRate task suppresses every later run.
				try {
					logger.info("TRAZABILIDAD: ¡Servicio para informar a ANMAT activado!");
					// Both calls pass true for the last two arguments; pausing only switches the
					// first two to false.
					if(pausarTrazabilidadEnVentas) {
						trazabilidadManager.sendPendingTransactions(false, false, true, true);
					}else {
						trazabilidadManager.sendPendingTransactions(true, true, true, true);
					}
				} catch(Throwable t) {
					logger.error("Error validando Trazabilidad", t);
				}
			}
		},
		5, 
		10, 
		TimeUnit.SECONDS
		);
	}
	
	/**
	 * Maps validatorType and ambienteProduccion to a validator and installs it in the manager.
	 * TCode and Anmat take a URL plus user and password; Sngpc takes a URL plus the session, core
	 * and event managers. A null type returns before touching the manager. An unrecognised type is
	 * logged and the manager then receives null.
	 */
	public void setValidator() {
		logger.debug("setValidator()");
		AbstractValidator validator = null;
		if(validatorType == null) {
			logger.error("Trazabilidad: ¡No se definió un tipo de validador!");
			return;
		}
		else if(Validator.TCODE.equals(validatorType)){
			if(ambienteProduccion) {
				validator = new TCodeValidator(this.urlTCODEProd, user, password);
			}else {
				validator = new TCodeValidator(this.urlTCODETest, user, password);
			}
		} else if(Validator.ANMAT.equals(validatorType)){
			if(ambienteProduccion) {
				validator = new AnmatValidator(this.urlANMATProd, user, password);
			}else {
				validator = new AnmatValidator(this.urlANMATTest, user, password);
			}
		} else if(Validator.ANVISA.equals(validatorType)){
			if(ambienteProduccion) {
				validator = new SngpcValidator(this.urlAnvisaProd, localSession, coreManager, eventoTrazabilidadManager);
			}else {
				validator = new SngpcValidator(this.urlAnvisaTest, localSession, coreManager, eventoTrazabilidadManager);
			}
		} else if(Validator.TEST.equals(validatorType)){
			validator = new TestValidator();
		} else {
			logger.error("Trazabilidad: ¡Tipo de validador inválido! " + validatorType);
		}
		trazabilidadManager.setValidator(validator);
	}

	private void initAmbiente() {
		// Constant-first equals: any value other than PRODUCCION, including null, selects the test
		// URLs.
		ambienteProduccion = Parametros.AmbienteTZ.PRODUCCION.equals(Parametro.getManagerInstance().getAmbienteTZ());
	}

	/**
	 * Looks up the session node's relations of type 23 and uses the related entity to fill
	 * validatorType, user and password. Without any relation it logs and returns, leaving those
	 * fields as the setters left them.
	 */
	private void initFromEnteValidador() {
		INodoManager nodoManager = coreManager.getNodoManager();
		Nodo nodoSesion = nodoManager.getNodoSesion();
		List<EntidadRelacionBase> entidadRelaciones = nodoManager.findEntidadRelaciones(nodoSesion, nodoManager.map("tipoRelacion.id", 23L));
		if(entidadRelaciones == null || entidadRelaciones.isEmpty()) {
			logger.error("Entidad-Relación: No se definió un Ente Validador de Trazabilidad para el nodo "+ nodoSesion.getNombre());
			return;
		}
		// When several relations exist, only the first is used.
		EntidadRelacion erEV = (EntidadRelacion) entidadRelaciones.get(0);
		Entidad evThin = erEV.getEntidadRelacion();
		// The relation holds a light entity, so the full EnteValidador is loaded by id and entity
		// type.
		EnteValidador entidadValidadora = (EnteValidador) coreManager.getGenericEntidadManager().findHeavyById(evThin.getId(), evThin.getTipoEntidad());
		// Must run before getNodoPorEntidad is read below; that object supplies the format id and
		// the credentials.
		nodoManager.getNodoPorEntidadManager().fillNodoPorEntidad(Arrays.asList(entidadValidadora), nodoSesion);
		NodoPorEntidad nxeValidadora = entidadValidadora.getNodoPorEntidad();
		
		Long idTipoValidador = nxeValidadora.getTipoFormato().getId();
		if(TipoFormato.TCODE.equals(idTipoValidador)) {
			validatorType = Validator.TCODE;
		} else if(TipoFormato.ANMAT.equals(idTipoValidador)) {
			validatorType = Validator.ANMAT;
		} else if(TipoFormato.ANVISA_SNGPC.equals(idTipoValidador)) {
			validatorType = Validator.ANVISA;
		} 
		// The credentials are taken even when the format id matched none of the three types.
		user = nxeValidadora.getUsuario();
		password = nxeValidadora.getClave();
	}
	
	private void initTest() {
		validatorType = Validator.TEST;
	}

	/**
	 * shutdown lets a send already running finish and stops further runs; it needs schedule to
	 * have run first.
	 */
	public void stopScheduler() {
		scheduler.shutdown();
	}
	
	/**
	 * Keeps the input order; the callers only pass non-empty lists.
	 */
	private List<String> getNombres(List<TipoBasicNodo> tipos){
		List<String> lista = new ArrayList<String>(tipos.size());
		for(TipoBasicNodo fe : tipos) {
			lista.add(fe.getNombre());
		}
		return lista;
	}
	
	/**
	 * The refresh loop runs only while this perspective is active.
	 */
	protected void onPerspectiveActivated() {
		activarThreadEventosTrazabilidad();
	}

	protected void onPerspectiveDeactivated() {
		desactivarThreadEventosTrazabilidad();
	}

	/**
	 * At most one refresh thread exists. Deactivation interrupts it to end the loop and clears
	 * the field, so the next activation starts a fresh thread.
	 */
	private void activarThreadEventosTrazabilidad() {
		if(refrescarEventosTrazabilidad != null){
			return;
		}
		refrescarEventosTrazabilidad = new Thread(new Runnable(){
			@Override
			public synchronized void run() {
				try {
					// Each round refreshes unless a query is in progress, then sleeps 10 seconds.
					// An interrupt ends the loop at the next sleep, and if it lands during
					// aplicarFiltros, the kept interrupt status makes that sleep throw at once.
					for(;;){
		
							if(cargar){
								aplicarFiltros();
								// Runs after the rows were replaced, so the last selected row is
								// selected again in the new rows.
								selectCell();
							}else{
								logger.debug("Refresar Eventos Trazabilidad IGNORADA. Hay una búsqueda en curso.");
							}
		
						Thread.sleep(10*1000);//10 segundos. 
					}
				}catch(InterruptedException e){
					logger.debug("Refrescar Eventos Trazabilidad Automáticamente DESACTIVADO");
				}
			}
		}, "refrescarEventosTrazabilidad");
		refrescarEventosTrazabilidad.start();
		logger.debug("Refrescar Eventos Trazabilidad Automáticamente ACTIVADO");
	}
	private void desactivarThreadEventosTrazabilidad(){
		if(refrescarEventosTrazabilidad != null){
			refrescarEventosTrazabilidad.interrupt();
			refrescarEventosTrazabilidad = null;
		}
	}
	private void selectCell() {
		// Passes null when nothing was selected before.
		trazabilidadView.getGrid().selectRow(trazabilidadView.getUltimaSeleccionada() != null ? trazabilidadView.getUltimaSeleccionada().getRow() : null);
	}
	/**
	 * Finds or creates a unit with the typed GTIN, serial, batch and expiry for the event's
	 * product. A unit without an id is saved, linked to the event and saved again with the back
	 * link. An existing unit that other events already use is only shown in a list and nothing
	 * changes. An existing unit with no events replaces the event's unit.
	 */
	private void guardarNuevaUnidadTrazable(EventoTrazabilidad eventoTrazabilidad, NuevaUnidadTrazableDialog dialog) {
		String gtin = dialog.getGtin();
		String serie = dialog.getSerie();
		String lote = dialog.getLote();
		Date date = dialog.getFechaVencimiento();
		
		Calendar vencimiento = Calendar.getInstance();
		vencimiento.setTime(date);
		
		
		UnidadTrazable ut = unidadTrazableManager.findOrCreateUnidadTrazable((Producto)eventoTrazabilidad.getItemValor().getProducto(), gtin, serie, lote, vencimiento, null);
		
		if(ut == null || ut.getId() == null){
			try{
				// The unit is saved before the event refers to it, then saved a second time so
				// that it stores its own link back to the event.
				unidadTrazableManager.save(ut);
				eventoTrazabilidad.setUnidadTrazable(ut);
				trazabilidadManager.getEventoTrazabilidadManager().save(eventoTrazabilidad);
				ut.setEventoTrazabilidad(eventoTrazabilidad);
				unidadTrazableManager.save(ut);
			
				NotifierDialog.notify("@@TraceableUnit", "@@ANewTraceableUnitWasCreated",  NotificationType.SUCCESS);
			} catch (ValidationException e1) {
				logger.error(e1);
				e1.printStackTrace();
				NotifierDialog.notify("@@TraceableUnit", e1.getMessage(), NotificationType.ERROR);
			}
		}else{
			//ver si la UnidadTrazable ya tiene eventos de trazabilidad
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("unidadTrazable", ut);
			// Searches by unit across all events, not only those on the session node or matching
			// the current filters.
			List<EventoTrazabilidad> list = trazabilidadManager.getEventoTrazabilidadManager().find(map);
			if(list.size() > 0){
	    		for(EventoTrazabilidad et : list){
					if(et.getOperacion() != null){
			    		logger.debug("Inicializando operacion...");
						// Each operation is loaded with its value operations before the list
						// dialog shows them.
						trazabilidadManager.getEventoTrazabilidadManager().initialize(et.getOperacion(), et.getOperacion().getOperacionesValor());
					}
	    		}
				EventosTrazabilidadSearchDialog dialogDuplicados = new EventosTrazabilidadSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), list, "Eventos con la Unidad Trazable Ingresada");
				dialogDuplicados.setConfirmWhenUniqueResult(false);
				dialogDuplicados.open();
				return;
			}
			cambiarUnidadTrazable(eventoTrazabilidad, ut);
		}
	}
	
	/**
	 * Shared by the search-dialog path and the new-unit path for an existing unit without events.
	 * The user sees a success notice or the validation message.
	 */
	private void cambiarUnidadTrazable(EventoTrazabilidad eventoTrazabilidad,UnidadTrazable unidadTrazable) {
		try{
			eventoTrazabilidad.setUnidadTrazable(unidadTrazable);
			trazabilidadManager.getEventoTrazabilidadManager().save(eventoTrazabilidad);
			NotifierDialog.notify("@@TraceableUnit", "@@ChangedTraceableUnit",  NotificationType.SUCCESS);
		} catch (ValidationException e1) {
			logger.error(e1);
			e1.printStackTrace();
			NotifierDialog.notify("@@TraceableUnit", e1.getMessage(), NotificationType.ERROR);
		}
		
		
	}
}
