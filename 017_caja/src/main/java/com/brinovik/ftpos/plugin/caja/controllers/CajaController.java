/*
 * Runs the cash-desk perspective: it loads cash-desk data into a shared CajaModel, reacts to
 * published events, and carries out period closings, rendición closings and cash movements. init()
 * must run first. It registers handlers on Publisher, hooks grid listeners once the view exists,
 * and calls initModel(). Each guarded handler checks isOperationValid in preEvent before its
 * runEvent builds Operacion objects through ICoreManager and saves or closes them. Grid selection,
 * the verTodo flag and barcode reads all end in OperacionSelectionChangedEvent. The static
 * soyCajaEncargado flag is written during validation and activation, and later read when the lines
 * dialog opens.
 */
package com.brinovik.ftpos.plugin.caja.controllers;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.controls.FTPosCodeBarReaderNoGridHelper;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.commons.report.ReportManager;
import com.brinovik.ftpos.commons.search.caja.linea.LineaRow;
import com.brinovik.ftpos.commons.trazabilidad.DatosTrazabilidad;
import com.brinovik.ftpos.commons.validadores.api.pm.token.IApiPmTokenCache;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Rendicion;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.caja.PerspectiveCaja;
import com.brinovik.ftpos.plugin.caja.events.ActivarThreadRecargaOperacionesEvent;
import com.brinovik.ftpos.plugin.caja.events.ActivateCaptureMode;
import com.brinovik.ftpos.plugin.caja.events.AsignarTransportistaEvent;
import com.brinovik.ftpos.plugin.caja.events.CajaActionEvent;
import com.brinovik.ftpos.plugin.caja.events.CambiarFormaPagoEvent;
import com.brinovik.ftpos.plugin.caja.events.CambiarSeleccion1NEvent;
import com.brinovik.ftpos.plugin.caja.events.CierrePeriodoEvent;
import com.brinovik.ftpos.plugin.caja.events.CierreRendicionEvent;
import com.brinovik.ftpos.plugin.caja.events.ComprobanteMarkedEvent;
import com.brinovik.ftpos.plugin.caja.events.DesasignarTransportistaEvent;
import com.brinovik.ftpos.plugin.caja.events.FiltroCajasEvent;
import com.brinovik.ftpos.plugin.caja.events.MovimientoEfectivoEvent;
import com.brinovik.ftpos.plugin.caja.events.OperacionSelectionChangedEvent;
import com.brinovik.ftpos.plugin.caja.models.CajaModel;
import com.brinovik.ftpos.plugin.caja.search.LineasCajaDialog;
import com.brinovik.ftpos.plugin.caja.search.MovimientoEfectivoCajaDialog;
import com.brinovik.ftpos.plugin.caja.views.CierrePeriodoCajasDialog;
import com.brinovik.ftpos.plugin.caja.views.CierreRendicionCajasDialog;
import com.brinovik.ftpos.plugin.caja.views.ComprobanteCajaGridRow;
import com.brinovik.ftpos.plugin.caja.views.ComprobanteCajaView;
import com.brinovik.ftpos.plugin.caja.views.ReporteResumenCajaDialog;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftpos.web.service.client.FTPosTarjetaBrinovikWebServiceClient;
import com.brinovik.ftpos.web.service.client.impl.FTPosTarjetaBrinovikWebServiceClientImpl;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.IGrupoDireccionesManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftweb.ws.tarjeta.cliente.VentaConTarjeta;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.State;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.RegistryToggleState;
import org.springframework.beans.factory.annotation.Autowired;

public class CajaController extends AbstractController {
		
	/**
	 * Model
	 */
	private CajaModel model;
	
	/**
	 * Used both for searches by codigoTipoCaja and for lazy initialization of the sale point's
	 * Caja before its type is read.
	 */
	private IEntidadManager<Caja, EntidadRelacion> cajaManager;
	
	private ICoreManager coreManager;
	
	private ILocalSession localSession;
	
	/**
	 * Static holder filled through setInstance; getInstance returns null until that setter has
	 * been called.
	 */
	private static CajaController instance;
	
	public CajaController() {
		super(PerspectiveCaja.class);
	}
	
	/**
	 * View
	 */
	protected ComprobanteCajaView comprobanteCajaView;
	
	private IImpresionManager impresionManager;
	
	/**
	 * Created at the end of initModel, so the CambiarFormaPagoEvent handler depends on initModel
	 * having completed.
	 */
	private CambiarFormaPagoHelper cambiarFormaPagoHelper;

	private IReportManager reportManager;
	
	private IApiPmTokenCache apiPmTokenCache;
	
	/**
	 * Stays null until the grid view part is created, because it is built inside the creation
	 * listener registered in init.
	 */
	private FTPosCodeBarReaderNoGridHelper codeBarReader;
	
	@Autowired
	private IGrupoDireccionesManager grupoDireccionesManager;

	/**
	 * Static, so the value is shared by every controller instance. isOperationValid and
	 * onPerspectiveActivated write it, and mostrarLineasRendicion reads it through
	 * isSoyCajaEncargado.
	 */
	private static boolean soyCajaEncargado = false;
	
	public void setComprobanteCajaView(ComprobanteCajaView comprobanteCajaView) {
		this.comprobanteCajaView = comprobanteCajaView;
	}

	public CajaModel getModel() {
		return model;
	}

	public void setModel(CajaModel model) {
		this.model = model;
	}

	public IEntidadManager<Caja, EntidadRelacion> getCajaManager() {
		return cajaManager;
	}

	public void setCajaManager(IEntidadManager<Caja, EntidadRelacion> cajaManager) {
		this.cajaManager = cajaManager;
	}

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}
	
	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	public void setApiPmTokenCache(IApiPmTokenCache apiPmTokenCache) {
		this.apiPmTokenCache = apiPmTokenCache;
	}
	
	public static void setInstance(CajaController instance) {
		CajaController.instance = instance;
	}

	public static CajaController getInstance() {
		return instance;
	}

	public void setImpresionManager(IImpresionManager impresionManager) {
		this.impresionManager = impresionManager;
	}

	public IImpresionManager getImpresionManager() {
		return impresionManager;
	}

	/**
	 * Registers all listeners and handlers, then loads the model; model, managers, view and
	 * session must already be injected.
	 */
	public void init() {
		// Runs only when the view part is created: it wires selection and property listeners on
		// its grid and builds the barcode reader on the view's parent.
		comprobanteCajaView.addCreationListener(viewPart->{
			GridAnnotatedBuilder<ComprobanteCajaGridRow> comprobanteCajaGrid = viewPart.getGrid();
			addSelectionChangedListener(comprobanteCajaGrid);
			addPropertyChangeListener(comprobanteCajaGrid);
			codeBarReader = createCodeBarReader(comprobanteCajaView.getParent());
		});

		// If the view part has not been created yet, codeBarReader is still null and
		// activateCaptureMode simply returns false.
		Publisher.addHandler(new EventHandler<ActivateCaptureMode>(ActivateCaptureMode.class) {
			
			@Override
			public void runEvent(ActivateCaptureMode e) {
				activateCaptureMode(codeBarReader);
			}
		});		
		
		Publisher.addHandler(new EventHandler<FiltroCajasEvent>(FiltroCajasEvent.class) {
			
			@Override
			public void runEvent(FiltroCajasEvent e) {
				mostrarLineasRendicion();
			}
		});	
		
		// The preEvent/runEvent pairs below share one pattern: a failed isOperationValid cancels
		// the event, and the event's runEvent is expected not to run after cancelar.
		Publisher.addHandler(new EventHandler<CierrePeriodoEvent>(CierrePeriodoEvent.class) {
			@Override
			public void preEvent(CierrePeriodoEvent e) {
				if (!isOperationValid(e, "CIERRE PERIODO", model, cajaManager, localSession)) {
					e.cancelar();
					return;
				}
			}
			@Override
			public void runEvent(CierrePeriodoEvent e) {
				cierrePeriodo();
			}
		});
		
		Publisher.addHandler(new EventHandler<CierreRendicionEvent>(CierreRendicionEvent.class) {
			@Override
			public void preEvent(CierreRendicionEvent e) {
				if (!isOperationValid(e, "CIERRE RENDICION", model, cajaManager, localSession)) {
					e.cancelar();
					return;
				}
			}
			@Override
			public void runEvent(CierreRendicionEvent e) {
				cierreRendicion();
			}
		});
		
		Publisher.addHandler(new EventHandler<MovimientoEfectivoEvent>(MovimientoEfectivoEvent.class) {
			@Override
			public void preEvent(MovimientoEfectivoEvent e) {
				if (!isOperationValid(e, "MOVIMIENTO EFECTIVO", model, cajaManager, localSession)) {
					e.cancelar();
					return;
				}
			}
			@Override
			public void runEvent(MovimientoEfectivoEvent e) {
				// Guards against an unset model before reading the own caja passed to the movement
				// dialog.
				if (model == null) return;
				Entidad cajaPropia = model.getCajaPropia();
				movimientoEfectivo(cajaPropia);
			}
		});

		// Relies on cambiarFormaPagoHelper, which initModel assigns when init finishes.
		Publisher.addHandler(new EventHandler<CambiarFormaPagoEvent>(CambiarFormaPagoEvent.class) {
			@Override
			public void preEvent(CambiarFormaPagoEvent e) {
				if (!isOperationValid(e, "CAMBIAR FORMA DE PAGO", model, cajaManager, localSession)) {
					e.cancelar();
					return;
				}
			}
			@Override
			public void runEvent(CambiarFormaPagoEvent e) {
				logger.debug("Ctrl+Alt+F - CambiarFormaPagoEvent - Cambiar Forma de Pago");
				cambiarFormaPagoHelper.generarOperacionCambiarFormaDePago();
			}

		});
		
		Publisher.addHandler(new EventHandler<CambiarSeleccion1NEvent>(CambiarSeleccion1NEvent.class) {
			@Override
			public void runEvent(CambiarSeleccion1NEvent e) {
				cambiarSeleccion1N(e.getSource());
			}
		});
		
		// Called last, so the handlers above are already registered while the model loads; a
		// failure here propagates as a RuntimeException out of init.
		initModel();
	}

	/**
	 * Returns false and shows a warning when the operation is not allowed. CONSULTA and BLOQUEADO
	 * always block. TEMPORAL and VENTA block only when the sale point's caja is of type RENDICION
	 * with no rendición, or an ignored one, in the model, and the event is not a transportista
	 * assign or unassign.
	 */
	public static boolean isOperationValid(Event<Object> event, String descripcionTipoOperacion, CajaModel model,
			IEntidadManager<Caja, EntidadRelacion> cajaManager, ILocalSession localSession) {
		ApplicationConfigurations.Modo modo = ApplicationConfigurations.getModo();
		String codigoTipoCaja = getCodigoTipoCaja(cajaManager, localSession);
		// Side effect on every validation: the shared encargado flag follows the sale point's caja
		// type. An empty type string from getCodigoTipoCaja sets it false.
		setSoyCajaEncargado(codigoTipoCaja.equals(Caja.ENCARGADO));
		// Example: mode VENTA, caja type RENDICION, model.getRendicion() null, CierrePeriodoEvent
		// gives true here, so the third clause blocks the operation. With an
		// AsignarTransportistaEvent instead, it would pass.
		boolean isAsociadoALineaRendicionSinRendicionActiva = Caja.RENDICION.toString().equals(codigoTipoCaja)
				&& model != null && (model.getRendicion() == null || model.getRendicion().isEstadoIGNORADO()); 
		boolean isOperacionAsignarODesasignarTransportista = (event instanceof AsignarTransportistaEvent)
				|| (event instanceof DesasignarTransportistaEvent);

		if (ApplicationConfigurations.Modo.CONSULTA.equals(modo) || ApplicationConfigurations.Modo.BLOQUEADO.equals(modo)
				|| ((ApplicationConfigurations.Modo.TEMPORAL.equals(modo) || ApplicationConfigurations.Modo.VENTA.equals(modo))
						&& isAsociadoALineaRendicionSinRendicionActiva && !isOperacionAsignarODesasignarTransportista)) {
			NotifierDialog.notify("@@NotAllowed", MessagesManager.tra("@@OperationNotAllowedIn",
					new String[] { descripcionTipoOperacion, modo.toString() }), NotificationType.WARN);
			return false;
		}	
		
		return true;
	}
	
	/**
	 * Flips between single-row and multi-row (verTodo) selection from the toggle command's current
	 * state, publishes the new selection, then toggles the command.
	 */
	protected void cambiarSeleccion1N(ExecutionEvent executionEvent) {
		if (executionEvent != null) {
			Command command = executionEvent.getCommand();
			State state = command.getState(RegistryToggleState.STATE_ID);
			Boolean activate = (Boolean) state.getValue();
			// The stored state is read before it is toggled. Example: state false gives verTodo
			// true, all checked rows are published, and the toggle then sets the state to true. A
			// null state value leaves verTodo false.
			model.setVerTodo(activate != null ? !activate : false);
			if (model.getVerTodo()) {
				fireOperacionSelectionChanged(getRowsSelected(comprobanteCajaView.getGrid()));
			} else {
				fireOperacionSelectionChanged(
						Arrays.asList(comprobanteCajaView.getGrid().getSelectedRow()));
			}
			try {
				// Toggled after the model is updated, so the next invocation reads the opposite
				// state; a failure is only printed.
				HandlerUtil.toggleCommandState(command);
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Single-row mode only: every grid selection change publishes just the current row. In verTodo
	 * mode the property-change listener publishes instead.
	 */
	private void addSelectionChangedListener(GridAnnotatedBuilder<ComprobanteCajaGridRow> comprobanteCajaGrid) {
		comprobanteCajaGrid.getSelectionProvider().addSelectionChangedListener(event->{
				if (!model.getVerTodo()) {
					fireOperacionSelectionChanged(Arrays.asList(comprobanteCajaGrid.getSelectedRow()));
			}
		});
	}
	
	/**
	 * Collects the rows whose checkbox flag is set, in grid order; the result is empty when none
	 * are checked.
	 */
	protected List<ComprobanteCajaGridRow> getRowsSelected(GridAnnotatedBuilder<ComprobanteCajaGridRow> comprobanteCajaGrid) {
		List<ComprobanteCajaGridRow> list = new ArrayList<>();
		for (ComprobanteCajaGridRow row : comprobanteCajaGrid.getGridRows()) {
			if (row.isSelected()) {
				list.add(row);
			}
		}
		return list;
	}
	
	/**
	 * In verTodo mode, any property change on the grid, such as a checkbox edit, republishes the
	 * full list of checked rows.
	 */
	private void addPropertyChangeListener(GridAnnotatedBuilder<ComprobanteCajaGridRow> comprobanteCajaGrid) {
		comprobanteCajaGrid.getPropertyChangeSupport().addPropertyChangeListener(evt->{
			  if (model.getVerTodo()) {
				  fireOperacionSelectionChanged(getRowsSelected(comprobanteCajaGrid));
			  }
		});
	}	
	
	private void fireOperacionSelectionChanged(List<ComprobanteCajaGridRow> selectedRows) {
		Publisher.pushEvent(new OperacionSelectionChangedEvent(selectedRows));		
	}

	private void fireComprobanteMarked(ComprobanteCajaGridRow row) {
		Publisher.pushEvent(new ComprobanteMarkedEvent(row));		
	}

	/**
	 * The reader only handles plain string reads, passing them to buscarYSeleccionarComprobante;
	 * storing the code and traceability reads are no-ops.
	 */
	private FTPosCodeBarReaderNoGridHelper createCodeBarReader(Composite parent) {
		return new FTPosCodeBarReaderNoGridHelper(parent, "CajaController") {

			@Override
			protected void storeReadCode(String newValue) {
			}

			@Override
			protected void fireChangeEvent(String newValue) {
				buscarYSeleccionarComprobante(newValue);
			}

			@Override
			protected void fireChangeEvent(DatosTrazabilidad newValue) {
			}
		};
	}

	/**
	 * Returns false when the reader has not been created yet; otherwise returns the reader's own
	 * result.
	 */
	private boolean activateCaptureMode(FTPosCodeBarReaderNoGridHelper codeBarReader) {
		if(codeBarReader == null) {
			return false;
		}
		return codeBarReader.activateCaptureMode();
	}

	/**
	 * Inicializa el modelo
	 */
	private void initModel () {
		// Loads, in order, the value types allowed for the cash-desk voucher operation type, all
		// cajas of the four types, and the CAJA/ENCARGADO cajas used for period closing. It then
		// creates the payment-change helper.
		try {			
			ITipoOperacionManager tipoOperacionManager = coreManager.getOperacionManager().getTipoOperacionManager();
			TipoOperacion tipoOp = tipoOperacionManager.findById(TipoOperacion.ID_CFG_COMPROBANTES_DE_CAJA);
			Iterator <TipoOperaValor> tiposOperaValor = tipoOperacionManager.getTiposOperaValorPermitidos(tipoOp).iterator();
			List<TipoValor> tiposValor = new ArrayList<TipoValor>();
			while (tiposOperaValor.hasNext()) {
				TipoOperaValor tov = tiposOperaValor.next(); 
			    tiposValor.add(tov.getTipoValor());
			}
			// Appends to the model's existing list instead of replacing it, so calling this twice
			// would add the types twice.
			model.getTiposValor().addAll(tiposValor);
			
			Map<String, Object> caja = new HashMap<String, Object>();
			// The search map key codigoTipoCaja takes a list of type codes; this same list feeds
			// setearCajaLocal and setearCajaCajero.
			caja.put("codigoTipoCaja", Arrays.asList(new String[]{Caja.RENDICION, Caja.PERIODO, Caja.CAJA, Caja.ENCARGADO}));
			model.setCajas(new ArrayList<Entidad>(cajaManager.findForSearchs(caja)));
			
			Map<String, Object> cajasPeriodo = new HashMap<String, Object>();
			cajasPeriodo.put("codigoTipoCaja", Arrays.asList(new String[]{Caja.CAJA,Caja.ENCARGADO}));
			model.setCajasPeriodo(cajaManager.findForSearchs(cajasPeriodo));
			
			// Built after the model lists are filled, since it receives the same model instance.
			cambiarFormaPagoHelper = new CambiarFormaPagoHelper(coreManager, model, localSession, apiPmTokenCache);
		} catch (Exception e) {
			logger.error(e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Determina el modo (rendicion o consulta) segun la sesion y carga los datos de cajas del modelo
	 */
	public void initModo() {
		// Picks the command context by session state. With a rendición open it uses the rendición
		// mode and preselects the own caja; otherwise it uses consulta mode and loads the
		// RENDICION/PERIODO line cajas.
		if (localSession.getRendicion() != null) {
			logger.debug("Ejecucion de cajaController: Modo Cajero");
			contextId = "com.brinovik.ftpos.plugin.caja.PerspectiveCaja.ModoRendicion";
			model.setRendicion(localSession.getRendicion());
			// Adds the own caja as a selected line; if getCajaPropia returns null, a null entry is
			// added.
			model.getLineaSeleccionadas().add(model.getCajaPropia());
		} else {
			logger.debug("Ejecucion de cajaController:Modo Consulta");				
			contextId  = "com.brinovik.ftpos.plugin.caja.PerspectiveCaja.ModoConsulta";
			
			Map<String, Object> lineaPeriodo = new HashMap<String, Object>();
			lineaPeriodo.put("codigoTipoCaja", Arrays.asList(new String[]{Caja.RENDICION,Caja.PERIODO}));
			// Only consulta mode loads these line-period cajas; in rendición mode they stay
			// whatever the model held before.
			model.setLineaPeriodo(cajaManager.findForSearchs(lineaPeriodo));
		}
		
		// Both setters return early when their field is already set, so repeated calls keep the
		// first choice.
		setearCajaLocal();
		setearCajaCajero();
	}
	
	/**
	 * Se ejecuta cuando la perspectiva se activa
	 */
	public void onPerspectiveActivated() {
		// contextId doubles as the initialized flag, so initModo runs only on the first
		// activation.
		if (contextId == null) {
			initModo();
		}
		
		activateContext(contextId); // Activo el contexto Modo
		String codigoTipoCaja = getCodigoTipoCaja(cajaManager, localSession);
		// When a rendición is open, the type of the rendición's own caja overrides the flag set
		// from the sale point's caja; an empty type leaves the flag unchanged.
		String codigoTipoCajaAsociada = getCodigoTipoCajaAsociadaARendicion(cajaManager, localSession);
		if(codigoTipoCajaAsociada != null && ! codigoTipoCajaAsociada.isEmpty()) {
			setSoyCajaEncargado(codigoTipoCajaAsociada.contentEquals(Caja.ENCARGADO));
		}
		logger.debug(new StringBuilder("Activacion thread carga comprobantes: rendicion: ").append(model.getRendicion()).append(" Tipo caja: ").append(codigoTipoCaja).append(" Modo: ").append(ApplicationConfigurations.getModo()).toString());
		// Starts the reload thread when a rendición is loaded or the sale point's caja is PERIODO,
		// but never in CONSULTA mode.
		if ((model.getRendicion() != null || Caja.PERIODO.toString().equals(codigoTipoCaja)) && !ApplicationConfigurations.Modo.CONSULTA.equals(ApplicationConfigurations.getModo())) {
			Publisher.pushEvent(new ActivarThreadRecargaOperacionesEvent(true));
		}
	}

	/**
	 * Returns an empty string, never null, when there is no sale point, no caja or no type code,
	 * so callers can call equals on it directly.
	 */
	private static String getCodigoTipoCaja(IEntidadManager<Caja, EntidadRelacion> cajaManager, ILocalSession localSession) {
		String codigoTipoCaja = "";
		if (localSession.getPuestoVenta() != null && localSession.getPuestoVenta().getCaja() != null) {
			// Initializes the sale point's caja through the manager before reading its type code.
			cajaManager.initialize(localSession.getPuestoVenta(), localSession.getPuestoVenta().getCaja());
			if (localSession.getPuestoVenta().getCaja() != null && localSession.getPuestoVenta().getCaja().getCodigoTipoCaja() != null) {
				codigoTipoCaja = localSession.getPuestoVenta().getCaja().getCodigoTipoCaja();
			}
		}
		return codigoTipoCaja;
	}
	
	/**
	 * Looks up the caja of the session's rendición by id; returns an empty string without a
	 * rendición or a matching caja, and can return null if that caja has no type.
	 */
	private static String getCodigoTipoCajaAsociadaARendicion(IEntidadManager<Caja, EntidadRelacion> cajaManager, ILocalSession localSession) {
		String codigoTipoCaja = "";
		if (localSession.getRendicion() != null) {
			Caja caja = cajaManager.findById(localSession.getRendicion().getEntidadThin().getId());
			if (caja != null) {
				codigoTipoCaja = caja.getCodigoTipoCaja();
			}
		}
		return codigoTipoCaja;
	}

	@Override
	protected void onPerspectiveDeactivated() {
		// The stop event is sent when the model holds a rendicion or, outside CONSULTA mode, the
		// sale point's caja is PERIODO.
		if (model.getRendicion() != null || (Caja.PERIODO.toString().equals(getCodigoTipoCaja(cajaManager, localSession)) && !ApplicationConfigurations.Modo.CONSULTA.equals(ApplicationConfigurations.getModo()))) {
			Publisher.pushEvent(new ActivarThreadRecargaOperacionesEvent(false));
		}
		deactivateContext();
	}
		
	/**
	 * Ejecuta el cierre de las lineas de caja seleccionadas en el dialogo de cierre de periodo.
	 */
	public void executeActionCierrePeriodo(CajaActionEvent event) {
		// These stay null unless the counting step succeeds. A null count after the try means the
		// closing could not start.
		String mensaje = null;
		Integer count = null;
		Long idSeq = null;		

		// Only the CIERRE action does work; any other action name is ignored.
		switch (event.getEventName()) {
		case CIERRE:
			List<Entidad> cajasOrigen = new ArrayList<Entidad>();
			
			try {
				//Recojo los números de caja a los que le voy a cerrar
				for (LineaRow linea : event.getLinea()) {
					cajasOrigen.add(linea.getCaja());
				}
				// Stops before reserving a sequence when the user declines to close with receipts
				// still pending in the spool.
				if(!verificarSpoolParaCerrarRendicion(null,cajasOrigen)){
					return;
				}
				// The sequence id is reserved first, then passed to both the count and the later
				// cerrarRendicion, which ties them to the same closing.
				idSeq = getCoreManager().getOperacionManager().getNextCierreCajaSequence();
				// Contar rendicion
				count = getCoreManager().getOperacionManager().contarRendicion(cajasOrigen, idSeq);				
			} catch (Exception e) {
				logger.error(e);
				e.printStackTrace();
				mensaje = e.getMessage();
				localSession.setRendicion(null);								
			 }
			// Reached after an exception: the exception message is shown when there is one,
			// otherwise a generic message.
			if (count == null) {
				NotifierDialog.notify("@@ClosingBox", mensaje != null ? mensaje : "@@UnableToCloseBox", NotificationType.ERROR);
				return;
			}
			
			// A zero count only warns, and nothing is closed. Any positive count goes on to build
			// the closing operation for the chosen period caja.
			if (count == 0) {
				NotifierDialog.notify("@@Surrender", "@@NoOperationsWereFoundToProcess", NotificationType.WARN);
			} else {
				try {
					NotifierDialog.notify("@@Surrender", MessagesManager.tra("@@WillBeProcessedTransactions", new String[]{count.toString()}), NotificationType.INFO);
		    		
					Caja cajaDestino = event.getPeriodo().getSource();
					
					// The closing operation is created for the destination caja, and its voucher
					// is what the concepts dialog edits.
					Operacion operacionRendicion = coreManager.getOperacionManager().crearOperacionCerrarRendicion(cajaDestino);
					Valor valorRendicion = operacionRendicion.getComprobante();
					
	    			CierreRendicionCajasDialog cierreRendicionCajasDialog = pedirConceptos(valorRendicion);
	    			// Cancelling the concepts dialog returns with nothing closed, although the
	    			// sequence is already reserved.
	    			if (cierreRendicionCajasDialog.show()) {
	    				
						// Asked before the close so the operation's non-fiscal print flag is set
						// when cerrarRendicion runs.
						validarImprimirRendicion(operacionRendicion);
	    				
	    				// Closes the source cajas into the destination under the reserved
	    				// sequence; a null result is reported as a failed closing.
	    				Rendicion rendicion = coreManager.getOperacionManager().cerrarRendicion(operacionRendicion, cajasOrigen, cajaDestino, idSeq); // Cierro la Rendicion
	    				
	    				if (rendicion == null) {
	    					NotifierDialog.notify("@@ClosingBox", "@@UnableToCloseBox",NotificationType.ERROR);
	    					return;
	    				}
	    				NotifierDialog.notify("@@Surrender" + rendicion.getNumero(), MessagesManager.tra("@@TheyWereProcessedTransactions", new String[]{String.valueOf(rendicion.getCantOperaciones())}), NotificationType.INFO);
    				
	    				// Offers the summary report only after a successful close; it prints only
	    				// when the options dialog returns code 0.
	    				if (OptionDialog.openQuestion("Cierre de Período", "¿Desea imprimir el Resumen de Caja?")) {
	    			    	ReporteResumenCajaDialog rpsd = this.ArmarPantallaConCheckBox();
	    			    	if (rpsd != null && rpsd.getReturnCode()==0) {
		    		    		this.ImprimirResumen(rpsd, rendicion.getNumero().toString());
	    			    	}
	    			    }
	    			} else {
	    				return;
	    			}
				} catch (Exception e) {
					mensaje = e.getMessage();
					localSession.setRendicion(null);								
					NotifierDialog.notify("@@ClosingBox", mensaje != null ? mensaje : "@@UnableToCloseBox", NotificationType.ERROR);
				}
			}
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Replaces the voucher's concept set with an empty TreeSet before filling it, so the dialog
	 * starts from freshly filled concepts.
	 */
	private CierreRendicionCajasDialog pedirConceptos(Valor valorRendicion) {
		// A TreeSet keeps the concepts in their natural ordering.
		valorRendicion.setValoresConcepto(new TreeSet<>());
		coreManager.getValorManager().getConceptoManager().fillValoresConcepto(valorRendicion);
		CierreRendicionCajasDialog cierreRendicionCajasDialog = new CierreRendicionCajasDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), valorRendicion);
		return cierreRendicionCajasDialog;
	}

	/**
	 * Muestra el dialogo de cierre de periodo; sus acciones se ejecutan en executeActionCierrePeriodo.
	 */
	protected void cierrePeriodo() {
		// The dialog shares the live model, and each CajaActionEvent it raises runs
		// executeActionCierrePeriodo.
		CierrePeriodoCajasDialog cierrePeriodoCajasDialog = new CierrePeriodoCajasDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), model);
		cierrePeriodoCajasDialog.addCajaActionListener(event -> executeActionCierrePeriodo(event));
		cierrePeriodoCajasDialog.show();
	}
		
	/**
	 * Counts pending spool receipts, by rendición number or by caja list, and asks the user
	 * whether to go on. No count, or a count of zero, lets the closing proceed without asking.
	 */
	private boolean verificarSpoolParaCerrarRendicion(String numeroRendicion, List<Entidad> cajas) {
		Long count = impresionManager.hayPendientesSpool(numeroRendicion,cajas);
		if (count != null && count > 0) {
			NotifierDialog.notify("@@Locking", MessagesManager.tra("@@ReceiptsToBePrinted",
					new String[] { count.toString() }), NotificationType.WARN);
			if (!OptionDialog.openQuestion("Cierre", "Hay " + count + " comprobantes pendientes de imprimir.\n\n"
					+ " ¿Desea continuar con el cierre?")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Muestra el dialogo de lineas de caja.
	 */
	protected void mostrarLineasRendicion() {
		// Reads the static flag last set by validation or activation and passes it to the dialog.
		boolean soyCajaEncargado = isSoyCajaEncargado();
		LineasCajaDialog lineasCajasDialog = new LineasCajaDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), model,
				coreManager.getGenericEntidadManager(), getGrupoDireccionesManager(), soyCajaEncargado);
		lineasCajasDialog.show();
	}
	
	/**
	 * Closes the open rendición. It checks the spool, collects concepts, asks about printing, adds
	 * any compensating cash movement, closes, offers repeated summary prints and then restarts the
	 * workbench. It assumes model.getRendicion() is not null.
	 */
	protected void cierreRendicion() {
		Valor rendicion = model.getRendicion(); 
		String numeroRendicion = rendicion.getCodificacion();
		// Passes the number and no caja list, so the spool is checked for this rendición only.
		if(!verificarSpoolParaCerrarRendicion(numeroRendicion, null)){
			return;
		}
		CierreRendicionCajasDialog cierreRendicionCajasDialog = pedirConceptos(rendicion);

		if (cierreRendicionCajasDialog.show()) {
			try {
				// Obtengo la Operacion de Rendicion
				Operacion opRendicion = coreManager.getOperacionManager().getOperacionRendicion(rendicion);
				// Verifico si el usuario selecciono imprimir el comprobante y si es correcto obtengo la plantilla.
				validarImprimirRendicion(opRendicion);
				// The codification is stored as the rendición number on both the operation and the
				// voucher before the compensating movement reads them.
				opRendicion.setNumeroRendicion(numeroRendicion);
				rendicion.setNumeroRendicion(numeroRendicion);

				// Can be null when no compensation applies. It may throw CierreAbortadoException,
				// which stops the close before cerrarRendicion.
				Operacion movimientoCompensador = prepararMovimientoCompensador(rendicion);
				coreManager.getOperacionManager().cerrarRendicion(opRendicion, movimientoCompensador); // Cierro la Rendicion
				
				String textoConsulta = "¿Desea imprimir el Resumen de Caja?";
				// Repeats for as long as the user answers yes; after the first print the question
				// changes to a reprint prompt.
				while (OptionDialog.openQuestion("Cierre de Rendición", textoConsulta)) {
					textoConsulta = "¿Desea volver a imprimir el Resumen de Caja?";
					ReporteResumenCajaDialog rpsd = this.ArmarPantallaConCheckBox();
					if (rpsd != null && rpsd.getReturnCode()==0) {
						this.ImprimirResumen(rpsd, numeroRendicion);
					}
				}
				// Restarts the whole workbench after a successful close, including when the user
				// printed nothing.
				PlatformUI.getWorkbench().restart();
			} catch (CierreAbortadoException e) {
				// el mensaje ya fue mostrado al usuario; solo se deja log
				logger.warn(new StringBuilder("#252805 - Cierre de rendición abortado: ").append(e.getMessage()).toString());
			} catch (Exception e) {
				// Any other failure, including one from cerrarRendicion, is logged and reported
				// with a generic error.
				logger.error("Error al cerrar Rendición", e);
				NotifierDialog.notify("@@ErrorSurrender", "@@ErrorInClosingSurrender", NotificationType.ERROR);
			}
		}
	}
	
	// Construye el movimiento compensador de caja al cerrar rendición.
	// - sobrante (sistema negativo): PIE_INGRESO_EFECTIVO
	// - faltante (sistema positivo): PEE_EGRESO_EFECTIVO
	// - faltante mayor al limite: además se imputa al cajero vía WS Tarjeta Brinovik.
	//   Si el WS falla, se aborta el cierre.
	private Operacion prepararMovimientoCompensador(Valor rendicion) throws Exception {
		// Example: limit 100 and expected total 150 go through the faltante branch; the card
		// service is called because 150 exceeds 100, and on success an egress movement of 150 is
		// returned. A total of -40 returns an ingress movement of 40. A total of 0 returns null.
		BigDecimal montoLimite = Parametro.getManagerInstance().getMontoFaltanteDeCaja();
		if (montoLimite == null) {
			// sin parámetro configurado: no se compensa
			return null;
		}
		// Total reported by the operation manager for this rendición; its sign selects the branch
		// below.
		BigDecimal sistemaEsperado = coreManager.getOperacionManager().getTotalBilletePorRendicion(rendicion);
		if (BigDecimalUtils.zero(sistemaEsperado)) {
			return null;
		}

		Entidad cajaPropia = model.getCajaPropia();

		// The limit only decides whether the service call is needed; the egress movement is built
		// whenever this branch is taken.
		if (BigDecimalUtils.positive(sistemaEsperado)) {
			// Faltante
			if (BigDecimalUtils.biggerThan(sistemaEsperado, montoLimite)) {
				// Pasó el umbral: imputar la deuda al cliente vía WS Tarjeta Brinovik
				boolean wsOk = imputarSaldoAlCajeroViaWS(rendicion, sistemaEsperado);
				// A failed call has already shown its own warning, so the exception only carries a
				// log message and stops the close.
				if (!wsOk) {
					throw new CierreAbortadoException(
							new StringBuilder("WS Tarjeta Brinovik rechazó la imputación de faltante $")
									.append(sistemaEsperado).toString());
				}
			}
			return armarMovimientoEfectivoAutomatico(cajaPropia, sistemaEsperado,
					TipoOperacion.ID_PEE_EGRESO_EFECTIVO,
					Parametro.getManagerInstance().getMotivoMovimientoFaltante());
		} else {
			// Sobrante: se usa el valor absoluto
			return armarMovimientoEfectivoAutomatico(cajaPropia, sistemaEsperado.abs(),
					TipoOperacion.ID_PIE_INGRESO_EFECTIVO,
					Parametro.getManagerInstance().getMotivoMovimientoSobrante());
		}
	}

	/**
	 * Builds the compensating movement without saving it. It takes the operation type by id, the
	 * configured reason, the amount on the main concept and on the billete, and the caja and
	 * rendición from setCajaYNroRendicion.
	 */
	private Operacion armarMovimientoEfectivoAutomatico(Entidad cajaPropia, BigDecimal monto, Long idTipoOperacion, Long idMotivo) throws Exception {
		TipoOperacion tipoOperacion = coreManager.getOperacionManager()
				.getTipoOperacionManager().findById(idTipoOperacion);
		Operacion operacion = coreManager.getOperacionManager().obtenerOperacion(tipoOperacion, true);
		Valor valorComprobante = operacion.getComprobante();
		valorComprobante.setTipoEnvio(ValorBase.TipoEnvio.MOSTRADOR.toString());

		// With no reason id, or an id that is not found, the voucher is left without a reason
		// entity.
		if (idMotivo != null) {
			EntidadThin motivo = coreManager.getGenericEntidadManager().findThinById(idMotivo);
			if (motivo != null) {
				coreManager.getGenericEntidadManager().setEntidadValor(valorComprobante, motivo);
			}
		}

		ValorConcepto valorConceptoPrincipal = valorComprobante.getValorConceptoPrincipal();
		valorConceptoPrincipal.setMonto(monto);
		valorComprobante.setObservaciones("Compensación automática al cierre de rendición");
		// Needs model.getRendicion() set for the rendición number to be stamped; this path runs
		// only while closing one.
		setCajaYNroRendicion(valorComprobante, operacion);

		// The billete's concepts are filled, recalculated, then stripped of zero concepts, in that
		// order, from the principal amount.
		Billete billete = coreManager.getOperacionManager().getBillete(operacion);
		billete.setMontoPrincipal(monto);
		coreManager.getConceptoManager().fillValoresConcepto(billete);
		coreManager.getConceptoManager().recalcularValoresConcepto(billete);
		coreManager.getConceptoManager().eliminarConceptos0(billete.getValoresConcepto());

		// Only the egress type gets the "R" anulación mark, matching armarOperacionEgresoEfectivo
		// and armarOperacionMovimientoEfectivo.
		if (TipoOperacion.ID_PEE_EGRESO_EFECTIVO.equals(idTipoOperacion)) {
			billete.setAnulacion("R");
		}

		return operacion;
	}

	// Llama al WS Tarjeta Brinovik para imputar un faltante de caja como saldo deudor
	// en la cuenta del cliente asociado a la caja del cajero. Devuelve true si fue exitoso.
	private boolean imputarSaldoAlCajeroViaWS(Valor rendicion, BigDecimal diferencia) {
		// Every failure path, whether no client, no card, rejected or empty response, or an
		// exception, shows a warning dialog and returns false. Only a response whose isRespuestaOk
		// is true returns true.
		try {
			Entidad cajaPropia = model.getCajaPropia();
			Entidad clienteEntidad = obtenerClienteCajero(cajaPropia);
			// No client relation for the own caja stops the charge before any service call.
			if (clienteEntidad == null) {
				logger.warn(new StringBuilder("#252805 - No hay cliente configurado para la caja del cajero (id=")
						.append(cajaPropia != null ? cajaPropia.getId() : "null").append(")").toString());
				OptionDialog.openWarning("Diferencias de Rendición",
						new StringBuilder("El faltante ($").append(diferencia)
								.append(") supera el límite configurado, pero la ")
								.append("Entidad Caja del cajero no tiene un Cliente asociado.\n")
								.append("Configure la relación Caja-Cliente e intente cerrar nuevamente.").toString());
				return false;
			}

			// Uses the code of the first relation found for the client as the card code passed to
			// the service.
			String tarjetaCodigo = obtenerCodigoTarjetaCajero(clienteEntidad);
			if (tarjetaCodigo == null) {
				logger.warn(new StringBuilder("#252805 - No hay tarjeta configurada para el cliente cajero (id=")
						.append(clienteEntidad.getId()).append(")").toString());
				OptionDialog.openWarning("Diferencias de Rendición",
						new StringBuilder("El faltante ($").append(diferencia)
								.append(") supera el límite configurado, pero el ")
								.append("Cliente del cajero no tiene una Tarjeta Farmacia asociada.\n")
								.append("Configure la tarjeta e intente cerrar nuevamente.").toString());
				return false;
			}

			// Llamada al WS
			FTPosTarjetaBrinovikWebServiceClient wsClient = new FTPosTarjetaBrinovikWebServiceClientImpl(localSession);
			// The client is built from the local session and switched with useTySZwebURL before
			// the call.
			wsClient.useTySZwebURL();
			String nodo = coreManager.getNodoManager().getNodoSesion().getCodigoJerarquico();
			VentaConTarjeta resultado = wsClient.imputarFaltanteCaja(tarjetaCodigo, nodo, diferencia,
					new StringBuilder("Faltante rendición ").append(rendicion.getCodificacion()).toString());

			// A null response counts as a failure, and its reason is shown as "Sin respuesta".
			if (resultado != null && resultado.isRespuestaOk()) {
				logger.info(new StringBuilder("#252805 - Saldo deudor imputado. Rendición=")
						.append(rendicion.getCodificacion()).append(", monto=").append(diferencia).toString());
				return true;
			}
			// descripcionRespuesta is only read when a response exists.
			String motivo = resultado != null ? resultado.descripcionRespuesta() : "Sin respuesta";
			logger.warn(new StringBuilder("#252805 - WS Tarjeta Brinovik rechazó la imputación: ").append(motivo).toString());
			OptionDialog.openWarning("Diferencias de Rendición",
					new StringBuilder("No se pudo imputar el faltante como saldo en la cuenta del cajero.\nRespuesta: ")
							.append(motivo).append("\nVerifique e intente cerrar nuevamente.").toString());
			return false;
		} catch (Exception e) {
			// Network or client errors are turned into a warning and a false result, so the caller
			// aborts the close the same way.
			logger.error("#252805 - Error al llamar al WS de Tarjeta Brinovik", e);
			OptionDialog.openWarning("Diferencias de Rendición",
					new StringBuilder("Error al comunicarse con el servicio de Tarjeta Brinovik:\n")
							.append(e.getMessage()).append("\nVerifique la conectividad e intente cerrar nuevamente.").toString());
			return false;
		}
	}

	/**
	 * Returns the entity of the first relation the client manager finds for the caja with code 68,
	 * or null if the caja or the relations are missing.
	 */
	private Entidad obtenerClienteCajero(Entidad cajaPropia) {
		if (cajaPropia == null) return null;
		Caja caja = cajaManager.findById(cajaPropia.getId());
		if (caja == null) return null;
		List<EntidadRelacion> relaciones = coreManager.getClienteManager()
				.findEntidadRelacionesEntidad(caja, 68L);
		if (CollectionUtils.isEmpty(relaciones)) return null;
		return relaciones.get(0).getEntidadRelacion();
	}

	/**
	 * Returns the code of the first relation with code 37 for the client, or null when there is
	 * none.
	 */
	private String obtenerCodigoTarjetaCajero(Entidad clienteEntidad) {
		List<EntidadRelacion> tarjetaRelaciones = coreManager.getClienteManager()
				.findEntidadRelacionesEntidad(clienteEntidad, 37L);
		if (CollectionUtils.isEmpty(tarjetaRelaciones)) return null;
		return tarjetaRelaciones.get(0).getCodigo();
	}

	/**
	 * Armo la pantalla del Movimiento de Efectivo donde cargo todos los datos necesarios para generar una operacion. Si
	 * el movimiento es entre cajas, se generan 2 operaciones. En caso contrario se genera una sola operacion.
	 */	
	private void movimientoEfectivo(Entidad cajaPropia) {
		// Return code 1 from the dialog means cancelled. Otherwise the dialog's choice sends the
		// data to the two-operation or the single-operation path.
		try {
			MovimientoEfectivoCajaDialog movimientoEfectivoCajasDialog = new MovimientoEfectivoCajaDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), coreManager.getGenericEntidadManager(), coreManager, cajaPropia);
			// Hacemos visible el dialogo para que el usuario ingrese los datos de la operacion
			movimientoEfectivoCajasDialog.show();
			// Checked right after show, so a cancelled dialog builds no operation.
			if(movimientoEfectivoCajasDialog.getReturnCode() == 1)
				return;
			//Si el usuario selecciono un tipo de operacion ingreso o egreso entre cajas, entonces tengo que generar dos operaciones (un ingreso y un egreso)
			if (movimientoEfectivoCajasDialog.esMovimientoEntreCajas()) {					
				movimientosEfectivoEntreCajas(movimientoEfectivoCajasDialog);
			} else {
				movimientoEfectivoNormal(movimientoEfectivoCajasDialog);
			}				
		} catch (Exception e) {
			logger.error("Error en el movimiento de efectivo", e);
			NotifierDialog.notify("@@MovimientoEfectivo", "No se pudo abrir el movimiento de efectivo", NotificationType.ERROR);
		}
	}
	
	/**
	 * Saves an egress from the current caja and an ingress into the chosen caja together, then
	 * reports the warnings of both. Requires an open rendición that has a codification.
	 */
	private void movimientosEfectivoEntreCajas(
			MovimientoEfectivoCajaDialog movimientoEfectivoCajasDialog) {
		try {
			Valor rendicion = model.getRendicion(); 

			// Both a null and an empty codification count as no open rendición.
			if (rendicion == null || rendicion.getCodificacion() == null || rendicion.getCodificacion().isEmpty()) {
				NotifierDialog.notify("@@EgressOfCash", "Debe poseer Rendición abierta", NotificationType.ERROR);
				return;
			}
			StringBuilder msgW = new StringBuilder();
			StringBuilder msgWPop = new StringBuilder();
			//Armo las operaciones
			Operacion operacionEgreso  = this.armarOperacionEgresoEfectivo(movimientoEfectivoCajasDialog);
			Operacion operacionIngreso = this.armarOperacionIngresoEfectivo(movimientoEfectivoCajasDialog);						
			
			List<Operacion> operaciones = new ArrayList<Operacion>();
			operaciones.add(operacionEgreso);
			operaciones.add(operacionIngreso);
			
			// Only the egress caja is checked; it is null when setCajaYNroRendicion found no caja.
			if	(operacionEgreso.getCajaThin()==null) {
			    logger.debug("Error al registrar el Movimiento de efectivo entre cajas.");
				NotifierDialog.notify("@@MovimientoEfectivo", "@@ErrorRegistrarOperacionMovimiento", NotificationType.ERROR);
				return;
			}
			//Grabo las operaciones
			coreManager.getOperacionManager().save(operaciones); 
			// Warnings are gathered with an egress or ingress header, and each builder is shown as
			// one notification only when it is not empty.
			if (operacionEgreso.getWarning().size() > 0 ) {
				msgW.append("Operación de Egreso\n");
				for (String w : operacionEgreso.getWarning()) {
					msgW.append(w).append("\n");
				}
			}
			if (operacionEgreso.getWarningPopUp().size() > 0 ) {
				msgWPop.append("Operación de Egreso\n");
				for (String w : operacionEgreso.getWarningPopUp()) {
					msgWPop.append(w).append("\n");
				}					
			}			
			if (operacionIngreso.getWarning().size() > 0 ) {
				msgW.append("Operación de Ingreso\n");
				for (String w : operacionIngreso.getWarning()) {
					msgW.append(w).append("\n");
				}					
			}
			if (operacionIngreso.getWarningPopUp().size() > 0 ) {
				msgWPop.append("Operación de Ingreso\n");
				for (String w : operacionIngreso.getWarningPopUp()) {
					msgWPop.append(w).append("\n");
				}					
			}			
			if (msgW.length() > 0) {
				NotifierDialog.notify("@@MovimientoEfectivo", msgW.toString(), NotificationType.WARN);
			}
			if (msgWPop.length() > 0) {
				NotifierDialog.notify("@@MovimientoEfectivo", msgWPop.toString(), NotificationType.WARN);	
			}
			System.out.println("El Movimiento de Efectivo se grabó Correctamente");					
			NotifierDialog.notify("@@MovimientoEfectivo", "@@ElMovimientoSeGraboCorrectamente", NotificationType.SUCCESS);
		} catch (Exception e) {
			// Validation errors are joined into one dialog: the top message, then each nested
			// error's message, with no separator. Every exception is also logged.
			if (e instanceof ValidationException) {
				ValidationException ve = (ValidationException) e;
				String serror = (ve.getMessage() != null ? ve.getMessage() : "");
				for (Object obj : ve.getErrors()) {
					serror = serror + ((ValidationException) obj).getMessage();	
				}
				OptionDialog.openWarning("Errores", serror);
				logger.warn("Error al registrar el Movimiento de efectivo entre cajas: " + serror);
			}
			logger.error("Error al registrar el Movimiento de efectivo entre cajas.", e);
			 e.printStackTrace();
			 
		}
	}
	
	/**
	 * Builds the egress half with the fixed send-to-caja operation type. Entity, amount,
	 * observations and optional secondary entity come from the dialog, and the caja from
	 * setCajaYNroRendicion.
	 */
	private Operacion armarOperacionEgresoEfectivo(
			MovimientoEfectivoCajaDialog movimientoEfectivoCajasDialog) throws Exception {
		TipoOperacion tipoOperacion = coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_POS_ENVIO_A_CAJA);
		BigDecimal monto = movimientoEfectivoCajasDialog.getMonto();
		Operacion operacion = coreManager.getOperacionManager().obtenerOperacion(tipoOperacion,true);
		// Its operation values and the voucher's own voucher are initialized before the entities
		// and concepts are set.
		coreManager.getOperacionManager().initialize(operacion, operacion.getOperacionesValor());
		Valor valorComprobante = operacion.getComprobante();
		valorComprobante.setTipoEnvio(ValorBase.TipoEnvio.MOSTRADOR.toString());
		
		coreManager.getGenericEntidadManager().setEntidadValor(valorComprobante, movimientoEfectivoCajasDialog.getEntidad());
		coreManager.getValorManager().initialize(valorComprobante, valorComprobante.getComprobante());
		ValorConcepto valorConceptoPrincipal  = valorComprobante.getValorConceptoPrincipal();
		valorConceptoPrincipal.setMonto(monto);
		valorComprobante.setObservaciones(movimientoEfectivoCajasDialog.getObservacionesText());
		Entidad entidadSecundaria = movimientoEfectivoCajasDialog.getEntidadSecundaria();
		if (entidadSecundaria != null)
			coreManager.getGenericEntidadManager().setEntidadSecundariaValor(valorComprobante, entidadSecundaria);
		
		// Sets the rendición number and the caja. Without a rendición in CAJERO mode the caja
		// stays null, and the caller then aborts.
		this.setCajaYNroRendicion(valorComprobante, operacion);
		
		//Genero billete, y asignamos los conceptos
		Billete billete = coreManager.getOperacionManager().getBillete(operacion);
		billete.setMontoPrincipal(monto);
		coreManager.getConceptoManager().fillValoresConcepto(billete);
		coreManager.getConceptoManager().recalcularValoresConcepto(billete);			
		coreManager.getConceptoManager().eliminarConceptos0(billete.getValoresConcepto());		
		
		// The egress billete always gets the "R" anulación mark, unlike the ingress half, which
		// builds no billete here.
		billete.setAnulacion("R");
		
		return operacion;
	}

	/**
	 * Builds the ingress half with the fixed received-from-caja operation type. The dialog's
	 * secondary entity must not be null, since its id is read for the operation's caja.
	 */
	private Operacion armarOperacionIngresoEfectivo(
			MovimientoEfectivoCajaDialog movimientoEfectivoCajasDialog) throws Exception {
		TipoOperacion tipoOperacion = coreManager.getOperacionManager().getTipoOperacionManager().findById(TipoOperacion.ID_POS_ENVIO_DE_CAJA);
		
		BigDecimal monto = movimientoEfectivoCajasDialog.getMonto();
		Operacion operacion = coreManager.getOperacionManager().obtenerOperacion(tipoOperacion,true);
		Valor valorComprobante = operacion.getComprobante();
		valorComprobante.setTipoEnvio(ValorBase.TipoEnvio.MOSTRADOR.toString());
		
		
		coreManager.getGenericEntidadManager().setEntidadValor(valorComprobante, movimientoEfectivoCajasDialog.getEntidad());
		ValorConcepto valorConceptoPrincipal  = valorComprobante.getValorConceptoPrincipal();
		valorConceptoPrincipal.setMonto(monto);
		valorComprobante.setObservaciones(movimientoEfectivoCajasDialog.getObservacionesText());
		// On this half the secondary entity is the sale point's own caja, so the ingress records
		// where the cash came from.
		Entidad entidadSecundaria = localSession.getPuestoVenta().getCajaThin();
		if (entidadSecundaria != null)
			coreManager.getGenericEntidadManager().setEntidadSecundariaValor(valorComprobante, entidadSecundaria);
		
		// Sets a provisional caja from the rendición or the sale point; the line below replaces
		// it.
		this.setCajaOperacionIngreso(operacion);

		// La caja de la operacion de ingreso es la caja destino elegida en el dialogo
		operacion.setCajaThin(coreManager.getGenericEntidadManager().findThinById(movimientoEfectivoCajasDialog.getEntidadSecundaria().getId()));
		
		return operacion;
	}	

	/**
	 * Builds and saves one movement of the type chosen in the dialog. Warnings go to a
	 * notification, pop-up warnings to a dialog.
	 */
	private void movimientoEfectivoNormal(MovimientoEfectivoCajaDialog movimientoEfectivoCajasDialog) {
		try {
			// Repeats the cancel check from movimientoEfectivo, so a direct call also stops on a
			// cancelled dialog.
			if(movimientoEfectivoCajasDialog.getReturnCode() == 1)
				return;
			Operacion operacion  = this.armarOperacionMovimientoEfectivo(movimientoEfectivoCajasDialog);
			
			// A movement without a caja is reported and not saved.
			if	(operacion.getCajaThin()==null) {
				NotifierDialog.notify("@@MovimientoEfectivo", "@@ErrorRegistrarCaja", NotificationType.ERROR);
				return;
			}
			coreManager.getOperacionManager().save(operacion);
			StringBuilder msgW = new StringBuilder();
			StringBuilder msgWPop = new StringBuilder();
			if (operacion.getWarning().size() > 0 ) {
				for (String w : operacion.getWarning()) {
					msgW.append(w).append("\n");
				}
				NotifierDialog.notify("@@Operation", msgW.toString(), NotificationType.WARN);
			}
			if (operacion.getWarningPopUp().size() > 0 ) {
				for (String w : operacion.getWarningPopUp()) {
					msgWPop.append(w).append("\n");
				}
				// Pop-up warnings open a blocking dialog instead of a transient notification.
				OptionDialog.openWarning("@@Operation", msgWPop.toString());
			}					
			
			NotifierDialog.notify("@@MovimientoEfectivo", "@@ElMovimientoSeGraboCorrectamente", NotificationType.SUCCESS);
		} catch (Exception e) {
			if (e instanceof ValidationException) {
				ValidationException ve = (ValidationException) e;
				String serror = (ve.getMessage()!=null?ve.getMessage():"");
				for (Object obj : ve.getErrors()) {
					serror = serror + ((ValidationException) obj).getMessage();
				}
				OptionDialog.openWarning("Errores", serror);
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Same assembly as the egress half, but the operation type is the one chosen in the dialog,
	 * and the "R" mark depends on that type.
	 */
	private Operacion armarOperacionMovimientoEfectivo(
			MovimientoEfectivoCajaDialog movimientoEfectivoCajasDialog) throws Exception {
		
		TipoOperacion tipoOperacion = movimientoEfectivoCajasDialog.getTipoOperacion();
		BigDecimal monto = movimientoEfectivoCajasDialog.getMonto();
		Operacion operacion = coreManager.getOperacionManager().obtenerOperacion(tipoOperacion,true);
		Valor valorComprobante = operacion.getComprobante();
		
		// Tipo de envio de los movimientos de Efectivo
		valorComprobante.setTipoEnvio(ValorBase.TipoEnvio.MOSTRADOR.toString());
		
		coreManager.getGenericEntidadManager().setEntidadValor(valorComprobante, movimientoEfectivoCajasDialog.getEntidad());
		ValorConcepto valorConceptoPrincipal  = valorComprobante.getValorConceptoPrincipal();
		valorConceptoPrincipal.setMonto(monto);
		valorComprobante.setObservaciones(movimientoEfectivoCajasDialog.getObservacionesText());
		Entidad entidadSecundaria = movimientoEfectivoCajasDialog.getEntidadSecundaria();
		if (entidadSecundaria != null)
			coreManager.getGenericEntidadManager().setEntidadSecundariaValor(valorComprobante, entidadSecundaria);
		
		this.setCajaYNroRendicion(valorComprobante, operacion);
		
		//Genero billete, y asignamos los conceptos
		Billete billete = coreManager.getOperacionManager().getBillete(operacion);
		billete.setMontoPrincipal(monto);
		coreManager.getConceptoManager().fillValoresConcepto(billete);
		coreManager.getConceptoManager().recalcularValoresConcepto(billete);			
		coreManager.getConceptoManager().eliminarConceptos0(billete.getValoresConcepto());		
		// Only the PEE egress type gets the "R" mark; ingress types keep the billete's default.
		if (TipoOperacion.ID_PEE_EGRESO_EFECTIVO.equals(operacion.getTipoOperacion().getId()))
			billete.setAnulacion("R");
		
		return operacion;
	}

	/**
	 * With a model rendición, it stamps the codification as the rendición number on the voucher
	 * and the operation and uses the session rendición's entity as the caja. Without one, it uses
	 * the sale point's caja, except in CAJERO mode, where the caja stays null.
	 */
	private void setCajaYNroRendicion(Valor valor, Operacion operacion) {
		Valor rendicion = model.getRendicion();
		EntidadThin caja = null;
		if (rendicion != null) {
			valor.setNumeroRendicion(rendicion.getCodificacion());
			operacion.setNumeroRendicion(rendicion.getCodificacion());
			caja = localSession.getRendicion().getEntidadThin();
		} else { 
			// The null caja left in CAJERO mode is what makes callers report an error instead of
			// saving.
			if (!ApplicationConfigurations.Modo.CAJERO.equals(ApplicationConfigurations.getModo())) {
				caja = localSession.getPuestoVenta().getCajaThin();
			} 
		}
		operacion.setCajaThin(caja);
	}
	
	/**
	 * Prefers the model rendición's entity as the caja. Outside CAJERO mode it falls back to the
	 * sale point's caja when that is still null.
	 */
	private void setCajaOperacionIngreso(Operacion operacion) {
		EntidadThin caja = null;
		Valor rendicion = model.getRendicion();

		if (rendicion != null && rendicion.getEntidad() != null) {
			caja = rendicion.getEntidad();
		}
		
		// In CAJERO mode with no rendición entity, the caja remains null.
		if (!ApplicationConfigurations.Modo.CAJERO.equals(ApplicationConfigurations.getModo()) && caja == null) {
			caja = localSession.getPuestoVenta().getCajaThin();
		}
		operacion.setCajaThin(caja);
	}

	/**
	 * Clears the non-fiscal print flag when the user declines, or when no template is found after
	 * accepting; with a template found, the flag is left as it was.
	 */
	private void validarImprimirRendicion(Operacion operacion) {
		if (OptionDialog.openQuestion("Imprime Comprobante Rendición", "¿Desea imprimir el Comprobante?")) {
			Plantilla plantilla = obtenerPlantilla(operacion);
			if(plantilla == null) {
				NotifierDialog.notify("@@ErrorEnLaConfiguracion", "@@NoSeEncontraronPlantillasParaEsteComprobante", NotificationType.WARN);
				operacion.setImprimeNoFiscales(false);
			}
		} else {
			operacion.setImprimeNoFiscales(false);
		}
	}

	/**
	 * The device comes from the operation's sale point and voucher operation value, and the
	 * template from that device and the voucher's value type. Any exception is logged at debug
	 * level and gives null.
	 */
	private Plantilla obtenerPlantilla(Operacion operacion) {
		Plantilla plantilla = null;
		try {
			TipoValor tipoValor = operacion.getComprobante().getTipoValor();
			OperacionValor operacionValor = operacion.getOperacionValorComprobante();
			PuestoVentaThin puestoVenta = operacion.getPuestoVenta();
			Dispositivo dispositivo = impresionManager.getDispositivo(puestoVenta, operacionValor);			
			plantilla = impresionManager.getPlantilla(dispositivo, tipoValor);			
		} catch (Exception e) {
			logger.debug("Error obteniendo la plantilla", e);
		}
		return plantilla;
	}

	
    /**
     * Shows the summary options dialog and returns it so the caller can read its return code and
     * choices. Returns null if it could not be created.
     */
    public ReporteResumenCajaDialog ArmarPantallaConCheckBox() {
    	ReporteResumenCajaDialog rpsd = null;
    	
       try {  
           Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
           rpsd = new ReporteResumenCajaDialog(shell, "Resumen de Caja");
           rpsd.show();
        } catch (Exception e) {
            logger.debug("Error al crear pantalla", e);
        }
        return rpsd;
    }
	
    /**
     * Builds the report parameters from the rendición number, the session node and the dialog's
     * checkboxes, then shows the cash summary report. Report errors are reported separately from
     * errors while building the parameters.
     */
    private void ImprimirResumen(ReporteResumenCajaDialog rpsd, String numeroRendicion) {    	
    	try {
			// Example: number "0007" and node id 3 give "0007-3", and the valores parameter
			// becomes "('0007-3')".
			String rendicion = numeroRendicion+"-"+ localSession.getNodoSesion().getId();
    		List<Date> fechasDesdeHasta = coreManager.getOperacionManager().getFechasDesdeHastaRendicion(numeroRendicion);
        	Map<String, Object> params = new HashMap<String, Object>();
            params.put("valores", "('"+rendicion+"')");
            params.put("codigosRendiciones", " "+numeroRendicion);
            // Each checkbox is passed as the string "true" or "false".
            params.put("incluirotros", Boolean.valueOf(rpsd.getResultado().isIncluirotros()).toString());
            params.put("Mostrar_anulaciones", Boolean.valueOf(rpsd.getResultado().isMostrar_anulaciones()).toString());
            params.put("Mostrar_conceptos", Boolean.valueOf(rpsd.getResultado().isMostrar_conceptos()).toString());
            params.put("Mostrar_ctacte", Boolean.valueOf(rpsd.getResultado().isMostrar_ctacte()).toString());
            params.put("Listar_ctacte", Boolean.valueOf(rpsd.getResultado().isListar_ctacte()).toString());
            params.put("Listar_cupones_tarjetas", Boolean.valueOf(rpsd.getResultado().isListar_cupones_tarjetas()).toString());
            params.put("Mostrar_movefe", Boolean.valueOf(rpsd.getResultado().isMostrar_movefe()).toString());
            params.put("Mostrar_vuelto", Boolean.valueOf(rpsd.getResultado().isMostrar_vuelto()).toString());
            params.put("Mostrar_osp", Boolean.valueOf(rpsd.getResultado().isMostrar_osp()).toString());
            params.put("Mostrar_plan", Boolean.valueOf(rpsd.getResultado().isMostrar_plan()).toString());
            params.put("Mostrar_recetas", Boolean.valueOf(rpsd.getResultado().isMostrar_recetas()).toString());
            params.put("Mostrar_recibos", Boolean.valueOf(rpsd.getResultado().isMostrar_recibos()).toString());
            params.put("Mostrar_tarjetas", Boolean.valueOf(rpsd.getResultado().isMostrar_tarjetas()).toString());
            params.put("Mostrar_tipos_valores", Boolean.valueOf(rpsd.getResultado().isMostrar_tipos_valores()).toString());
            params.put("otro", Boolean.valueOf(rpsd.getResultado().isOtro()).toString());
            params.put("mostrar_vales", Boolean.valueOf(rpsd.getResultado().isMostrar_vales()).toString());
            params.put("mostrar_observaciones", Boolean.valueOf(rpsd.getResultado().isMostrar_observaciones()).toString());
            params.put("repDir", ReportManager.PATH_REPORTS);
            params.put("codigoJerarquico", localSession.getNodoSesion().getCodigoJerarquico());
            // The first date is the start and the second the end. Each is formatted in the default
            // locale's MEDIUM style and added only when not null.
            if (fechasDesdeHasta != null && fechasDesdeHasta.size() > 0) {
            	if (fechasDesdeHasta.get(0) != null) {
            		params.put("fechaDesde", SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(fechasDesdeHasta.get(0)));
            	}
            	if (fechasDesdeHasta.get(1) != null) {
            		params.put("fechaHasta", SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM).format(fechasDesdeHasta.get(1)));
            	}
            }
	         // Called before the report manager is used.
	         ReportManager.checkState(); 
	         // Display failures show the exception message, or a generic one when the message is
	         // null, without reaching the outer handler.
	         try {
	             IReportManager reportManager = getReportManager();
	             reportManager.showReport(params, Acciones.RPT_RESUMEN_CAJA);
	         } catch (Exception e) {
        		 String mensaje = e.getMessage();
                 System.out.println(mensaje);
                 NotifierDialog.notify("@@ClosingBox", mensaje!=null?mensaje:"@@BoxReportError", NotificationType.ERROR);        		 
	         }
		} catch (Exception e) {
			logger.error("Error al imprimir el Resumen de Caja", e);
			NotifierDialog.notify("@@ClosingBox", "@@BoxReportError", NotificationType.ERROR);
		}
    }

    // Indica un cierre de rendición abortado (faltante mayor al limite + WS fallido).
    // El mensaje al usuario ya fue mostrado en el flujo; acá solo se corta el cierre.
    private static class CierreAbortadoException extends RuntimeException {
        /**
         * Unchecked, so it can leave prepararMovimientoCompensador and be caught by type in
         * cierreRendicion.
         */
        CierreAbortadoException(String message) {
            super(message);
        }
    }
    
    private CajaController getCajaController() {
		return null;
	}

	public IReportManager getReportManager() {
		return reportManager;
	}
	
	public void setReportManager(IReportManager reportManager) {
		this.reportManager = reportManager;
	}
		
	
	/**
	 * Blank reads are ignored. Every unchecked row that matches the upper-cased read is checked
	 * and marked. The full selection is published once at the end, and only if something changed.
	 */
	private void buscarYSeleccionarComprobante(String lectura) {
			if (StringUtils.isBlank(lectura)) return;
			lectura = lectura.toUpperCase();
			logger.debug("Lectura detectada (se pasa a mayúsculas): " + lectura);
			boolean selectionChanged = false;
			for (ComprobanteCajaGridRow row : comprobanteCajaView.getGrid().getRows()) {
				// Rows that are already checked are skipped, so reading the same code twice does
				// not mark it again.
				if(row.isSelected()) continue;
				if (lecturaCorrespondeAOperacion(row.getOperacion(), lectura)) {
					row.setSelected(true);
					comprobanteCajaView.getGrid().selectCell(row, "selected");
					fireComprobanteMarked(row);
					selectionChanged = true;
				}				
			}
			// One selection event for all rows matched by this read, instead of one per row.
			if(selectionChanged) {
				fireOperacionSelectionChanged(getRowsSelected(comprobanteCajaView.getGrid()));
			}
	}
		
	/**
	 * A read containing "F11" is compared with the operation's barcode; any other read is compared
	 * with the short id. Example: "F11A7" matches only getCodigoBarra, and "4521" matches an
	 * idCorto of 4521.
	 */
	private boolean lecturaCorrespondeAOperacion(Operacion operacion, String lectura) {
		if ( operacion == null || StringUtils.isBlank(lectura) ) return false;
		//Correspodencia con F11
		boolean isContieneF11 = isContieneF11(lectura);
		String codBarConF11 = operacion.getCodigoBarra();		
		// Exact equality; the read was upper-cased before this call.
		if (isContieneF11 && lectura.equals(codBarConF11)) return true;
		//Correspodencia con codigo corto (codigo autonumérico del comprobante)
		Long idCorto = operacion.getIdCorto();
		String codBarIdCorto = (idCorto != null ? idCorto.toString() : "");
		// An operation with no short id compares against an empty string, which a non-blank read
		// never equals.
		if ((!isContieneF11) && (lectura.equals(codBarIdCorto))) return true;
		//Correspondencia con el codigo EAN que puede ser de 8 o 13 carateres 
		boolean mayBeEAN = lectura.length() == 8 || lectura.length() == 13;
		if (mayBeEAN && lectura.equals(codBarIdCorto)) return true;	
		//no hubo correspondencia
		return false;
	}
		
	/**
	 * Plain substring test, so "F11" anywhere in the read counts.
	 */
	private boolean isContieneF11(String lectura) {
		if(lectura == null || lectura.isEmpty()) {
			return false;
		}
		return lectura.contains("F11");
	}

	public IGrupoDireccionesManager getGrupoDireccionesManager() {
		return grupoDireccionesManager;
	}

	public void setGrupoDireccionesManager(IGrupoDireccionesManager grupoDireccionesManager) {
		this.grupoDireccionesManager = grupoDireccionesManager;
	}

	/**
	 * Instance getter over the static flag, so every controller sees the same value.
	 */
	public boolean isSoyCajaEncargado() {
		return soyCajaEncargado;
	}

	/**
	 * Static setter, so the static isOperationValid can update the flag without an instance.
	 */
	public static void setSoyCajaEncargado(boolean soyCajaEncargado) {
		CajaController.soyCajaEncargado = soyCajaEncargado;
	}

	/**
	 * Chooses the local caja, first match wins. It tries the list entry with the sale point's caja
	 * id, then the list entry with the own caja id, then the own caja itself, then the sale
	 * point's full caja. If none applies, the field stays null.
	 */
	private void setearCajaLocal() {
		
		if(model.getCajaLocal() != null) { 
			return;
		} 
		
		// Matches by id against the entities loaded in initModel, so the model holds the listed
		// instance and not the session's thin one.
		if (localSession.getPuestoVenta() != null && localSession.getPuestoVenta().getCajaThin() != null) {
			for(Entidad caja : model.getCajas()) {
				if(localSession.getPuestoVenta().getCajaThin().getId().equals(caja.getId())) {
					model.setCajaLocal(caja);

					return;
				}
			}
		} 
		// Second choice when the sale point's caja is missing or not in the list.
		if(model.getCajaPropia() != null) {
			for(Entidad caja : model.getCajas()) {
				if(caja.getId().equals(model.getCajaPropia().getId())) {
					model.setCajaLocal(caja);

					return;
				}
			}
		}
		// The own caja is used directly even when it is not among the loaded cajas.
		if(model.getCajaPropia() != null) {
			model.setCajaLocal(model.getCajaPropia());

			return;
		}
		// Last fallback is the sale point's full Caja object.
		if(localSession.getPuestoVenta() != null && localSession.getPuestoVenta().getCaja() != null) {
			model.setCajaLocal(localSession.getPuestoVenta().getCaja());
			
			return;
		}
		
	}

	/**
	 * Sets the cashier's caja only when the own caja appears in the loaded cajas list; otherwise
	 * the field stays null.
	 */
	private void setearCajaCajero() {
		if(model.getCajaCajero() != null) {
			return;
		}
		if(model.getCajaPropia() != null) {
			for(Entidad caja : model.getCajas()) {
				if(caja.getId().equals(model.getCajaPropia().getId())) {
					model.setCajaCajero(caja);
					return;
				}
			}
		}
	}
}
