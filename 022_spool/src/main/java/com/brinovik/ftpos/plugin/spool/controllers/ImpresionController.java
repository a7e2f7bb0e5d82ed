/*
 * Drives the print-spool screen. It lists the session node's devices plus a placeholder row named
 * "***". When a device row is selected, it loads that device's trace log, its pending print jobs
 * and the matching electronic-invoice records into the print model and view. The device view's
 * timer calls run, which re-reads only the device list. Activating the perspective first offers to
 * purge old queued prints and then starts the print view's timer; deactivating stops it. User
 * actions from the print view arrive in actionExecute, which switches on the action name, and most
 * of them read the last selected device row.
 */
package com.brinovik.ftpos.plugin.spool.controllers;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.controller.AbstractController;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.identify.IdentifyController;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.grid.event.GridCellSelectionEvent;
import com.brinovik.ftpos.grid.event.GridCellSelectionEventListener;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.permisos.modelo.Acciones;
import com.brinovik.ftpos.plugin.spool.PerspectiveSpool;
import com.brinovik.ftpos.plugin.spool.listener.ImpresionActionEvent;
import com.brinovik.ftpos.plugin.spool.listener.ImpresionActionListener;
import com.brinovik.ftpos.plugin.spool.models.DispositivoModel;
import com.brinovik.ftpos.plugin.spool.models.ImpresionModel;
import com.brinovik.ftpos.plugin.spool.views.DispositivoRow;
import com.brinovik.ftpos.plugin.spool.views.DispositivoView;
import com.brinovik.ftpos.plugin.spool.views.ImpresionRow;
import com.brinovik.ftpos.plugin.spool.views.ImpresionView;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.DispositivoTrace;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Registered in init as the device view's selection and timer listener and as the print view's
 * action listener.
 */
public class ImpresionController extends AbstractController implements Runnable
		, GridCellSelectionEventListener<DispositivoRow>
		, ImpresionActionListener<ImpresionRow> {
	@Autowired
	private ImpresionModel impresionModel;
	@Autowired
	private DispositivoModel dispositivoModel;
	@Autowired
	private ImpresionView impresionView;
	@Autowired
	private DispositivoView dispositivoView;
	@Autowired
	private IImpresionManager impresionManager;
	@Autowired
	private IDispositivoManager dispositivoManager;
	@Autowired
	private ILocalSession localSession;
	@Autowired
	private ICoreManager coreManager;
	@Autowired
	private IBasicManager<FacturaElectronica> facturaElectronicaManager;

	/**
	 * Last device row picked in the grid, null until the first selection. Its source is the device
	 * used by purge, start/stop, retry, assign, delete and rollback. Start/stop, purge and delete
	 * refuse the "***" placeholder row.
	 */
	private DispositivoRow lstDispositivoRow = null;

	public ImpresionController() {
		super(PerspectiveSpool.class);
	}

	/**
	 * Must run before the views raise events, because it registers this controller with them. It
	 * also sets a static flag on PerspectiveSpool so the printing-count view shows only when the
	 * manager does not report the old spool in use.
	 */
	public void init() {
		dispositivoView.addSelectionEventListener(this);
		dispositivoView.addTimerEventListener(this);
		impresionView.addActionEventListener(this);

		//si se uso el viejo spool no abre la vista cantidad imprimiendo
		PerspectiveSpool.SHOW_CANTIDAD_IMPRESION_VIEW = !impresionManager.useOldSpool();
	}

	@Override
	public void onPerspectiveActivated() {
		// Old queued prints are offered for deletion before the timer starts, so the confirmation
		// dialog comes before any periodic refresh.
		eliminarComprobantesEncolados();
		impresionView.timerActivate();
	}

	@Override
	protected void onPerspectiveDeactivated() {
		impresionView.timerDeactivate();
	}

	@Override
	public void run() {
		// Timer callback: only the device list is re-read here. The selected device's job list is
		// refreshed by a selection or by actions.
		refreshDispositivo();
	}

	@Override
	public void selection(final GridCellSelectionEvent<DispositivoRow> event) {
		// Jobs reload only when the picked device differs from the previous one by equals on the
		// source. Clicking the same row again does nothing, so the job view is not cleared and
		// refilled.
		if (lstDispositivoRow == null
				|| !event.getRow().getSource().equals(lstDispositivoRow.getSource())) {
			lstDispositivoRow = event.getRow();
			impresionView.clear();
			refreshImpresiones(lstDispositivoRow.getSource());
		}
	}

	private void refreshDispositivo() {
		refreshDispositivo(null);
	}

	/**
	 * With a device, it first reloads that device and its related objects and updates the
	 * start/stop caption. With null it only rebuilds the list.
	 */
	private void refreshDispositivo(Dispositivo dispositivo) {
		//actualiza el servicio seleccionado
		if (dispositivo != null) {
			dispositivoManager.refresh(dispositivo);
			dispositivoManager.initialize(dispositivo, dispositivo.getTipoDispositivo());
			dispositivoManager.initialize(dispositivo, dispositivo.getPuestoVenta());
			dispositivoManager.initialize(dispositivo, dispositivo.getObjUsuarioCreacion());
			dispositivoManager.initialize(dispositivo, dispositivo.getTrace());

			// The caption reads "En línea" when the state is 0, otherwise "Fuera de Línea". The
			// third argument is null here, while refreshImpresiones passes false or true.
			impresionView.setStartText(dispositivo.getEstadoDispositivo().shortValue() == 0 ? "En línea" : "Fuera de Línea",
					dispositivo.getEstadoDispositivo().shortValue() == 0 ? "cD" : "cD", null);
		}

		List<Dispositivo> dispositivos = new ArrayList<>();
		// Exceptions are cleared before the query, so only errors from this getDispositivos call
		// are reported below.
		dispositivoManager.clearExceptions();
		dispositivos = dispositivoManager.getDispositivos(localSession.getNodoSesion());

		//agrega servicio fantasma
		Dispositivo dispDummy = new Dispositivo();
		dispDummy.setNombre("***");
		dispDummy.setEstadoDispositivo((short) 0);
		dispositivos.add(dispDummy);

		// Messages of all collected exceptions are joined with no separator into one error
		// notification. The list, possibly holding only the placeholder, is still set on the
		// model.
		if (dispositivoManager.hasExceptions()) {
			StringBuilder msg = new StringBuilder();
			List<Exception> exceptions = dispositivoManager.getExceptions();
			for (Exception e : exceptions) {
				msg.append(e.getMessage());
			}
			NotifierDialog.notify("@@NoDevicesFound", msg.toString(), NotificationType.ERROR);
		}
		dispositivoModel.setDispositivos(dispositivos);
		dispositivoView.refresh();
	}

	private void refreshImpresiones(Dispositivo dispositivo) {
		// Without a site the view is not shown yet, so nothing is loaded and the model keeps its
		// current content.
		if (impresionView.getSite() == null) {
			return;
		}
		List<Impresion> impresiones = null;
		// Placeholder row: the node's jobs with no device are read for every state in
		// Impresion.ESTADOS except 4 and 5.
		if (dispositivo != null && "***".equals(dispositivo.getNombre())) {
			List<Short> estados = new ArrayList<>(Arrays.asList(Impresion.ESTADOS));
			// remove with a Short object removes by value, not by position; remove(4) with an int
			// would drop the fifth element instead.
			estados.remove(Short.valueOf((short) 4));
			estados.remove(Short.valueOf((short) 5));

			impresiones = impresionManager.getImpresionesSinDisp(localSession.getNodoSesion(), estados.toArray(new Short[0]));
			impresionView.setStartText(dispositivo.getEstadoDispositivo().shortValue() == 0 ? "En línea" : "Fuera de Línea",
					dispositivo.getEstadoDispositivo().shortValue() == 0 ? "cD" : "cD", false);
			if (impresionManager.hasExceptions()) {
				StringBuilder msg = new StringBuilder();
				List<Exception> exceptions = impresionManager.getExceptions();
				for (Exception e : exceptions) {
					msg.append(e.getMessage());
				}
				NotifierDialog.notify("@@NoImpressionsFound", msg.toString(), NotificationType.ERROR);
			}

		} else if (dispositivo != null) {
			// A real device is re-read by id and refreshed, its old trace entries are deleted, and
			// the remaining trace is loaded before being shown.
			dispositivo = dispositivoManager.findById(dispositivo.getId());
			dispositivoManager.refresh(dispositivo);
			//Eliminar trace viejo
			dispositivoManager.deleteOldTrace(dispositivo);
			dispositivoManager.initialize(dispositivo, dispositivo.getTrace());

			impresionView.setStartText(dispositivo.getEstadoDispositivo().shortValue() == 0 ? "En línea" : "Fuera de Línea",
					dispositivo.getEstadoDispositivo().shortValue() == 0 ? "cD" : "cD", true);

			StringBuilder trace = new StringBuilder();
			DispositivoTrace t;
			DispositivoTrace[] traces = dispositivo.getTrace().toArray(new DispositivoTrace[0]);
			// Sorts the traces newest first, because multiplying the creation-date comparison by
			// -1 reverses the order.
			Arrays.sort(traces, new Comparator<DispositivoTrace>() {
				@Override
				public int compare(DispositivoTrace o1, DispositivoTrace o2) {
					return o1.getFechaCreacion().compareTo(o2.getFechaCreacion()) * -1;
				}
			});

			// Each entry becomes one line holding the short date-time, a space and the
			// description. Lines are joined with a newline and there is no trailing one.
			for (DispositivoTrace t_ : traces) {
				t = t_;
				if (trace.length() > 0) {
					trace.append("\n");
				}
				trace.append(ApplicationConfigurationsFormatters.formatDateTimeShort(t.getFechaCreacion().getTime()));
				trace.append(" ");
				trace.append(t.getDescripcion());
			}

			dispositivoView.setState(trace.toString());

			//refresca impresiones del servicio
			List<Short> estados = new ArrayList<>(Arrays.asList(Impresion.ESTADOS));
			estados.remove(Short.valueOf((short) 4));
			estados.remove(Short.valueOf((short) 5));

			// Uses the same state filter as the placeholder branch. getImpresiones returns null if
			// the id query fails, and the null branch below turns that into an empty list.
			impresiones = getImpresiones(dispositivo, estados);

			// Exceptions held by the print manager are joined into one error notification, as for
			// devices.
			if (impresionManager.hasExceptions()) {
				StringBuilder msg = new StringBuilder();
				List<Exception> exceptions = impresionManager.getExceptions();
				for (Exception e : exceptions) {
					msg.append(e.getMessage());
				}
				NotifierDialog.notify("@@NoImpressionsFound", msg.toString(), NotificationType.ERROR);
			}
		}

		// Recupero los FE de las impresiones
		List<FacturaElectronica> listEventosFE = new ArrayList<>();

		// Invoice records are looked up only for jobs that have an operation value. When no job
		// has one, the query is skipped and the list stays empty.
		if (impresiones == null) {
			impresiones = new ArrayList<>();
		} else {
			List<OperacionValorBase> listOV = new ArrayList<>();
			if (!impresiones.isEmpty()) {
				for (Impresion impresion : impresiones) {
					if (impresion.getOperacionValor() != null) {
						listOV.add(impresion.getOperacionValor());
					}
				}
				if (!listOV.isEmpty()) {
					// Runs one query matching the session node, a null event-engine code and the
					// collected operation values. The map arguments come in name/value pairs.
					listEventosFE = facturaElectronicaManager.find(
							facturaElectronicaManager.map(
									"nodoCreacion", localSession.getNodoSesion()
									, "codigoMotorDeEventos", null
									, "operacionValor", listOV
									)
							);
				}
			}
		}

		// Model gets jobs and invoice records together, then the view redraws. When nothing was
		// loaded an empty job list is set, so old rows are dropped.
		impresionModel.setImpresiones(impresiones, listEventosFE);
		impresionView.refresh();
	}

	/**
	 * Se obtienen los id de las impresiones y luego las impresiones completas.
	 * Si falla la lectura, se leen una por una y se saltea la que falla
	 * para no bloquear toda la operacion.
	 */
	private List<Impresion> getImpresiones(Dispositivo dispositivo, List<Short> estados) {
		List<Impresion> list = null;
		try {
			// Reads the ids first, then all jobs in one call. If the bulk call fails, the manager
			// is cleared and jobs are read one by one.
			Set<Long> idsImpresiones = impresionManager.getIdsImpresiones(dispositivo.getId(),
					estados.toArray(new Short[0]));
			try {
				list = impresionManager.getImpresiones(idsImpresiones);
			} catch (Exception e) {
				impresionManager.clear();
				logger.error("Error al obtener las impresiones: " + e.getMessage(), e);
				list = getImpresionesSinErrores(idsImpresiones);
			}
			// A null result from either read becomes an empty list. A failure of the id query
			// skips this step and the method returns null.
			if (list == null) {
				list = Collections.emptyList();
			}
		} catch (Exception e) {
			impresionManager.clear();
			logger.error("Error al obtener las impresiones: " + e.getMessage(), e);
		}
		return list;
	}

	private List<Impresion> getImpresionesSinErrores(Collection<Long> idsImpresiones) {
		logger.warn("Se leerán las impresiones una por una para saltear la que está dando error");
		// Capacity is the id count, but ids that fail are left out, so the result may be shorter.
		// Each failure is logged and shown with its id, and clear is called on the manager before
		// the next id.
		List<Impresion> list = new ArrayList<>(idsImpresiones.size());
		for (Long idImpresion : idsImpresiones) {
			try {
				Impresion impresion = impresionManager.getImpresion(idImpresion);
				list.add(impresion);
			} catch (Exception e) {
				logger.error("Error obteniendo Impresion id " + idImpresion + ": " + e.getMessage(), e);
				NotifierDialog.notify("@@PrintingFailed",
						MessagesManager.tra("@@Couldn'tReadThePrintWithIdIgnoredSoAsNotToBlockTheOthers",
								new String[]
						{ Long.toString(idImpresion)
						}),
						NotificationType.ERROR);
				impresionManager.clear();
			}
		}
		// The manager orders the list, since the per-id reads follow the iteration order of the id
		// collection.
		impresionManager.ordenarImpresiones(list);
		return list;
	}

	@Override
	public int actionExecute(ImpresionActionEvent<ImpresionRow> event) {
		// Returns the number of items the action touched. That is 1 for any start/stop attempt or
		// for a successful retry, assign or rollback, the manager's count for purge, and 0
		// otherwise. Action names are compared ignoring case.
		int rowsAffected = 0;
		ImpresionRow rowImpresion = event.getSource();

		if (event.getAction().equalsIgnoreCase("start")
				|| event.getAction().equalsIgnoreCase("stop")) {
			if (lstDispositivoRow != null
					&& !"***".equals(lstDispositivoRow.getNombre())) {
				Dispositivo dispositivo = lstDispositivoRow.getSource();
				dispositivoManager.refresh(dispositivo);

				// State 1 counts as online here: a device in state 1 is switched offline, and any
				// other state is switched online.
				boolean online = dispositivo.getEstadoDispositivo().intValue() == 1;
				boolean retval;
				// Se cambia el estado del dispositivo
				retval = online ? dispositivoManager.offline(dispositivo) : dispositivoManager.online(dispositivo);

				// Set to 1 whether or not the switch worked. Only a success refreshes the device
				// and its caption.
				rowsAffected = 1;
				if (retval) {
					refreshDispositivo(dispositivo);
					NotifierDialog.notify(dispositivo.getNombre(), online ? "@@OffLine" : "@@OnLine",
							online ? NotificationType.DISCONNECTED : NotificationType.CONNECTED);
				} else {
					NotifierDialog.notify(dispositivo.getNombre(), "ChangeCouldNotBeEffected", NotificationType.WARN);
				}
			} else {
				NotifierDialog.notify("@@Select", "@@YouHaveToSelectAMotor", NotificationType.WARN);
			}
		} else if (event.getAction().equalsIgnoreCase("purge")) {
			if (lstDispositivoRow != null
					&& !"***".equals(lstDispositivoRow.getNombre())) {
				// Purge needs the row's state to be other than 1. For example, a row with state id
				// 1 gets a warning and returns 0.
				if (lstDispositivoRow.getIdEstado().longValue() == 1L) {
					rowsAffected = 0;
					NotifierDialog.notify(lstDispositivoRow.getNombre(), "@@ServiceMustBeOffline", NotificationType.WARN);
				} else {
					rowsAffected = impresionManager.purge(lstDispositivoRow.getSource());
					if (rowsAffected > 0) {
						refreshImpresiones(lstDispositivoRow.getSource());
					}
					// The message depends on the count. Above 1 it is the translated count
					// message, so 3 gives "@@EliminatedPrints" with "3". At 0 or less it is the
					// no-prints key, and exactly 1 gives the single-deletion key.
					NotifierDialog.notify(lstDispositivoRow.getNombre(),
							rowsAffected > 1 ? 
									MessagesManager.tra("@@EliminatedPrints",
									new String[]
					{ Long.toString(rowsAffected)
					}) : rowsAffected < 1 ? "@@NoPrintsFoundToDelete " : "@@AnImpressionWasDeleted"
					, NotificationType.DELETE);
				}
			} else {
				NotifierDialog.notify("@@Select", "@@ServiceMustBeOffline", NotificationType.WARN);
			}
		} else if (event.getAction().equalsIgnoreCase("refresh")) {
			// Refresh reloads both lists. With no selection the job loader gets null, so the job
			// list is set empty.
			refreshDispositivo();
			Dispositivo dispositivo = lstDispositivoRow != null ? lstDispositivoRow.getSource() : null;
			refreshImpresiones(dispositivo);
		} else {
			// Row-level actions take the job from the event's row, and rowImpresion is null when
			// no job row is chosen.
			Impresion imp = rowImpresion != null ? rowImpresion.getSource() : null;
			if (event.getAction().equalsIgnoreCase("retry")) {
				if (rowImpresion != null && imp != null) {
					// Retry puts the job back in the queue. The job list reloads, using the
					// selected device, only when that succeeds.
					rowsAffected = (impresionManager.encolar(imp)) ? 1 : 0;
					if (rowsAffected > 0) {
						refreshImpresiones(lstDispositivoRow.getSource());
					}
					NotifierDialog.notify(rowImpresion.getDescripcion() != null ? rowImpresion.getDescripcion() : rowImpresion.getTipoImpresion(),
							rowsAffected > 0 ? 
									MessagesManager.tra("@@PrintRetryOf",
									new String[]
					{ rowImpresion.getTipoImpresion()
					}) : 
						MessagesManager.tra("@@ItWasNotPossibleToRetryTheImpressionOf",
						new String[]
					{ rowImpresion.getTipoImpresion()
					})
					, rowsAffected > 0 ? NotificationType.INFO : NotificationType.WARN);
				} else {
					NotifierDialog.notify("@@Select", "@@SelectARetainedJob", NotificationType.WARN);
				}
			} else if (event.getAction().equalsIgnoreCase("assign")) {
				if (rowImpresion != null && imp != null) {
					try {
						boolean modificacionOk = false;

						Dispositivo dispositivo = lstDispositivoRow != null ? lstDispositivoRow.getSource() : null;
						// Passes the selected device's print adjustment to the manager, or 0 when
						// no device is selected.
						short ajusteImpresiones = dispositivo != null ? dispositivo.getAjusteImpresiones().shortValue() : (short) 0;

						rowsAffected = impresionManager.impreso(imp, rowImpresion.getCodificacion(), ajusteImpresiones) ? 1 : 0;
						// The value is saved only when the manager marks the job printed and the
						// entered code is not the default receipt number as judged by
						// ValorBase.isNroCpbteDefault.
						if (rowsAffected > 0 && !ValorBase.isNroCpbteDefault(rowImpresion.getCodificacion())) {
							refreshImpresiones(lstDispositivoRow.getSource());

							ValorBase valor = imp.getOperacionValor() != null ? imp.getOperacionValor().getValor() : null;
							if (valor == null) {
								// A missing value throws, which skips the result notice and ends
								// in the warning shown by the catch below.
								throw new ValidationException("@@ImpossibleToSaveValue");
							}
							valor.setCodificacion(rowImpresion.getCodificacion());
							valor.setObjUsuarioModificacion(localSession.getUsuarioSecundario());
							// The edit mark joins the node, the secondary user's alias and the
							// current time, separated by semicolons.
							valor.setMarcaEdicionX("Nodo:" + localSession.getNodoSesion() + ";"
									+ "Usr:" + localSession.getUsuarioSecundario().getAlias() + ";"
									+ (new Date()));
							coreManager.getValorManager().save((Valor) valor);
							modificacionOk = true;
						}
						// Reports success only if the value was saved. A job marked printed with
						// the default code still gets the could-not-assign message, although
						// rowsAffected is 1.
						NotifierDialog.notify(rowImpresion.getDescripcion(),
								modificacionOk ? 
										MessagesManager.tra("@@ReceiptNumberAssigned",
										new String[]
						{ rowImpresion.getCodificacion()
						}) : 
							MessagesManager.tra("@@ReceiptNumberCouldNotBeAssigned",
							new String[]
						{ rowImpresion.getCodificacion()
						})
						, modificacionOk ? NotificationType.INFO : NotificationType.WARN);
					} catch (ValidationException e) {
						logger.error("@@ImpossibleToSaveValue", e);
						NotifierDialog.notify("@@Attention", "@@ImpossibleToSaveValue", NotificationType.WARN);
					}
				} else {
					NotifierDialog.notify("@@Attention", "@@SelectAYellowTicket", NotificationType.WARN);
				}
			} else if (event.getAction().equalsIgnoreCase("delete")) {
				// Delete needs a real device selected as well as a job. When eliminar returns
				// false, no notice is shown.
				if (lstDispositivoRow == null || "***".equals(lstDispositivoRow.getNombre())) {
					NotifierDialog.notify("@@Select", "@@YouMustSelectAService", NotificationType.WARN);
				} else {
					if (rowImpresion != null && imp != null) {
						if (impresionManager.eliminar(imp)) {
							refreshImpresiones(lstDispositivoRow.getSource());
							NotifierDialog.notify("@@Attention", "@@ThePrintoutOfTheIndicatedVoucherHasBeenRemoved", NotificationType.WARN);
						}
					} else {
						NotifierDialog.notify("@@Attention", "@@SelectAYellowTicket", NotificationType.WARN);
					}
				}
			} else if (event.getAction().equalsIgnoreCase("rollback")) {
				if (rowImpresion == null || imp == null) {
					NotifierDialog.notify("@@Attention", "@@SelectAYellowTicket", NotificationType.WARN);
					return rowsAffected;
				}
				StringBuffer sMensaje = new StringBuffer("@@TheReceiptHasOnlineValidationsWithTheFollowingEntities:\n");
				boolean hayValidacion = false;

				// Busca convenios validados OnLine en la operacion
				for (Iterator ovIterator = imp.getOperacionValor().getOperacion().getOperacionesValor().iterator(); ovIterator.hasNext();) {
					OperacionValorBase ov = (OperacionValorBase) ovIterator.next();
					if (ov.getValor() != null && ov.getValor() instanceof Convenio && !ov.getComprobante()) {
						Convenio convenio = (Convenio) ov.getValor();
						if (convenio.isValidadoOnline()) {
							hayValidacion = true;
							sMensaje.append(
									"      "
											+ convenio.getEntidad().getNombre()
											+ "\n");
						}
					}
				}

				// Short-circuits: with no online validation, the question dialog is never opened.
				if (!hayValidacion || OptionDialog.openQuestion("¡ATENCION!",
						sMensaje.toString()
						+ "\n¿Está seguro de que desea continuar?\n\n"
						+ "Si lo hace deberá tratarlas en forma manual.")) {

					// El ROLLBACK requiere autorizacion
					if (!IdentifyController.isAuthorized(
							Display.getCurrent().getActiveShell(),
							"RollBack", Acciones.ROLLBACK.toString())) {
						// Reached when the ROLLBACK authorization asked on the active shell is
						// refused; it returns 0 with nothing changed.
						return rowsAffected;
					}

					if (rowImpresion != null && imp != null) {
						// Por cualquier vale no entregado, no deja hacer
						// ROLLBACK
						for (Iterator valorIterator = imp.getOperacionValor().getOperacion().getOperacionesValor().iterator(); valorIterator.hasNext();) {
							OperacionValorBase operacionValor = (OperacionValorBase) valorIterator.next();
							Valor valor = (Valor) operacionValor.getValor();
							// Any POS voucher value still in the entered state blocks the
							// rollback. An error names the value and its state, and 0 is returned.
							if (valor != null && TipoValor.ID_VALE_POS.equals(valor.getTipoValor().getId())) {
								// Vale POS
								if (valor.isEstadoINGRESADO()) { // Estado es
									// Ingresado
									NotifierDialog.notify("@@ErrorDatos", MessagesManager.tra("@@ValeSinEntregar", new String[]
									{ valor.toString(), valor.getEstado().toString() }), NotificationType.ERROR);
									return rowsAffected;
								}
							}
						}

						// The manager must first mark the operation ignored, and only then is the
						// job rolled back. The job list reloads in either case.
						if (impresionManager.ignorarOperacion(imp.getOperacionValor().getOperacion())) {
							rowsAffected = impresionManager.rollback(imp) ? 1 : 0;
							NotifierDialog.notify(rowImpresion.getDescripcion(),
									rowsAffected > 0 ? 
											MessagesManager.tra("@@TheRollbackOfTheVoucherWasCarriedOut",
											new String[]
							{ rowImpresion.getCodificacion()
							}) : "@@TheRollbackOfTheIndicatedVoucherCouldNotBeCarriedOut"
									, rowsAffected > 0 ? NotificationType.INFO : NotificationType.WARN);
						} else {
							NotifierDialog.notify("@@Attention", "@@ImpossibleToPerformTheIndicatedRollback", NotificationType.WARN);
						}

						refreshImpresiones(lstDispositivoRow.getSource());
					}
				}
			}
		}
		return rowsAffected;
	}

	private void eliminarComprobantesEncolados() {
		// The cut-off is today minus the configured cleaning days, keeping the current time of
		// day. For example, 7 days on the 20th gives the 13th, and 0 days gives now.
		Integer nDias = Parametro.getManagerInstance().getDiasLimpiezaSpool();
		Calendar fechaHasta = Calendar.getInstance();
		fechaHasta.add(Calendar.DATE, -nDias);

		Long totalImpresiones = impresionManager.getTotalImpresionesPendientes(fechaHasta);
		// No pending prints before the cut-off means no dialog at all.
		if (totalImpresiones <= 0) {
			return;
		}

		StringBuffer mensaje = new StringBuffer();
		mensaje.append("Se detectaron ");
		mensaje.append(totalImpresiones.toString());
		mensaje.append(" impresiones ");
		// Uses different wording for 0 days, since there is no age to state.
		if (nDias.equals(0)) {
			mensaje.append(" antiguas.");
		} else {
			mensaje.append(" con más de ");
			mensaje.append(nDias.toString());
			mensaje.append(" días de antigüedad.");
		}

		mensaje.append("\n\n");
		// Shows the built message, then passes it again as the argument of the translated
		// question. Declining leaves everything as it is.
		if (!OptionDialog.openQuestion(MessagesManager.tra("@@Confirmacion"),
				mensaje.toString() + MessagesManager.tra("@@Spool.PreguntaEliminarImpresiones",
						new String[]
				{ mensaje.toString() })
				)) {
			return;
		}

		// Deletion goes through purgeOldQueueData, which takes no date. The cut-off appears only
		// in the count above and in the notice text.
		int rowsDeleted = impresionManager.purgeOldQueueData();
		if (rowsDeleted > 0) {
			NotifierDialog.notify("Atención", "Se eliminaron " + rowsDeleted
					+ " registros antiguos de la tabla impresion anteriores a la fecha "
					+ ApplicationConfigurationsFormatters.DATE_TIME_FORMAT.format(fechaHasta.getTime()),
					NotificationType.WARN);
		} else {
			NotifierDialog.notify("Atención", "No se eliminaron registros antiguos.", NotificationType.WARN);
		}
	}

}
