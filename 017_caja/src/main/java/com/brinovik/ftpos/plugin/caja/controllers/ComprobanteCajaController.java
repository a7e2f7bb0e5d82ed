/*
 * Keeps the cash-desk receipt grid in step with stored values and routes the desk's key actions.
 * init registers Publisher handlers. A load event triggers a reload, and an activation event
 * starts or stops a background thread that reloads every tiempoBusqueda milliseconds. The confirm
 * and transport events are checked by CajaController.isOperationValid and then handed to
 * EnvioADomicilioHelper. A reload finds values in INGRESADO or AGRUPADO state for the selected
 * lines, filters them, fetches their full operations and merges those into the model list and the
 * view. The flags carga, cargaPedida and timerDemorado are shared with the timer thread; they keep
 * loads from overlapping and pause reloads while a helper action runs.
 */
package com.brinovik.ftpos.plugin.caja.controllers;

import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.Caja;
import com.brinovik.ftpos.grid.GridAnnotatedBuilder;
import com.brinovik.ftpos.operacion.manager.ITipoOperacionManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperaValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.plugin.caja.events.ActivarThreadRecargaOperacionesEvent;
import com.brinovik.ftpos.plugin.caja.events.AsignarTransportistaEvent;
import com.brinovik.ftpos.plugin.caja.events.DeclararValorPorTransportistaEvent;
import com.brinovik.ftpos.plugin.caja.events.DesasignarTransportistaEvent;
import com.brinovik.ftpos.plugin.caja.events.ModificarVueltosEvent;
import com.brinovik.ftpos.plugin.caja.events.OperacionConfirmEvent;
import com.brinovik.ftpos.plugin.caja.events.OperacionesCajaLoadEvent;
import com.brinovik.ftpos.plugin.caja.models.CajaModel;
import com.brinovik.ftpos.plugin.caja.views.ComprobanteCajaGridRow;
import com.brinovik.ftpos.plugin.caja.views.ComprobanteCajaView;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.valores.formaPago.modelo.Billete;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.gestion.IGrupoDireccionesManager;
import com.brinovik.ftweb.domain.manager.IBasicReadOnlyManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.grupo.modelo.GrupoDeDirecciones;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.operaciones.modelo.OperacionBase;
import com.brinovik.ftweb.spool.Plantilla;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.tipoValor.modelo.TipoValorBase;
import com.brinovik.util.Profiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class ComprobanteCajaController {

	private transient Logger logger = Logger.getLogger(ComprobanteCajaController.class);

	/**
	 * Used only to pass to the validity checks in the event handlers.
	 */
	private IEntidadManager<Caja, EntidadRelacion> cajaManager;

	
	private ComprobanteCajaView comprobanteCajaView;
	private ICoreManager coreManager;
	private CajaModel model;
	private ILocalSession localSession;

	/**
	 * Holds the running reload thread, or null when none runs. The thread sets it back to null
	 * when interrupted, which lets activarTimerRecargarOperaciones start a new one.
	 */
	private Thread timerRecargarOperaciones = null;

	/**
	 * Set to true around each helper action and back to false after it. While it is true, a load
	 * returns at once.
	 */
	private Boolean timerDemorado = null;
	

	/**
	 * Starts false, so the timer thread asks for no load until some load has reached its finally
	 * block.
	 */
	boolean carga;
	/**
	 * Held for the whole of one load and taken only with tryLock, so no caller ever blocks on it.
	 */
	private final ReentrantLock cargaEnCurso = new ReentrantLock();
	/**
	 * Set by every caller of cargaComprobantes and cleared by whichever thread takes the lock. It
	 * is volatile so the thread finishing a load sees a request made from the other thread.
	 */
	private volatile boolean cargaPedida;
	@Autowired
	private IGrupoDireccionesManager grupoDireccionesManager;
	@Autowired
	private IImpresionManager impresionManager;
	@Autowired
	private IBasicReadOnlyManager<Plantilla> plantillaManager;

	
	private EnvioADomicilioHelper envioADomicilioHelper;
	
	/**
	 * Read once when the controller is built and used as the sleep between timer ticks, in
	 * milliseconds.
	 */
	private Long tiempoBusqueda = Parametro.getManagerInstance()
			.getTiempoBusquedaComprobantesCaja();


	public IEntidadManager<Caja, EntidadRelacion> getCajaManager() {
		return cajaManager;
	}
	public void setCajaManager(
			IEntidadManager<Caja, EntidadRelacion> cajaManager) {
		this.cajaManager = cajaManager;
	}

	public ILocalSession getLocalSession() {
		return localSession;
	}

	public void setLocalSession(ILocalSession localSession) {
		this.localSession = localSession;
	}

	


	public void setModel(CajaModel model) {
		this.model = model;
	}

	public ICoreManager getCoreManager() {
		return coreManager;
	}

	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}



	public void setComprobanteCajaView(ComprobanteCajaView comprobanteCajaView) {
		this.comprobanteCajaView = comprobanteCajaView;
	}

	/**
	 * The handlers read the fields only when an event fires, so every setter must have been called
	 * before the first event is published.
	 */
	public void init() {
		Publisher.addHandler(new EventHandler<OperacionesCajaLoadEvent>(
				OperacionesCajaLoadEvent.class) {
			@Override
			public void runEvent(OperacionesCajaLoadEvent evt) {
				// Clears any leftover delay so that an explicit load is not skipped by
				// isTimerDemorado.
				setDemorarTimer(false);
				
				cargaComprobantes();
				comprobanteCajaView.setFocus();
			}
		});

	

		Publisher.addHandler(new EventHandler<ActivarThreadRecargaOperacionesEvent>(
				ActivarThreadRecargaOperacionesEvent.class) {
			@Override
			public void runEvent(ActivarThreadRecargaOperacionesEvent evt) {
				// The event source is a Boolean: true starts the reload thread and false
				// interrupts it.
				Boolean activar = evt.getSource();
				if (activar) {
					logger.debug("Se activa el thread de recarga de operaciones de caja");
					activarTimerRecargarOperaciones();
				} else {
					// Interrupting wakes the thread from its sleep, or makes its next sleep throw.
					// The thread then clears the field and leaves its loop.
					timerRecargarOperaciones.interrupt();
					logger.debug("Se interrumpe el thread de recarga de operaciones de caja");
				}
			}
		});

		Publisher.addHandler(new EventHandler<OperacionConfirmEvent>(OperacionConfirmEvent.class) {
			@Override
			public void preEvent(OperacionConfirmEvent e) {
				// Cancels the event when CajaController.isOperationValid rejects it for this
				// model, desk and session. The other handlers below check the same way.
				if(!CajaController.isOperationValid(e, "CONFIRMAR OPERACION", model, cajaManager, localSession)) {
					e.cancelar();
					return;
				}
			}
			
			@Override
			public void runEvent(OperacionConfirmEvent e) {
				logger.debug("F10 - OperacionConfirmEvent - confirmarComprobantes()");
				// With a rendicion in the model the receipts are confirmed; otherwise the period's
				// deliveries are confirmed.
				if (model.getRendicion() != null)
					confirmarComprobantes();
				 else
					confirmarEnviosPeriodo();
				
			}
		});
		
		Publisher.addHandler(new EventHandler<AsignarTransportistaEvent>(AsignarTransportistaEvent.class) {
			@Override
			public void preEvent(AsignarTransportistaEvent e) {
				if(!CajaController.isOperationValid(e, "ASIGNAR TRANSPORTISTA", model, cajaManager, localSession)) {
					e.cancelar();
					return;
				}
			}
			
			@Override
			public void runEvent(AsignarTransportistaEvent e) {
				// Sets the delay flag so that any load started while the helper works returns at
				// once. The same pattern wraps every helper call below.
				setDemorarTimer(true);
				logger.debug("F8 - AsignarTransportistaEvent - asignarTransportistas()");
				envioADomicilioHelper.asignarTransportista();
				setDemorarTimer(false);
				
			}
		});
		
		Publisher.addHandler(new EventHandler<DesasignarTransportistaEvent>(DesasignarTransportistaEvent.class) {
			@Override
			public void preEvent(DesasignarTransportistaEvent e) {
				if(!CajaController.isOperationValid(e, "DESASIGNAR TRANSPORTISTA", model, cajaManager, localSession)) {
					e.cancelar();
					return;
				}
			}
			
			@Override
			public void runEvent(DesasignarTransportistaEvent e) {
				setDemorarTimer(true);
				logger.debug("Alt+F8 - DesasignarTransportistaEvent - desasignarTransportistas()");
				envioADomicilioHelper.desasignarTransportista();
				setDemorarTimer(false);				
			}
		});
		
		Publisher.addHandler(new EventHandler<DeclararValorPorTransportistaEvent>(DeclararValorPorTransportistaEvent.class) {
			@Override
			public void preEvent(DeclararValorPorTransportistaEvent e) {
				if(!CajaController.isOperationValid(e, "DECLARAR VALOR POR TRANSPORTISTA", model, cajaManager, localSession)) {
					e.cancelar();
					return;
				}
			}
			
			@Override
			public void runEvent(DeclararValorPorTransportistaEvent e) {
				setDemorarTimer(true);
				envioADomicilioHelper.declararValoresPorTransportista();
				setDemorarTimer(false);
			}
		});
		
		Publisher.addHandler(new EventHandler<ModificarVueltosEvent>(ModificarVueltosEvent.class) {
			@Override
			public void preEvent(ModificarVueltosEvent e) {
				if(!CajaController.isOperationValid(e, "MODIFICAR VUELTOS", model, cajaManager, localSession)) {
					e.cancelar();
					return;
				}
			}
			
			@Override
			public void runEvent(ModificarVueltosEvent e) {
				setDemorarTimer(true);				
				// The event source is passed to modificarVueltos unchanged.
				envioADomicilioHelper.modificarVueltos(e.getSource());
				setDemorarTimer(false);
			}
		});
	}

	/**
	 * Loads never overlap. A load asked for while another runs on the other thread is made by that
	 * thread once it ends: waiting here could block the UI thread that the running load needs.
	 */
	private void cargaComprobantes() {
		// The request is raised before trying the lock, so a caller that fails tryLock still gets
		// its load: the holder sees the flag after unlocking and loops again.
		cargaPedida = true;
		while (cargaPedida && cargaEnCurso.tryLock()) {
			try {
				// Cleared before loading, so a request raised during this load causes one more
				// pass.
				cargaPedida = false;
				cargaComprobantesSinEspera();
			} finally {
				cargaEnCurso.unlock();
			}
		}
	}

	/**
	 * Does one full load. It gets the matching values, turns them into operation ids, fetches the
	 * full operations and merges them into model.getOperaciones() and the view. Every Throwable is
	 * logged and swallowed, so callers never see a failure.
	 */
	private void cargaComprobantesSinEspera() {
		//si el trhead esta demorado no se carga
		if (isTimerDemorado())
			return;

		long timeFindValores = 0;
		long timeForDeValores = 0;
		long timeGetOperacionesFULL = 0;
		long timeFillOperacionesValorComprobante = 0;
		long timeFillZonas = 0;
		long tiemActualizarGrilla = 0;
		
		//aca hago un clon que no modifica el model.getTiposValor()
		List<TipoValor> tiposValorFiltro = new ArrayList<TipoValor>();
		
		logger.debug("Actualización de Comprobantes (F6) EN CURSO.");
		String task = Profiler.start("Cargar Comprobantes");
		// Marks a load in progress. The timer thread only asks for a load while carga is true.
		// The finally block sets it back to true even after an error. An early return on a
		// delayed timer leaves it unchanged.
		carga = false;
		try {
			// With no selected lines the else branch empties the model list and the grid without
			// querying, and leaves model.getTiposValor() as it was.
			if (model.getLineaSeleccionadas() != null
					&& !model.getLineaSeleccionadas().isEmpty()) {

					TipoOperacion tipoOp;
					ITipoOperacionManager tipoOperacionManager=coreManager.getOperacionManager().getTipoOperacionManager();
					tipoOp = coreManager.getOperacionManager()
							.getTipoOperacionManager().findById(TipoOperacion.ID_CFG_COMPROBANTES_MODULO_CAJA);
					Iterator<TipoOperaValor> tiposOperaValor = tipoOperacionManager.getTiposOperaValorPermitidos(tipoOp).iterator();
					List<TipoValor> tiposValor = new ArrayList<TipoValor>();
					while (tiposOperaValor.hasNext()) {
						TipoOperaValor tov = tiposOperaValor.next();
						
						// Encargo value types and encargo-cancellation value types are left out of
						// the permitted types.
						if (!TipoValorBase.isTipoValorEncargoClienteOInterno(tov
								.getTipoValor().getId())
								&& !TipoValorBase
										.isTipoValorAnulacionEncargoClienteOInterno(tov
												.getTipoValor().getId())) {
							tiposValor.add(tov.getTipoValor());
						} 
						
							
					}
					
					// The model list is refilled in place, so the same list object is kept.
					if (!model.getTiposValor().isEmpty()) {
						model.getTiposValor().clear();
					}
					model.getTiposValor().addAll(tiposValor);
				
				List<Operacion> listActual = model.getOperaciones();
				logger.debug("Cantidad registros en grilla comprobante antes de la actualizacion: "
						+ comprobanteCajaView.getGrid().getGridRows().size());

				boolean soloRendicionVacia = true;
				boolean ordenaAsc = false;

				boolean soloComprobante = true;

				boolean conNumero = true;

				tiposValorFiltro.addAll(model.getTiposValor());
				String findValor = Profiler.start("Find de Valores");
				EstadoValor INGRESADO = coreManager
						.getEstadoValorManager().findById(
								EstadoValor.INGRESADO);
				// filtroTx removes from this copy, so the model's list keeps the transfer type.
				tiposValorFiltro = filtroTx(tiposValorFiltro);
				Collection<EstadoValor> estadosValor = new ArrayList<EstadoValor>();
				estadosValor.add(INGRESADO);

			// Incluir comprobantes AGRUPADOS (pre-confirmación) para que sean visibles en la grilla
			EstadoValor AGRUPADO = coreManager.getEstadoValorManager().findById(EstadoValor.AGRUPADO);
			if (AGRUPADO != null) {
				estadosValor.add(AGRUPADO);
			} else {
				logger.warn("Estado AGRUPADO no encontrado; la grilla mostrará solo comprobantes INGRESADO");
			}

				List<? extends Valor> valores = coreManager
					.getValorManager()
					.findByEstados(
							null,
							null,
							null,
							tiposValorFiltro,
							null,
							null,
							null,
							model.getLineaSeleccionadas(),
							estadosValor,
							null,
							null,
							soloComprobante,
							soloRendicionVacia,
							conNumero,
							ordenaAsc,
							model.getEnvioDomicilio());
				
				timeFindValores = Profiler.endLog(findValor);
				// When the search returns nothing, the existing rows and model operations are
				// removed.
				if (valores == null || valores.isEmpty()) {
					logger.debug("No se encontraron valores");
					model.getOperaciones().clear();
					comprobanteCajaView.resetGrilla();
					comprobanteCajaView.refresh();
					
				} else {
					// Collects the ids of operations whose value passes every filter below. Each
					// rejection is a continue.
					List<Long> idsOp = new ArrayList<Long>(valores.size());
					String valoresTime = Profiler.start("Recorriendo los Valores");
					// Loads the operation links of all values in one call before the loop reads
					// getOperacionesValor on each value.
					coreManager.getValorManager().fillOperacionesValor(valores);

					for (Valor valor : valores) {
						// Each value has its own try, so a failure is logged and the loop moves to
						// the next value instead of ending the load.
						try {
							String findOperValor = Profiler.start("Find Operaciones Valor de: "+ valor);
							Set<? extends OperacionValor> operacionesValor = valor.getOperacionesValor();
							Profiler.endLog(findOperValor);
							// Values with no link in INGRESADO state give null and are skipped
							// with a warning.
							Operacion operacion = buscarOperacionConfirmacion(operacionesValor, INGRESADO);
							if (operacion == null) {
								logger.warn("No se encontró una operación de Confirmación para " + valor);
								continue;
							}
							String iniCaja = Profiler.start("Initialize caja operacion: "+ operacion);
							// The desk must be initialized before getCaja is read below. An
							// operation still without a desk is skipped.
							coreManager.getOperacionManager().initialize(operacion, operacion.getCaja());
							Profiler.endLog(iniCaja);
							if (operacion.getCaja() == null) {
								logger.error("¡Operacion sin Caja asignada! "+ operacion.getId());
								continue;
							}
							String codigoTipoCaja = operacion.getCaja().getCodigoTipoCaja();
							String tipoEnvio = valor.getTipoEnvio();
							
							// Counter deliveries on a period-type desk are not listed.
							if(Caja.PERIODO.toString().equals(codigoTipoCaja) && ValorBase.TipoEnvio.MOSTRADOR.toString().equals(tipoEnvio)){
								continue;
							}
							
							//si tiene envio no agregar
							OperacionBase rendicionEnvio = valor.getUltimaOperacionSinAnular(TipoOperacion.ID_RENDICION_ENVIO, TipoOperacion.ID_NO_HAY_OPERACION);
							if(rendicionEnvio != null){
								continue;
							}
							
							//si hay transportistas seleccionados filtrar el envio
							if(model.getTransportes() != null && model.getTransportes().size() > 0){
								//si no tiene ultima operacion de asignacion se rechaza 
								if(valor.getUltimaOperacion() == null || !ultimaOperacionEsAsignacion(valor)){
									continue;
								}
								// Only reached when the last operation is an assignment; the null
								// check comes first in the condition above. Loads that operation's
								// links so its comprobante's entity can be compared with the
								// chosen carriers.
								coreManager.getOperacionManager().initialize(valor.getUltimaOperacion(), valor.getUltimaOperacion().getOperacionesValor());
								if(!model.getTransportes().contains(valor.getUltimaOperacion().getComprobante().getEntidad())){
									continue;
								}
							}
							
							//si tiene zonas asignadas filtra la direccion del cliente
							if(model.getZonas() != null && model.getZonas().size() > 0){
								// Fills this client's addresses and address groups first, because
								// direccionPerteneceZona reads the zones they carry.
								fillZonas(null, Arrays.asList(new Valor[]{valor}));
								if(!direccionPerteneceZona(model.getZonas(), valor)){
									continue;
								}
							}
								
							idsOp.add(operacion.getId());
						} catch (Throwable t) {
							t.printStackTrace();
							try {
								logger.error("Error en comprobante " + valor.toString(), t);
							} catch (Throwable t2) {
								t2.printStackTrace();
								logger.error("Error en valor " + valor.getId(), t2);
							}
						}
					}
					timeForDeValores = Profiler.endLog(valoresTime);
					String getOperaFULL = Profiler.start("Obtener operaciones FULL con ids");
					List<? extends Operacion> list = coreManager.getOperacionManager().getOperacionFull(idsOp, true);
					timeGetOperacionesFULL = Profiler.endLog(getOperaFULL);
					logger.debug(String.format("se encontraron %s operaciones", list.size()));
					
					// Newest first by creation date, so new rows are appended in that order below.
					ordenarOperaciones(list);//trae siempre la ultima agregada al principio
					//eliminar operaciones que ya no coinciden con en el filtro de busqueda
					
					List<Operacion> listRemoveOperaciones = new ArrayList<Operacion>();
					// listActual is the model's own list. Rows missing from the new result are
					// gathered in a separate list and removed after the loop rather than during
					// it. contains relies on Operacion.equals.
					for (Operacion operacion : listActual) {
						if (!list.contains(operacion)) {// no se encontro en la lista actualizada 
							listRemoveOperaciones.add(operacion);
						}
					}
					String eliminarOperaciones = Profiler.start("Eliminar operaciones");
					// Removes the same operations from the grid and from the model list.
					comprobanteCajaView.eliminarOperaciones(listRemoveOperaciones);
					model.getOperaciones().removeAll(listRemoveOperaciones);
					Profiler.endLog(eliminarOperaciones);
					logger.debug(String.format("Se eliminaron %s operaciones no encontradas en la lista actualizada ", listRemoveOperaciones.size()));
					
					String fillOperValorComp = Profiler.start("Fill Operaciones Valor Comprobantes");
					coreManager.getOperacionManager()
							.fillOperacionesValorComprobantes(list);
					// Runs after the comprobante links are filled, because it reads each
					// operation's comprobante and that comprobante's last operation.
					fillOperacionesValorUltimaOperacionComprobantes(list);
					
					timeFillOperacionesValorComprobante = Profiler.endLog(fillOperValorComp);

					String fillZonas = Profiler.start("Fill Zonas");
					// Called with the whole result: it collects each operation's comprobante and
					// loads client addresses and address groups for the rows.
					fillZonas(list, null);
					timeFillZonas = Profiler.endLog(fillZonas);

					logger.debug(String.format("Actualizando %s operaciones ", list.size()));
					String actualizarGrilla =  Profiler.start("Actualizar grilla comprobantes");
					// Banknote values are gathered during the merge and completed with their
					// concepts in one call after it.
					List<Billete> billetes = new ArrayList<Billete>();
					for (Operacion operacion : list) {
						// indexOf matches by equals, so a refetched copy of a shown operation
						// finds its old position. -1 means the operation is new and is appended.
						int operacionActualIndex = listActual.indexOf(operacion);
						
						Billete billete = (Billete) operacion.getValor(TipoValor.ID_BILLETE);
						if (billete != null) {
							billetes.add(billete);
						}
						
						if (operacionActualIndex < 0) {
							listActual.add(operacion);
							comprobanteCajaView.agregarOperacion(operacion);
						} else {
							Operacion operacionActual = listActual.get(operacionActualIndex);
							//solo se actualiza si cambio la fecha de la operacion o bien la fecha del valor
							Valor valorNuevo = operacion.getOperacionValorComprobante().getValor();
							// A known operation is replaced only when its own modification date,
							// or its comprobante value's date, is later than the shown copy's. For
							// example, a row shown at 10:00 and refetched at 10:05 is updated,
							// while equal dates leave the row untouched.
							if(operacion.getFechaModificacion().after(operacionActual.getFechaModificacion()) 
									|| (valorNuevo.getFechaModificacion() != null && valorNuevo.getFechaModificacion()
									.after(operacionActual.getOperacionValorComprobante().getValor().getFechaModificacion()))){
								comprobanteCajaView.updateOperacion(operacionActual, operacion);
								listActual.set(operacionActualIndex, operacion);
							}
						}
					}
					
					coreManager.getValorManager().fillValoresConcepto(billetes);
					
					
					// One refresh after all the adds and updates.
					comprobanteCajaView.refresh();
					
					tiemActualizarGrilla = Profiler.endLog(actualizarGrilla);
					logger.debug("Cantidad registros en grilla comprobante luego de la actualizacion: " + 
							comprobanteCajaView.getGrid().getGridRows().size());
				}
			} else {
				model.getOperaciones().clear();
				comprobanteCajaView.resetGrilla();
				comprobanteCajaView.refresh();
			}
		
			// Timings of phases that were not reached stay 0. When nothing is found, only the find
			// time is non-zero.
			long timeCargarComprobantes = Profiler.endLog(task);
			logger.info("Midiendo tiempos de Comprobante Caja");
			logger.info("Cargar Comprobantes tardo: " + timeCargarComprobantes);
			logger.info("Find de valores tardo: "+ timeFindValores);
			logger.info("For de valores: " + timeForDeValores);
			logger.info("Get Operaciones FULL: " + timeGetOperacionesFULL);
			logger.info("Fill Operaciones Comprobantes: " + timeFillOperacionesValorComprobante);
			logger.info("Actualizar grilla: " + tiemActualizarGrilla);
			logger.info("Fill Zonas : " + timeFillZonas);
			logger.debug("Actualización de Comprobantes (F6) FINALIZADA.");
			System.out.println("Actualización de Comprobantes (F6) FINALIZADA.");	
		} catch (Throwable t) {
			logger.error("Actualización de Comprobantes (F6) ERROR.", t);
			System.out.println("Actualización de Comprobantes (F6) ERROR:" + t.getMessage());	
		}finally{
			carga = true;

		}
	}

	/**
	 * Prepares client addresses for zone checks. With operaciones, each non-null comprobante is
	 * appended to list, which is created if null. With operaciones null, list is used as given and
	 * must not be null. For each Cliente value, it initializes the addresses and fills their
	 * groups for the session's node.
	 */
	private void fillZonas(List<? extends Operacion> operaciones, List<Valor> list) {

		if(operaciones != null){
			if(list == null){
				list = new ArrayList<Valor>();
			}
			for (Operacion o : operaciones) {
				if(o.getComprobante() != null){
					list.add(o.getComprobante());
				}
			}
		}
		
		for (Valor valor : list) {
			if(valor == null)continue;
			coreManager.getGenericEntidadManager().setEntidadValor(valor, valor.getEntidad());
			// Only Cliente entities get addresses loaded; any other entity is only set on the
			// value.
			if(valor.getEntidadHeavy() instanceof EntidadComercial){
				EntidadComercial cliente =  (EntidadComercial) valor.getEntidadHeavy();
				if(cliente instanceof Cliente){					
					coreManager.getClienteManager().initialize(cliente, cliente.getDirecciones());
					if(cliente.getDirecciones() != null && cliente.getDirecciones().size() > 0){
						getGrupoDireccionesManager().fillGrupoDireccion(cliente.getDirecciones(),
								localSession.getNodoSesion());
					}
				}
			}
		}			
	}
	

	/**
	 * Returns true when any address of the value's client has a zone in list, and false for an
	 * entity that is not a Cliente. The entity must be null or an EntidadComercial, or the cast
	 * throws.
	 */
	private boolean direccionPerteneceZona(List<GrupoDeDirecciones> list, Valor valor) {
		EntidadComercial cliente =  (EntidadComercial) valor.getEntidadHeavy();
		
		if(cliente instanceof Cliente){
			for (Direccion d : cliente.getDirecciones()) {
				if(d.getZona() != null && list.contains(d.getZona()) ){
					return true;
				}
			}
		}	
		
		return false;
	}

	
	/**
	 * Searches in two passes. The first wants a link in INGRESADO state flagged as comprobante;
	 * the second takes any link in INGRESADO state; null if neither exists. For links A
	 * (INGRESADO, comprobante false) and B (INGRESADO, comprobante true) it returns B's operation,
	 * and with only A it returns A's. The null check keeps a null Boolean flag from being unboxed.
	 */
	private Operacion buscarOperacionConfirmacion(
			Set<? extends OperacionValor> operacionesValor,
			EstadoValor estadoIngresado) {
		for (OperacionValor ov : operacionesValor) {
			if (ov.getEstado() != null && ov.getComprobante()!= null
					&& estadoIngresado.getId().equals(ov.getEstado().getId())
					&& ov.getComprobante()) {
				return ov.getOperacion();
			}
		}
		// si no lo encuentro busco cualquira
		for (OperacionValor ov : operacionesValor) {
			if (ov.getEstado() != null
					&& estadoIngresado.getId().equals(ov.getEstado().getId())) {
				return ov.getOperacion();
			}
		}
		return null;
	}
	
	/**
	 * Gathers the last operation of each operation's comprobante and fills their value links in
	 * one manager call. Operations without a last operation are skipped, and each operation must
	 * have a comprobante.
	 */
	private void fillOperacionesValorUltimaOperacionComprobantes(
			List<? extends Operacion> list) {
		List<Operacion> ultimasOperaciones = new ArrayList<Operacion>(
				list.size());
		for (Operacion operacion : list) {
			
			Operacion ultimaOperacion = (Operacion) operacion.getComprobante()
					.getUltimaOperacion();
			if (ultimaOperacion != null) {
				ultimasOperaciones.add(ultimaOperacion);
			}
		}
		coreManager.getOperacionManager().fillOperacionesValor(
				ultimasOperaciones);
	}

	/**
	 * The delay flag makes timer loads return at once while the helper works. If the helper
	 * throws, the flag stays true until a load event clears it.
	 */
	public void confirmarComprobantes(){
		setDemorarTimer(true);
		envioADomicilioHelper.confirmarOperaciones();
		setDemorarTimer(false);
		
	}
	
	public void confirmarEnviosPeriodo(){
		setDemorarTimer(true);
		envioADomicilioHelper.confirmarEnviosPeriodo();
		setDemorarTimer(false);
	}
	
	

	/**
	 * Runs on the timer thread after each load. It puts cell focus on the selected row only when
	 * the first row is the one selected.
	 */
	private void selectCell() {
		// TOMA DE FOCO EN LA GRILLA
		GridAnnotatedBuilder<ComprobanteCajaGridRow> grid = comprobanteCajaView.getGrid();
		if (grid.getRows().size() > 0 && grid.getSelectedRowIndex() == 0) {
			grid.selectCell(grid.getSelectedRow());
		}
	}
	

	private void activarTimerRecargarOperaciones() {
		// At most one reload thread: a second activation while the field is set does nothing.
		if (timerRecargarOperaciones != null) {
			logger.debug("timerRecargarOperaciones no es null, se cancela la activacion");
			return;
		}

		timerRecargarOperaciones = new Thread(new Runnable() {
			@Override
			public synchronized void run() {
				// Each tick loads only when carga is true, then sleeps tiempoBusqueda
				// milliseconds. An interrupt during the sleep ends the loop, and so does one set
				// during a load, because the next sleep throws.
				while (true) {
					try {
						if(carga){
							cargaComprobantes();
							selectCell();
						}else{
							logger.debug("Actualización de Comprobantes (F6) IGNORADA. No se configuraron los filtros o hay una búsqueda en curso.");
						}
						Thread.sleep(tiempoBusqueda);
					} catch (InterruptedException e) {
						// Clearing the field lets a later activation create a new thread.
						timerRecargarOperaciones = null;
						logger.debug("Actualización de Comprobantes (F6) DESACTIVADA.");
						break;
					}
				}
			}
		}, "timerRecargarOperaciones");

		timerRecargarOperaciones.start();
		logger.debug("Actualización de Comprobantes (F6) ACTIVADA.");

	}

	public void ordenarOperaciones(List<? extends Operacion> list) {
		Collections.sort(list, new Comparator<Operacion>() {
			@Override
			public int compare(Operacion o1, Operacion o2) {
				// The arguments are swapped to give descending order: creation times 10:00, 12:00
				// and 11:00 sort in place to 12:00, 11:00, 10:00.
				return o2.getFechaCreacion().compareTo(o1.getFechaCreacion());
			}
		});
	}



	/**
	 * Changes and returns the list it is given. remove matches the transfer type found by id using
	 * equals and does nothing if that type is absent.
	 */
	private List<TipoValor> filtroTx(List<TipoValor> tipoValorFiltro) {
		if(!model.getConTransferencias()){
			tipoValorFiltro.remove(coreManager.getValorManager().getTipoValorManager().findById(TipoValor.ID_TRANSFERENCIA_A_SUCURSAL));
		}
		return tipoValorFiltro;
	}
	
	/**
	 * True for either of the two assignment operation types.
	 */
	private boolean esAsignacion(Long idTipoOperacion) {
		return TipoOperacion.ID_ASIGNAR_ENVIO.equals(idTipoOperacion)
				||TipoOperacion.ID_ASIGNAR_ENVIO_AFECTA_CAJA.equals(idTipoOperacion);
		
		
	}
	
	/**
	 * The caller must first check that the last operation is not null.
	 */
	private boolean ultimaOperacionEsAsignacion(Valor valor){
		return esAsignacion(valor.getUltimaOperacion().getTipoOperacion().getId());
	}

	public IGrupoDireccionesManager getGrupoDireccionesManager() {
		return grupoDireccionesManager;
	}
	
	public IImpresionManager getImpresionManager() {
		return impresionManager;
	}


	public void setImpresionManager(IImpresionManager impresionManager) {
		this.impresionManager = impresionManager;
	}

	public IBasicReadOnlyManager<Plantilla> getPlantillaManager() {
		return plantillaManager;
	}

	public void setPlantillaManager(
			IBasicReadOnlyManager<Plantilla> plantillaManager) {
		this.plantillaManager = plantillaManager;
	}

	public EnvioADomicilioHelper getEnvioADomicilioHelper() {
		return envioADomicilioHelper;
	}

	public void setEnvioADomicilioHelper(EnvioADomicilioHelper envioADomicilioHelper) {
		this.envioADomicilioHelper = envioADomicilioHelper;
	}

	/**
	 * A flag that was never set reads as false, so loads run before any action has set it.
	 */
	private Boolean isTimerDemorado() {
		if(timerDemorado == null)
			return false;
		
		return timerDemorado;
	}

	private void setDemorarTimer(Boolean demorar) {
		this.timerDemorado = demorar;
	}

}
