/*
 * Loads this node's FacturaElectronica records into the view's grid using the current filter
 * fields, and handles toolbar actions and published events that change the filters, requeue
 * rejected records, change one record's state, or query and tune the AFIP authorization service.
 * init wires the view listeners and event handlers, starts up to two fixed-rate background jobs on
 * a shared two-thread scheduler, and loads a native library through JNA. While the perspective is
 * active, a separate thread reloads the grid periodically, and the cargar flag makes it skip a
 * cycle while aplicarFiltros is already running. The filter fields are shared by the filter
 * dialog, the validator-file dialog and every reload.
 */
package com.brinovik.ftpos.plugin.facturaelectronica.controller;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.EclipseUtil;
import com.brinovik.ftpos.commons.PreferencesManager.PreferenceKey;
import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.dialog.BigDecimalInputAndTitleDialog;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.event.CloseEvent;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.operacioncruzada.IOperacionCruzadaWsManager;
import com.brinovik.ftpos.commons.preparacion.AbstractPreparacionManager;
import com.brinovik.ftpos.commons.preparacion.IPreparacionManager;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.search.SimpleSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.valor.EstadoValorSearchDialog;
import com.brinovik.ftpos.commons.search.tipo.valor.EstadoValorSearchGridRow;
import com.brinovik.ftpos.commons.views.ICreateViewPartListener;
import com.brinovik.ftpos.commons.ws.facturaelectronica.IAfipFacturaElectronicaWSManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.irsa.manager.IIrsaManager;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.correoelectronico.IEnvioMailManager;
import com.brinovik.ftpos.plugin.etiquetas.IImpresionEtiquetasPreciosManager;
import com.brinovik.ftpos.plugin.facturaelectronica.PerspectiveFacturaElectronica;
import com.brinovik.ftpos.plugin.facturaelectronica.actions.ActionFacturaElectronicaListener;
import com.brinovik.ftpos.plugin.facturaelectronica.event.FacturaElectronicaCambiarFiltrosEvent;
import com.brinovik.ftpos.plugin.facturaelectronica.event.SelectEstadoEvent;
import com.brinovik.ftpos.plugin.facturaelectronica.irsa.FacturaElectronicaIrsaDialog;
import com.brinovik.ftpos.plugin.facturaelectronica.search.FacturaElectronicaFiltrosDialog;
import com.brinovik.ftpos.plugin.facturaelectronica.views.FacturaElectronicaGridRow;
import com.brinovik.ftpos.plugin.facturaelectronica.views.FacturaElectronicaView;
import com.brinovik.ftpos.sftpdds.manager.IDrogueriaDelSudSftpManager;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.web.service.client.test.AfipAutorizarComprobanteWebServiceClientImplTest;
import com.brinovik.ftweb.app.Aplicacion;
import com.brinovik.ftweb.app.manager.TipoBasicNodo;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.domain.manager.PeriodFilter;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.ws.model.ResultadoFEAvailableWS;
import com.brinovik.softwareexpress.sitef.ICliSiTef;

import java.io.File;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DurationFormatUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.springframework.beans.factory.annotation.Autowired;

public class FacturaElectronicaController extends AbstractController {

	@Autowired
	private ILocalSession localSession;
	@Autowired
	private FacturaElectronicaView facturaElectronicaView;
	@Autowired
	private IAfipFacturaElectronicaWSManager afipFacturaElectronicaWsManager;
	@Autowired
	private IBasicManager<FacturaElectronica> facturaElectronicaManager;
	@Autowired
	private IOperacionCruzadaWsManager operacionCruzadaWsManager;
	@Autowired
	private IPreparacionManager cuponPreparacionManager;
	@Autowired
	private IPreparacionManager despachoConsisManager;
	@Autowired
	private IPreparacionManager neolutionManager;
	@Autowired
	private IPreparacionManager rowaVmaxManager;
	@Autowired
	private IPreparacionManager mach4Manager;
	@Autowired
	private IIrsaManager irsaManager;
	@Autowired
	private IDrogueriaDelSudSftpManager drogueriaDelSudSftpManager;
	@Autowired
	private ICoreManager coreManager;
	@Autowired
	private IImpresionEtiquetasPreciosManager impresionEtiquetasPreciosManager;
	@Autowired
	private IEnvioMailManager envioMailManager;

	/**
	 * Created on first use by getScheduler and shared by the high- and low-priority jobs;
	 * stopScheduler shuts it down.
	 */
	private ScheduledExecutorService scheduler;
	/**
	 * Refresh thread. Null means no refresh loop is running. It is set by
	 * activarThreadFacturasELectronicas and cleared by desactivarThreadFacturaElectronica, or by
	 * the thread itself when it is interrupted.
	 */
	private Thread refrescarFacturasElectronicas = null;
	/**
	 * False while aplicarFiltros is running. The refresh loop skips a reload while it is false,
	 * and the finally block resets it so that a failed search does not block later refreshes.
	 */
	private boolean cargar = true;
	/**
	 * Row limit passed to find. It is replaced only when the filter dialog returns a non-null
	 * limit, so the default is 20 until the user sets one.
	 */
	private int maxResults = 20;

	/**
	 * Current filters. A null or empty value adds no criterion to the search map in
	 * aplicarFiltros.
	 */
	private List<TipoBasicNodo> filtroEstados;
	private Date filtroDateFrom;
	private Date filtroDateTo;
	/**
	 * A value of 0 is sent to the search as a null codigoMotorDeEventos. Any other value is sent
	 * as given.
	 */
	private Short filtroTipoPreparacion;
	/**
	 * Null until the developer-mode question in onPerspectiveActivated has been answered. After
	 * that, the question is not asked again.
	 */
	private Boolean usarWsDummy;

	/**
	 * System property read in scheduleLowPriorityServices. It is parsed with Boolean.valueOf and
	 * defaults to "false".
	 */
	private static final String ENABLED_TEST_MODE_DDS = "enabledTestModeDDS";
	
	/**
	 * Passes the perspective class to AbstractController. The perspective hooks overridden at the
	 * end of this class start and stop the grid refresh.
	 */
	public FacturaElectronicaController() {
		super(PerspectiveFacturaElectronica.class);
	}
	
	public void init() {
		logger.debug("init()");
		
		// In a print spool process, init returns before registering any listener, scheduling any
		// job or loading the native library.
		if (Aplicacion.isSpoolService()) {
			logger.warn("Se intentaron iniciar los motores de servicios web desde un motor de impresión. "
					+ "Se ignora inicialización");
			return;
		}

		// The first load and the grid listener need the view part and its grid, so both run in
		// viewCreated rather than directly in init.
		facturaElectronicaView.addCreationListener(new ICreateViewPartListener<FacturaElectronicaView>() {
			@Override
			public void viewCreated(FacturaElectronicaView viewPart) {
				aplicarFiltros();
				addGridCellSelectionListener();
			}
		});

		facturaElectronicaView.addActionRequiredListener(new ActionFacturaElectronicaListener() {
			@Override
			public void onConfirm() {
				logger.trace("Se presionó F10 (FacturaElectronica)");
				aplicarFiltros();
			}

			@Override
			public void onOpenFilters() {
				logger.trace("Se presionó el botón Cambiar Filtros (FacturaElectronica)");
				cambiarFiltros();
			}

			@Override
			public void onReintentarFallidos() {
				logger.trace("Se presionó el botón Reintentar Fallidos (FacturaElectronica)");

				List<FacturaElectronica> eventosRechazados;
				// When the selected row is rejected and has an event-engine code, only rejected
				// records with that code are retried. Otherwise findFailedEvents is called with
				// null.
				FacturaElectronicaGridRow row = facturaElectronicaView.getGrid().getSelectedRow();
				if (row != null && row.getFacturaElectronica().getCodigoMotorDeEventos() != null
						&& row.getFacturaElectronica().isEstadoRechazado()) {
					eventosRechazados = findFailedEvents(row.getFacturaElectronica().getCodigoMotorDeEventos());
					NotifierDialog.notify("Servicios Web",
							"Se reintentarán informar todos los eventos de tipo "
									+ row.getFacturaElectronica().getTipoEventoDescripcion(),
							NotificationType.WARN);
				} else {
					eventosRechazados = findFailedEvents(null);
				}

				List<Valor> valores = new ArrayList<>();
				// Each record is reset to state "A" with no response message, and the whole list
				// is saved in one call. The grid is not reloaded here, so the change appears on
				// the next refresh or filter apply.
				for (FacturaElectronica etFallido : eventosRechazados) {
					etFallido.setEstado("A");
					etFallido.setMensajeRespuesta(null);
				}
				try {
					facturaElectronicaManager.save(eventosRechazados);
					if (valores.size() > 0) {
						coreManager.getValorManager().save(valores);
					}
				} catch (ValidationException e) {
					logger.error("Error al intentar grabar..", e);
					e.printStackTrace();
					NotifierDialog.notify("Servicios Web",
							"Error al grabar los eventos rechazados. No se reintentarán: " + e.getMessage(),
							NotificationType.ERROR);
				}
			}

			@Override
			public void onIrsa() {
				logger.trace("Se presionó el botón IRSA (FacturaElectronica)");
				generarArchivoIrsa();
			}

			@Override
			public void onCantComprobantesCAEA() {
				logger.trace("Se presionó el botón Cantidad Comprobantes CAEA (FacturaElectronica)");
				solicitarCantidadCAEA();
			}

			@Override
			public void onLatenciaCAEA() {
				logger.trace("Se presionó el botón Latencia CAEA (FacturaElectronica)");
				latenciaCAEA();
			}
		});
		Publisher.addHandler(new EventHandler<FacturaElectronicaCambiarFiltrosEvent>(FacturaElectronicaCambiarFiltrosEvent.class) {
			@Override
			public void runEvent(FacturaElectronicaCambiarFiltrosEvent e) {
				logger.debug("CAMBIAR FILTROS PRESSED!!!");
				cambiarFiltros();
			}
		});
		Publisher.addHandler(new EventHandler<SelectEstadoEvent>(SelectEstadoEvent.class) {
			@Override
			public void runEvent(SelectEstadoEvent e) {
				logger.trace("Se confirmó la selección de estado de la factura electrónica");

				// The dialog lists the target states returned by getEstadosDestinoEventos. show
				// returns null when nothing is chosen, and the record is then saved unchanged.
				SimpleSearchDialog<EstadoValorSearchGridRow> dialog = createEstadoSearchDialog();
				EstadoValorSearchGridRow row = dialog.show();
				FacturaElectronica fe = e.getSource().getFacturaElectronica();
				if (row != null) {
					fe.setEstado(row.getTipo().getNombre());
					fe.setMensajeRespuesta(null);
				}

				try {
					FacturaElectronicaController.this.facturaElectronicaManager.save(fe);
				} catch (ValidationException e1) {
					e1.printStackTrace();
					logger.error("Error al grabar el estado de la factura electrónica", e1);
					NotifierDialog.notify("Servicios Web",
							"No se pudo grabar el estado de la factura electrónica: " + e1.getMessage(),
							NotificationType.ERROR);
				} 
			}

		});
		Publisher.addHandler(new EventHandler<CloseEvent>(CloseEvent.class) {
		});

		// Schedules the background services. Each scheduler method returns without scheduling when
		// none of its services is enabled.
		validarFacturasElectronicasThread();
		
		initCliSiTef();
	}

	/**
	 * Loads the native library only when a validator is configured, and hands it to the validator
	 * manager. Any Throwable, such as a link error or a bad code-source URI, is logged and init
	 * continues without the library.
	 */
	private void initCliSiTef() {
		try {
			if (!irsaManager.isValidadorIrsaConfigurado()) {
				return;
			}
			String osName = System.getProperty("os.name").toLowerCase();
			String osArch = System.getProperty("os.arch").toLowerCase();
			URL location = getClass().getProtectionDomain().getCodeSource().getLocation();
			String libPathBase = Paths.get(location.toURI()).toString();
			String sep = File.separator;
			// The path is built as <code source location>/resources/native/<platform>. For
			// example, on 64-bit Linux the result is ".../resources/native/linux64".
			libPathBase += sep + "resources" + sep + "native" + sep;
			
			String libraryPath = null;
			if (osName.contains("linux")) {
				// os.arch values such as "amd64" contain "64"; "x86" does not and selects the
				// 32-bit folder. On a system that is neither Linux nor Windows, libraryPath stays
				// null.
				if (osArch.contains("64")) {
					libraryPath = libPathBase + "linux64";
				} else {
					libraryPath = libPathBase + "linux32";
				}
			} else if (osName.contains("windows")) {
				if (osArch.contains("64")) {
					libraryPath = libPathBase + "win64";
				} else {
					libraryPath = libPathBase + "win32";
				}
			}
			logger.info("IRSA - Ruta para librerías: " + libraryPath);
			System.setProperty("java.library.path", libraryPath);
			// Registers the folder with JNA for the name "clisitef", which Native.load then
			// searches.
			NativeLibrary.addSearchPath("clisitef", libraryPath);
			ICliSiTef clisitef = Native.load("clisitef", ICliSiTef.class);
			irsaManager.setCliSiTef(clisitef);
		} catch (Throwable e) {
			logger.error("IRSA: Error inicializando librería de CliSiTef", e);
		}
	}
	
	/**
	 * On each cell selection, loads the selected row's comprobante items if they are not yet
	 * initialized. This way the first click loads them and later clicks do not.
	 */
	private void addGridCellSelectionListener() {
		facturaElectronicaView.getGrid()
				.addGridCellSelectionEventListener(new GridCellSelectionEventListener<FacturaElectronicaGridRow>() {
					@Override
					public void selection(GridCellSelectionEvent<FacturaElectronicaGridRow> event) {
						FacturaElectronicaGridRow row = facturaElectronicaView.getGrid().getSelectedRow();
						if (row != null && row.getComprobante() != null) {
							if (!coreManager.getValorManager().isInitialized(row.getComprobante().getItemsValor())) {
								coreManager.getItemValorManager().initialize(row.getComprobante(),
										row.getComprobante().getItemsValor());
							}
						}
					}
				});
	}

	/**
	 * Finds records in state "R" for the session node and puesto de venta, with the given
	 * event-engine code, sorted on fechaCreacion with order flag true.
	 */
	protected List<FacturaElectronica> findFailedEvents(Short codigoMotorDeEventos) {
		List<String> rechazado = Arrays.asList("R");
		List<FacturaElectronica> listFERechazados = facturaElectronicaManager.find(facturaElectronicaManager.map("nodoCreacion",
				localSession.getNodoSesion(), "estado", rechazado, "operacionValor.operacion.puestoVenta", localSession.getPuestoVenta(),
				"codigoMotorDeEventos", codigoMotorDeEventos), 
				new String[] { "fechaCreacion" }, new boolean[] { true });
		return listFERechazados;
	}

	/**
	 * The dialog opens prefilled with the current filters. Only on OK are the fields replaced and
	 * the grid reloaded; cancelling leaves both untouched.
	 */
	private void cambiarFiltros() {
		FacturaElectronicaFiltrosDialog feFiltros = new FacturaElectronicaFiltrosDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), maxResults, filtroEstados,
				filtroDateFrom, filtroDateTo, filtroTipoPreparacion, coreManager, afipFacturaElectronicaWsManager);
		feFiltros.open();
		if (feFiltros.getReturnCode() == Window.OK) {
			actualizarFiltros(feFiltros);
			aplicarFiltros();
		}
	}

	/**
	 * Without a configured validator, this only logs and notifies with the session node. Otherwise
	 * the dates picked in the dialog overwrite the shared filter dates, so the next grid reload
	 * filters by them too.
	 */
	private void generarArchivoIrsa() {
		boolean isIrsaConfigurado = irsaManager.isValidadorIrsaConfigurado();
		if (isIrsaConfigurado) { // Validación de configurado IRSA
			FacturaElectronicaIrsaDialog feFiltros = new FacturaElectronicaIrsaDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), filtroDateFrom, filtroDateTo);
			feFiltros.open();
			if (feFiltros.getReturnCode() == Window.OK) {
				filtroDateFrom = feFiltros.getFiltroDateFrom();
				filtroDateTo = feFiltros.getFiltroDateTo();
				irsaManager.generarArchivo(filtroDateFrom, filtroDateTo);
			}
		} else { 
			logger.error("Entidad-Relación: No se definió Ente Validador IRSA para el nodo "
					+ coreManager.getNodoManager().getNodoSesion());

			NotifierDialog.notify(MessagesManager.tra("@@IRSA"),
					MessagesManager.tra("@@com.brinovik.ftpos.plugin.facturaElectronica.irsa.nodoSinConfigurar",
							new String[] { coreManager.getNodoManager().getNodoSesion().toString() }),
					NotificationType.ERROR);
		}
	}
	
	/**
	 * Every filter is copied even when null, which clears it. The limit is the only value kept
	 * when the dialog returns null.
	 */
	private void actualizarFiltros(FacturaElectronicaFiltrosDialog feFiltros) {
		filtroEstados = feFiltros.getFiltroEstados();
		filtroDateFrom = feFiltros.getFiltroDateFrom();
		filtroDateTo = feFiltros.getFiltroDateTo();
		filtroTipoPreparacion = feFiltros.getFiltroTipoPreparacion();
		if (feFiltros.getLimit() != null) {
			maxResults = feFiltros.getLimit();
		}
	}

	/**
	 * Runs on the UI thread (view creation, F10, filter dialog) and on the refresh thread. For
	 * example, with filtroTipoPreparacion 0 and only filtroDateFrom set, the map gets
	 * codigoMotorDeEventos null and a PeriodFilter with a null end. The session node is always
	 * added.
	 */
	private void aplicarFiltros() {
		cargar = false;

		try {
			Map<String, Object> map = facturaElectronicaManager.map();

			if (filtroEstados != null && !filtroEstados.isEmpty()) {
				map.put("estado", getNombres(filtroEstados));
			}
			if (filtroDateFrom != null || filtroDateTo != null) {
				map.put("operacionValor.operacion.fechaCreacion",
						new PeriodFilter(toCalendar(filtroDateFrom), toCalendar(filtroDateTo)));
			}
			if (filtroTipoPreparacion != null) {
				map.put("codigoMotorDeEventos",
						filtroTipoPreparacion.equals((short) 0) ? null : filtroTipoPreparacion);
			}
			map.put("nodoCreacion", localSession.getNodoSesion());

			// At most maxResults rows are returned, sorted on fechaCreacion with flag false. Each
			// row's operacionValor and that operation's operacionesValor are initialized before
			// setRows, so the grid can read them.
			List<FacturaElectronica> list = facturaElectronicaManager.find(map, "fechaCreacion", false, maxResults);
			for (FacturaElectronica fe : list) {
				OperacionValorBase ov = fe.getOperacionValor();
				if (ov != null) {
					logger.debug("Inicializando operacion...");
					facturaElectronicaManager.initialize(fe, ov);
					OperacionBase o1 = ov.getOperacion();
					coreManager.getOperacionManager().initialize(o1, o1.getOperacionesValor());
				}
			}
			facturaElectronicaView.setRows(list);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Actualización Facturas Electronicas ERROR.", e);
		} finally {
			cargar = true;
		}
	}

	/**
	 * Keeps null as null, so an open end of the period reaches PeriodFilter unchanged.
	 */
	private Calendar toCalendar(Date date) {
		if (date == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * The raw cast changes the generic type of EstadoValorSearchDialog to
	 * SimpleSearchDialog<EstadoValorSearchGridRow>, which is why the warnings are suppressed.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private SimpleSearchDialog<EstadoValorSearchGridRow> createEstadoSearchDialog() {
		List<EstadoValor> estados = afipFacturaElectronicaWsManager.getEstadosDestinoEventos();
		return (SimpleSearchDialog) new EstadoValorSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), estados,
				null);
	}

	public void validarFacturasElectronicasThread() {

		scheduleHighPriorityServices();
		scheduleLowPriorityServices();
	}

	/**
	 * The enable flags are read once, when the job is scheduled. Changing preferences or
	 * parameters later does not change which services run. The first run is after 5000 ms, then
	 * runs repeat every period from the parameter, in milliseconds.
	 */
	private void scheduleHighPriorityServices() {

		final boolean enabledFE = (!PreferenceKey.DISABLE_FE.existsInProperties())
				&& coreManager.getOperacionManager().isCentroEmisionElectronico();
		final boolean enabledCuponPreparacion = (!PreferenceKey.DISABLE_CUPON_PREPARACION.existsInProperties())
				&& cuponPreparacionManager.existeReglaActiva();
		final boolean puestoActualEsInterfaceRobot = Parametro.getManagerInstance()
				.isPuestoActualInterfaceRobot() && (!PreferenceKey.DISABLE_INTERFACE_ROBOT.existsInProperties());
		if (!(enabledFE || enabledCuponPreparacion || puestoActualEsInterfaceRobot)) {
			logger.warn(
					"No se activó ninguno de los Servicios de Alta Prioridad de webservice. No se lanza el thread que busca novedades para informar.");
			return;
		}

		Long highPriorityServiceExecutionPeriod = Parametro.getManagerInstance().getFrecuenciaEjecucionServiciosAltaPrioridad();
		getScheduler().scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// Each service has its own catch of Throwable. An exception escaping run would
				// stop all later executions of a scheduleAtFixedRate task, and would also skip the
				// remaining services in that run.
				if (enabledFE) {
					try {
						afipFacturaElectronicaWsManager.autorizarComprobantesPendientes();
					} catch (Throwable t) {
						logger.error("Error al procesar Factura Electronica", t);
					}
				}
				try {
					procesarRegistrosPreparacionYRobotsPendientes(enabledCuponPreparacion, puestoActualEsInterfaceRobot);
				} catch (Throwable t) {
					logger.error("Error al procesar registros de preparación y robots pendientes", t);
				}
			}
		}, 5000, highPriorityServiceExecutionPeriod, TimeUnit.MILLISECONDS);
	}

	/**
	 * The first run is after 20000 ms. SFTP processing needs the enabledFTPDDS system property,
	 * this post acting as the intersucursal engine, and a non-blank URL. A failed initialize turns
	 * it off; for example, a MalformedURLException sets the flag to false, so processSftpFiles is
	 * never scheduled.
	 */
	private void scheduleLowPriorityServices() {

		final boolean puestoActualPuestoMotorOperacionesIntersucursal = Parametro.getManagerInstance().isPuestoActualPuestoMotorOperacionesIntersucursal();
		final boolean enabledGenerarOperacionIntersucursal = !PreferenceKey.DISABLE_GOIS.existsInProperties() && puestoActualPuestoMotorOperacionesIntersucursal
				&& !Parametro.getManagerInstance().isGenerarOperacionIntersucursalNUNCA();
		final boolean isIrsaConfigurado = irsaManager.isValidadorIrsaConfigurado(); // Validación de configurado IRSA
		final boolean enabledNxeIRSA = !System.getProperties().containsKey("disableIRSA") && isIrsaConfigurado;
		final String urlFtpDds = Parametro.getManagerInstance().getUrlFtpDds();
		boolean isUrlFtpDdsConfiguredAndValid = System.getProperties().containsKey("enabledFTPDDS") && puestoActualPuestoMotorOperacionesIntersucursal && StringUtils.isNotBlank(urlFtpDds);
		if (isUrlFtpDdsConfiguredAndValid) {
			try {
				// Only the text "true", in any case, turns test mode on. A missing property or any
				// other text gives false.
				boolean isTestingMode = Boolean.valueOf(System.getProperties().getProperty(ENABLED_TEST_MODE_DDS, "false"));
				drogueriaDelSudSftpManager.initialize(urlFtpDds, isTestingMode);
				isUrlFtpDdsConfiguredAndValid = true;
			} catch (MalformedURLException | ValidationException e) {
				logger.error(e.getMessage());
				isUrlFtpDdsConfiguredAndValid = false;
			}
		}
		final boolean enabledMotorImpresionEtiquetasPrecios = Parametro.getManagerInstance().isPuestoActualPuestoMotorImpresionEtiquetas() && (!PreferenceKey.DISABLE_IMPRESION_ETIQUETAS.existsInProperties());
		
		final boolean enabledProcesarArchivosFtpDrogueriaDelSud = isUrlFtpDdsConfiguredAndValid;
		final boolean enabledMotorEnvioMailClienteReemplazaImpresion = Parametro.getManagerInstance().isEnvioMailClienteReemplazaImpresion() && (!PreferenceKey.DISABLE_ENVIO_MAIL_CLIENTE.existsInProperties());
		if (!enabledGenerarOperacionIntersucursal && !enabledNxeIRSA && !enabledProcesarArchivosFtpDrogueriaDelSud && !enabledMotorImpresionEtiquetasPrecios && !enabledMotorEnvioMailClienteReemplazaImpresion) {
			logger.warn(
					"No se activó ninguno de los Servicios de Baja Prioridad de webservice u otros. No se lanza el thread que busca novedades para informar.");
			return;
		}

		Long lowPriorityServiceExecutionPeriod = Parametro.getManagerInstance().getFrecuenciaEjecucionServiciosBajaPrioridad();
		getScheduler().scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// The five services run in a fixed order, and each is guarded by its own flag and
				// catch, so one failure does not stop the rest.
				if (enabledGenerarOperacionIntersucursal) {
					try {
						logger.info("OPERACIONES INTERSUCURSAL: ¡Revisando invocaciones a WS para Operaciones Intersucursal pendientes!");
						operacionCruzadaWsManager.invocarWSOperacionesCruzadasPendientes();
					} catch (Throwable t) {
						logger.error("Error al invocar WS para Operaciones Intersucursal", t);
					}
				}
				if (enabledNxeIRSA) {
					try {
						irsaManager.generarArchivo();
					} catch (Throwable t) {
						logger.error("Error al ejecutar IRSA", t);
					}
				}
				if (enabledProcesarArchivosFtpDrogueriaDelSud) {
					try {
						logger.info("Se buscan para procesar los archivos en el directorio SFTP");
						drogueriaDelSudSftpManager.processSftpFiles();
					} catch (Throwable t) {
						logger.error("Error al procesar archivos vía SFTP de Droguería Del Sud (URL_FTP_DDS " + urlFtpDds + ").", t);
					}
				}
				if (enabledMotorImpresionEtiquetasPrecios) {
					try {
						logger.info("Se buscan nuevos precios para imprimir etiquetas");
						impresionEtiquetasPreciosManager.imprimirEtiquetasDePrecios();
					} catch (Throwable t) {
						logger.error("Error al imprimir etiquetas de nuevos precios.", t);
					}
				}
				if (enabledMotorEnvioMailClienteReemplazaImpresion) {
					try {
						logger.info("Se buscan nuevos eventos para enviar correos electrónicos.");
						envioMailManager.envioMailCliente();
					} catch (Throwable t) {
						logger.error("Error al enviar de nuevos correos electrónicos.", t);
					}
				}
			}
		}, 20000, lowPriorityServiceExecutionPeriod, TimeUnit.MILLISECONDS);
	}

	/**
	 * This can be called with both flags false, when only electronic invoicing is enabled; it then
	 * does nothing. The pending list for the coupon step is fetched outside its try, so an
	 * exception there reaches the caller's catch and skips the robot steps in that run.
	 */
	protected void procesarRegistrosPreparacionYRobotsPendientes(final boolean enabledCuponPreparacion,
			final boolean puestoActualEsInterfaceRobot) {

		List<Producto> productosYaProcesados = new ArrayList<>(); // Para almacenar los productos ya procesados y
																	// evitar el procesamiento múltiple de los productos
																	// entre los webservices para un mismo evento de
																	// recepcion
		if (enabledCuponPreparacion) {
			List<FacturaElectronica> registrosPreparacionPendientes = ((AbstractPreparacionManager) cuponPreparacionManager).obtenerPendientesParaPuestoActual();
			try {
				cuponPreparacionManager.emitirPreparacion(registrosPreparacionPendientes, productosYaProcesados);
			} catch (Throwable t) {
				logger.error("Error al ejecutar Cupon de Preparación", t);
			}
		}
		if (puestoActualEsInterfaceRobot) {
			// All four robot managers receive the same pending list from
			// neolutionManager.obtenerPendientes. They run in the order Consis, Rowa, Neolution,
			// Mach4, and each is enabled by its own property or preference and active rule.
			List<FacturaElectronica> registrosPendientes = ((AbstractPreparacionManager) neolutionManager)
					.obtenerPendientes();
			final boolean enabledConsis = !System.getProperties().containsKey("disableConsis")
					&& despachoConsisManager.existeReglaActiva();
			if (enabledConsis) {
				try {
					despachoConsisManager.emitirPreparacion(registrosPendientes, productosYaProcesados);
				} catch (Throwable t) {
					logger.error("Error al ejecutar el Despacho Consis", t);
				}
			}
			final boolean enabledRowaVmax = !PreferenceKey.DISABLE_ROWA.existsInProperties()
					&& rowaVmaxManager.existeReglaActiva();
			if (enabledRowaVmax) {
				try {
					rowaVmaxManager.emitirPreparacion(registrosPendientes, productosYaProcesados);
				} catch (Throwable t) {
					logger.error("Error al ejecutar el Despacho Rowa Vmax", t);
				}
			}

			final boolean enabledNeolution = !System.getProperties().containsKey("disableNeolution")
					&& neolutionManager.existeReglaActiva();
			if (enabledNeolution) {
				try {
					neolutionManager.emitirPreparacion(registrosPendientes, productosYaProcesados);
				} catch (Throwable t) {
					logger.error("Error al ejecutar el Despacho Neolution", t);
				}
			}
			final boolean enabledMach4 = !System.getProperties().containsKey("disableMach4")
					&& mach4Manager.existeReglaActiva();
			if (enabledMach4) {
				try {
					mach4Manager.emitirPreparacion(registrosPendientes, productosYaProcesados);
				} catch (Throwable t) {
					logger.error("Error al ejecutar el Despacho Mach4", t);
				}
			}
		}
	}

	/**
	 * Two threads let the high- and low-priority jobs run at the same time instead of one delaying
	 * the other.
	 */
	public ScheduledExecutorService getScheduler() {
		if (scheduler == null) {
			scheduler = Executors.newScheduledThreadPool(2);
		}
		return scheduler;
	}

	/**
	 * shutdown lets a running task finish. With the executor's default policy, periodic tasks are
	 * not run again after it.
	 */
	public void stopScheduler() {
		if (scheduler != null) {
			scheduler.shutdown();
		}
	}

	/**
	 * Maps each state type to its nombre, which is the value the "estado" criterion is matched
	 * against.
	 */
	private List<String> getNombres(List<TipoBasicNodo> tipos) {
		List<String> lista = new ArrayList<String>(tipos.size());
		for (TipoBasicNodo fe : tipos) {
			lista.add(fe.getNombre());
		}
		return lista;
	}

	/**
	 * Each activation starts the refresh loop, which does nothing if a loop is already running. In
	 * debug mode, the question runs once on the display thread through asyncExec; a yes answer
	 * replaces the AFIP client with the test client class.
	 */
	@Override
	protected void onPerspectiveActivated() {
		activarThreadFacturasELectronicas();
		if (EclipseUtil.isDebug() && usarWsDummy == null) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (OptionDialog.openQuestion("Autorización AFIP (modo desarrollador)",
							"¿Desea utilizar valores de prueba para la Factura Electrónica en lugar de llamar al WS de AFIP?")) {
						afipFacturaElectronicaWsManager.setAutorizarCompWSClient(new AfipAutorizarComprobanteWebServiceClientImplTest());
						usarWsDummy = true;
					} else {
						usarWsDummy = false;
					}
				}
			});
		}
	}

	/**
	 * Deactivation stops the grid refresh and disconnects the SFTP manager. The scheduled
	 * background jobs keep running.
	 */
	@Override
	protected void onPerspectiveDeactivated() {
		desactivarThreadFacturaElectronica();
		drogueriaDelSudSftpManager.disconnect();
	}

	private void activarThreadFacturasELectronicas() {
		// A non-null field means a loop is already running, so no second thread is started.
		if (refrescarFacturasElectronicas != null) {
			return;
		}
		refrescarFacturasElectronicas = new Thread(new Runnable() {
			@Override
			public synchronized void run() {
				try {
					while (true) {
						// When cargar is false, a search started elsewhere is still running, so
						// this cycle skips the reload instead of overlapping it.
						if (cargar) {
							aplicarFiltros();
							// setRows replaces the grid contents, so the last selected row is
							// selected again after each reload.
							selectCell();
						} else {
							logger.debug(
									"Refresco automático de Facturas Electrónicas IGNORADO: Hay una búsqueda en curso.");
						}
						// The grid is reloaded every 10 s. An interrupt during the sleep ends the
						// loop and clears the thread field if it still refers to this thread.
						Thread.sleep(10000);
					}
				} catch (InterruptedException e) {
					// desactivarThreadFacturaElectronica has already nulled the field, and a later
					// activation may have stored a newer thread in it. The identity check keeps
					// this exiting thread from clearing that newer reference.
					if (refrescarFacturasElectronicas == Thread.currentThread()) {
						refrescarFacturasElectronicas = null;
					}
					logger.debug("Refresco automático de Facturas Electrónicas DESACTIVADO");
				}
			}
		}, "refrescarEventosTrazabilidad");
		refrescarFacturasElectronicas.start();
		logger.debug("Refresco automático de Facturas Electrónicas ACTIVADO");
	}

	/**
	 * The field is nulled right after the interrupt, so a quick reactivation can start a new
	 * thread while the old one is still ending.
	 */
	private void desactivarThreadFacturaElectronica() {
		if (refrescarFacturasElectronicas != null) {
			refrescarFacturasElectronicas.interrupt();
		}
		refrescarFacturasElectronicas = null;
	}

	/**
	 * Returns without selecting anything when the view, its grid or the last selection is missing.
	 */
	private void selectCell() {
		if (facturaElectronicaView == null || facturaElectronicaView.getGrid() == null
				|| facturaElectronicaView.getUltimaSeleccionada() == null) {
			return;
		}
		facturaElectronicaView.getGrid().selectRow(facturaElectronicaView
				.getUltimaSeleccionada() != null ? facturaElectronicaView.getUltimaSeleccionada().getRow() : null);
	}

	/**
	 * The dialog opens showing the currently authorized count. validar accepts zero or positive
	 * values. On OK, intValue drops any fraction and the result is stored, so 12.7 would become
	 * 12.
	 */
	private void solicitarCantidadCAEA() {
		int cantidadAutorizada = afipFacturaElectronicaWsManager.getCantidadAutorizada();

		final BigDecimalInputAndTitleDialog pedirCantidadDialog = new BigDecimalInputAndTitleDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "#,##0") {

			@Override
			protected boolean validar() {
				return BigDecimalUtils.positiveOrZero(getValue());
			}
		};
		pedirCantidadDialog.setWindowTitle("CAEA - Comp. Autorizados");
		pedirCantidadDialog.setInputTextLabel("Cantidad máxima a emitir");
		pedirCantidadDialog.setValue(BigDecimal.valueOf(cantidadAutorizada));
		pedirCantidadDialog.open();
		
		if (pedirCantidadDialog.isOk()) {
			BigDecimal value = pedirCantidadDialog.getValue();
			afipFacturaElectronicaWsManager.setCantidadAutorizada(value.intValue());
		}
	}

	/**
	 * The time is measured only for a successful response, from before the call until after it
	 * returns. For example, 1234 ms is shown as "00:00:01.234". A negative result shows a fixed
	 * message, and any Throwable, including a null result, shows an error dialog with its message.
	 */
	private void latenciaCAEA() {
		long startTime = System.currentTimeMillis();

		try {
			ResultadoFEAvailableWS res = afipFacturaElectronicaWsManager.isServiceAvailable();
			
			String msg;
			if (res.isOk()) {
				long endTime = System.currentTimeMillis();
				long duration = endTime - startTime;
				msg = new StringBuilder().append("Tiempo de respuesta del servicio de AFIP (hh:mm:ss.ms): ")
						.append(DurationFormatUtils.formatDuration(duration, "HH:mm:ss.S")).toString();
			} else {
				msg = "No se obtuvo respuesta del servicio de AFIP";
			}
			OptionDialog.openInformation("AFIP", msg);
			
		} catch (Throwable t) {
			logger.error("Error al llamar al servicio de prueba de AFIP", t);

			String msg = new StringBuilder().append("Error al llamar al servicio de prueba de AFIP. ")
					.append(t.getMessage()).toString();
			OptionDialog.openError("AFIP", msg);
		}
	}
}
