package com.brinovik.ftpos.plugin.ventas.operacion;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.auditoria.AuditoriaSaveEvent;
import com.brinovik.ftpos.commons.device.DeviceErrorNotifierHelper;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.exception.ConcurrencyException;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVenta;
import com.brinovik.ftpos.plugin.ventas.itemvalor.ItemValorController;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.plugin.ventas.model.TipoOperacionVentaProvider;
import com.brinovik.ftpos.plugin.ventas.operacion.event.OperacionLoad;
import com.brinovik.ftpos.plugin.ventas.validaciononline.IValidadorOnline;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.operaciones.tipoOperacion.modelo.TipoOperacionBase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class OperacionController {

	private transient Logger logger = Logger.getLogger(OperacionController.class);

	private OperacionModel modelFacturador;
	private ICoreManager coreManager;
	private TipoOperacionVentaProvider tipoOperacionProvider;
	private ILocalSession localSession;
	private IImpresionManager impresionManager;

	@Autowired
	private IValidadorOnline simpleReciboTarjetaValidator;
	@Autowired
	private IValidadorOnline validadorOnlineMedioDePagoWebService;
	
	Operacion operacionIgnorar;
	private Operacion temporalDeControlParcial;


    private boolean grabarOperacion(OperacionModel model, TipoOperacion.FormaCierre formaCierre, boolean guardarEventosAInformar) {
        final int MAX_RETRIES = 4;

        boolean esRecibo = model.getOperacion().getTipoOperacion().isTipoOperacionIngresarRecibo();
        boolean esAnulaRecibo = model.getOperacion().isAnulacionReciboACliente();
        esRecibo = esRecibo || esAnulaRecibo;
        // Recibos and recibo anulaciones are saved without their items valor.
        boolean grabarItemsValor = !esRecibo;

        // Done once, before the retry loop: the transfer's client is replaced by the one returned
        // for its relation with the nodo.
        if (TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL.equals(model.getOperacion().getTipoOperacion().getId())) {
            Entidad cliente = model.getComprobante().getEntidadHeavy();
            cliente = getCoreManager().getGenericEntidadManager().getAppropriateClienteByEntidadRelacionWithNodo(cliente);
            model.getComprobante().setEntidadHeavy(cliente);
        }
        int retries = 0;
        // Up to five attempts, since retries runs from 0 to MAX_RETRIES inclusive. A
        // ValidationException stops at once. A concurrency failure on the last attempt is reported
        // and ends the loop. Any other failure waits and tries again.
        while (retries <= MAX_RETRIES) {
            // The memento is taken again on every attempt, so a failed attempt is rolled back to
            // the state it started from, not to the state before the first attempt.
            final OperacionModel state = model.saveToMemento();
            List<Operacion> operaciones = null;
            try {
                operaciones = generarOperacionesParaGrabar(formaCierre, model);
                if (operaciones == null || operaciones.isEmpty()) {
                    return false;
                }

                if (esRecibo) {
	                OperacionValorAdapter ovaComp = model.getOperacionAdapter().getOperacionValorComprobante();
	                boolean seValidoContraCtaCteZWeb = validadorOnlineMedioDePagoWebService.aplicaValidador(ovaComp) || simpleReciboTarjetaValidator.aplicaValidador(ovaComp);
	                if (seValidoContraCtaCteZWeb) {
	                    // Exchanges the main and secondary entidad of the comprobante's single
	                    // valor before saving when either online validator applies to it.
	                    swapEntidadesOperacion();
	                }
                }

                coreManager.getOperacionManager().save(operaciones, grabarItemsValor, true, true, guardarEventosAInformar);

                // Mostrar los warning o warningPopUp generados
                boolean esConfirmacionMasiva = model.isProcessingFromConfirmacionMasiva();
                for (Operacion operacion : operaciones) {
                    StringBuilder msgW = new StringBuilder();
                    StringBuilder msgWPop = new StringBuilder();
                    // Plain warnings are joined without separators into one notification. Pop-up
                    // warnings are collected for confirmación masiva and shown in a dialog only
                    // outside it.
                    if (operacion.getWarning().size() > 0) {
                        for (String w : operacion.getWarning()) {
                            msgW.append(w);
                        }
                        NotifierDialog.notify("@@Operation", msgW.toString(), NotificationType.WARN);
                    }
                    if (operacion.getWarningPopUp().size() > 0) {
                        for (String w : operacion.getWarningPopUp()) {
                            msgWPop.append(w).append("\n");
                            acumularEnConfirmacionMasiva(model, w);
                        }
                        if (!esConfirmacionMasiva) {
                            OptionDialog.openWarning("@@Operation", msgWPop.toString());
                        }
                    }
                }
                Publisher.pushEvent(new AuditoriaSaveEvent(model.getOperacion()));
                if (impresionManager.hasExceptions()) {
                    StringBuilder msg = new StringBuilder();
                    List<Exception> exceptions = impresionManager.getExceptions();
                    for (Exception e : exceptions) {
                        msg.append(e.getMessage());
                    }
                    NotifierDialog.notify("@@NoChangesSaved", msg.toString(), NotificationType.ERROR);
                }
                // When the first operation is an anulación of an ignored or modified comprobante
                // (put at index 0 further down), the second one is the new comprobante. That one
                // is used for printer errors and as the last saved comprobante.
                Operacion operacion = operaciones.get(0);

                if ((operacion.getComprobante().isEstadoIGNORADO() || operacion.getComprobante().isEstadoMODIFICADO())
                        && operaciones.size() > 1) {
                    operacion = operaciones.get(1);
                }
                DeviceErrorNotifierHelper.notifyPrinterErrors(operacion, coreManager.getOperacionManager());

                // Rescue and clone flags are cleared only after a successful save.
                model.setRescate(false);
                model.setIgnorarOperacionRescatada(false);
                temporalDeControlParcial = null;
                model.setClonarOperacionTemporal(false);

                if (operacion instanceof OperacionVenta
                        || TipoOperacionBase.ID_EMITIR_PRESUPUESTO_LICITACION.equals(operacion.getTipoOperacion().getId())) {
                    model.setUltimoComprobanteGuardado(operacion);
                }

                Long idTipoOperacion = model.getOperacion().getTipoOperacion().getId();
                // Pedido generation runs only on a definitive close of a branch transfer or a POS
                // ticket or invoice sale.
                if (TipoOperacion.FormaCierre.DEFINITIVA.equals(formaCierre)
                        && (TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL.equals(idTipoOperacion)
                                || TipoOperacion.ID_VENTA_CON_TICKET_POS.equals(idTipoOperacion)
                                || TipoOperacion.ID_VENTA_CON_FACTURA_POS.equals(idTipoOperacion))) {
                    // Hubo inserts, mando a generar el pedido y los eventos.
                    intentarGenerarPedidoNodoPendienteRecepcion(operacion, model.getPrimeraOperacionRescatada());
                }

                return true;

            } catch (Exception e) {
                // No grabo, restauro el estado de las operaciones
                if (operaciones != null) {
                    for (Operacion o : operaciones) {
                        coreManager.getOperacionManager().restaurar(o, true);
                    }
                }
                // Operations are restored before the model, so the model gets back the snapshot
                // taken before this attempt changed them.
                model.restoreFromMemento(state);

                // Se vuelven a buscar las operaciones rescatadas para que queden managed
                List<Operacion> operacionesRescatadas = model.getOperacionesRescatadas();
                if (operacionesRescatadas != null && !operacionesRescatadas.isEmpty()) {
                    List<Operacion> operacionesRescatadasNew = new ArrayList<Operacion>(operacionesRescatadas.size());
                    for (Operacion operacionRescatada : operacionesRescatadas) {
                        if (operacionRescatada.getId() != null) {
                            Operacion or = (Operacion) coreManager.getOperacionManager().findById(operacionRescatada.getId());
                            coreManager.getOperacionManager().initializeAll(or);
                            operacionesRescatadasNew.add(or);
                        }
                    }
                    model.setOperacionesRescatadas(operacionesRescatadasNew);
                }

                logger.error(e.getMessage(), e);
                if (e instanceof ValidationException) {
                    ValidationException v = (ValidationException) e;
                    String serror = v.getMessage() != null ? v.getMessage() : "";
                    // Each nested error is cast to ValidationException and its message is appended
                    // after the main one.
                    for (Object obj : v.getErrors()) {
                        serror += ((ValidationException) obj).getMessage();
                    }
                    avisarDelFalloAlGrabar(model, "Errores", serror, false);
                    break;

                } else if (ConcurrencyException.isConcurrencyException(e) && retries >= MAX_RETRIES) {
                    avisarDelFalloAlGrabar(model, "Error: ",
                            "Se detectaron registros actualizados simultáneamente desde otro puesto."
                                    + (model.isRescate() ? " Rescate el comprobante nuevamente."
                                            : " Repita la operación y si el problema persiste, reinicie la aplicación."),
                            true);
                } else {
                    // Espero y reintento
                    try {
                        // Waits a random 100 to 299 ms (nextInt(200) gives 0..199, plus 100)
                        // before the next attempt, so stations retrying together are less likely
                        // to collide again.
                        Thread.sleep(new Random(System.currentTimeMillis()).nextInt(200) + 100);
                    } catch (InterruptedException e1) {
                    }
                }
                retries++;
            }
        }

        // Pusheo un evento a todos los controllers para que se entere de que se grabo la operacion
        if (isModelFacturador(model)) {
            // Also reached only after every attempt failed or validation stopped the loop.
            Publisher.pushEvent(new OperacionLoad(model));
        }

        // termino de grabar, cambio nuevamente entidades si hacia falta
        if (esRecibo) {
            // Reached only when no attempt saved. A successful save returns earlier and leaves the
            // entidades as they were during the save.
            swapEntidadesOperacion();
        }

        return false;
    }

    /**
     * Works on modelFacturador, not on the model being saved. The secondary entidad is read before
     * either setter runs, so a second call puts both entidades back where they were.
     */
    private void swapEntidadesOperacion() {
        OperacionValorAdapter comp = modelFacturador.getOperacionAdapter().getOperacionValorComprobante();
        Valor unico = comp.getValorUnico();
        Entidad ent2 = unico.getEntidadSecundariaHeavy();
        coreManager.getGenericEntidadManager().setEntidadSecundariaValor(unico, unico.getEntidad());
        coreManager.getGenericEntidadManager().setEntidadValor(unico, ent2);
    }

    /**
     * Si se modificó un comprobante de ventas y tiene rescate temporal, se blanquean
     * las cantidades controladas tanto en Cantidad Controlada como Cantidad Controlada Actual
     *
     * @param operacion operación modificadora
     * @param formaCierre expcetiva: TipoOperacion.FormaCierre.TEMPORAL
     */
    static void limpiarCantidadesControladasSiRegrabaTemporal(Operacion operacion,TipoOperacion.FormaCierre formaCierre) {
        // Clears controlled quantities only when a temporary rescue is saved again as TEMPORAL.
        // Every other combination leaves the items unchanged.
        if (!TipoOperacion.FormaCierre.TEMPORAL.equals(formaCierre) || !operacion.isRescateTemporal()) {
            return;
        }
        for (ItemValor itemValor : operacion.getComprobante().getItemsValor()) {
            itemValor.setCantidadControlada(null);
            itemValor.setCantidadControladaActual(null);
        }
    }

    /**
     * Returns null when the closing operation or the billing adjustment valor cannot be created.
     * The caller treats null like an empty list and reports no save. The list starts with the main
     * operation, followed by any vale, confirmed vales and new encargo. An anulación goes first or
     * last.
     */
    protected List<Operacion> generarOperacionesParaGrabar(TipoOperacion.FormaCierre formaCierre, OperacionModel model)
            throws ValidationException, Exception {
        List<Operacion> operaciones = new ArrayList<Operacion>();

        Operacion operacion = model.getOperacion();

        if (TipoOperacion.ID_EMITIR_ENCARGO_INTERNO.equals(operacion.getTipoOperacion().getId())) {
        }

        PuestoVentaThin puestoVenta = getLocalSession().getPuestoVenta();
        EntidadThin caja = puestoVenta.getCajaThin();

        // se eliminan los datos invalidos de la operacion
        coreManager.getOperacionManager().eliminarDatosInvalidos(operacion, formaCierre);

        // busco el tipo operacion temporal
        Long idTipoOperacionDefinitiva = operacion.getTipoOperacion().getId();
        TipoOperacion tipoOperacion = null;
        if (TipoOperacion.FormaCierre.TEMPORAL.equals(formaCierre)) {
            tipoOperacion = tipoOperacionProvider.getTipoOperacionTemporal(idTipoOperacionDefinitiva);
        } else if (TipoOperacion.FormaCierre.PENDIENTE.equals(formaCierre)) {
            tipoOperacion = tipoOperacionProvider.getTipoOperacionPendiente(idTipoOperacionDefinitiva);
        } else if (operacion.getComprobante().isEnvioDomicilio()) {
            tipoOperacion = tipoOperacionProvider.getTipoOperacionConEnvioDomicilio(idTipoOperacionDefinitiva);
        }

        // A null tipo means a definitive close without home delivery. Only then are the rendición
        // number and the rendición's caja applied to sales and client recibos or their
        // anulaciones.
        if (tipoOperacion == null) {
        	if ((operacion instanceof OperacionVenta) || 
	        			(operacion.getComprobante() != null && operacion.getComprobante().getTipoValor().getId().equals(TipoValor.ID_RECIBO_A_CLIENTE)) ||
	        			(operacion.getComprobante() != null && operacion.getComprobante().getTipoValor().getId().equals(TipoValor.ID_ANULACION_RECIBO_CLIENTE))) {
                if (localSession.getRendicion() != null) {
                    String nroRendicion = localSession.getRendicion().getCodificacion();
                    operacion.setNumeroRendicion(nroRendicion);
                    operacion.getComprobante().setNumeroRendicion(nroRendicion);
                    caja = localSession.getRendicion().getEntidadThin();
                }
            }
        } else {
            try {
                coreManager.getOperacionManager().getTipoOperacionManager().setTipoEmisionSiCorresponde(tipoOperacion,
                        operacion.getTipoOperacion().getTipoEmision());
                // obtenerOperacion returns the operation for the closing tipo, so the
                // temporary-rescue flag is read first and copied onto it.
                boolean rescateTemporal = operacion.isRescateTemporal();
                operacion = coreManager.getOperacionManager().obtenerOperacion(operacion, tipoOperacion);
                operacion.setRescateTemporal(rescateTemporal);
            } catch (Exception e) {
                logger.error("Error al crear la operación de cierre " + formaCierre, e);
                OptionDialog.openError("Error al crear la operación de cierre " + formaCierre, e.getMessage());
                return null;
            }
        }

        // Runs after the closing operation has been obtained, so it sees the temporary-rescue flag
        // copied onto it.
        limpiarCantidadesControladasSiRegrabaTemporal(operacion, formaCierre);

        actualizarObjetosAdicionales(operacion, model.getOperacion());

        pisarDatosCreador(formaCierre, operacion);

        actualizarCantidadEnVale(operacion);

        marcarParaTrazar(operacion, formaCierre);

        preciosPatagonicos(model.getOperacionAdapter(), operacion);

        preguntaSiDebePreparar(operacion, model);

        asignarNumeroDeTurno(operacion);

        operaciones.add(operacion);
        if (caja != null) {
            operacion.setCajaThin(caja);
        } else {
            NotifierDialog.notify("@@ConfirmarOperacion", MessagesManager
                    .tra("@@TheStationDoesNotHaveAConfiguredBox", new String[] { puestoVenta.getNombre() }),
                    NotificationType.WARN);
        }
        if (puestoVenta.getCentroEmisionThin() == null) {
            NotifierDialog.notify("@@ConfirmarOperacion", MessagesManager
                    .tra("@@TheStationDoentHaveAConfiguredBroadcastCenter", new String[] { puestoVenta.getNombre() }),
                    NotificationType.WARN);
        }

        List<Operacion> operacionesRescatadas = model.getOperacionesRescatadas();
        boolean rescate = CollectionUtils.isNotEmpty(operacionesRescatadas);

        // Rescued comprobantes are prepared only when the operation keeps its own tipo or is a
        // home delivery, not for temporary or pending closes.
        if (rescate && (tipoOperacion == null || operacion.getComprobante().isEnvioDomicilio())) {
            // Se limpia el listado de items a rescatar
            ItemValorController.getInstance().desasociarItemsValorOrigen();
            for (Operacion opResc : operacionesRescatadas) {
                coreManager.getOperacionManager().prepararRescateOperacion(operacion, opResc.getComprobante());
                prepararRescateSiRescataTemporal(operacion, opResc, model);
            }

        }

        cambiarOperacionEventosTrazables(operacion, operacionesRescatadas);

        if (!operacion.isAnulacion()) {
            // Creacion de vales
            List<Valor> valesRescatados = operacion.buscarValoresAsociados(TipoValor.ID_VALE_POS);
            // A new vale is built only when no POS vale is already linked. Linked vales are
            // confirmed only on a definitive close.
            if (valesRescatados.isEmpty()) {
                Set<ItemValor> valeProductos = creacionDeVales(operacion);
                if (valeProductos != null && valeProductos.size() > 0) {
                    // emitir Vale
                    Operacion operacionVale = emitirValorOperacion(operacion, valeProductos, formaCierre,
                            TipoOperacion.ID_EMITIR_VALE);
                    if (operacionVale != null) {
                        prototiposVale(model, operacionVale);
                        // Invalid data is removed from the main operation again after the vale is
                        // emitted from it.
                        coreManager.getOperacionManager().eliminarDatosInvalidos(operacion, formaCierre);
                        asignarNumeroDeTurno(operacionVale);
                        operaciones.add(operacionVale);
                    }
                }
            } else {
                if (TipoOperacion.FormaCierre.DEFINITIVA.equals(formaCierre)) {
                    List<Operacion> valesConfirmados = confirmarVales(valesRescatados,
                            operacion.getComprobante());
                    asignarNumeroDeTurno(valesConfirmados);
                    operaciones.addAll(valesConfirmados);
                }
            }

            if (rescate) {
				// A differences encargo is generated only when the first rescued comprobante is a
				// client encargo.
				if (isPrimeraTipoValor(operacionesRescatadas, TipoValor.ID_ENCARGO_CLIENTE_POS)) {
					Operacion nuevoEncargo = generaEncargoDiferencias(model.getOperacionAdapter(),
							getUnicaOperacionRescatada(operacionesRescatadas).getComprobante(), formaCierre);
					if (nuevoEncargo != null) {
						asignarNumeroDeTurno(nuevoEncargo);
						operaciones.add(nuevoEncargo);
					}
				}

        		if ((isPrimeraTipoValor(operacionesRescatadas, TipoValor.ID_REMITO_A_CLIENTE) || rescateTemporalConRemito(model)) 
        				&& TipoValor.isTipoValorVentaPos(operacion.getComprobante().getTipoValor().getId())) {
	        		// If the adjustment valor cannot be created, the whole list is discarded and
	        		// null is returned.
	        		Valor ajustePositivo = coreManager.getValorManager().crearValor(TipoValor.ID_AJUSTE_FACTURACION_REMITO_SUMA);
	        		if (ajustePositivo == null) {
	        			return null;
	        		}
	        		coreManager.getValorManager().inicializar(ajustePositivo);
	        		coreManager.getGenericEntidadManager().setEntidadValor(ajustePositivo, localSession.getNodoSesion());
	        		
	        		for (ItemValor ivOrig : operacion.getComprobante().getItemsValor()) {
	            		BigDecimal cantidadRemitida = buscarCantidadRemitida(ivOrig, operacionesRescatadas); 
            			
	            		// Only products with a positive remitted quantity become items of the
	            		// adjustment. Zero, negative or null quantities are skipped.
	            		if (BigDecimalUtils.positive(cantidadRemitida)) {
	            			ItemValor ivRemito = coreManager.getValorManager().addItemValor(ajustePositivo, ivOrig.getProducto());
	            			ivRemito.setCantidad(cantidadRemitida);
	            		}
	            	}
	            	
	        		coreManager.getOperacionManager().addOperacionValor(operacion, (Valor) ajustePositivo);					
				}
            }
        }

        if (model.getIgnorarOperacionRescatada() || model.isClonarOperacionTemporal()) {

            Operacion operacionAIgnorar = model.getUnicaOperacionRescatada();

            // A pending operacionIgnorar takes the place of the single rescued operation and is
            // consumed here, so it applies to one save only.
            if (operacionIgnorar != null) {
                operacionAIgnorar = operacionIgnorar;
                operacionIgnorar = null;
            }

            boolean clonar = false;
            if (model.isClonarOperacionTemporal()) {
                clonar = true;
            }

            if (operacionAIgnorar != null && operacionAIgnorar.getId() != null) {
                coreManager.getOperacionManager().initializeAll(operacionAIgnorar);
            }

            TipoOperacion tipoOperacionAnulacion = obtenerOperacionAnulacionTemporal(operacionAIgnorar, clonar);

            if (tipoOperacionAnulacion != null) {
                coreManager.getOperacionManager().eliminarDatosInvalidos(operacionAIgnorar, null);

                Operacion opAnul = coreManager.getOperacionManager().obtenerOperacion(operacionAIgnorar, tipoOperacionAnulacion);

                // Se limpia el archivo de validacion de los convenios de la anulacion
                for (OperacionValor ov : opAnul.getOperacionesValor()) {
                    Valor v = ov.getValor();
                    if (v instanceof Convenio) {
                        ((Convenio) v).setIdArchivoValidacion(null);
                    }
                }

                opAnul.setAnulacion(true);
                asignarNumeroDeTurno(opAnul);

                if (TipoOperacion.ID_GENERAR_CANASTO.equals(operacionAIgnorar.getTipoOperacion().getId())) {
                    // limpio los ov no válidos y la anulacion va al final
                    eliminarOVNoValidas(opAnul);
                    operaciones.add(opAnul);
                } else {
                    // The anulación normally goes first. For canasto it goes last, after its
                    // invalid OperacionValor entries are removed.
                    operaciones.add(0, opAnul);
                }
            }
        }

        return operaciones;
    }
	
    private void asignarNumeroDeTurno(Operacion operacion) {
    	asignarNumeroDeTurno(Arrays.asList(operacion));
    }

    /**
     * Numeros de turno se pueden asignar solo cuando modelFacturador configura el mismo.
     *
     * @param operaciones
     */
    private void asignarNumeroDeTurno(List<Operacion> operaciones) {
        // No current turn number in modelFacturador means no operation gets one. Operations that
        // already carry a turn number keep it.
        if (StringUtils.isBlank(modelFacturador.getNumeroTurnoActual())){
            return;
        }
        for (Operacion operacion : operaciones ) {
            if (StringUtils.isNotBlank(operacion.getComprobante().getNumeroDeTurno()) ){
                continue;
            }
            operacion.getComprobante().setNumeroDeTurno(modelFacturador.getNumeroTurnoActual());
        }
    }

}
