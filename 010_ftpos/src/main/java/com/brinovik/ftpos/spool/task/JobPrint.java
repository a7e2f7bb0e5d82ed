/*
 * Polls the print queue of one device on a fixed schedule and sends each pending job to a printer
 * service, writing the outcome back onto the job. The constructor schedules the instance on the
 * given executor, so each call to run is one poll. A poll checks the device and sales point, loads
 * the jobs, and passes each one through checks for its parent, reprint, cancellation, offline
 * state and consistency. It then picks a service and calls doPrint. Every change is written
 * through the print manager with save then flush, and the listener is called before each print,
 * after it, and on errors. The thread running a poll is kept under a lock, so destroy can cancel
 * the schedule, stop the loop between jobs and join that thread.
 */
package com.brinovik.ftpos.spool.task;

import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.report.IReportManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.prototipo.manager.IPrototipoCoreManager;
import com.brinovik.ftpos.spool.Activator;
import com.brinovik.ftpos.spool.fiscal.service.FiscalServiceBase;
import com.brinovik.ftpos.spool.impl.LogTiemposDemora;
import com.brinovik.ftpos.spool.manager.IDispositivoManager;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.spool.message.ResponseBase;
import com.brinovik.ftpos.spool.model.Impresion;
import com.brinovik.ftpos.spool.nofiscal.service.NoFiscalService;
import com.brinovik.ftpos.spool.nofiscal.service.NoFiscalServicePdf;
import com.brinovik.ftpos.spool.nofiscal.service.RawService;
import com.brinovik.ftpos.spool.nofiscal.service.TextService;
import com.brinovik.ftpos.spool.service.PrinterServiceBase;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.sucursal.modelo.Dispositivo;
import com.brinovik.ftweb.operaciones.modelo.OperacionValorBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;

/**
 * Extends TimerTask so the instance is a Runnable that can be passed to scheduleAtFixedRate. The
 * unchecked warning comes from casting the future that the executor returns.
 */
@SuppressWarnings("unchecked")
public class JobPrint extends TimerTask {

	private transient Logger logger = Logger.getLogger(JobPrint.class);
	
	/**
	 * This manager and the print manager below are taken from the report manager in the
	 * constructor, so reportManager must not be null.
	 */
	private final IDispositivoManager dispositivoManager;
	private final IImpresionManager impresionManager;
	private final IReportManager reportManager;
	private final ILocalSession session;
	private final IPrototipoCoreManager prototipoCoreManager;
	private final ICoreManager coreManager;
	/**
	 * Called before each job through prePrint, whose returned operation value is used for the rest
	 * of that job. It is also called after printing through postPrint, and for any throwable that
	 * ends a poll or a parent search.
	 */
	private final JobPrintListener eventNotification;
	/**
	 * The one device this task serves. It is read again from the device manager at the start of
	 * each poll and before each job, so a change in the device's state is seen during the loop.
	 */
	private final long idDispositivo;
	
	/**
	 * Future returned by the executor. destroy cancels it and sets it to null, so getSchedule
	 * returns null after destroy.
	 */
	private ScheduledFuture<JobPrint> schedule;
	/**
	 * Thread running a poll right now, or null between polls. run sets it at the start and clears
	 * it in finally, and destroy clears it. Both do this only under sync, and run checks it before
	 * each job.
	 */
	private Thread current;
	/**
	 * Private lock for current, so run and destroy on different threads see each other's writes.
	 */
	private final Object sync = new Object();
	
	/**
	 * Scheduling is the last step, after every field is set, because the executor may start run on
	 * another thread once delay (in milliseconds) has passed. With scheduleAtFixedRate, runs of
	 * the same task never overlap, so a slow poll delays the next one.
	 */
	public JobPrint(ScheduledExecutorService threadPool, ILocalSession session, JobPrintListener eventNotification, IReportManager reportManager, IPrototipoCoreManager prototipoCoreManager, ICoreManager coreManager, long idDispositivo, long delay, long period) {
        
		logger.info(String.format("Arrancando Dispositivo %d...", idDispositivo));
		
		this.session = session;
		this.eventNotification = eventNotification;
		this.reportManager = reportManager;
		this.impresionManager = reportManager.getImpresionManager();
		this.dispositivoManager = reportManager.getDispositivoManager();
		this.idDispositivo = idDispositivo;
		this.prototipoCoreManager = prototipoCoreManager;
		this.coreManager = coreManager;

		// The cast is unchecked because the executor returns a ScheduledFuture of an unknown type.
		this.schedule = (ScheduledFuture<JobPrint>) threadPool.scheduleAtFixedRate(this, delay, period, TimeUnit.MILLISECONDS);
	}

	public ScheduledFuture<JobPrint> getSchedule() {
		return schedule;
	}
	
	public long getDispositivoID(){
		return this.idDispositivo;
	}
	
	@Override
	public void run() {
		
		// Declared outside the try so finally can stop the last service created. Each printed job
		// replaces it.
		PrinterServiceBase printerService = null;
		synchronized (sync) {
			this.current = Thread.currentThread();
		}
		
		try {
			
			// Starts a named timing mark. New marks are started after the query and after each
			// printed job.
			LogTiemposDemora.inicio("Tiempo muerto entre Impresiones");
			
			Dispositivo dispositivo = this.dispositivoManager.findById(this.idDispositivo);

			// A missing device, or one assigned to another sales point, ends the whole JVM with
			// status 4, not only this task.
			if(dispositivo == null){
				this.logger.fatal("Dispositivo inválido: " + this.idDispositivo);
				System.exit(4);
			}
			
			// Ids are compared as primitive long values, so equal ids held in separate Long
			// objects still match.
			if(this.session.getPuestoVenta().getId().longValue() != dispositivo.getPuestoVenta().getId().longValue()){
				this.logger.fatal("Intentó iniciar en el Puesto \"" + this.session.getPuestoVenta().getNombre() + "\"" + " un motor asignado al Puesto \"" + dispositivo.getPuestoVenta().getNombre() + "\"");
				this.logger.fatal("Imposible levantar el motor en este puesto. Verificar el puesto de venta y la configuracion del dispositivo.");
				System.exit(4);
			}
			
			// Actualizar las impresiones dependientes antes de obtener las impresiones
			this.impresionManager.actualizarImpresionesDependientes(dispositivo);
			
			// Jobs of this device in states 2 and 1 (queued or in progress, per the log below).
			// The result is never null; it is an empty list on error.
			List<Impresion> impresiones = getImpresiones(this.idDispositivo, (short) 2, (short) 1);
			
			this.logger.debug("Se encontraron " + impresiones.size() + " impresiones encoladas o en curso.");
			LogTiemposDemora.inicio("Tiempo de búsqueda del listado de Impresiones");
			
			// Read once per poll and added to every response text written below.
			String VersionSpool = Activator.getVersion();
			
			for (Impresion impresion : impresiones) {

				// Every job must have a print type, or the poll ends in the catch below.
				final Long idTipoImpresion = impresion.getTipoImpresion().getId();
				// Las impresiones de tipo 1, 2, 4 u 8 que quedaron en curso se marcan como fallidas
				if (impresion.getEstadoImpresion().shortValue() == 1
						&& (idTipoImpresion.equals(1L)
						|| idTipoImpresion.equals(2L)
						|| idTipoImpresion.equals(4L)
						|| idTipoImpresion.equals(8L))) {

					// A job of these types that is still in state 1 when the poll reads it is
					// marked failed instead of retried. Jobs of other types in state 1 go on
					// through the checks.
					this.impresionManager.registrarFallido(impresion);
					this.logger.debug("No se pudo imprimir y se marco en AMARILLO la impresion: " + impresion.getId());
					continue;
				}
				
				// verificar la impresion padre
				Impresion padre = impresion.getPadre();

				// Inicializar las impresiones para la jerarquia de la operacion
				if (impresion.getOperacionValor() != null) {
					// Loads the value and its voucher so their fields can be read below. getValor
					// must not be null whenever an operation value is present.
					this.impresionManager.initialize(impresion.getOperacionValor().getValor(), impresion.getOperacionValor().getValor().getComprobante());
				}
				
				// Si es un valor dependiente buscar el origen en toda la jerarquia de impresiones:
				// Ej: Comprobante <- Traza Control  <- Valija  <- Centralizacion
				if (padre == null && impresion.getOperacionValor() != null && impresion.getOperacionValor().getValor().getComprobante() != null) {
					try {
						// Finds the jobs whose operation value refers to this job's voucher,
						// sorted by fechaCreacion with the given direction flag. The first
						// candidate that passes the filters becomes the parent.
						List<Impresion> impresionesCbtePadre = this.impresionManager.find(
								"operacionValor.valor",
								impresion.getOperacionValor().getValor().getComprobante(), "fechaCreacion", false);
						
						for (Impresion impresionPadre : impresionesCbtePadre) {
						
							// Si es operación de reimpresión de comprobantes, no hay que buscar otro padre.
							if (TipoOperacion.ID_POS_REIMPRIMIR_COMPROBANTES.equals(impresion.getOperacionValor().getOperacion().getTipoOperacion().getId())) {
								// This condition depends only on the current job, so a reprint
								// operation never gets a parent from this search.
								continue;
							}
							
							// Si ya tiene padre no lo tomo
							if (impresionPadre.getPadre() != null) {
								continue;
							}
							
							// Las impresiones en estado 4 u 8 no pueden ser el padre
							if (impresionPadre.getEstadoImpresion().shortValue() == 4
									|| impresionPadre.getEstadoImpresion().shortValue() == 8) {
								continue;
							}
							
							// Example: candidates in state 8, then one in state 2 that has its own
							// parent, then one in state 3. The third becomes the parent, and the
							// failed-parent branch below holds this job.
							padre = impresionPadre;
							break;
						}
					} catch (Throwable e) {
						// A failed search is reported to the listener, and processing goes on with
						// padre still null.
						this.eventNotification.errorPrint(e);
					}
				}

				// Si la operacion tiene un comprobante padre:
				if (padre != null) {

					// Initializes the job's stored parent link, which can be null when padre came
					// from the search. padre itself is initialized on the next line.
					this.impresionManager.initialize(impresion, impresion.getPadre());
					this.impresionManager.initialize(padre, padre.getOperacionValor());
					
					// verifico si falló la impresión del padre
					if (padre.getEstadoImpresion().shortValue() == 3
							|| padre.getEstadoImpresion().shortValue() == 7) {

						// A parent in state 3 or 7 puts this job into state 3, with a message
						// naming the parent's sales point, amount and number, and the job is
						// skipped. A job whose stored parent is this one is then held in the same
						// way on its own turn.
						String rtaImpresora = "Falló la impresión del comprobante padre";
						if (padre != null) {
							rtaImpresora += " en " + padre.getPuestoVenta().getNombre();
							rtaImpresora += " de $ " + padre.getOperacionValor().getValor().getMontoPrincipal().toString();
							rtaImpresora += " Nro. " + padre.getOperacionValor().getValor().getCodificacion();
						}
						
						rtaImpresora += ". Se retiene.";
						rtaImpresora += " Versión Spool:" + VersionSpool;
						impresion.setRespuestaImpresora(rtaImpresora);
						impresion.setEstadoImpresion((short) 3);
						// Saved and flushed right away, so the state is written before the next
						// job is handled and before any later throwable ends the poll.
						this.impresionManager.save(impresion);
						this.impresionManager.flush();
						this.logger.debug("No se pudo imprimir " + impresion.getId() + " pues su padre " + padre.getId() + " no está impreso. Se retiene");
						continue;
						
					} else {
						
						// Applies to a parent in state 2, 1 or 6. A job without a voucher is
						// skipped, and a job whose parent still has the default voucher number is
						// left pending. Parents in any other state that is not 3 or 7 fall through
						// to printing.
						if (padre.getEstadoImpresion().shortValue() == 2
								|| padre.getEstadoImpresion().shortValue() == 1
								|| padre.getEstadoImpresion().shortValue() == 6) {
							
							// Skipped with no message and no state change, so it is read again on
							// the next poll.
							if (impresion.getOperacionValor() == null || impresion.getOperacionValor().getValor().getComprobante() == null) {
								continue;
							}
								
							// Si el comprobante padre aún tiene el número por defecto
							if (padre.getOperacionValor().getValor().isCodificacionNroCpbteDefault()) {
								
								this.logger.warn("No se imprimió " + impresion.getId() + " pues su padre " + padre.getId() + " está pendiente de imprimirse. Se deja pendiente.");
								
								String rtaImpresora = "Comprobante padre en " + padre.getPuestoVenta().getNombre();
								rtaImpresora += ", de $ " + padre.getOperacionValor().getValor().getMontoPrincipal().toString();
								rtaImpresora += " Nro. " + padre.getOperacionValor().getValor().getCodificacion();
								rtaImpresora += ". Pendiente de Impresión.";
								rtaImpresora += " Versión Spool:" + VersionSpool;
								
								this.logger.debug(rtaImpresora);
								
								impresion.setRespuestaImpresora(rtaImpresora);
								// Only the message changes, not the state, so the job stays in the
								// queue and is retried on a later poll.
								this.impresionManager.save(impresion);
								this.impresionManager.flush();
								
								continue;
							}
							
						} //if del estado del padre
						
					}
					
				}

				/*
                 * Validar si la impresión que se intenta iniciar es una REIMPRESIÓN
                 * Si tiene impresiones anteriores sin terminar de emitir
                 * se debe cancelar y avisar que no se puede emitir la Reimpresión 
                 */
				 Impresion reimpresion;
				
                // A reprint is blocked while any earlier job for the same operation value is in
                // state 2, 1, 3, 7 or 6. The message is written on each such earlier job, not on
                // the reprint, and the reprint keeps its state.
                if (BooleanUtils.isTrue(impresion.getReimpresion())) {
                    boolean ignorar = false;
                    reimpresion = impresion;
                    //IMPRESIONES DEL PADRE
                    final List<Impresion> impresionesPadre = this.impresionManager.find(this.impresionManager.map("operacionValor", reimpresion.getOperacionValor()));
                    
                    for (final Impresion impPadre : impresionesPadre) {
                        // Only jobs created strictly before the reprint count. The reprint itself
                        // is in the list but is left out because before is false for equal dates.
                        if (impPadre.getFechaCreacion().before(reimpresion.getFechaCreacion())) {
                            final Short estadoImpresion = impPadre.getEstadoImpresion();
                            if (estadoImpresion.equals((short) 2) || estadoImpresion.equals((short) 1) || estadoImpresion.equals((short) 3) || estadoImpresion.equals((short) 7) || estadoImpresion.equals((short) 6)) {
                                this.logger.warn("No se puede emitir la Reimpresión, existen impresiones anteriores pendientes.");
                                ignorar = true;
                                this.impresionManager.initialize(impPadre, impPadre.getOperacionValor());
                                String rtaImpresora = "Impresiones anteriores Pendientes en " + impPadre.getPuestoVenta().getNombre();
                                rtaImpresora = rtaImpresora + ", de $ " + impPadre.getOperacionValor().getValor().getMontoPrincipal().toString(); 
								rtaImpresora = rtaImpresora + " Nro. " + impPadre.getOperacionValor().getValor().getCodificacion(); 
								rtaImpresora = rtaImpresora + ". Pendiente de Impresión.";
								rtaImpresora = rtaImpresora + " Versión Spool:" + VersionSpool;
                                this.logger.debug(rtaImpresora);
                                impPadre.setRespuestaImpresora(rtaImpresora);
                                this.impresionManager.save(impPadre);
                                this.impresionManager.flush();
                            }
                        }
                    }
                    if (ignorar) {
                        continue;
                    }
                    // Reloads the job by id and initializes its operation value, and printing goes
                    // on with the reloaded object.
                    impresion = this.impresionManager.findById(impresion.getId());
                    this.impresionManager.initialize(impresion, impresion.getOperacionValor());
                }

				// Si el thread fue cancelado. No se continua procesando esta primer impresión
				synchronized (sync) {
					// destroy sets current to null, so this check ends the loop between jobs once
					// destroy has run.
					if (current == null) {
						break;
					}
				}

				// Si el dispositivo fue puesto OFFLINE no seguir procesando las Impresiones
				Dispositivo disp = this.dispositivoManager.findById(dispositivo.getId());
				if (disp.getEstadoDispositivo().shortValue() == 0) {
					this.logger.debug("El dispositivo " + disp.getId() + " que intenta imprimir " + impresion.getId() + " se encuentra OFFLINE. - Versión Spool: " + VersionSpool);
					String rtaImpresora = "Dispositivo OFFLINE.";
					rtaImpresora = rtaImpresora + " Versión Spool:" + VersionSpool;
					impresion.setRespuestaImpresora(rtaImpresora);
					this.impresionManager.save(impresion);
					this.impresionManager.flush();
					break;
				}

				// The value returned here is used for validation, the voucher check and printing.
				// The cast assumes the job's operation value is an OperacionValor, and it is null
				// for jobs without one.
				OperacionValorBase operacionValor = this.eventNotification.prePrint(this.impresionManager, (OperacionValor) impresion.getOperacionValor());

				if(validarParaImprimir(operacionValor)){
					// Se realizan todas las validaciones y si hay error de inconsistencia no permito imprimir
					StringBuffer advertencias = new StringBuffer();
					StringBuffer erroresInconsistencia = new StringBuffer();

					// getErrors fills the two buffers. Warnings are ignored here, while any errors
					// or inconsistency errors mark the job failed and are written into its
					// message. Example: errors "X" and inconsistency "Y" give the version line,
					// then X, then Y, each on its own line.
					String errors = this.coreManager.getOperacionManager().getErrors((Operacion) operacionValor.getOperacion(),
							advertencias, erroresInconsistencia, null, true);

					if (StringUtils.isNotBlank(errors) || StringUtils.isNotBlank(erroresInconsistencia.toString())) {
						String rtaImpresora = "Versión Spool:" + VersionSpool + "\n";
						rtaImpresora += errors;
						if (StringUtils.isNotBlank(erroresInconsistencia.toString())) {
							rtaImpresora += "\n" + erroresInconsistencia.toString();
						}
						impresion.setRespuestaImpresora(rtaImpresora);
						this.impresionManager.registrarFallido(impresion);
						this.impresionManager.save(impresion);
						this.impresionManager.flush();
						this.logger.debug(rtaImpresora);
						System.out.println(rtaImpresora);
						continue;
					}
				}

				// Si se trata de un valor dependiente verificar que el comprobante padre esté numerado.
				// Si el comprobante no tiene nº no se puede imprimir
				// Se deja pendiente.
				ValorBase comprobantePadre = null;
				// Jobs without an operation value or valor skip the voucher check.
				if (operacionValor != null && operacionValor.getValor() != null) {
					comprobantePadre = operacionValor.getValor().getComprobante(); 
				}
				
				// A voucher whose codification is this all-nines string is treated as having no
				// number yet, as the log says. The job keeps its state and is retried on a later
				// poll.
				if (comprobantePadre != null && StringUtils.equals(comprobantePadre.getCodificacion(), "9999999999999999")) {
					this.logger.warn("No se imprimió " + impresion.getId() + " pues el comprobante padre (valor " + comprobantePadre.getId() + ") no tiene número. Se deja pendiente.");
					
					String rtaImpresora = "Valor padre " + comprobantePadre.getId();
					rtaImpresora += ", de $ " + comprobantePadre.getMontoPrincipal().toString();
					rtaImpresora += " sin número.";
					rtaImpresora += " Versión Spool:" + VersionSpool;
					
					impresion.setRespuestaImpresora(rtaImpresora);
					this.impresionManager.save(impresion);
					this.impresionManager.flush();
					
					this.logger.debug(rtaImpresora);
					
					continue;
				}
				
				this.logger.debug("Se imprime: " + impresion.getId());

				// Uses the same order that doPrint uses to pick the imprimir overload: raw data,
				// then a positive template version (PDF), then a template without an operation
				// value (text), then fiscal or non-fiscal by device. Example: a job with both raw
				// data and a template version gets the raw service.
				if (impresion.getRaw() != null) {
					printerService = new RawService(dispositivo, this.impresionManager, this.coreManager, this.prototipoCoreManager);
				} else if (impresion.getVersionPlantilla() != null && impresion.getVersionPlantilla().shortValue() > 0) {
					printerService = new NoFiscalServicePdf(dispositivo, this.reportManager, this.coreManager, this.prototipoCoreManager);
				} else if (impresion.getPlantilla() != null && impresion.getOperacionValor() == null) {
					printerService = new TextService(dispositivo, this.coreManager, this.prototipoCoreManager);
				} else if (Dispositivo.isFiscal(dispositivo)) {
					printerService = FiscalServiceBase.newInstance(impresion, dispositivo, this.reportManager, this.coreManager, this.prototipoCoreManager);
				} else {
					printerService = new NoFiscalService(dispositivo, this.reportManager, this.coreManager, this.prototipoCoreManager);
				}

				doPrint(printerService, dispositivo, impresion, (OperacionValor) operacionValor);

				LogTiemposDemora.inicio("Tiempo de Impresión del comprobante");
			}
			

		} catch (Throwable e) {
			// Any throwable ends the poll and goes to the listener. This matters because the
			// executor runs a fixed-rate task no more after it throws.
			this.eventNotification.errorPrint(e);
			if (logger.isDebugEnabled()) {
				logger.debug(e.getMessage(), e);
			}
		} finally {
			// Stops the last service created, which doPrint has already stopped after a successful
			// start. A failure here is only logged.
			if (printerService != null) {
				try {
					printerService.stop();
				} catch (Throwable e) {
					if (logger.isDebugEnabled()) {
						logger.debug(e.getMessage(), e);
					}
				}
			}
			
			synchronized (sync) {
				// Clears the thread under the lock, so a later destroy that finds null returns
				// without joining.
				this.current = null;
			}
		}
	}
	
	/**
	 * Returns an empty list when nothing matches. If reading the ids fails, the error is logged
	 * and an empty list is returned.
	 */
	private List<Impresion> getImpresiones(Long idDispositivo, Short... estados){
		// Ids are read first and then loaded in one call. If that call fails, the ids are loaded
		// one at a time so that one unreadable job does not block the others.
		List<Impresion> list = null;

		try{
			Set<Long> idsImpresiones = this.impresionManager.getIdsImpresiones(idDispositivo, estados);
			
			try{
				list = this.impresionManager.getImpresiones(idsImpresiones);
			}
			catch (Exception e) {
				// clear is called before falling back to one-by-one loading, and also in the outer
				// catch before returning empty.
				this.impresionManager.clear();
				final String error = "Error al obtener las impresiones: " + e.getMessage();
				logger.error(error, e);

				// Leer una por una para saltear la que falla
				list = getImpresionesSinErrores(idsImpresiones);
			}
			
		} catch (Exception e) {
			this.impresionManager.clear();
			final String error = "Error al obtener las impresiones: " + e.getMessage();
			logger.error(error, e);
		}
		
		if(list == null){
			// This empty list is immutable, so callers must not add to it.
			list = Collections.emptyList();
		}

		return list;
	}
	
	/**
	 * True only when the job has a template and its type id is 27, 31, 32 or 33. The type id is
	 * read before any null test, so impresion must not be null.
	 */
	private boolean esComprobantePreparacionV5(final Impresion impresion) {
		Long idTipoImpresion = impresion.getTipoImpresion().getId();
		
        if (impresion != null && impresion.getPlantilla() != null && (idTipoImpresion.equals(27L) || idTipoImpresion.equals(31L)
                || idTipoImpresion.equals(32L) || idTipoImpresion.equals(33L))) {
            return true;
        }
        return false;
    }
	
	/**
	 * Loads each id on its own. A failure is logged, clear is called, and that job is marked
	 * failed with the full stack trace, so the list can be shorter than the ids. The print manager
	 * then orders the list before it is returned.
	 */
	private List<Impresion> getImpresionesSinErrores(final Collection<Long> idsImpresiones) {

		this.logger.warn("Se leerán las impresiones una por una para saltear la que está dando error");
		
		final List<Impresion> list = new ArrayList<Impresion>(idsImpresiones.size());
		
		for (Long idImpresion : idsImpresiones) {

			try {
				Impresion impresion = this.impresionManager.getImpresion(idImpresion);
				list.add(impresion);
			} catch (Exception e) {
				
				final String error = "Error obteniendo Impresion id " + idImpresion + ": " + e.getMessage();
				this.logger.error(error, e);
				
				// Establecer error sobre la impresión
				this.impresionManager.clear();
				// Marked by id because the entity itself could not be loaded. The log below names
				// the resulting state as 7.
				this.impresionManager.registrarFallido(idImpresion, ExceptionUtils.getFullStackTrace(e));
				
				this.logger.warn("Se marcó con ESTADO_AMARILLO (7) la Impresion id " + idImpresion);
				
			}
		}


		this.impresionManager.ordenarImpresiones(list);
		
		return list;
	}
	
	/**
	 * Decides whether the consistency check runs before printing. It runs only for vouchers that
	 * are not reprints by type description, are not fiscal, have one of the nine listed value
	 * types, and are not a POS credit note tied to another voucher. Any exception returns false,
	 * so the job is printed without this check.
	 */
	private boolean validarParaImprimir(final OperacionValorBase operacionValor) {
		try {
			
			if (operacionValor == null) {
				return false;
			}
			
			if (BooleanUtils.isNotTrue(operacionValor.getComprobante())) {
				return false;
			}
			
			// Matches any type description that contains REIMPRI in any letter case, for example
			// "Reimprimir comprobantes".
			if (StringUtils.containsIgnoreCase(operacionValor.getOperacion().getTipoOperacion().getDescripcion(), "REIMPRI")) {
				return false;
			}
			
			final ValorBase valor = operacionValor.getValor();
			// Only S, in either case, counts as fiscal. Blank or other values go on.
			if (StringUtils.isNotBlank(valor.getEsFiscal()) && valor.getEsFiscal().equalsIgnoreCase("S")) {
				return false;
			}
			
			final Long idTipoValor = valor.getTipoValor().getId();
			final List<Long> tiposQueSeValidan = Arrays.asList(
					TipoValor.ID_TICKET_DE_VENTA_POS,
					TipoValor.ID_FACTURA_DE_VENTA_POS,
					TipoValor.ID_TRANSFERENCIA_A_SUCURSAL,
					TipoValor.ID_PRESUPUESTO,
					TipoValor.ID_NOTA_DE_CREDITO_POS,
					TipoValor.ID_NOTA_DE_DEBITO_POS,
					TipoValor.ID_FACTURA_DE_CREDITO_MIPYME,
					TipoValor.ID_NOTA_DE_CREDITO_MIPYME,
					TipoValor.ID_NOTA_DE_DEBITO_MIPYME
				);
			
			if (!tiposQueSeValidan.contains(idTipoValor)) {
				return false;
			}
			
			// A POS credit note linked to another voucher is not checked, while a standalone one
			// is.
			if (TipoValor.ID_NOTA_DE_CREDITO_POS.equals(idTipoValor) && valor.getComprobante() != null) {
				return false;
			}
			
		} catch (Exception e) {
			if (this.logger.isDebugEnabled()) {
				this.logger.debug("Error al Validar comprobantes: " + e.getMessage(), e);
			}
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Records one of four outcomes. A failed start or a null response holds the job, a response
	 * without an exception marks it printed, an exception flagged as a yellow ticket marks it
	 * failed, and any other exception holds it.
	 */
	protected void doPrint(PrinterServiceBase printerService, Dispositivo dispositivo, Impresion impresion, OperacionValor operacionValor) throws ValidationException{
		String VersionSpool = Activator.getVersion();
		
		// Armar una descripción de la impresión para los mensajes
		StringBuilder descripcion = new StringBuilder(); 
		// Each part of the description sits in its own try, so a missing related object only drops
		// that part. Example: type Venta, node N1, sales point P and user U give "Venta Creado en
		// N1 Puesto P el <date> Usuario U".
		try {
			if (operacionValor != null) {
				descripcion.append(operacionValor.getOperacion().getTipoOperacion().getDescripcion());
			}
		} catch (Exception e) {
			this.logger.error(e);
		}

		try {
			if (impresion.getNodoCreacion() != null) {
				descripcion.append(" Creado en ");
				descripcion.append(impresion.getNodoCreacion());
			}
		} catch (Exception e) {
			this.logger.error(e);
		}
		try {
			descripcion.append(" Puesto ");
			descripcion.append(impresion.getPuestoVenta());
		} catch (Exception e) {
			this.logger.error(e);
		}
		
		try {
			if (operacionValor != null) {
				descripcion.append(" el ");
				descripcion.append(operacionValor.getOperacion().getFechaCreacion().getTime().toString());
			}
		} catch (Exception e) {
			this.logger.error(e);
		}
		try {
			if (impresion.getObjUsuarioCreacion() != null) {
				descripcion.append(" Usuario " + impresion.getObjUsuarioCreacion().toString());
			} else if (impresion.getUsuarioCreacion() != null) {
				descripcion.append(" Usuario " + impresion.getUsuarioCreacion().toString());
			}
		} catch (Exception e) {
			this.logger.error(e);
		}

		// When start fails, the job is held without being marked in progress, postPrint is not
		// called, and run's finally stops the service.
		if (!printerService.start()) {
			descripcion.append("No se pudo iniciar el Servicio de Impresión.");
			String rtaImpresora = "Imposible imprimir " + descripcion + ". Se retiene."; 
			rtaImpresora = rtaImpresora + "Versión Spool:" + VersionSpool;
			impresion.setRespuestaImpresora(rtaImpresora);
			this.impresionManager.retener(impresion);
			this.impresionManager.save(impresion);
			this.impresionManager.flush();
			
			this.logger.error("Imposible imprimir " + descripcion + ". Se retiene.");
			this.logger.debug(rtaImpresora);
			
		} else {

			// Records which device printed and marks the job in progress before any output is
			// sent.
			impresion.setDispositivoImpresion(dispositivo.getId());
			this.impresionManager.encurso(impresion);
			ResponseBase response = null;
			// Stays true only for raw and operation-value jobs. For those, a successful print
			// clears the template when the device's print mode is set to imprimir.
			boolean sePuedeBorrarPlantilla = true;

			if (impresion.getRaw() != null) {
				response = printerService.imprimir(impresion, impresion.getRaw());
			} else if (impresion.getVersionPlantilla() != null && impresion.getVersionPlantilla().shortValue() > 0) {
				response = printerService.imprimir(impresion);
				sePuedeBorrarPlantilla = false;
			} else if (impresion.getPlantilla() != null && impresion.getOperacionValor() == null) {
				response = printerService.imprimir(impresion, impresion.getPlantilla());
				sePuedeBorrarPlantilla = false;
			} else {
				response = printerService.imprimir(impresion, operacionValor);
			}

			// Each failure path writes a message that includes the version. The exception cases
			// also add the full stack trace.
			if (response == null) {

				String rtaImpresora = "Imposible imprimir " + descripcion + ". " + "Se retiene.";
				rtaImpresora = rtaImpresora + "Versión Spool:" + VersionSpool;
				impresion.setRespuestaImpresora(rtaImpresora);
				this.impresionManager.retener(impresion);
				this.impresionManager.save(impresion);
				this.impresionManager.flush();
				
				this.logger.error("Imposible imprimir " + descripcion + ". " + "Se retiene.");
				this.logger.debug(rtaImpresora);
				System.out.println(rtaImpresora);

			} else if (response.getException() == null) {

				impresion.setRespuestaImpresora("Impreso correctamente. Versión Spool:" + VersionSpool);
				if(sePuedeBorrarPlantilla){
					if(dispositivo.isModoImpresionImprimir()){
						impresion.setPlantilla(null);
					}
				}
				
				// The device's print adjustment is passed as a short, so getAjusteImpresiones must
				// not be null.
				this.impresionManager.impreso(impresion, dispositivo.getAjusteImpresiones().shortValue());
				this.impresionManager.save(impresion);
				this.impresionManager.flush();
				
				this.logger.info("Impreso correctamente. Versión Spool:" + VersionSpool);
				
			} else if (response.getEsTicketAmarillo()) {

				impresion.setRespuestaImpresora("Imposible imprimir " + descripcion + ". Se genera tique amarillo."
				+ "\nVersión Spool:" + VersionSpool + "\n" + ExceptionUtils.getFullStackTrace(response.getException()));
				this.impresionManager.registrarFallido(impresion);
				this.impresionManager.save(impresion);
				this.impresionManager.flush();
				
				this.logger.error("Imposible imprimir " + descripcion + ". " + "Se genera tique amarillo.", response.getException());
				System.out.println("Imposible imprimir " + descripcion + ". " + "Se genera tique amarillo.");

			} else {
				
				// Falla la impresion y se retiene los comprobantes
				impresion.setRespuestaImpresora("Imposible imprimir " + descripcion + ". Se retiene."
				+ "\nVersión Spool:" + VersionSpool + "\n" + ExceptionUtils.getFullStackTrace(response.getException()));
				this.impresionManager.retener(impresion);
				this.impresionManager.save(impresion);
				this.impresionManager.flush();
				
				this.logger.error("Imposible imprimir " + descripcion + ". " + "Se retiene.", response.getException());
				System.out.println("Imposible imprimir " + descripcion + ". " + "Se retiene." + response.getException());
			}

			// Stopped for every outcome that reaches here, before the listener runs. run's finally
			// stops it again.
			printerService.stop();

			// postPrint receives null when the service returned no response.
			this.eventNotification.postPrint(operacionValor, response);

			// A response that asks to hold the printer sets the device offline. run then ends the
			// poll at the next job's device check.
			if (response != null && response.holdPrinter()) {
				this.dispositivoManager.offline(dispositivo);
				return;
			}
		}
	}
	
	/**
	 * Cancels future runs and interrupts a running one (cancel with true), then clears current and
	 * waits for that thread. With no poll running, it returns right after cancelling, before the
	 * final log. A second call throws, because schedule is already null.
	 */
	public void destroy(){
		logger.warn(String.format("Finalizando Dispositivo %d...", this.idDispositivo));
		schedule.cancel(true);
		schedule = null;
		
		Thread aux = null;
		// The read and the clear happen under one lock, so run sees null at its next check.
		synchronized (sync) {
			if (this.current == null) {
				return;
			}
			aux = this.current;
			this.current = null;
		}
		
		if (aux.isAlive()) {
            try {
				// join has no timeout, so the caller waits until the running poll's finally block
				// has completed.
				aux.join();
			} catch (InterruptedException e) {
				// If the waiting thread is interrupted, the error is logged and the method goes on
				// to the final log line.
				this.logger.error(String.format("Imposible finalizar Dispositivo %d", this.idDispositivo));
			}
        }
		
		logger.warn(String.format("Finalizado Dispositivo %d...", idDispositivo));
	}
}
