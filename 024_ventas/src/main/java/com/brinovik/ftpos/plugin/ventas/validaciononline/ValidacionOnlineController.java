/*
 * Drives online authorization, declaration, consultation and reversal of the payment forms and
 * agreement shares shown in the totals grid, using a list of online validators. init registers the
 * event handlers. Adding a row sets its first validation state, and a validation request runs
 * choose on the right row. Part changes, closing and confirming are blocked while online work is
 * pending or already executed. choose moves a row through its states and, for AUTORIZAR or a
 * reversal, starts a background job that calls the validator, writes the resulting state onto the
 * matching grid rows and records the values as validated or not in the operation model. The shared
 * job field serves as the lock: while it is non-null, a second validation is refused.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ftpos.commons.RCPUtils;
import com.brinovik.ftpos.commons.config.ApplicationConfigurations;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.event.CloseEvent;
import com.brinovik.ftpos.commons.event.ValidationExecutor;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Event;
import com.brinovik.ftpos.commons.publisher.EventHandler;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.plugin.ventas.convenio.MatcheoPrescripcionDialog;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPartChange;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionPreConfirm;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorConvenioGridRow;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorGridRow;
import com.brinovik.ftpos.plugin.ventas.totales.OperacionValorInicialGridRow;
import com.brinovik.ftpos.plugin.ventas.totales.TotalesView;
import com.brinovik.ftpos.plugin.ventas.totales.event.FormaDePagoEdition;
import com.brinovik.ftpos.plugin.ventas.totales.event.OperacionValorGridRowAdd;
import com.brinovik.ftpos.plugin.ventas.totales.event.TotalesMontoPrincipalChange;
import com.brinovik.ftpos.plugin.ventas.totales.event.ValidacionOnlineRequest;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.SkipExecution;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.ValidacionLocalRequest;
import com.brinovik.ftpos.plugin.ventas.validaciononline.event.ValidationJobFactory;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.MatcheoPrescripcionHelper;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftpos.valores.receta.modelo.RecetaHelper;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.EntidadAgrupadora;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.valores.modelo.EstadoValidacionOnline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.BooleanUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.progress.UIJob;

/**
 * Coordina las validaciones a ejecutar y en que orden Una forma de pago/receta
 * de cada proveedor
 */
public class ValidacionOnlineController {

	/**
	 * Source of the grid rows that every lookup scans; getFirstPendingExecutionRow and the other
	 * row scans read it without a null check, so it must be set before the handlers receive
	 * events.
	 */
	private TotalesView totalesView;

	/**
	 * Ordered list of validators; getValidador returns the first one whose aplicaValidador accepts
	 * an adapter, so list order decides which validator owns a value that several could accept.
	 */
	private List<IValidadorOnline> validadores;

	/**
	 * Gives the operation type, generic entity and node managers used by getValidador, the
	 * grouping entity lookup and choose.
	 */
	private ICoreManager coreManager;
	
	/**
	 * Operation model the grid belongs to; values are registered here as validated or not
	 * validated as their rows change state, and its operation id tells a new operation from an
	 * existing one.
	 */
	private OperacionModel modelFacturador;

	/**
	 * Job of the validation or reversal in progress, or null when none runs. It is assigned before
	 * scheduling and reset to null in the job's done listener; the request and pre-confirm
	 * handlers read it to refuse starting a second one.
	 */
	private Job job;

	private final Logger logger = Logger.getLogger(ValidacionOnlineController.class);

	public void setValidadores(List<IValidadorOnline> validadores) {
		this.validadores = validadores;
	}

	public void init() {

		// With no source row, the request targets the first pending row of the grid; with neither,
		// nothing happens.
		Publisher.addHandler(new EventHandler<ValidacionOnlineRequest>(ValidacionOnlineRequest.class) {
			public void preEvent(ValidacionOnlineRequest e) {
				OperacionValorGridRow row = e.getSource();
				if (row == null) {
					row = getFirstPendingExecutionRow();
				}
				if (row == null) {
					return;
				}
				EstadoValidacionOnline status = row.getEstadoValidacionOnline();

				// A row already in AUTORIZANDO passes even while a job runs, because choose on
				// such a row asks to cancel the running communication instead of starting another.
				if (!status.isAutorizando() && job != null) {
					e.cancelar();
					logger.error("Se intentó ejecutar una validación online habiendo otra en proceso.");
					return;
				}

				List<OperacionValorGridRow> pendingExecutionRows = getPendingExecutionRows();
				OperacionValorGridRow pendingRow = null;
				if (!(pendingExecutionRows == null || pendingExecutionRows.isEmpty()))
					pendingRow = pendingExecutionRows.get(0);
				// Rows are authorized in grid order: a request to authorize a row other than the
				// first pending one is refused. Example: with pending rows A then B, a request for
				// B in AUTORIZAR shows a warning and is cancelled.
				if (pendingRow != null && row != pendingRow && row.getEstadoValidacionOnline().isAutorizar()) {
					e.cancelar();
					NotifierDialog.notify("@@OnlineValidation",
							"@@ThereArePreviousUnexecutedTransactions",
							NotificationType.WARN);
				} else if (!confirmarPrescripcionCompletaDeTodas(e, row)) {
					e.cancelar();
				} else {
					// The rows sharing the row's validator are stored on the event for runEvent;
					// by now the prescription dialog may have been shown for each of them.
					e.setSameValidatorRows(getSameValidatorRows(row));
				}
			}

			public void runEvent(ValidacionOnlineRequest e) {
				// The list is only set when preEvent let the request through, so a missing list
				// means there is nothing to run.
				if (e == null || e.getSameValidatorRows() == null) {
					return;
				}
				// Scans the same-validator rows from last to first, acts on the first that
				// qualifies and stops, so a request makes at most one choose call.
				for (int i = (e.getSameValidatorRows().size() - 1); i > -1; i--) {
					OperacionValorGridRow rowToCHeck = e.getSameValidatorRows().get(i);
					EstadoValidacionOnline estado = rowToCHeck.getEstadoValidacionOnline();
					OperacionValorGridRow row = e.getSource();
					if (rowToCHeck instanceof OperacionValorConvenioGridRow
							|| (estado.isAutorizando() && rowToCHeck instanceof OperacionValorGridRow)) {

						// An adapter that already has a validation but whose row is not yet
						// authorized is driven from the first same-validator row rather than from
						// the source row.
						if (rowToCHeck.getOperacionValor().existsValidation() && !estado.isAutorizado()) {
							choose(e.getSameValidatorRows().get(0), e.getSameValidatorRows(), e.getEstado()); //participación correctamente cargada, esperando estar autorizado
						} else {
							choose(row != null ? row : getFirstPendingExecutionRow(), e.getSameValidatorRows(), e.getEstado());
						}
						break;
					} else if (estado.isAutorizar() || (estado.isAutorizado() && e.getEstado().isRevertir())) {
						choose(row != null ? row : getFirstPendingExecutionRow(), e.getSameValidatorRows(), e.getEstado());
						break;
					}

				}
			}
		});

		Publisher.addHandler(new EventHandler<OperacionValorGridRowAdd>(OperacionValorGridRowAdd.class) {
			// Decides the first online state of each new grid row and whether it needs an
			// execution button, and registers its value as validated or not in the model.
			public void runEvent(OperacionValorGridRowAdd e) {
				OperacionValorGridRow row = e.getSource();
				OperacionValorAdapter ova = row.getOperacionValor();
				IValidadorOnline validador = getValidador(row);
				boolean hasValidation = ova.hasValidation();
				Boolean hasValidationA = null;
				OperacionValorAdapter ovaA = ova.getOperacionValorAdapterAnulado();
				if (ovaA != null) hasValidationA = ovaA.hasValidation();
				boolean anulador = ova.isOperacionAnuladora();
				boolean coberturaForzada = false;
				boolean skipExecution = false;
				if (ova instanceof OperacionValorAdapterConvenio) {
					OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) ova;
					// Coverage counts as forced only when the coverage percentage is not sent.
					coberturaForzada = ovaC.isCoberturaForzada() && !ovaC.enviarPorcentajeCobertura();
					skipExecution = ovaC.isSkipExecution();

					Entidad entidad = row.getOperacionValor().getValorUnico().getEntidad();
					boolean soloValidaOnline = debeValidarOnline(row.getOperacionValor());
					// A card entity without a validation may be validated locally, unless the
					// voucher's grouping entity requires online validation through a pharmacy card
					// validator.
					if (!hasValidation && entidad.isTipoEntidadTarjeta()) {
						ovaC.setPuedeValidarLocal(!soloValidaOnline);
					}		
					
					//se fuerza la validación local para las formas de pago
					if(ovaC.isFormaDePago()){							
						ovaC.setForceLocalValidation(true);
					}
				}
				// Traces: a charge (not annulling) with no validation needs execution. An
				// annulling one with its own validation needs it only when it has no annulled
				// adapter. An annulling one without its own validation needs it when the annulled
				// adapter has a validation, or when the validator supports partial devolutions. An
				// annulling one whose own and annulled adapters both have validations does not
				// need it.
				boolean needExecution = validador != null &&
						((!anulador && !hasValidation) ||  //para cobrar debe no ser anulador y no tener validación
						( anulador &&  //para que sea anulador debe tener su validación
								((!hasValidation && validador.supportsPartialDevolutions()) || //o no tiene validación y el validador soporta devoluciones parciales
								(hasValidation && hasValidationA == null) || 	// y tiene validación y el anulado no
						        (!hasValidation && BooleanUtils.isTrue(hasValidationA)))));	// o no tiene validación y el anulado sí
				// A validator plus an existing validation means the row shows as already executed
				// and can be reverted.
				boolean executedButton = (validador != null && hasValidation);
				if (!executedButton && !needExecution) {//no tiene el botón de ejecución ni le toca a validador alguno
					// A value already validated with no applicable validator shows as authorized;
					// otherwise the row is forced or undefined, and local validation takes over.
					if (validador == null && hasValidation) {
						row.setEstadoValidacionOnline(EstadoValidacionOnline.AUTORIZADO);
					} else {
						row.setEstadoValidacionOnline(coberturaForzada ? EstadoValidacionOnline.FORZADO : EstadoValidacionOnline.INDEFINIDO);
					}
					if (ova instanceof OperacionValorAdapterConvenio) {
						((OperacionValorAdapterConvenio) ova).setForceLocalValidation(true);
					}
				} else {//manejarse con los validadores
					row.setNeedExecution(needExecution);
					if (needExecution) {
						// First state priority: forced coverage, then skipped (IGNORADO), then
						// AUTORIZAR; of these, only the skipped state forces local validation
						// here.
						row.setEstadoValidacionOnline(coberturaForzada?EstadoValidacionOnline.FORZADO:
							skipExecution?EstadoValidacionOnline.IGNORADO:EstadoValidacionOnline.AUTORIZAR);
						if (row.getEstadoValidacionOnline().isIgnorado() && ova instanceof OperacionValorAdapterConvenio) {
							((OperacionValorAdapterConvenio) ova).setForceLocalValidation(true);
						}
						//si el validador es Wondersoft se desactiva declarar y consultar
						if (validador instanceof ValidadorWondersoft 
								  && row.getEstadoValidacionOnline().isAutorizar()) { //solo cuando el estado es AUTORIZAR
		
							row.setMostrarDeclararConsultar(false);
									
						}
						// Rows of the TRADITUM format never show declare and consult, whatever
						// their state.
						if (TipoFormato.TRADITUM.equals(validador.getIdTipoFormato())) {
							row.setMostrarDeclararConsultar(false);
						}
						modelFacturador.addOperacionValorNoValidado(ova.getOperacionValorUnico());
					} else {
						// needExecution is false here but the row already has a validation, so it
						// starts authorized.
						row.setEstadoValidacionOnline(EstadoValidacionOnline.AUTORIZADO);
						modelFacturador.addOperacionValorValidado(ova.getOperacionValorUnico());
					}
				}
			}
		});

		Publisher.addHandler(new EventHandler<OperacionPartChange>(OperacionPartChange.class) {
			public void preEvent(OperacionPartChange e) {
				// Forced advances and payment form edits go ahead without the check.
				if (e.isForced() || (e instanceof FormaDePagoEdition))
					return;// avance forzado

				cancelarEventoSiHayValidacionesOnline(e);
			}
		});

		Publisher.addHandler(new EventHandler<CloseEvent>(CloseEvent.class) {
			public void preEvent(CloseEvent e) {
				// The cast lets the same check cancel a close request.
				cancelarEventoSiHayValidacionesOnline((Event) e);//evita el cierre si hay validaciones online ejecutadas
			}
		});

		Publisher.addHandler(new EventHandler<OperacionPreConfirm>(OperacionPreConfirm.class) {
			public void preEvent(OperacionPreConfirm e) {
				logger.debug("PRE Confirmar operacion");
				//Si no es el modelo del facturador no se hace nada.
				if (!isModelFacturador(e.getSource())) {
					return;
				}
				// Confirmation is held back while any row is pending: the request is cancelled,
				// the totals view is maximized and, if no job runs, an AUTORIZAR request for the
				// first pending row is pushed so that execution starts from it.
				OperacionValorGridRow row = getFirstPendingExecutionRow();
				if (row != null) {
					e.cancelar();
					try {
						IViewPart view = RCPUtils.findView(TotalesView.ID);
						// The view is executed as a handler with a null event to toggle its zoom,
						// and only when it is not already zoomed.
						if(!RCPUtils.isZoomed(view)) {
							((IHandler)view).execute(null);
						}
					} catch (ExecutionException ex) {
						logger.error("Error al maximizar Vista de Totales.", ex);
					}
					if (job == null) {
						NotifierDialog.notify("@@OnlineValidation", "@@TransactionsPendingExecutionWillBeExecuted", 
								NotificationType.INFO);
						Publisher.pushEvent(new ValidacionOnlineRequest(row, EstadoValidacionOnline.AUTORIZAR));
					} else {
						NotifierDialog.notify("@@OnlineValidation",
								"@@ItIsNotPossibleToConfirmWhenAValidationIsInProgress", NotificationType.WARN);
					}
				}
				// Runs on every facturador pre-confirm, even when confirmation was cancelled
				// above; it only warns.
				validarActivacionValidadores(e.getFormaCierre());
			}
		});

		Publisher.addHandler(new EventHandler<SkipExecution>(SkipExecution.class) {
			public void preEvent(SkipExecution e) {
				OperacionValorGridRow row;
				if (e.getSource() != null) {
					row = (OperacionValorGridRow) e.getSource();
				} else {
					row = getFirstPendingExecutionRow();
				}
				if (row != null) {
					// Only card entities can be barred from skipping; any other pending row may be
					// skipped.
					boolean canSkipThis = true;
					if (row.getOperacionValor().getValorUnico().getEntidad().isTipoEntidadTarjeta()) {
						boolean soloValidaOnline = debeValidarOnline(row.getOperacionValor());
						canSkipThis = !soloValidaOnline; //Si valida Online solamente, no puede saltearse
					}
					if (canSkipThis) {
						// Skipping marks the row ignored, so it no longer counts as pending, and
						// makes the agreement adapter fall back to local validation.
						row.setEstadoValidacionOnline(EstadoValidacionOnline.IGNORADO);
						OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) row.getOperacionValor();
						ovaC.setForceLocalValidation(true);	// hay que forzar la local
						ovaC.setSkipExecution(true);
					} else {
						e.cancelar();
					}
				} else {
					// With no row given and none pending, the skip is refused.
					e.cancelar();//prevent the possibility to execute not-online-validable fdp
				}
			}
		});
	}

	/**
	 * Cancels the event when a new operation (no id and no rescued operations) has a row
	 * authorized online by an applicable validator; the message depends on whether that row
	 * annuls. A missing or disposed grid only logs and leaves the event uncancelled.
	 */
	private void cancelarEventoSiHayValidacionesOnline(Event e) {
		if (totalesView == null) {
			logger.error("¡Vista de Totales nula!");
			return;
		}
		if (totalesView.getGridOperacionValor() == null) {
			logger.error("¡Grilla de Formas de Pago nula!");
			return;
		}
		if (totalesView.getGridOperacionValor().isDisposed()) {
			logger.error("¡Grilla de Formas de Pago sin inicializar!");
			return;
		}
		for (OperacionValorGridRow row : totalesView.getGridOperacionValor().getGridRows()) {
			IValidadorOnline validador = getValidador(row);
			if (validador != null) {

				OperacionValorAdapter ova = row.getOperacionValor();
				boolean hasValidator = validador.aplicaValidador(ova);
				boolean newOperation = ((modelFacturador.getOperacion().getId() == null) && (modelFacturador
						.getOperacionesRescatadas() == null));
				boolean executed = row.getEstadoValidacionOnline().isAutorizado();
				boolean anulador = ova.isOperacionAnuladora();
				// Stops at the first such row, so at most one warning is shown.
				if (hasValidator && newOperation && executed) {
					e.cancelar();
					if (anulador) {
						NotifierDialog.notify("@@OnlineValidation",
								"@@TransactionsWereMadeConfirmTheTransaction", 
								NotificationType.WARN);
					} else {
						NotifierDialog.notify("@@OnlineValidation", "@@ThereAreUnreversedTransactions", 
								NotificationType.WARN);
					}
					break;
				}
			}
		}
	}



	/**
	 * Devuelve la entidad agrupadora del comprobante, o null si no tiene o no es una entidad agrupadora.
	 */
	private EntidadAgrupadora entidadAgrupadoraDelComprobante(){
		
		// Walks voucher, heavy entity and grouping entity, returning null at the first missing
		// link.
		OperacionModel model = this.getModelFacturador();
		if (model != null && model.getComprobante() != null && model.getComprobante().getEntidadHeavy() != null && model.getComprobante().getEntidadHeavy().getEntidadAgrupadora() != null) {
			
			Entidad maybeAProxy = model.getComprobante().getEntidadHeavy().getEntidadAgrupadora();
			IGenericEntidadManager genEntidadManager = getCoreManager().getGenericEntidadManager();
			// The grouping entity is initialized, then loaded again by id and type, and only
			// returned when the loaded entity is of the grouping type.
			genEntidadManager.initialize(model.getComprobante().getEntidadHeavy(), maybeAProxy);
			Entidad entidad = genEntidadManager.findHeavyById(maybeAProxy.getId(), maybeAProxy.getTipoEntidad());
			if(entidad.isTipoEntidadEntidadAgrupadora()){
				return (EntidadAgrupadora) entidad;
			}
		}
		return null;
	}
	
	/**
	 * Dice si el ente validador de la participación es tarjeta de farmacia.
	 */
	private boolean enteValidadorEsTarjetaFarmacia(OperacionValorAdapter ova){
		if(!(ova instanceof OperacionValorAdapterConvenio)){
			return false;
		}
		OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) ova;
		return ovaC.isEnteValidadorTarjetaFarmacia();
		
	}

	/**
	 * Dice si la fdp/participación debe ser validada Online siempre: la entidad agrupadora del comprobante
	 * valida siempre y el ente validador es tarjeta de farmacia.
	 */
	private boolean debeValidarOnline(OperacionValorAdapter ova){
		
		// Both conditions are needed: no grouping entity, a grouping entity that does not always
		// validate, or a validator that is not a pharmacy card all give false.
		EntidadAgrupadora entidadAgrupadora = entidadAgrupadoraDelComprobante();
		if(entidadAgrupadora == null){
			return false;
		}
		boolean esTarjetaFarmacia = enteValidadorEsTarjetaFarmacia(ova);
		
		if(entidadAgrupadora.isValidaSiempre() && esTarjetaFarmacia){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Returns the first row in grid order with a pending state, or null when none is pending.
	 */
	public OperacionValorGridRow getFirstPendingExecutionRow() {
		for (OperacionValorGridRow row : totalesView.getGridOperacionValor().getGridRows()) {
			if (hasPendingExecution(row)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Returns the rows from the top of the grid up to and including lastRow; with a null lastRow,
	 * or one not in the grid, it returns every row.
	 */
	private List<OperacionValorGridRow> getPreviousRows(OperacionValorGridRow lastRow) {
		List<OperacionValorGridRow> rows = new ArrayList<OperacionValorGridRow>(1);
		for (OperacionValorGridRow row : totalesView.getGridOperacionValor().getGridRows()) {
			rows.add(row);
			if (lastRow != null && row == lastRow)
				break;
		}
		return rows;
	}

	/**
	 * Uses the same test as getFirstPendingExecutionRow but keeps every match in grid order; the
	 * list is empty when nothing is pending.
	 */
	public List<OperacionValorGridRow> getPendingExecutionRows() {
		List<OperacionValorGridRow> pendingRows = new ArrayList<OperacionValorGridRow>(1);
		for (OperacionValorGridRow row : totalesView.getGridOperacionValor().getGridRows()) {
			if (hasPendingExecution(row)) {
				pendingRows.add(row);
			}
		}
		return pendingRows;
	}

	/**
	 * Rows are grouped by identity of the validator instance, so two distinct instances of one
	 * validator class form separate groups. The list includes the row itself when it is in the
	 * grid, and it is empty when the row has no validator.
	 */
	public List<OperacionValorGridRow> getSameValidatorRows(OperacionValorGridRow row) {
		List<OperacionValorGridRow> validatorRows = new ArrayList<OperacionValorGridRow>(1);

		IValidadorOnline validator = getValidador(row);
		if (validator == null)
			return validatorRows;

		for (OperacionValorGridRow r : totalesView.getGridOperacionValor().getGridRows()) {

			IValidadorOnline val = getValidador(r);
			if (val != null && val == validator) {
				validatorRows.add(r);
			}
		}

		return validatorRows;
	}

	/**
	 * Pending means a validator applies and the state is not AUTORIZADO, IGNORADO, FORZADO or
	 * INDEFINIDO; AUTORIZAR, AUTORIZANDO and ERROR all count as pending.
	 */
	private boolean hasPendingExecution(OperacionValorGridRow row) {
		IValidadorOnline validador = getValidador(row);
		if (validador == null) {
			return false;
		}
		EstadoValidacionOnline estado = row.getEstadoValidacionOnline();
		if (estado.isAutorizado() || estado.isIgnorado() || estado.isForzado() || estado.isIndefinido()) {
			return false;
		}

		return true;
	}

	public IValidadorOnline getValidador(OperacionValorGridRow row) {
		return getValidador(row.getOperacionValor());
	}

	/**
	 * Returns null, meaning no online validation, when there is no single value operation, the
	 * operation has no voucher, the voucher's value type does not validate online, or the
	 * application runs in CONSULTA or BLOQUEADO mode. Otherwise it returns the first accepting
	 * validator in the list.
	 */
	public IValidadorOnline getValidador(OperacionValorAdapter operacionValorAdapter) {

		if (operacionValorAdapter == null || operacionValorAdapter.getOperacionValorUnico() == null) {
			return null;
		}

		OperacionValor operacionValor = operacionValorAdapter.getOperacionValorUnico();
		Valor comprobante = operacionValor.getOperacion().getComprobante();
		if (comprobante == null) {
			return null;
		}

		TipoValor tipoValorComprobante = comprobante.getTipoValor();
		boolean operacionNecesitaValidar = coreManager.getOperacionManager().getTipoOperacionManager()
				.validaOnline(tipoValorComprobante);
		if (!operacionNecesitaValidar) {
			return null;
		}

		if (ApplicationConfigurations.Modo.CONSULTA.equals(ApplicationConfigurations.getModo())
				|| ApplicationConfigurations.Modo.BLOQUEADO.equals(ApplicationConfigurations.getModo())) {
			logger.info("En modo " + ApplicationConfigurations.getModo() + " no se habilita la validación online.");
			return null;
		}
		
		for (IValidadorOnline validador : validadores) {
			if (validador.aplicaValidador(operacionValorAdapter)) {
				return validador;
			}
		}
		return null;
	}

	public boolean isValidadorCtaCteBrinovik(IValidadorOnline validador) {
		// True for either of the two validator classes tested, false for any other validator or
		// null.
		if (validador instanceof SimpleReciboTarjetaValidator || validador instanceof ValidadorOnlineMedioDePagoWebService) {
			return true;
		}
		return false;
	}

	/**
	 * @param estado estado solicitado para la validación
	 */
	private EstadoValidacionOnline execute(OperacionValorGridRow row, List<OperacionValorGridRow> validatorRows, EstadoValidacionOnline estado) {
		// Annulling operations are reverted instead of sent, whatever state was requested.
		if (row.getOperacionValor().isOperacionAnuladora()) {
			return revert(row, validatorRows);
		}
		return enviar(row, validatorRows, estado);
	}

	/**
	 * @param estado estado solicitado para la validación
	 */
	private EstadoValidacionOnline enviar(OperacionValorGridRow row, List<OperacionValorGridRow> validatorRows, EstadoValidacionOnline estado) {
		if (validatorRows == null || validatorRows.isEmpty()) {
			logger.error("Se recibió una solicitud de validación sin elementos a validar!");
			return EstadoValidacionOnline.ERROR;
		}
		// The response collects the validator's problems inside the job and is handed to the local
		// validation request when the job ends.
		final Respuesta problems = new Respuesta();
		final OperacionValorAdapter ova = row.getOperacionValor();
		final IValidadorOnline validador = getValidador(row);
		if (validador == null) {
			return EstadoValidacionOnline.ERROR;
		}

		final OperacionModel model = getModelFacturador();
		// The field is set before scheduling, so handlers that run while the job waits or runs
		// already see a validation in progress.
		job = createValidarJob(problems, row, validatorRows, validador, model, ova, estado);
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				Job.getJobManager().removeJobChangeListener(this);
				job = null;
				logger.info("Validación online de autorización finalizada");
				// Local validation is requested after every authorization job, whether it
				// succeeded or not.
				Publisher.pushEvent(new ValidacionLocalRequest(problems, model));
			}
		});
		job.schedule();
		// Returns at once while the job runs in the background; the rows get their final state
		// from the job itself.
		return getRunningState(estado);
	}

	/**
	 * Maps the requested state to its in-progress state: AUTORIZAR gives AUTORIZANDO, DECLARAR
	 * gives DECLARANDO, CONSULTAR gives CONSULTANDO, and any other request gives null.
	 */
	private EstadoValidacionOnline getRunningState(EstadoValidacionOnline estado) {
		if (estado.isAutorizar()) {
			return EstadoValidacionOnline.AUTORIZANDO;
		} else if (estado.isDeclarar()) {
			return EstadoValidacionOnline.DECLARANDO;
		} else if (estado.isConsultar()) {
			return EstadoValidacionOnline.CONSULTANDO;
		}
		return null;
	}

	private Job createValidarJob(Respuesta problems, OperacionValorGridRow row, List<OperacionValorGridRow> validatorRows,
			IValidadorOnline validador, OperacionModel model, OperacionValorAdapter ova, EstadoValidacionOnline status) {
		
		// The cancel task and the validation task both act on the adapter of the row that started
		// the job; the validation task receives the row passed in by the job.
		Runnable cancelTask = () -> validador.cancelar(ova);
		
		ValidationExecutor<OperacionValorGridRow> validationTask = (rowConvenio, monitor) ->
				authorizeAndApplyToRows(problems, rowConvenio, validatorRows, validador, model, ova, monitor, status);
		
		return ValidationJobFactory.createJob("Validación Online Autorización", row, validador, cancelTask, validationTask);
	}

	private IStatus authorizeAndApplyToRows(final Respuesta problems, OperacionValorGridRow row,
			List<OperacionValorGridRow> validatorRows, IValidadorOnline validador, OperacionModel model, OperacionValorAdapter ova,
			IProgressMonitor monitor, EstadoValidacionOnline status) {
		// Declare and consult are only sent by payment validators for agreement adapters. Any
		// other combination leaves the result null and is handled below as a rejection, the same
		// as an exception thrown by the validator.
		monitor.beginTask("Autorización", IProgressMonitor.UNKNOWN);

		List<? extends OperacionValorAdapter> autorizaciones = null;
		List<? extends OperacionValorAdapter> reversiones = null;
		List<? extends OperacionValorAdapter> noValidar = null;

		try {
			IValidadorOnline.IResultadoValidacion resultado = null;
			if (status.isAutorizar()) {
				resultado = validador.autorizar(ova, problems);
			} else {
				if (validador instanceof IValidadorPagamentoOnline && ova instanceof OperacionValorAdapterConvenio) {
					if (status.isDeclarar()) {
						resultado = ((IValidadorPagamentoOnline) validador).declarar((OperacionValorAdapterConvenio) ova, problems);
					} else if (status.isConsultar()) {
						resultado = ((IValidadorPagamentoOnline) validador).consultar((OperacionValorAdapterConvenio) ova, problems);
					}
				}
			}
			if (resultado != null) {
				autorizaciones = resultado.getAutorizaciones();
				reversiones = resultado.getReversiones();
				noValidar = resultado.getNoValidar();
			}
		} catch (Exception e) {
			logger.error("Error al enviar la validación", e);
		}
		IStatus retval = null;
		// A non-null authorization list means success: the first initial row, and every row whose
		// adapter or annulled adapter is in the list, become AUTORIZADO, and their values are
		// recorded as validated.
		if (autorizaciones != null) {
			setExecutionStatusToAllRows(findRowsValidacion(autorizaciones, validatorRows), EstadoValidacionOnline.AUTORIZADO);
			addAllOperacionValorValidado(autorizaciones);
			retval = Status.OK_STATUS;
			if( model.getOperacion().getTipoOperacion().isTipoOperacionIngresarRecibo() ) {//solo en un ingreso de recibo se notifica el cambio de total
					Publisher.pushEvent(new TotalesMontoPrincipalChange(row));
			}
			if (noValidar != null) {
				List<OperacionValorGridRow> rows = findRowsValidacion(noValidar, validatorRows);
				// The leading initial row is always added by findRowsValidacion, so it is not skipped
				// unless it also matches a listed value.
				int desde = !rows.isEmpty() && rows.get(0) instanceof OperacionValorInicialGridRow ? 1 : 0;
				// Example: matched rows [initial, C] skip only C, while [C, D] skip both.
				for (OperacionValorGridRow r : rows.subList(desde, rows.size())) {
					Publisher.pushEvent(new SkipExecution(r));
				}
			}
		} else {
			// Without authorizations the rows go back to AUTORIZAR. When the validator gave no
			// reversal list, the request's own adapter is the one reverted, and CANCEL_STATUS
			// reports the job as cancelled.
			if (reversiones == null) {
				reversiones = Arrays.asList(ova);
			}
			setExecutionStatusToAllRows(findRowsValidacion(reversiones, validatorRows), EstadoValidacionOnline.AUTORIZAR);
			addAllOperacionValorNoValidado(reversiones);
			retval = Status.CANCEL_STATUS;
		}
		monitor.done();
		return retval;
	}

	/**
	 * Builds the rows to update: first the first initial row of the list, whatever it matches,
	 * then, for each adapter in order, every row whose adapter or annulled adapter is that same
	 * instance. Example: rows [initial I, A, B] with adapters [B] give [I, B]. Null adapters give
	 * null, which the callers ignore; a row matching two adapters is added twice.
	 */
	private List<OperacionValorGridRow> findRowsValidacion(List<? extends OperacionValorAdapter> autorizaciones, List<OperacionValorGridRow> pendingExecutionRows) {
		if (autorizaciones == null) {
			return null;
		}
		List<OperacionValorGridRow> rows = new ArrayList<OperacionValorGridRow>();
		for (OperacionValorGridRow ova : pendingExecutionRows) {
			if (ova instanceof OperacionValorInicialGridRow) {
				rows.add(ova);// solo la primera fila inicial
				break;
			}
		}
		for (OperacionValorAdapter ovacReceta : autorizaciones) {
			for(OperacionValorGridRow row : pendingExecutionRows) {
				if(row.getOperacionValor() == ovacReceta || 
						row.getOperacionValor().getOperacionValorAdapterAnulado() == ovacReceta ) {
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/**
	 * A null list is ignored, so callers can pass findRowsValidacion's null result without
	 * checking it.
	 */
	private void setExecutionStatusToAllRows(List<OperacionValorGridRow> rows, EstadoValidacionOnline executionStatus) {
		if (rows == null)
			return;
		for (OperacionValorGridRow row : rows) {
			row.setEstadoValidacionOnline(executionStatus);
		}
	}

	private void addAllOperacionValorValidado(List<? extends OperacionValorAdapter> autorizaciones) {
		if (autorizaciones == null)
			return;
		for (OperacionValorAdapter ovacReceta : autorizaciones) {
			modelFacturador.addOperacionValorValidado(ovacReceta.getOperacionValorUnico());
		}
	}

	private void addAllOperacionValorNoValidado(List<? extends OperacionValorAdapter> reversiones) {
		if (reversiones == null)
			return;
		for (OperacionValorAdapter ovacReceta : reversiones) {
			modelFacturador.addOperacionValorNoValidado(ovacReceta.getOperacionValorUnico());
		}
	}

	/**
	 * When a validation exists and the user declines, nothing is sent and the row stays
	 * authorized, in its annulment form for annulling operations.
	 */
	private EstadoValidacionOnline revert(final OperacionValorGridRow row, final List<OperacionValorGridRow> validatorRows) {
		if (row.getOperacionValor().existsValidation() && !OptionDialog.openQuestion(
				"Reverso", "¿Desea revertir la validación?")) {
			return !row.getOperacionValor().isOperacionAnuladora() ? EstadoValidacionOnline.AUTORIZADO
					: EstadoValidacionOnline.AUTORIZADO.getEstadoAnulacion();
		}
		IValidadorOnline validador = getValidador(row);
		if (validador == null) {
			return EstadoValidacionOnline.ERROR;
		}
		final Respuesta problems = new Respuesta();
		final OperacionValorAdapter ovaConvenio = row.getOperacionValor();

		job = createRevertJob(row, validatorRows, validador, problems, ovaConvenio);
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				Job.getJobManager().removeJobChangeListener(this);
				job = null;
				logger.info("Validación online de cancelación finalizada");
				// Local validation follows only reversals of non-annulling adapters; execute sends
				// annulling ones here, so for them it is skipped.
				if (!ovaConvenio.isOperacionAnuladora()) {
					Publisher.pushEvent(new ValidacionLocalRequest(problems, modelFacturador));
				}
			}
		});
		job.schedule();
		// Returns AUTORIZANDO at once; the job later writes the final state on the matching rows.
		return EstadoValidacionOnline.AUTORIZANDO;
	}

	private Job createRevertJob(OperacionValorGridRow row, List<OperacionValorGridRow> validatorRows, IValidadorOnline validador,
			Respuesta problems, OperacionValorAdapter ovaConvenio) {
		
		Runnable cancelTask = () -> validador.cancelar(ovaConvenio);
		
		ValidationExecutor<OperacionValorGridRow> validationTask = (rowConvenio, monitor) ->
			ejecutarReversion(validador, ovaConvenio, problems, validatorRows, rowConvenio, modelFacturador, monitor);

		return ValidationJobFactory.createJob("Validación Online Cancelación", row, validador, cancelTask, validationTask);
	}

	private IStatus ejecutarReversion(IValidadorOnline validador, OperacionValorAdapter ovaConvenio, Respuesta problems,
			List<OperacionValorGridRow> validatorRows, OperacionValorGridRow row, OperacionModel modelFacturador,
			IProgressMonitor monitor) {
		monitor.beginTask("Reverso", IProgressMonitor.UNKNOWN);

		EstadoValidacionOnline status;
		IStatus retval;
		List<? extends OperacionValorAdapter> autorizaciones = null;
		List<? extends OperacionValorAdapter> reversiones = null;
		List<? extends OperacionValorAdapter> recetas = null;
		IValidadorOnline.IResultadoValidacion resultado;
		try {
			// If revertir throws, it is handled as a reversal that returned no result.
			resultado = validador.revertir(ovaConvenio, problems, null);
		} catch (Exception e) {
			e.printStackTrace();
			resultado = null;
		}
		if ( resultado != null) {
			autorizaciones = resultado.getAutorizaciones();
			reversiones = resultado.getReversiones();
		}
		// A reversal list means the reversal went through: rows go back to AUTORIZAR and OK is
		// returned. Otherwise, including a null or failed result, rows stay AUTORIZADO, with the
		// adapter itself as the default, and CANCEL_STATUS is returned.
		if( reversiones != null ) {
			status = EstadoValidacionOnline.AUTORIZAR;
			addAllOperacionValorNoValidado(reversiones);
			recetas  = reversiones;
			retval = Status.OK_STATUS;
		} else {
			if( autorizaciones == null ) {
				autorizaciones = Arrays.asList(ovaConvenio);
			}
			status = EstadoValidacionOnline.AUTORIZADO;
			addAllOperacionValorValidado(autorizaciones);
			recetas = autorizaciones;
			retval = Status.CANCEL_STATUS;
		}
		// For annulling adapters the chosen state is replaced by its annulment counterpart before
		// it is written to the rows.
		status = !ovaConvenio.isOperacionAnuladora() ? status : status.getEstadoAnulacion();
		setExecutionStatusToAllRows(findRowsValidacion(recetas, validatorRows), status);

		monitor.done();
		return retval;
	}

	private EstadoValidacionOnline cancel(OperacionValorGridRow row) {
		// The job manager cancels the jobs whose family is this row; either way the row stays
		// AUTORIZANDO until the job's own result changes it.
		if (OptionDialog.openQuestion("Cancelación", "¿Desea cancelar la comunicación?")) {
			UIJob.getJobManager().cancel(row);
		}
		return EstadoValidacionOnline.AUTORIZANDO;
	}

	private EstadoValidacionOnline retry(OperacionValorGridRow row, List<OperacionValorGridRow> allRows) {
		// A retry always requests AUTORIZAR, which execute turns into a reversal for annulling
		// operations; declining leaves the row in ERROR.
		if (OptionDialog.openQuestion("Reenvío", "¿Desea volver a intentar?")) {
			return execute(row, allRows, EstadoValidacionOnline.AUTORIZAR);
		}
		return EstadoValidacionOnline.ERROR;
	}

	public void choose(OperacionValorGridRow row, List<OperacionValorGridRow> validatorRows, EstadoValidacionOnline estado) {
		// The soloCubierto flag is loaded once from the node entity settings of the session node,
		// before any state check, so it is set even when the row's state leads to no action.
		if(row.getOperacionValor() instanceof OperacionValorAdapterConvenio) {
			OperacionValorAdapterConvenio ovaC = (OperacionValorAdapterConvenio) row.getOperacionValor();
			if(ovaC.getSoloCubierto() == null) {
				NodoPorEntidad nodoPorEntidad = coreManager.getNodoManager().getNodoPorEntidadManager().
										findByNode(ovaC.getEntidad(), coreManager.getNodoManager().getNodoSesion());
				ovaC.setSoloCubierto(nodoPorEntidad.getSoloCubierto());
			}	
		}
		EstadoValidacionOnline newVal = EstadoValidacionOnline.INDEFINIDO; //para el caso en que no tiene botón (no necesita ejecución)
		EstadoValidacionOnline status = row.getEstadoValidacionOnline();
		// Rows without an execution button are left unchanged.
		if( status.isIndefinido() || status.isIgnorado() ) {//no tiene botón para el cambio de estado
			return;
		} 
		if (status.isAutorizar()) {
			// AUTORIZANDO is set before execute so that it holds while dialogs are open and the
			// job starts; execute's return value then replaces it.
			row.setEstadoValidacionOnline(EstadoValidacionOnline.AUTORIZANDO);
			newVal = execute(row, validatorRows, estado);
		} else if (status.isAutorizando()) {
			newVal = cancel(row);
		} else if (status.isError()) {
			newVal = retry(row, validatorRows);
		} else if( row.getEstadoRevertir().isRevertir() && !status.isIgnorado() ) {
			row.setEstadoValidacionOnline(EstadoValidacionOnline.AUTORIZANDO);
			newVal = revert(row, validatorRows);
		}
		// When no branch matched, newVal is still INDEFINIDO; for example, an authorized row with
		// no revert request ends up INDEFINIDO.
		row.setEstadoValidacionOnline(newVal);
	}
	
	/**
	 * Dice si hay alguna fila autorizada cuyo validador no tiene activación temporal.
	 */
	private boolean existeValidacionNoTemporal() {
		// Rows whose validator has no activation, or a TEMPORAL one, are not counted.
		for (OperacionValorGridRow row : totalesView.getGridOperacionValor().getGridRows()) {
			IValidadorOnline validador = getValidador(row);
			if (validador != null && validador.getActivacion() != null) {
				NodoPorEntidad.Activacion activacion = validador.getActivacion();
				if (!NodoPorEntidad.Activacion.TEMPORAL.equals(activacion)) {
					if (row.getEstadoValidacionOnline().isAutorizado()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * @return the coreManager
	 */
	public ICoreManager getCoreManager() {
		return coreManager;
	}

	/**
	 * @param coreManager the coreManager to set
	 */
	public void setCoreManager(ICoreManager coreManager) {
		this.coreManager = coreManager;
	}

	public TotalesView getTotalesView() {
		return totalesView;
	}

	public void setTotalesView(TotalesView totalesView) {
		this.totalesView = totalesView;
	}

	public OperacionModel getModelFacturador() {
		return modelFacturador;
	}

	public void setModel(OperacionModel model) {
		this.modelFacturador = model;
	}

	protected boolean isModelFacturador(OperacionModel model) {
		// Null and non-facturador models give false, so pre-confirm only acts on the facturador.
		if (model == null || !model.isFacturador()) {
			return false;
		}
		return true;
	}


	private void validarActivacionValidadores(TipoOperacion.FormaCierre formaCierre) {
		// Warns only when closing temporarily outside TEMPORAL mode while some non-temporal
		// validator has an authorized row; confirmation is not blocked.
		if (TipoOperacion.FormaCierre.TEMPORAL.equals(formaCierre)) {
			if (!ApplicationConfigurations.Modo.TEMPORAL.equals(ApplicationConfigurations.getModo())) {
				if (existeValidacionNoTemporal()) {
					NotifierDialog.notify("@@OnlineValidation", "@@ActivationFieldNotInTemporaryMode",
							NotificationType.WARN);
				}
			}
		}
	}
	
	/**
	 * Va a pedir confirmar datos de prescripción para todas las recetas en la grilla de validación de forma de pago.
	 * 
	 * @param e antes del evento
	 * @param row ova a validar
	 * @return true si se confirmaron todas, false si hubo una rechazada o error
	 */
	private boolean confirmarPrescripcionCompletaDeTodas(ValidacionOnlineRequest e, OperacionValorGridRow row) {
		List<OperacionValorGridRow> mismoValidador = getSameValidatorRows(row);
		// When there are no same-validator rows (no validator applies), the requested row alone is
		// checked.
		List<OperacionValorGridRow> aValidar = mismoValidador != null && !mismoValidador.isEmpty() ? mismoValidador : Collections.singletonList(row);
		for (OperacionValorGridRow rowAValidar : aValidar) {
			// Stops at the first refusal, so the dialogs of later rows are not shown.
			if (!confirmarPrescripcionCompleta(e, rowAValidar)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Determina si se va a iniciar la validación online de una receta y si corresponde abre el diálogo de matcheo de prescripción.
	 * 
	 * @param e antes del evento
	 * @param row ova a validar
	 * @return true si se confirmaron los datos o no corresponde el diálogo, false en otro caso
	 */
	private boolean confirmarPrescripcionCompleta(ValidacionOnlineRequest e, OperacionValorGridRow row) {
		/*
		 * Si es una autorización (no reversión) y hay datos para la consulta
		 */
		if (row == null || row.getEstadoValidacionOnline() == null || !row.getEstadoValidacionOnline().isAutorizar() || 
				(e.getEstado() != null && e.getEstado().isRevertir())) {
			return true;
		}
		// The dialog is only for a row in AUTORIZAR that is not being reverted and whose value is
		// a prescription with consultation data; any other case returns true without asking.
		Receta receta = obtenerReceta(row);
		if (receta == null || RecetaHelper.getDatosConsulta(receta) == null) {
			return true;
		}
		
		logger.info("Se abre la pantalla de datos de prescripción para validar la "+RecetaHelper.describir(receta)+
				". Pendientes: "+MatcheoPrescripcionHelper.hayPendientes(receta));
		
		/*
		 * Si se va a ejecutar un proceso de validación online de una ov de un convenio con datos de consulta a presciptor,
		 * se muestra el diálogo de matcheo.
		 */
		
		boolean continuar;
		try {
			// A dialog return code of 0 means the user chose to go on; any other code stops the
			// validation.
			continuar = new MatcheoPrescripcionDialog(null, receta).open() == 0;
		} catch (Exception ex) {
			logger.error("No se pudo abrir la pantalla de matcheo de la "+RecetaHelper.describir(receta), ex);
			NotifierDialog.notify("@@OnlineValidation", 
					"No se pudo abrir la pantalla de datos de prescripción. La receta no se validó.",
					NotificationType.ERROR);
			return false;
		}
		
		// Data still pending after the dialog is only logged; it does not stop the validation.
		boolean quedaronPendientes = continuar && MatcheoPrescripcionHelper.hayPendientes(receta);
		
		logger.info("El usuario decidió "+(continuar ? "validar" : "no validar")+" la "+RecetaHelper.describir(receta)+
				(continuar ? ". Quedaron pendientes: "+quedaronPendientes : ""));
		return continuar;
	}
	
	/**
	 * Obtiene la receta asociada a una ova de la grilla.
	 * 
	 * @param row ova
	 * @return receta o null si el valor no es una receta o no está la ov
	 */
	private static Receta obtenerReceta(OperacionValorGridRow row) {
		// A null row, adapter or single value operation gives null, as does a value that is not a
		// prescription.
		if (row == null || row.getOperacionValor() == null || row.getOperacionValor().getOperacionValorUnico() == null) {
			return null;
		}
		Valor valor = row.getOperacionValor().getOperacionValorUnico().getValor();
		return valor instanceof Receta ? (Receta) valor : null;
	}
}
