/*
 * Reports the pending traceability events of the local point of sale to an external validator and
 * records each answer on the events themselves. Pending events are loaded, grouped by operation,
 * and each group is classified by the movement code of its first event as a sale cancellation,
 * sale, reception or stock movement. Each kind is turned into Medicamento records, a cancellation
 * call or a reception confirmation, and sent through the AbstractValidator. The answer sets the
 * events' state to I, R, N, E or ?, authorized operations get a copy under a print operation type,
 * and the user is notified of the counts. The codigosEventos map is refilled at the start of each
 * sendPendingTransactions(boolean...) run and read by the informing helpers, so that call must
 * come first. The class also builds the state and type lists for events and queries unconfirmed
 * transactions.
 */
package com.brinovik.ftpos.commons.trazabilidad;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.trazabilidad.model.Medicamento;
import com.brinovik.ftpos.commons.trazabilidad.model.Result;
import com.brinovik.ftpos.commons.trazabilidad.model.ResultTransaccionesNoConfirmadas;
import com.brinovik.ftpos.commons.trazabilidad.model.TransaccionesNoConfirmadasRequest;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.gestion.entidad.sucursal.modelo.PuestoVentaThin;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.FacturaVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemPedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Pedido;
import com.brinovik.ftpos.valores.comprobante.modelo.Remito;
import com.brinovik.ftpos.valores.comprobante.modelo.TicketVenta;
import com.brinovik.ftpos.valores.comprobante.modelo.TransferenciaASucursal;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.valores.receta.modelo.ItemReceta;
import com.brinovik.ftpos.valores.receta.modelo.Receta;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.gestion.IEntidadManager;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadComercial;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.ObraSocial;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.TipoEntidadTrazabilidad;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;
import com.brinovik.ftweb.trazabilidad.modelo.EventoTrazabilidad;
import com.brinovik.ftweb.trazabilidad.modelo.UnidadTrazable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.ConcurrencyFailureException;

/**
 * Instances hold collaborators set from outside: coreManager and localSession through setters, the
 * event and health-insurer managers by injection, and the validator through setValidator. Every
 * sending path uses all of them.
 */
public class TrazabilidadManager implements ITrazabilidadManager {

    /**
     * Keys of codigosEventos. The numeric code behind each key depends on the configured
     * ComportamientoTz. A key with no entry yields a null event code.
     */
    public enum CodigosEventos {
        CODIGO_DETERIORADO_DESTRUIDO, DISTRIBUCION_DEL_PRODUCTO_A_UN_ESLABON_POSTERIOR, PRODUCTO_ROBADO_EXTRAVIADO,
        DESTRUCCION_DE_PRODUCTO_POR_PROHIBICION, DESTRUCCION_DE_PRODUCTO_POR_VENCIMIENTO,
        RETIRO_MUESTRA_AUTORIDAD_SANITARIA_JURISDICCIONAL, RETIRO_MUESTRA_AUTORIDAD_SANITARIA_ANMAT
    }

    /**
     * Maps the document-type names stored as additional data on prescription or sale items to the
     * short code sent as tipoDocumento. informar looks a constant up with valueOf on the stored
     * text, so that text must match a constant name exactly; any other text throws
     * IllegalArgumentException, which sendPendingTransactions catches as a rejection. Some aliases
     * share a code: CI and CI_POLICIA_FEDERAL both give 0, PAS and PASAPORTE both give 94, DE and
     * DNI both give 96.
     */
    public enum TiposDocumentosAFIP {
        CUIT(80), CUIL(86), CDI(87), LE(89), LC(90), CI_EXTRANJERA(91), EN_TRAMITE(92), ACTA_NACIMIENTO(93),
        CI_BS_AS_RNP(95), DNI(96), PASAPORTE(94),
        CI_POLICIA_FEDERAL(0), CI_BUENOS_AIRES(1), CI_CATAMARCA(2), CI_CORDOBA(3), CI_CORRIENTES(4), CI_ENTRE_RIOS(5),
        CI_JUJUY(6), CI_MENDOZA(7),CI_LA_RIOJA(8), CI_SALTA(9), CI_SAN_JUAN(10), CI_SAN_LUIS(11), CI_SANTA_FE(12),
        CI_SANTIAGO_DEL_ESTERO(13), CI_TUCUMAN(14), CI_CHACO(16), CI_CHUBUT(17), CI_FORMOSA(18), CI_MISIONES(19),
        CI_NEUQUEN(20), CI_LA_PAMPA(21), CI_RIO_NEGRO(22), CI_SANTA_CRUZ(23), CI_TIERRA_DEL_FUEGO(24),
        CI(0),
        PAS(94),
        DE(96),
        DOC_OTRO(99);

        /**
         * Every constructor argument fits in a short, so the narrowing cast keeps the value
         * unchanged.
         */
        short tipoDocumentosAFIP;
        TiposDocumentosAFIP(int tipoDocumentosAFIP) {
            this.tipoDocumentosAFIP = ((short) tipoDocumentosAFIP);
        }

        public short getTipoDocumentoAFIP() {
            return tipoDocumentosAFIP;
        }

    }

    private final Logger logger = Logger.getLogger(getClass());
    // Servicios de soporte
    private ILocalSession localSession;
    /**
     * Loads, initializes and saves every EventoTrazabilidad touched here. Saves happen both inside
     * the helpers and in actualizarEventosTrazabilidad.
     */
    @Autowired
    private IBasicManager<EventoTrazabilidad> eventoTrazabilidadManager;
    /**
     * Reached only through getObraSocialManager, to find the relation whose code is sent as the
     * health insurer id.
     */
    @Autowired
    private IEntidadManager<ObraSocial, EntidadRelacion> obraSocialManager;
    private ICoreManager coreManager;

    public static final String COD_TIP_PRV_LABORATORIO = "01";
    public static final String COD_TIP_PRV_DISTRIBUIDORA = "02";
    public static final String COD_TIP_PRV_OPERADOR_LOGISTICO = "03";
    public static final String COD_TIP_PRV_DROGUERIA = "04";
    public static final String COD_TIP_PRV_FARMACIA = "05";
    public static final String COD_TIP_PRV_ESTABL_ASISTENCIAL = "06";
    public static final String COD_TIP_PRV_LAB_MEZCLA_INTRAVEN = "07";
    public static final String COD_TIP_PRV_DEPOSITO_ESTATAL = "08";
    public static final String COD_TIP_PRV_BOTIQUIN_DE_FARMACIA = "09";
    public static final String COD_TIP_PRV_PERFUMERIA = "81";
    public static final String COD_TIP_PRV_OTRO = "99";
    public static final String TIP_EVE_CODIGO_DETERIORADO_DESTRUIDO = "PD";
    public static final String TIP_EVE_DESTRUCCION_DE_PRODUCTO_POR_PROHIBICION = "XP";
    public static final String TIP_EVE_DESTRUCCION_DE_PRODUCTO_POR_VENCIMIENTO = "XV";
    public static final String TIP_EVE_DISPENSACION_DE_PRODUCTO_AL_PACIENTE = "DI";
    public static final String TIP_EVE_DISTRIBUCION_DEL_PRODUCTO_A_UN_ESLABON_POSTERIOR = "DP";
    public static final String TIP_EVE_ENVIO_DE_PRODUCTO_DEVOLUCION_POR_PROHIBICION = "DH";
    public static final String TIP_EVE_ENVIO_DE_PRODUCTO_DEVOLUCION_POR_VENCIMIENTO = "DV";
    public static final String TIP_EVE_ENVIO_DE_PRODUCTO_DESTINADO_A_ENSAYOS_CLINICOS = "DE";
    public static final String TIP_EVE_ENVIO_DE_PRODUCTO_EN_CARACTER_DE_DEVOLUCION = "DD";
    public static final String TIP_EVE_NO_INFORMA_TRAZABILIDAD = "NO";
    public static final String TIP_EVE_PRODUCTO_ROBADO_EXTRAVIADO = "PR";
    public static final String TIP_EVE_RECEPCION_DE_PRODUCTO_DEVOLUCION_POR_PROHIBICION = "RP";
    public static final String TIP_EVE_RECEPCION_DE_PRODUCTO_DEVOLUCION_POR_VENCIMIENTO = "RV";
    public static final String TIP_EVE_RECEPCION_DE_PRODUCTO_DESDE_UN_ESLABON_ANTERIOR = "RA";
    public static final String TIP_EVE_RECEPCION_DE_PRODUCTO_EN_CARACTER_DE_DEVOLUCION = "RD";
    public static final String TIP_EVE_RETIRO_MUESTRA_AUTORIDAD_SANITARIA_ANMAT = "MA";
    public static final String TIP_EVE_RETIRO_MUESTRA_AUTORIDAD_SANITARIA_JURISDICCIONAL = "MJ";

    private final boolean testeando = false;
    /**
     * Stays null until setValidator runs. Only the two getTransaccionesNoConfirmadas methods check
     * for null; the sending paths call it directly.
     */
    private AbstractValidator validator;
    /**
     * Default event codes for the current run. obtenerCodigosEventosDefault clears and refills the
     * map on each sendPendingTransactions(boolean...) call. When the behavior is none of the three
     * handled kinds, the map stays empty and every lookup returns null.
     */
    private final Map<CodigosEventos, String> codigosEventos = new HashMap<>();

    /**
     * Must be set before any sending run, because getting the print-type copies, entities, nodes
     * and items all go through this manager.
     */
    public void setCoreManager(ICoreManager coreManager) {
        this.coreManager = coreManager;
    }

    public void setLocalSession(ILocalSession localSession) {
        this.localSession = localSession;
    }

    @Override
    public IBasicManager<EventoTrazabilidad> getEventoTrazabilidadManager() {
        return eventoTrazabilidadManager;

    }

    public IEntidadManager<ObraSocial, EntidadRelacion> getObraSocialManager() {
        return obraSocialManager;
    }

    /**
     * Must be called before sendPendingTransactions, because the informing helpers and the
     * email-based overload dereference the validator without checking for null.
     */
    @Override
    public void setValidator(AbstractValidator validator) {
        this.validator = validator;
    }

    public AbstractValidator getValidator() {
        return this.validator;
    }

    /**
     * Each flag enables one kind of event. The checks run in this order: cancellation, sale,
     * reception, stock movement. A group that matches a disabled or unknown kind is skipped with
     * its states untouched, so it stays pending for the next run.
     */
    @Override
    public void sendPendingTransactions(boolean incluirVentas, boolean incluirCancelacionesVenta, boolean incluirRecepciones, boolean incluirMovimientosStock) {
        Parametros.ComportamientoTz comportamientoTz = Parametro.getManagerInstance().getComportamientoTz();
        // Must run before any helper reads codigosEventos. informarVenta and
        // informarMovimientoDeStock take their default codes from this map.
        obtenerCodigosEventosDefault(comportamientoTz);
        // Events in state A or C for this point of sale, ordered by state and then by creation
        // date. That order decides which operation's group is sent first.
        List<EventoTrazabilidad> eventosPendientes = findPendingOperationsOrderByStateDate();
        // The map keeps the order in which operations were first seen among the events, so sending
        // follows that order.
        Map<Operacion, List<EventoTrazabilidad>> mapOperaciones = getMapOperations(eventosPendientes);
        Map<Long, Long> mapTipoOpValidadas = getMapTipoOpValidadas();
        int operacionesRechazadas = 0;
        int operacionesValidadas = 0;
        List<Operacion> operacionesAutorizadas = new ArrayList<>();
        for (Operacion o : mapOperaciones.keySet()) {
            // Loads the operation's value links before its point of sale and comprobante are read
            // below.
            eventoTrazabilidadManager.initialize(o, o.getOperacionesValor());
            // The query already filters by point of sale. This id comparison also drops any
            // operation whose point of sale differs from the session's.
            if (!localSession.getPuestoVenta().getId().equals(o.getPuestoVenta().getId())) {
                continue;
            }
            // A comprobante still carrying the default number has not been printed yet. Its events
            // keep their pending state and are picked up on a later run once printed.
            if (o.getComprobante().isCodificacionNroCpbteDefault()) {
                logger.info("El valor " + o.getComprobante().getTipoValor().getDescripcion() + " aún no tiene número fiscal. Se informará la trazabilidad luego que que sea impreso.");
                continue;
            }
            List<EventoTrazabilidad> eventosAInformar = mapOperaciones.get(o);
            // These stay null unless a branch sets them. A rejection fills only estado and
            // mensajeRespuesta; an authorization fills estado and nroAutorizacion.
            Result result = null;
            String nroAutorizacion = null;
            String estado = null;
            String mensajeRespuesta = null;
            try {
                // Only the first event's movement code is checked, so the whole group is treated
                // as one kind. Cancellations are checked before sales.
                if (incluirCancelacionesVenta && isCancelacionVenta(eventosAInformar)) {
                    logger.debug("El evento a informar es una cancelacion");
                    Valor notaCredito = o.getComprobante();
                    Valor ventaOriginal = notaCredito.getComprobante();
                    // A credit note that points to its original sale is reported as a total
                    // cancellation. Without that link, only one unit is cancelled partially.
                    if (ventaOriginal != null) {
                        logger.debug("Se intenta informar la CancelacionTotal");
                        result = informarCancelacionTotalVenta(ventaOriginal, eventosAInformar);
                    } else {
                        logger.debug("Se intenta informar la CancelacionParcial");
                        // The partial path reports one unit per run. The list is cut down to that
                        // first event so the status update below touches only it; the other
                        // cancellation events remain pending and are handled on later runs.
                        EventoTrazabilidad primeraCancelacionAInformar = eventosAInformar.iterator().next();
                        eventosAInformar.clear();
                        eventosAInformar.add(primeraCancelacionAInformar);
                        result = informarCancelacionParcialVenta(o, primeraCancelacionAInformar);
                    }
                } else if (incluirVentas && isVenta(eventosAInformar)) {
                    logger.debug("El Evento a informar es una venta");
                    result = informarVenta(o, eventosAInformar);
                } else if (incluirRecepciones && isRecepcion(eventosAInformar)) {
                    logger.debug("El Evento a informar es una Recepcion");
                    result = informarRecepcion(o, eventosAInformar);
                } else if (incluirMovimientosStock && isMovimientoDeStock(eventosAInformar)) {
                    logger.debug("El Evento a informar es un Movimiento de Stock");
                    result = informarMovimientoDeStock(o, eventosAInformar);
                } else {
                    continue;
                }
                // A null result means the helper already stored its own states, or is waiting on
                // an earlier event. Either way nothing is written here and the loop moves to the
                // next operation.
                if (result == null) {
                    logger.debug("El evento que se intentó informar devolvió null");
                    continue;
                }
                if (result.isOk()) {
                    nroAutorizacion = result.getTransactionCode();
                    estado = "I"; //informado
                    operacionesValidadas++;
                    operacionesAutorizadas.add(o);
                    logger.info("Validación Trazabilidad OK. Transacción " + nroAutorizacion);
                } else {
                    String allErrors = result.getAllErrors();
                    // The joined error text becomes the response message stored on every event of
                    // the group. The authorization number stays null.
                    mensajeRespuesta = allErrors.toString();
                    estado = "R"; //rechazado
                    logger.error("Validación Trazabilidad RECHAZADA: " + allErrors);
                    operacionesRechazadas++;
                }
            } catch (ConcurrencyFailureException e) {
                logger.warn("Este evento se envió antes desde otro puesto.", e);
                continue;
            } catch (Throwable e) {
                logger.error("Se produjo un error inesperado de trazabilidad.", e);
                mensajeRespuesta = ExceptionUtils.getFullStackTrace(e);
                e.printStackTrace();
                estado = "R"; //rechazado
                logger.error("ERROR validando Trazabilidad", e);
            }
            try {
                // The group list may have been trimmed in the partial cancellation branch, so only
                // the event actually reported is updated.
                List<EventoTrazabilidad> eventosInformados = eventosAInformar;
                actualizarEventosTrazabilidad(nroAutorizacion, estado, mensajeRespuesta, eventosInformados);
            } catch (ValidationException e) {
                logger.error("ERROR al guardar los resultados de la Trazabilidad", e);
            }
        }
        // Runs once after the loop, on the operations authorized in this run. Notification counts
        // cover only results that reached the isOk check.
        crearOperacionesImpresion(mapTipoOpValidadas, operacionesAutorizadas);
        informarResultados(operacionesRechazadas, operacionesValidadas);
    }

    /**
     * Maps each sale, credit note, delivery note or transfer operation type to the type of the
     * print operation copied from it once authorized. For example, a ticket sale at the point of
     * sale (ID_VENTA_CON_TICKET_POS) maps to ID_POS_VALIDA_ANMAT_TICKET.
     */
    private Map<Long, Long> getMapTipoOpValidadas(){
        Map<Long, Long> mapTipoOpValidadas = new HashMap<>();
        mapTipoOpValidadas.put(TipoOperacion.ID_VENTA_CON_TICKET_POS, TipoOperacion.ID_POS_VALIDA_ANMAT_TICKET);
        mapTipoOpValidadas.put(TipoOperacion.ID_VENTA_CON_TICKET_ENVIO_DOMICILIO_POS, TipoOperacion.ID_POS_VALIDA_ANMAT_TICKET);
        mapTipoOpValidadas.put(TipoOperacion.ID_VENTA_CON_FACTURA_POS, TipoOperacion.ID_POS_VALIDA_ANMAT_FACTURA);
        mapTipoOpValidadas.put(TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME, TipoOperacion.ID_POS_VALIDA_ANMAT_FACTURA_MIPYME);
        mapTipoOpValidadas.put(TipoOperacion.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_POS, TipoOperacion.ID_POS_VALIDA_ANMAT_FACTURA);
        mapTipoOpValidadas.put(TipoOperacion.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_MIPYME, TipoOperacion.ID_POS_VALIDA_ANMAT_FACTURA_MIPYME);
        mapTipoOpValidadas.put(TipoOperacion.ID_NOTA_DE_CREDITO_POS, TipoOperacion.ID_POS_VALIDA_ANMAT_NOTA_DE_CREDITO);
        mapTipoOpValidadas.put(TipoOperacion.ID_NOTA_DE_CREDITO_MIPYME, TipoOperacion.ID_POS_VALIDA_ANMAT_NOTA_DE_CREDITO_MIPYME);
        mapTipoOpValidadas.put(TipoOperacion.ID_NOTA_DE_CREDITO_ENVIO_DOMICILIO_POS, TipoOperacion.ID_POS_VALIDA_ANMAT_NOTA_DE_CREDITO);
        mapTipoOpValidadas.put(TipoOperacion.ID_NOTA_DE_CREDITO_ENVIO_DOMICILIO_MIPYME, TipoOperacion.ID_POS_VALIDA_ANMAT_NOTA_DE_CREDITO_MIPYME);
        mapTipoOpValidadas.put(TipoOperacion.ID_EMITIR_REMITO, TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL);
        mapTipoOpValidadas.put(TipoOperacion.ID_ENTREGAR_VALE, TipoOperacion.ID_POS_VALIDA_ANMAT_VALE);
        mapTipoOpValidadas.put(TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL, TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL);
        mapTipoOpValidadas.put(TipoOperacion.ID_ANULAR_TRANSFERENCIA_SUCURSAL_ENVIO_DOMICILIO, TipoOperacion.ID_EMITIR_TRANSFERENCIA_SUCURSAL);
        // An event sent again belongs to the copy its first validation saved (the copy takes the events), which is
        // copied as itself.
        for (Long tipoOpValidada : new ArrayList<>(mapTipoOpValidadas.values())) {
            mapTipoOpValidadas.putIfAbsent(tipoOpValidada, tipoOpValidada);
        }
        return mapTipoOpValidadas;
    }

    /**
     * For each authorized operation, looks up the print type and copies the operation under it. A
     * missing mapping or a missing type only logs and skips that operation. All copies are saved
     * in one call; an exception at any point logs the error and none of the copies from this run
     * are saved.
     */
    private void crearOperacionesImpresion(Map<Long, Long> mapTipoOpValidadas, List<Operacion> operacionesAutorizadas) {
        if (operacionesAutorizadas.size() > 0) {
            List<Operacion> operacionesNuevas = new ArrayList<>();
            try {
                for (Operacion operacion : operacionesAutorizadas) {
                    Long tipoOp = mapTipoOpValidadas.get(operacion.getTipoOperacion().getId());
                    if (tipoOp != null) {
                        TipoOperacion tipoOperacion = coreManager.getOperacionManager().getTipoOperacionManager().findById(tipoOp);
                        if (tipoOperacion != null) {
                            // The copy keeps the original comprobante. The boolean flags are
                            // passed through to the operation manager unchanged.
                            Operacion operacionNew = coreManager.getOperacionManager().obtenerCopiaOperacion(operacion, tipoOperacion, operacion.getComprobante(), true, true, false, true);
                            operacionesNuevas.add(operacionNew);
                        } else {
                            logger.error("No se encontró operación de impresión para: " + operacion.getTipoOperacion());
                        }
                    } else {
                        logger.error("No se encontró operación de impresión para: " + operacion.getTipoOperacion());
                    }
                }
                coreManager.getOperacionManager().save(operacionesNuevas);
            } catch (ValidationException e) {
                logger.error("Hubo un error al generar la operación para la impresión: " + e);
            } catch (Exception e) {
                logger.error("Hubo un error al generar la operación para la impresión: " + e);
            }
        }
    }

    /**
     * Uses the singular message key when the count is 1 and the plural key with the count as its
     * only argument otherwise. A zero count shows nothing.
     */
    private void informarResultados(int operacionesRechazadas, int operacionesValidadas) {
        if (operacionesValidadas > 0) {
            if (operacionesValidadas == 1) {
                NotifierDialog.notify("@@Traceability", "@@ATransactionWasValidatedByANMAT", NotificationType.SUCCESS);
            } else {
                NotifierDialog.notify("@@Traceability", MessagesManager.tra("@@TransactionsWereValidatedByANMAT", new String[]{Long.toString(operacionesValidadas)}), NotificationType.SUCCESS);
            }
        }
        if (operacionesRechazadas > 0) {
            if (operacionesRechazadas == 1) {
                NotifierDialog.notify("@@Traceability", "@@ATransactionWasRejectedByANMAT", NotificationType.WARN);
            } else {
                NotifierDialog.notify("@@Traceability", MessagesManager.tra("@@TransactionsWereRejectByANMAT", new String[]{Long.toString(operacionesRechazadas)}), NotificationType.WARN);
            }
        }
    }

    /**
     * Events already in state ? (missing data) keep their state and message. Every other event
     * gets all three values, including nulls; for example, a rejection clears a previous
     * authorization number. The whole list is saved, including the skipped events.
     */
    private void actualizarEventosTrazabilidad(String nroAutorizacion, String estado, String mensajeRespuesta, List<EventoTrazabilidad> eventosInformados) throws ValidationException {
        for (EventoTrazabilidad et : eventosInformados) {
            if (et.isEstadoFaltanDatos()) continue;
            et.setEstado(estado);
            et.setMensajeRespuesta(mensajeRespuesta);
            et.setNumeroAutorizacion(nroAutorizacion);
            // Fills the shared audit fields on each updated event before the batch save.
            CommonDataProvider.getInstance().setCommonData(et);
        }
        eventoTrazabilidadManager.save(eventosInformados);
    }

    private Result informarCancelacionTotalVenta(Valor ventaOriginal, Collection<EventoTrazabilidad> cancelacionesAInformar) throws ValidationException {
        // The list is copied because sale events may be added to it below, and the caller's list
        // must keep holding only the cancellations for the final status update.
        Collection<EventoTrazabilidad> eventosAGuardar = new ArrayList<>(cancelacionesAInformar);

        Long nroAutVentaACancelar = null ;
        // Pairs each cancellation with the sale event, on the original sale's items, that has the
        // same traceable unit. A cancellation with no such sale has no entry.
        Map<EventoTrazabilidad, EventoTrazabilidad> mapEventoActualAnterior = getMapEventosAnteriores(cancelacionesAInformar, ventaOriginal) ;

        /* Nos basamos en el primer evento de trazabilidad */
        EventoTrazabilidad primerEventoVenta = mapEventoActualAnterior.isEmpty() ? null : mapEventoActualAnterior.values().iterator().next() ;
        // No pair at all means there is no sale to cancel. Every cancellation is marked N with a
        // message, and nothing is sent.
        if (primerEventoVenta == null) {
            for (EventoTrazabilidad et : cancelacionesAInformar) {
                logger.debug("Se quizo informar una cancelacion que no tiene la venta realizada");
                et.setEstado("N");
                et.setMensajeRespuesta("No se puede informar la cancelación sin su respectiva dispensación.");
            }
        } else {
            // The decision is taken once, from a single paired sale. When several pairs exist,
            // HashMap iteration order picks which one, and its state is applied to all the
            // cancellations.
            if (primerEventoVenta.isVenta()) {
                if (primerEventoVenta.isEstadoInformado()){
                    /* Informar cancelación */
                    String numeroAutorizacion = primerEventoVenta.getNumeroAutorizacion() ;
                    for (EventoTrazabilidad et : cancelacionesAInformar ) {
                        logger.debug("Se intenta cancelar el evento: " + et.toString());
                        et.setIdTransaccion(numeroAutorizacion);
                        et.setEstado("E");
                    }
                    nroAutVentaACancelar = Long.parseLong(numeroAutorizacion);
                } else {
                    // The sale was never sent, so both sides are dropped. Each cancellation and
                    // its own paired sale are marked N and the sales are added to the save list.
                    // Nothing is sent.
                    if (primerEventoVenta.isEstadoAInformar()){
                        /* La venta todavia no se informó, se marcan todos los eventos cancelacion como no informados */
                        logger.debug("Se intentó cancelar una venta que todavia no fue informada");
                        for (EventoTrazabilidad etCancelacion : cancelacionesAInformar) {
                            etCancelacion.setEstado("N");
                            etCancelacion.setMensajeRespuesta("Ignorado porque no se informó la venta.");
                            logger.debug("Se canceló el informe de: " + etCancelacion.toString());
                            EventoTrazabilidad etVenta = mapEventoActualAnterior.get(etCancelacion);
                            if (etVenta == null) continue;
                            etVenta.setEstado("N");
                            etVenta.setMensajeRespuesta("Ignorado porque se canceló antes de informar.");
                            logger.debug("Se cancelo el informde de: " + etVenta.toString());
                            eventosAGuardar.add(etVenta);
                        }
                    } else if (primerEventoVenta.isEstadoEnviado()){
                        verificarEnviado(primerEventoVenta);
                        logger.debug("Esperando a que se termine de informar el evento: " + primerEventoVenta.toString());
                        return null ;
                    } else {
                        logger.debug("El evento de dispensación asociado es inválido");
                        for (EventoTrazabilidad et : cancelacionesAInformar) {
                            et.setEstado("N");
                            et.setMensajeRespuesta("Evento de Venta anterior inválido.");
                        }
                    }
                }
            } else {
                logger.error("Inconcistencia en la tabla de trazabilidad");
                for (EventoTrazabilidad et : cancelacionesAInformar) {
                    et.setEstado("N");
                    et.setMensajeRespuesta("No se encontró un evento de Venta anterior para cancelar.");
                }
            }
        }
        /* Se comparte una única instancia de UnidadTrazable por id entre los eventos */
        Map<Long, UnidadTrazable> unidadesTrazables = new HashMap<>() ;
        // The first instance seen for each id is kept and the later events are pointed at it, so
        // the batch save handles one object per traceable unit.
        for (EventoTrazabilidad et : cancelacionesAInformar ) {
            Long idUT = et.getUnidadTrazable().getId() ;
            if (unidadesTrazables.containsKey(idUT)) {
                et.setUnidadTrazable(unidadesTrazables.get(idUT));
            } else {
                unidadesTrazables.put(idUT, et.getUnidadTrazable()) ;
            }
        }

        // States are stored before the call, so E or N persists even if sending throws.
        // sendPendingTransactions then overwrites the states with its own result.
        eventoTrazabilidadManager.save(eventosAGuardar);
        // Only the branch with an informed sale sets this number. Every other branch ends without
        // calling the validator.
        if (nroAutVentaACancelar != null){
            logger.debug("Se realiza el intento de informar la Cancelacion");
            return validator.sendCancelacion(nroAutVentaACancelar);
        }
        logger.debug("No se informa la cancelacion");
        return null ;
    }

    private Result informarCancelacionParcialVenta(Operacion o, EventoTrazabilidad cancelacionAInformar) throws ValidationException {
        // Always contains the cancellation; it gains the earlier sale event only when both are
        // dropped together.
        Collection<EventoTrazabilidad> eventosAGuardar = new ArrayList<>() ;
        eventosAGuardar.add(cancelacionAInformar);
        // Holds every event of this unit with newest first. The loop walks past the cancellation
        // itself (foundMe) and then looks only at older events.
        List<EventoTrazabilidad> etReverse = listarETOrdenadosXFechaInvertidos(cancelacionAInformar);
        Long nroAutVentaACancelar = null ;
        boolean ventaValidaEncontrada = false ;
        boolean foundMe = false;
        // The cancellation is matched by id only after the foundMe check on the same element, so
        // it is never taken as its own sale. Older events in state N or ?, or that are not sales,
        // are skipped. A sale in a state other than I, A or E also falls through, and the search
        // goes on to older events.
        for (EventoTrazabilidad eventoAnterior : etReverse) {
            if (foundMe && !eventoAnterior.isEstadoNoInformar() && !eventoAnterior.isEstadoFaltanDatos() && eventoAnterior.isVenta()) {
                EventoTrazabilidad ventaAnterior = eventoAnterior ;
                if (ventaAnterior.isEstadoInformado()) {
                    /* Inf. cancelación */
                    ventaValidaEncontrada = true ;
                    String numeroAutorizacionVenta = ventaAnterior.getNumeroAutorizacion() ;
                    nroAutVentaACancelar = Long.parseLong(numeroAutorizacionVenta) ;
                    // Sale already authorized. The cancellation is marked E and gets the sale's
                    // number as its transaction id. The number is parsed as a long for the call,
                    // as in the total case.
                    cancelacionAInformar.setEstado("E");
                    cancelacionAInformar.setIdTransaccion(numeroAutorizacionVenta);
                    break ;
                } else {
                    if (ventaAnterior.isEstadoAInformar()) {
                        /* No inf. cancelacion */
                        ventaValidaEncontrada = true ;
                        // The sale was never sent, so it and the cancellation are both marked N.
                        // The sale is given the cancellation's UnidadTrazable instance so that the
                        // two saved events share one object.
                        ventaAnterior.setEstado("N");
                        ventaAnterior.setMensajeRespuesta("Ignorado porque se canceló antes de informar.");
                        ventaAnterior.setUnidadTrazable(cancelacionAInformar.getUnidadTrazable());
                        eventosAGuardar.add(ventaAnterior) ;
                        cancelacionAInformar.setEstado("N");
                        cancelacionAInformar.setMensajeRespuesta("Ignorado porque no se informó la venta.");
                        break ;
                    } else if (ventaAnterior.isEstadoEnviado()){
                        // The sale is in flight. Returning null without saving leaves the
                        // cancellation pending until the sale's state settles.
                        verificarEnviado(ventaAnterior);
                        return null ;
                    }
                }
            }

            if (!foundMe && eventoAnterior.getId().equals(cancelacionAInformar.getId())) {
                foundMe = true ;
            }
        }
        // Reached when no older valid sale exists, or when the cancellation's own id was not found
        // in the list. Either way it is marked N and not sent.
        if (!ventaValidaEncontrada){
            cancelacionAInformar.setEstado("N");
            cancelacionAInformar.setMensajeRespuesta("Ignorado porque no se encontró una venta válida.");
        }
        eventoTrazabilidadManager.save(eventosAGuardar);
        if (nroAutVentaACancelar != null){
            UnidadTrazable ut = cancelacionAInformar.getUnidadTrazable();
            // Partial cancellation identifies the single unit by GTIN and serial number, together
            // with the sale's authorization number.
            return validator.sendCancelacionParcial(nroAutVentaACancelar,ut.getGtin(), ut.getSerie());
        }
        return null ;
    }

    /**
     * Loads the original sale's items and each item's events, then compares units with
     * UnidadTrazable.equals. If a unit appears in several sale events, the last match in iteration
     * order overwrites earlier ones in the map.
     */
    private Map<EventoTrazabilidad, EventoTrazabilidad> getMapEventosAnteriores(Collection<EventoTrazabilidad> cancelacionesAInformar, Valor ventaOriginal) {
        Map<EventoTrazabilidad, EventoTrazabilidad> mapEventoActualAnterior = new HashMap<>() ;
        coreManager.getValorManager().initialize(ventaOriginal, ventaOriginal.getItemsValor());
        for (EventoTrazabilidad etCancelacion : cancelacionesAInformar ) {
            for (ItemValor iv : ventaOriginal.getItemsValor()) {
                coreManager.getValorManager().initialize(iv, iv.getEventosTrazabilidad());
                for (EventoTrazabilidad etVenta : iv.getEventosTrazabilidad()) {
                    if (etVenta.getUnidadTrazable().equals(etCancelacion.getUnidadTrazable())) {
                        // Loads the cancellation's item link before the event is used as a HashMap
                        // key and later saved.
                        coreManager.getValorManager().initialize(etCancelacion, etCancelacion.getItemValor());
                        mapEventoActualAnterior.put(etCancelacion, etVenta) ;
                    }
                }
            }
        }
        return mapEventoActualAnterior ;
    }

    private List<EventoTrazabilidad> listarETOrdenadosXFechaInvertidos(EventoTrazabilidad eventoTrazabilidad) {
        // Fetches every event of the same traceable unit, across all operations, ordered by
        // creation date.
        List<EventoTrazabilidad> eventosOrdenadosXFecha = eventoTrazabilidadManager.find(eventoTrazabilidadManager.map("unidadTrazable.id", eventoTrazabilidad.getUnidadTrazable().getId()), "fechaCreacion") ;
        List<EventoTrazabilidad> ptReverse = new ArrayList<>(eventosOrdenadosXFecha);
        // Reversed so that callers see the events in the opposite of the find order.
        Collections.reverse(ptReverse);
        return ptReverse;
    }

    /**
     * Any event with an earlier event of its unit still in state A or E aborts the whole operation
     * with null and leaves its states as they are, so the sale waits for its predecessors.
     * Otherwise it picks the distribution event code and delegates to informar.
     */
    private Result informarVenta(Operacion o, Collection<EventoTrazabilidad> eventosAInformar) throws Exception {
        logger.debug("Se está intentando informar una EventoTrazabilidad de Venta");
        for (EventoTrazabilidad et : eventosAInformar) {
            if (!isVentaPosible(o, et)) {
                logger.debug("En la operación hay un Evento pendiente de Informar: " + et.toString());
                return null;
            }
        }
        // Loads the comprobante's entity so that getEntidadHeavy below returns the full object.
        coreManager.getGenericEntidadManager().setEntidadValor(o.getComprobante(), o.getComprobante().getEntidad());
        Parametros.ComportamientoTz comportamientoTz = Parametro.getManagerInstance().getComportamientoTz();
        Map<CodigosEventos, String> codigosEventosAlt = new HashMap<>();
        // Only commercial entities can change the event code. A Nodo is filled through the node
        // manager; any other entity just gets its addresses loaded.
        if (o.getComprobante().getEntidadHeavy() != null && o.getComprobante().getEntidadHeavy().isTipoEntidadEntidadComercial()) {
            EntidadComercial entidadComercial = (EntidadComercial) o.getComprobante().getEntidadHeavy();
            if (entidadComercial instanceof Nodo) {
                coreManager.getNodoManager().fillNodoEntidadComercial((Nodo) entidadComercial, true, false, false);
            } else {
                coreManager.getGenericEntidadManager().initialize(entidadComercial, entidadComercial.getDirecciones());
            }
            Direccion direccionSeleccionada = null;
            // Only a Factura or a Remito has a selected delivery address. Every other comprobante
            // keeps the default code.
            if (o.getComprobante() instanceof Factura) {
                direccionSeleccionada = ((Factura) o.getComprobante()).getDireccionSeleccionada();
            } else if (o.getComprobante() instanceof Remito) {
                direccionSeleccionada = ((Remito) o.getComprobante()).getDireccionSeleccionada();
            }
            // An address without a traceability type leaves codigosEventosAlt empty.
            if (direccionSeleccionada != null && direccionSeleccionada.getTipoTz() != null) {
                obtenerCodigosEventos(codigosEventosAlt, comportamientoTz, direccionSeleccionada.getTipoTz());
            }
        }
        // A type-specific code wins over the default. For example, under the FARMACIA behavior
        // with an address of type ID_ESTABLECIMIENTO_ASISTENCIAL, the alternate map holds "98" and
        // replaces the default "111". Any other address type falls back to "111".
        String codMov = codigosEventosAlt.get(CodigosEventos.DISTRIBUCION_DEL_PRODUCTO_A_UN_ESLABON_POSTERIOR) != null ?
                codigosEventosAlt.get(CodigosEventos.DISTRIBUCION_DEL_PRODUCTO_A_UN_ESLABON_POSTERIOR) :
                codigosEventos.get(CodigosEventos.DISTRIBUCION_DEL_PRODUCTO_A_UN_ESLABON_POSTERIOR);
        return informar(o, eventosAInformar, codMov);
    }

    private boolean isMovimientoDeStock(List<EventoTrazabilidad> eventosAInformar) {
        // Uses the traceability code, not the stock code, to detect a stock movement. Groups are
        // never empty, because getMapOperations only creates a list when adding an event, so
        // next() does not throw.
        String codMovimientoStock = eventosAInformar.iterator().next().getCodMovimientoTraz();
        return "-".equals(codMovimientoStock);
    }

    /**
     * Picks the event code from the first event's stock code: RT, VN, RO, PR, MJ or MA map to the
     * matching codigosEventos key. An unmatched stock code leaves the code null, and informar
     * still sends the records with a null idEvento.
     */
    private Result informarMovimientoDeStock(Operacion o, List<EventoTrazabilidad> eventosAInformar) throws Exception {
        logger.debug("Se está intentando informar una EventoTrazabilidad de Movimiento de Stock");
        String codigoMovimientoStock = null ;
        if(isRotura(eventosAInformar)){
            logger.debug("El Evento a informar es una Baja por Rotura");
            codigoMovimientoStock = codigosEventos.get(CodigosEventos.CODIGO_DETERIORADO_DESTRUIDO) ;
        } else if(isVencimiento(eventosAInformar)) {
            logger.debug("El Evento a informar es una Baja por Vencimiento");
            codigoMovimientoStock = codigosEventos.get(CodigosEventos.DESTRUCCION_DE_PRODUCTO_POR_VENCIMIENTO) ;
        } else if(isRobo(eventosAInformar)) {
            logger.debug("El Evento a informar es una Baja por Robo/Extravío");
            codigoMovimientoStock = codigosEventos.get(CodigosEventos.PRODUCTO_ROBADO_EXTRAVIADO);
        } else if(isProhibicion(eventosAInformar)) {
            logger.debug("El Evento a informar es una Baja por Prohibición");
            codigoMovimientoStock = codigosEventos.get(CodigosEventos.DESTRUCCION_DE_PRODUCTO_POR_PROHIBICION) ;
        } else if(isMuestraJuridiccional(eventosAInformar)) {
            logger.debug("El Evento a informar es una Baja por Prohibición");
            codigoMovimientoStock = codigosEventos.get(CodigosEventos.RETIRO_MUESTRA_AUTORIDAD_SANITARIA_JURISDICCIONAL) ;
        } else if(isMuestraAnmat(eventosAInformar)) {
            logger.debug("El Evento a informar es una Baja por Prohibición");
            codigoMovimientoStock = codigosEventos.get(CodigosEventos.RETIRO_MUESTRA_AUTORIDAD_SANITARIA_ANMAT) ;
        }
        if (codigoMovimientoStock == null) {
            logger.error("Che algo anda mal el Codigo de movimiento de Stock no está seteado.. Es un subtipo no declarado");
        }
        return informar(o, eventosAInformar, codigoMovimientoStock);
    }

    /**
     * Each of these checks compares only the first event's stock code, so the group is assumed to
     * share one subtype.
     */
    private boolean isRotura(List<EventoTrazabilidad> eventosAInformar) {
        String codMovimientoStock = eventosAInformar.iterator().next().getCodMovimientoStock();
        return "RT".equals(codMovimientoStock);
    }

    private boolean isVencimiento(List<EventoTrazabilidad> eventosAInformar) {
        String codMovimientoStock = eventosAInformar.iterator().next().getCodMovimientoStock();
        return "VN".equals(codMovimientoStock);
    }

    private boolean isRobo(List<EventoTrazabilidad> eventosAInformar) {
        String codMovimientoStock = eventosAInformar.iterator().next().getCodMovimientoStock();
        return "RO".equals(codMovimientoStock);
    }

    private boolean isProhibicion(List<EventoTrazabilidad> eventosAInformar) {
        String codMovimientoStock = eventosAInformar.iterator().next().getCodMovimientoStock();
        return "PR".equals(codMovimientoStock);
    }

    private boolean isMuestraJuridiccional(List<EventoTrazabilidad> eventosAInformar) {
        String codMovimientoStock = eventosAInformar.iterator().next().getCodMovimientoStock();
        return "MJ".equals(codMovimientoStock);
    }

    private boolean isMuestraAnmat(List<EventoTrazabilidad> eventosAInformar) {
        String codMovimientoStock = eventosAInformar.iterator().next().getCodMovimientoStock();
        return "MA".equals(codMovimientoStock);
    }

    /**
     * Builds one Medicamento per event, holding origin and destination GLN and CUIT, document
     * number, unit data, dispenser data and, when a prescription applies, the patient document and
     * health-insurer data. It then marks the events E, saves them and sends the batch. The result
     * comes straight from the validator, or is null for an empty collection.
     */
    private Result informar(Operacion o, Collection<EventoTrazabilidad> eventosAInformar, String codigoMovimiento) throws Exception {
        Valor comprobante = o.getComprobante();
        // Loads the items and additional data first, because the additional data are read just
        // below and the items are later matched by occurrence number.
        coreManager.getValorManager().initialize(comprobante, comprobante.getItemsValor());
        coreManager.getValorManager().initializeDatosAdicionales(comprobante);
        String nombreDispensado = "";
        String glnDestino = null;
        String cuitDestino = null;
        // Lookups of pick-up person data can throw when those data were not requested for the
        // sale. The empty-string defaults are kept in that case.
        try {
            nombreDispensado = comprobante.buscarDatoAdicional(PrototipoDatoCodificado.NOMBRE_CLIENTE);
        } catch (Exception e){
            // Se lanza cuando no se piden los datos del que retira.
            logger.warn("Error al obtener datos del cliente, NO se pidieron los datos del que retira o efectivamente hubo un error.");
        }
        String dniDispensado = "";
        try {
            dniDispensado = comprobante.buscarDatoAdicional(PrototipoDatoCodificado.NUMERO_DOCUMENTO);
        } catch (Exception e){
            // Se lanza cuando no se pide el dni del que retira.
            logger.warn("Error al obtener datos del cliente, NO se pidieron los datos del que retira o efectivamente hubo un error.");
        }
        List<Medicamento> medicamentos = new ArrayList<>(eventosAInformar.size());

        coreManager.getGenericEntidadManager().setEntidadValor(comprobante, comprobante.getEntidad());
        // The destination GLN comes from the selected address of a Factura or Remito when there is
        // one. Otherwise it is the first non-blank GLN among the entity's addresses. The CUIT is
        // reduced to digits only when the entity has one. A non-commercial entity leaves both
        // values null.
        if (o.getComprobante().getEntidadHeavy() != null && o.getComprobante().getEntidadHeavy().isTipoEntidadEntidadComercial()) {
            EntidadComercial entidadComercial = (EntidadComercial) o.getComprobante().getEntidadHeavy();
            coreManager.getGenericEntidadManager().initialize(entidadComercial, entidadComercial.getDirecciones());
            Direccion direccionSeleccionada = null;
            if (comprobante instanceof Factura) {
                direccionSeleccionada = ((Factura) comprobante).getDireccionSeleccionada();
            } else if (comprobante instanceof Remito) {
                direccionSeleccionada = ((Remito) comprobante).getDireccionSeleccionada();
            }
            if(direccionSeleccionada != null) {
                glnDestino = buscarGlnEntidad(direccionSeleccionada);
            } else {
                glnDestino = buscarGlnEntidad(entidadComercial);
            }
            if (entidadComercial.getCuit() != null) {
                cuitDestino = entidadComercial.getCuitSoloNumeros();
            }
        }
        // The session node is only used in the log line. The origin data come from the operation's
        // creation node, which is filled first so its addresses are loaded.
        Nodo temp = localSession.getNodoSesion();
        Nodo nodoOrigen = o.getNodoCreacion();
        coreManager.getNodoManager().fillNodoEntidadComercial(nodoOrigen, true, false, false);
        logger.info("El nodoCreacion de la operacion: " + nodoOrigen.toString() + " y el nodoOrigen es: " + temp.toString());
        eventoTrazabilidadManager.initialize(o, o.getOperacionesValor());
        Receta receta = null;
        // The prescription is looked up only when the validator reports this mode. Without one, no
        // patient document or health-insurer data are added below.
        if (validator.isAnmat()) {
            receta = buscarPrimeraReceta(o);
        }

        for (EventoTrazabilidad et : eventosAInformar) {
            Medicamento m = new Medicamento();

            String fEvento = ApplicationConfigurationsFormatters.formatDate(et.getFechaCreacion().getTime());
            m.setFEvento(fEvento);

            String hEvento = ApplicationConfigurationsFormatters.formatTimeShort(et.getFechaCreacion().getTime());
            m.setHEvento(hEvento);

            // El GLN de origen es el mismo para todos los eventos
            m.setGlnOrigen(buscarGlnEntidad(nodoOrigen));
            // Dashes are removed from the origin CUIT: for example, "20-1234-5" becomes "2012345".
            // The node must have a non-null CUIT, otherwise replaceAll throws.
            m.setCuitOrigen(nodoOrigen.getCuit().replaceAll("-", ""));

            m.setGlnDestino(glnDestino);
            m.setCuitDestino(cuitDestino);

            // A comprobante type that formatNFactura does not handle gives a null invoice number.
            m.setNFactura(formatNFactura(comprobante));

            UnidadTrazable ut = et.getUnidadTrazable();
            m.setGtin(ut.getGtin());
            m.setLote(ut.getLote());
            m.setNumeroSerial(ut.getSerie());

            // Every traceable unit must carry an expiry date, because getTime is called on it
            // without a null check.
            String vencimiento = ApplicationConfigurationsFormatters.formatDate(ut.getVencimiento().getTime());
            m.setVencimiento(vencimiento);

            m.setIdEvento(codigoMovimiento);
            m.setNombres(nombreDispensado);

            // The event's item is matched to the comprobante item with the same occurrence number,
            // and then to the prescription item with that number. If no comprobante item matches,
            // numeroOcurrencia stays 0, so a prescription item with occurrence 0 would be used.
            if (validator.isAnmat() && receta != null) {
                eventoTrazabilidadManager.initialize(et, et.getItemValor());
                Short numeroOcurrencia = 0;
                ItemValor iv = null;
                Iterator<? extends ItemValor> itIv = comprobante.getItemsValor().iterator();
                while (itIv.hasNext()) {
                    ItemValor currentIv = itIv.next();
                    if (et.getItemValor().getNumeroOcurrencia().equals(currentIv.getNumeroOcurrencia())) {
                        iv = currentIv;
                        numeroOcurrencia = iv.getNumeroOcurrencia();
                        break;
                    }
                }
                ItemReceta ir = null;
                for (ItemReceta itemReceta : receta.getItemsReceta()) {
                    if (itemReceta.getNumeroOcurrencia().equals(numeroOcurrencia)) {
                        ir = itemReceta;
                        inicializarDatosAdicionales(ir);
                        break;
                    }
                }
                String busquedaDocumentoAsociado = "";
                String busquedaTipoDoc = "";

                // The prescription item's data are read first. The matching comprobante item is
                // only consulted for the value (number or type) that is still missing.
                if (ir != null && ir.getDatosAdicionales() != null && !ir.getDatosAdicionales().isEmpty()){
                    busquedaDocumentoAsociado = ir.buscarDatoAdicional(PrototipoDatoCodificado.NUMERO_DOCUMENTO);
                    busquedaTipoDoc = ir.buscarDatoAdicional(PrototipoDatoCodificado.TIPO_DOCUMENTO);
                }
//                If para completar el DNI del prescriptor
//                Si no se encontró el DNI o el tipo de documento en el ItemReceta se buscan en el ItemValor
                if (iv != null && ((busquedaDocumentoAsociado == null || busquedaDocumentoAsociado.isEmpty())
                        || (busquedaTipoDoc == null || busquedaTipoDoc.isEmpty()))){
                    inicializarDatosAdicionales(iv);
                    if (busquedaDocumentoAsociado == null || busquedaDocumentoAsociado.isEmpty()){
                        busquedaDocumentoAsociado = iv.buscarDatoAdicional(PrototipoDatoCodificado.NUMERO_DOCUMENTO);
                    }
                    if (busquedaTipoDoc == null || busquedaTipoDoc.isEmpty()){
                        busquedaTipoDoc = iv.buscarDatoAdicional(PrototipoDatoCodificado.TIPO_DOCUMENTO);
                    }
                }
                if (busquedaDocumentoAsociado != null && !busquedaDocumentoAsociado.isEmpty()) {
                    String documentoAsociado = busquedaDocumentoAsociado != null ? busquedaDocumentoAsociado.toString() : "";
                    if (documentoAsociado != null && !documentoAsociado.trim().isEmpty()) {
                        m.setNDocumento(documentoAsociado);
                    }
                }

//                Si el DNI sigue vacío se usa el del que retira
                if (m.getNDocumento() == null || m.getNDocumento().isEmpty()) {
                    if (dniDispensado != null && !dniDispensado.trim().isEmpty()){
                        m.setNDocumento(dniDispensado);
                    }
                }

                String tipoDocumentoAsociado = null;
//                If para completar el Tipo de documento del prescriptor
                if (busquedaTipoDoc != null && !busquedaTipoDoc.isEmpty()){
                    tipoDocumentoAsociado = String.valueOf(TiposDocumentosAFIP.valueOf(busquedaTipoDoc).getTipoDocumentoAFIP());
                } else {
//                    Por defecto se asigna DNI
                     tipoDocumentoAsociado = String.valueOf(TiposDocumentosAFIP.valueOf(TiposDocumentosAFIP.DNI.name()).getTipoDocumentoAFIP());
                }
                m.setTipoDocumento(tipoDocumentoAsociado);
            }

            String idObraSocial = "";

            // When a prescription was found, the affiliate number (empty string when null) and the
            // code of the health insurer's relation are added. A missing or ambiguous relation
            // gives an empty code.
            if (receta != null) {
                String nroAfiliado = receta.getNumeroAfiliado() != null ? receta.getNumeroAfiliado() : "";
                m.setNAsociado(nroAfiliado);
                EntidadRelacion erOSxEV = getEntidadRelacionObraSocialEnteValidador(receta);
                idObraSocial = erOSxEV != null && erOSxEV.getCodigo() != null ? erOSxEV.getCodigo() : "";
                m.setIdObraSocial(idObraSocial);

            }
            medicamentos.add(m);
            logger.info("Enviando Trazabilidad " + m.toString());
//            Seteamos el estado
            et.setEstado("E");
        }
        if (!medicamentos.isEmpty()) {
            eventoTrazabilidadManager.save(eventosAInformar);
            // Fills blank documents across the batch before it is sent.
            validarDocumento(medicamentos);
            return validator.send(medicamentos);
        } else {
            logger.debug("No hay medicamentos para enviar a trazar");
            return null ;
        }
    }

    /**
     * Loads the prescription item's additional data only when they appear empty. Any exception is
     * printed and swallowed, so later lookups may just find nothing.
     */
    private void inicializarDatosAdicionales(ItemReceta ir){
        try {
            if (ir.getDatosAdicionales() == null || ir.getDatosAdicionales().isEmpty()) {
                coreManager.getValorManager().initialize(ir, ir.getDatosAdicionales());
                coreManager.getValorManager().getItemValorManager().initializeDatosAdicionales(ir);
                coreManager.getValorManager().getItemValorManager().initialize(ir, ir.getDatosAdicionales());
                coreManager.getValorManager().getItemValorManager().initialize(ir, ir.getDatosAdicionalesImprimibles());
            }
        } catch (Exception e){
            System.out.println(e.getMessage());
        }
    }

    /**
     * Same lazy load as the ItemReceta overload, applied to a comprobante item, and with the same
     * swallowed exceptions.
     */
    private void inicializarDatosAdicionales(ItemValor iv){
        try {
            if (iv.getDatosAdicionales() == null || iv.getDatosAdicionales().isEmpty()) {
                coreManager.getValorManager().initialize(iv, iv.getDatosAdicionales());
                coreManager.getValorManager().getItemValorManager().initializeDatosAdicionales(iv);
                coreManager.getValorManager().getItemValorManager().initialize(iv, iv.getDatosAdicionales());
                coreManager.getValorManager().getItemValorManager().initialize(iv, iv.getDatosAdicionalesImprimibles());
            }
        } catch (Exception e){
            System.out.println(e.getMessage());
        }
    }

    // Completa el documento faltante de cada medicamento con el primero encontrado
    private void validarDocumento(List<Medicamento> medicamentos) {

        // The first non-blank number and the first non-blank type are taken independently. For
        // example, documents [blank, "123", "456"] and types ["96", blank, blank] give "123" and
        // "96"; the first record then gets number "123" and the last two get type "96".
        String numero = "";
        String tipo = "";
        for (Medicamento m : medicamentos) {
            if (StringUtils.isBlank(numero) && StringUtils.isNotBlank(m.getNDocumento())) {
                numero = m.getNDocumento();
            }
            if (StringUtils.isBlank(tipo) && StringUtils.isNotBlank(m.getTipoDocumento())) {
                tipo = m.getTipoDocumento();
            }
        }

        // Returns only when both number and type are blank. When only one was found, the other is
        // blank and is copied as is into records missing it.
        if (!StringUtils.isNotBlank(numero) && !StringUtils.isNotBlank(tipo)){
            return;
        }
        for (Medicamento m : medicamentos){
            if (StringUtils.isBlank(m.getNDocumento())) {
                m.setNDocumento(numero);
            }
            if (StringUtils.isBlank(m.getTipoDocumento())) {
                m.setTipoDocumento(tipo);
            }
        }
        return;

    }

    /**
     * Takes the first Convenio that is a Receta, reloads it by id and initializes it fully.
     * Returns null when the operation has no prescription.
     */
    private Receta buscarPrimeraReceta(Operacion o) {
        Receta receta = null ;
        for (Convenio convenio : o.getConvenios()) {
            if (convenio instanceof Receta) {
                receta = (Receta) coreManager.getValorManager().findById(convenio.getId());
                coreManager.getValorManager().initializeAll(receta);
                break ;
            }
        }
        return receta ;
    }

    /**
     * Only an exactly single relation is used. Zero or several give null, and the case of several
     * is logged. A missing health insurer is only logged and the query still runs with a null
     * entity.
     */
    private EntidadRelacion getEntidadRelacionObraSocialEnteValidador(Receta receta) {

        EntidadRelacion erOSxEV = null;
        Entidad entidadOS = receta.getOS();
        if (entidadOS == null) {
            logger.error("El convenio seleccionado no tiene asociado obra social." + receta.getEntidad());
        }
        Map<String, Object> map = new HashMap<>();
        map.put("entidad", entidadOS);
        map.put("entidadRelacion.nombre", "ANMAT");
        List<EntidadRelacion> entidadesRelacionadas = getObraSocialManager().findEntidadRelaciones(25L, map);
        if (entidadesRelacionadas != null && entidadesRelacionadas.size() == 1) {
            erOSxEV = entidadesRelacionadas.get(0);
        } else {
            if (entidadesRelacionadas != null && entidadesRelacionadas.size() > 1) {
                logger.error("Se encontraron " + entidadesRelacionadas.size() + " relaciones para la Entidad " + entidadOS);
            }
        }
        return erOSxEV;
    }

    private String buscarGlnEntidad(EntidadComercial nodo) {

        // Returns the first non-blank GLN in the Set's iteration order, or null when no address
        // has one.
        Set<Direccion> direcciones = nodo.getDirecciones();
        for (Direccion direccion : direcciones) {
            if (!StringUtils.isBlank(direccion.getGln())) {
                return direccion.getGln();
            }
        }
        return null;
    }

    /**
     * Null or a blank GLN both give null, which then goes out as the destination GLN.
     */
    private String buscarGlnEntidad(Direccion direccion){
        if (direccion != null && !StringUtils.isBlank(direccion.getGln())) {
            return direccion.getGln();
        }
        return null;
    }

    private Result informarRecepcion(Operacion o,
                                     Collection<EventoTrazabilidad> eventosAInformar) throws ValidationException {
        // Events with a transaction id are parsed to a long and marked E. Events without one are
        // marked ?, so the later status update leaves them alone. All events are saved before
        // confirming, and null is returned when no id was collected.
        List<Long> idsTransaccion = new ArrayList<>(eventosAInformar.size());
        for (EventoTrazabilidad et : eventosAInformar) {
            if (et.getIdTransaccion() != null) {

                idsTransaccion.add(Long.parseLong(et.getIdTransaccion()));
                logger.info("Recibiendo el produco trazable con autorización número : " + et.getNumeroAutorizacion());
                et.setEstado("E"); // enviado
            } else {
                logger.info("No se puede recibir el Producto: " + et.getUnidadTrazable().getProducto().getNombre()
                        + "SERIE: " + et.getSerie() + "LOTE: " + et.getLote()
                        + "\nPorque no posee Id de Autorización provista por el ANMAT");
                et.setEstado("?"); // faltan datos
            }
        }
        eventoTrazabilidadManager.save(eventosAInformar);
        if (!idsTransaccion.isEmpty()) {
            // Confirms the collected ids together, using the operation's creation date.
            return validator.confirmarRecepcion(idsTransaccion, o.getFechaCreacion());
        } else {
            return null;
        }
    }

    private boolean isCancelacionVenta(Collection<EventoTrazabilidad> list) {
        // The movement code A marks a cancellation. isVenta accepts V or E and isRecepcion accepts
        // R. Each check reads only the first event.
        String codMovimientoTraz = list.iterator().next().getCodMovimientoTraz();
        return "A".equals(codMovimientoTraz);
    }

    private boolean isVenta(Collection<EventoTrazabilidad> list) {
        String codMovimientoTraz = list.iterator().next().getCodMovimientoTraz();
        return "V".equals(codMovimientoTraz) || "E".equals(codMovimientoTraz);
    }

    private boolean isRecepcion(Collection<EventoTrazabilidad> list) {
        String codMovimientoTraz = list.iterator().next().getCodMovimientoTraz();
        return "R".equals(codMovimientoTraz);
    }

    /**
     * A sale can be sent only when the previous live event of its unit is not in state A or E.
     * verificarEnviado may promote an E predecessor that has a number to I, so a later run can
     * pass.
     */
    private boolean isVentaPosible(Operacion operacion, EventoTrazabilidad eventoTrazable) {
        Valor comprobante = operacion.getComprobante();
        EventoTrazabilidad eventoAnterior = buscarEventoTrazableAnterior(eventoTrazable);
        if (eventoAnterior != null && (eventoAnterior.isEstadoAInformar() || eventoAnterior.isEstadoEnviado())) {
            verificarEnviado(eventoAnterior);
            logger.warn("¡Existen eventos anteriores pendientes de informar! No es posible informar ahora el evento " + operacion.getTipoOperacion().getDescripcion()
                    + " comprobante " + comprobante.getTipoValor().getDescripcion() + " " + comprobante.getCodificacion() + " producto " + eventoTrazable.getItemValor().getProducto().getDescripcion()
                    + comprobante.getCodificacion());
            return false;
        }
        return true;
    }

    /**
     * Returns the first event after this one, in the reversed list, that is not in state N or ?.
     * Returns null when none exists or when the event itself is not in the list.
     */
    private EventoTrazabilidad buscarEventoTrazableAnterior(EventoTrazabilidad eventoTrazable) {
        List<EventoTrazabilidad> ptReverse = listarETOrdenadosXFechaInvertidos(eventoTrazable);
        boolean foundMe = false;
        for (EventoTrazabilidad et : ptReverse) {
            if (foundMe && !et.isEstadoNoInformar() && !et.isEstadoFaltanDatos()) {
                return et;
            }
            if (!foundMe && et.getId().equals(eventoTrazable.getId())) {
                foundMe = true;
            }
        }
        return null;
    }

    /**
     * Builds the invoice number as a letter followed by the code without dashes. For example, a
     * TicketVenta coded "0001-00001234" gives "T000100001234". A Remito or transfer gets "R" and a
     * FacturaVenta uses its own letter. Any other type logs and returns null.
     */
    private String formatNFactura(Valor comprobante) {

        String letra;
        if (comprobante instanceof FacturaVenta) {
            letra = comprobante.getLetraFactura();
        } else if (comprobante instanceof TicketVenta) {
            letra = "T";
        } else if (comprobante instanceof Remito || comprobante instanceof TransferenciaASucursal) {
            letra = "R";
        } else {
            logger.error("Tipo de Valor " + comprobante.getTipoValor().getDescripcion() + " inválido para Trazabilidad");
            return null;
        }
        return letra + comprobante.getCodificacion().replaceAll("-", "");
    }

    private List<EventoTrazabilidad> findPendingOperationsOrderByStateDate() {
        return findPendingOperations("estado", "fechaCreacion");
    }

    private List<EventoTrazabilidad> findPendingOperationsOrderByDate() {
        return findPendingOperations("fechaCreacion", "estado");
    }

    /**
     * Pending means state A or C, restricted to the session's point of sale. The two order fields
     * are passed with a boolean array of two false flags.
     */
    private List<EventoTrazabilidad> findPendingOperations(String order1, String order2) {
        Map<String, Object> map = new HashMap<>();
        List<String> pendingStatus = Arrays.asList("A", "C");
        map.put("estado", pendingStatus);
        map.put("operacion.puestoVenta", localSession.getPuestoVenta());

        return eventoTrazabilidadManager.find(map, new String[]{order1, order2}, new boolean[2]);
    }

    /**
     * Groups events under their Operacion in first-seen order; the map key relies on Operacion
     * equality. Events without an operation are logged and dropped, so they are never sent or
     * updated.
     */
    private Map<Operacion, List<EventoTrazabilidad>> getMapOperations(Collection<EventoTrazabilidad> eventosTrazables) {
        Map<Operacion, List<EventoTrazabilidad>> operaciones = new LinkedHashMap<>();
        for (EventoTrazabilidad et : eventosTrazables) {
            eventoTrazabilidadManager.initialize(et, et.getOperacion());
            Operacion operacion = (Operacion) et.getOperacion();
            if (operacion == null) {
                logger.error("Se intentó trazar un Evento sin operación " + et.toString());
                continue;
            }
            List<EventoTrazabilidad> list = operaciones.get(operacion);
            if (list == null) {
                list = new ArrayList<>();
                operaciones.put(operacion, list);
            }
            list.add(et);
        }
        return operaciones;
    }

    /*
     * Consulta de transacciones no confirmadas
     */
    @Override
    public ResultTransaccionesNoConfirmadas getTransaccionesNoConfirmadas() {
        // Returns null both when no validator is set and when the call throws.
        if (validator == null) {
            logger.error("Falta configurar el validador para el Nodo.");
            return null;
        }
        try {
            return validator.getTransaccionesNoConfirmadas();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
            return null;
        }
    }

    @Override
    public ResultTransaccionesNoConfirmadas getTransaccionesNoConfirmadas(TransaccionesNoConfirmadasRequest request) {
        // Same null handling as the overload above. The request's fields are passed to the
        // validator unchanged.
        if (validator == null) {
            logger.error("Falta configurar el validador para el Nodo.");
            return null;
        }
        try {
            return validator.getTransaccionesNoConfirmadas(request.getGlnOrigen(), request.getGlnDestino(),
                    request.getDiasIntervalo(), request.getRemito(), request.getFactura());
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
            return null;
        }
    }

    /*
     * Estados Evento Trazabilidad
     */
    @Override
    public List<EstadoValor> getEstadosEventos() {
        // Builds a new list on each call, so adding to the returned destination list does not
        // affect later calls. It adds R, E and D to the four destination states.
        List<EstadoValor> estados = getEstadosDestinoEventos();
        estados.add(createTipo("R", "RECHAZADO", 4L));
        estados.add(createTipo("E", "ENVIADO", 5L));
        estados.add(createTipo("D", "DEMORADO", 7L));
        return estados;
    }

    @Override
    public List<EstadoValor> getEstadosDestinoEventos() {
        List<EstadoValor> estados = new ArrayList<>();
        estados.add(createTipo("?", "FALTAN DATOS", 6L));
        estados.add(createTipo("A", "A INFORMAR", 1L));
        estados.add(createTipo("I", "INFORMADO", 2L));
        estados.add(createTipo("N", "NO INFORMAR", 3L));
        return estados;
    }

    @Override
    public EstadoValor createTipo(String codigo, String descripcion, Long id) {
        // The short state code is stored as the name and the label as the description.
        EstadoValor estado = new EstadoValor();
        estado.setId(id);
        estado.setNombre(codigo);
        estado.setDescripcion(descripcion);
        return estado;
    }

    @Override
    public List<EstadoValor> getTiposEvento() {
        // These codes match the first-event checks used in sendPendingTransactions. E, also
        // accepted as a sale there, has no entry here.
        List<EstadoValor> eventos = new ArrayList<>();
        eventos.add(createTipo("A", "ANULACIÓN", 1L));
        eventos.add(createTipo("R", "RECEPCIÓN", 2L));
        eventos.add(createTipo("V", "VENTA", 3L));
        return eventos;
    }

    /**
     * Permite enviar transacciones de Trazabilidad pendientes
     * para las fechas especificadas.
     *
     * @param email    nombre de usuario en sistema de Trazabilidad
     * @param pwd      contraseña
     * @param dateFrom fecha inicio del rango
     * @param dateTo   fecha fin del rango
     */
    @Override
    public void sendPendingTransactions(String email, String pwd, Calendar dateFrom, Calendar dateTo) {
        // Sends the whole date range in one validator call, rather than one call per operation.
        // Events are ordered by date and then by state. A successful answer marks every event E,
        // not I, and keeps the error text as the message.
        List<EventoTrazabilidad> eventosPendientes = findPendingOperationsOrderByDate();
        Map<Operacion, List<EventoTrazabilidad>> mapOperaciones = getMapOperations(eventosPendientes);

        //filtrar operaciones para el rango de fechas
        mapOperaciones = filterOperations(mapOperaciones, dateFrom, dateTo);
        Result result = validator.informarEventos(email, pwd, dateFrom, dateTo, mapOperaciones);

        String nroAutorizacion = null;
        String estado = null;
        String mensajeRespuesta = null;
        try {
            // A null result throws here and is caught below as a rejection.
            if (result.isOk()) {
                nroAutorizacion = result.getTransactionCode();
                String allErrors = result.getAllErrors();
                mensajeRespuesta = allErrors.toString();
                estado = "E"; //enviado
                logger.info(allErrors);
            } else {
                String allErrors = result.getAllErrors();
                mensajeRespuesta = allErrors.toString();
                estado = "R"; //rechazado
                logger.error("Validación Trazabilidad RECHAZADA: " + allErrors);
                NotifierDialog.notify("@@Traceability", "@@ATransactionWasRejectedByANMAT", NotificationType.WARN);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            mensajeRespuesta = ExceptionUtils.getFullStackTrace(e);
            estado = "R"; //rechazado
            logger.error("ERROR validando Trazabilidad", e);
        }
        try {
            // Every event of the filtered operations gets the same result. Events in state ? keep
            // theirs.
            List<EventoTrazabilidad> eventosInformados = getEvents(mapOperaciones);
            actualizarEventosTrazabilidad(nroAutorizacion, estado, mensajeRespuesta, eventosInformados);
        } catch (ValidationException e) {
            logger.error("ERROR al guardar los resultados de la Trazabilidad", e);
        }
    }

    /**
     * The range starts at the beginning of dateFrom's day and ends at the start of the day after
     * the instant just before dateTo. For example, dateTo at exactly midnight gives an end at that
     * midnight, while dateTo at 15:00 gives an end at the next midnight. Both comparisons are
     * strict, so an operation created exactly at a bound is left out.
     */
    private Map<Operacion, List<EventoTrazabilidad>> filterOperations(Map<Operacion, List<EventoTrazabilidad>> operations, Calendar dateFrom, Calendar dateTo) {
        Map<Operacion, List<EventoTrazabilidad>> map = new LinkedHashMap<>();
        dateFrom = DateUtils.truncate(dateFrom, Calendar.DATE);
        dateTo.add(Calendar.MILLISECOND, -1);
        dateTo = DateUtils.truncate(dateTo, Calendar.DATE);
        dateTo.add(Calendar.DATE, +1);
        for (Map.Entry<Operacion, List<EventoTrazabilidad>> entry : operations.entrySet()) {
            Calendar dateOp = entry.getKey().getFechaCreacion();
            if (dateFrom.before(dateOp) && dateOp.before(dateTo)) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }

    private List<EventoTrazabilidad> getEvents(Map<Operacion, List<EventoTrazabilidad>> mapOperations) {
        // Flattens the groups in map order into one list.
        List<EventoTrazabilidad> events = new ArrayList<>();
        for (List<EventoTrazabilidad> list : mapOperations.values()) {
            events.addAll(list);
        }
        return events;
    }

    @Override
    public List<EventoTrazabilidad> getEventosTrazabilidadAInformarFiltradosXPuesto() {
        // Applies the same point-of-sale and printed-comprobante filters as
        // sendPendingTransactions, but for states A and E and without sending anything.
        PuestoVentaThin puestoVenta = localSession.getPuestoVenta();
        IBasicManager<EventoTrazabilidad> etzManager = getEventoTrazabilidadManager();
        List<String> estados = Arrays.asList("A", "E");
        Map<String, Object> map = etzManager.map("estado", estados, "operacion.puestoVenta", puestoVenta);
        List<EventoTrazabilidad> list = etzManager.find(map, "fechaCreacion", false);
        Map<Operacion, List<EventoTrazabilidad>> mapOperaciones = getMapOperations(list);

        List<EventoTrazabilidad> eventosDelPuesto = new ArrayList<>();
        for (Operacion o : mapOperaciones.keySet()) {
            eventoTrazabilidadManager.initialize(o, o.getOperacionesValor());
            if (!puestoVenta.getId().equals(o.getPuestoVenta().getId())) {
                continue;
            }
            if (o.getComprobante().isCodificacionNroCpbteDefault()) {
                logger.info("El valor " + o.getComprobante().getTipoValor().getDescripcion() + " aún no tiene número fiscal. Se informará la trazabilidad luego que que sea impreso.");
                continue;
            }
            eventosDelPuesto.addAll(mapOperaciones.get(o));
        }
        return eventosDelPuesto;
    }

    @Override
    public void reintentarFallidos() {
        // Every rejected event found by state alone goes back to A with its message cleared, ready
        // for the next run. A save failure is only logged.
        List<EventoTrazabilidad> eventosRechazados = findFallidos();
        for (EventoTrazabilidad etFallido : eventosRechazados) {
            etFallido.setEstado("A");
            etFallido.setMensajeRespuesta(null);
        }
        try {
            eventoTrazabilidadManager.save(eventosRechazados);
        } catch (ValidationException e) {
            logger.error("Error al intentar grabar..");
            e.printStackTrace();
        }
    }

    @Override
    public void trazarVentasManualmente() {
        // Reports only sales and cancellations, leaving receptions and stock movements pending.
        sendPendingTransactions(true, true, false, false);
    }

    private List<EventoTrazabilidad> findFallidos() {
        List<String> rechazado = Arrays.asList("R");
        return eventoTrazabilidadManager.find("estado", rechazado);
    }

    /**
     * Only overrides the sale distribution code, using the destination's traceability type. A type
     * with no case here, or the LABORATORIO behavior, leaves the map unchanged, so the default
     * code is used.
     */
    private void obtenerCodigosEventos(Map<CodigosEventos, String> codigosEventos, Parametros.ComportamientoTz comportamientoTz, TipoEntidadTrazabilidad tipoEntidadTrazabilidad) {
        if (Parametros.ComportamientoTz.FARMACIA.equals(comportamientoTz)) {
            if (tipoEntidadTrazabilidad.getId().equals(TipoEntidadTrazabilidad.ID_ESTABLECIMIENTO_ASISTENCIAL)) {
                codigosEventos.put(CodigosEventos.DISTRIBUCION_DEL_PRODUCTO_A_UN_ESLABON_POSTERIOR, "98");
            } else if (tipoEntidadTrazabilidad.getId().equals(TipoEntidadTrazabilidad.ID_LAB_MEZCLA_INTRAVENOSA)) {
                codigosEventos.put(CodigosEventos.DISTRIBUCION_DEL_PRODUCTO_A_UN_ESLABON_POSTERIOR, "99");
            } else if (tipoEntidadTrazabilidad.getId().equals(TipoEntidadTrazabilidad.ID_ESTABLECIMIENTO_ESTATAL)) {
                codigosEventos.put(CodigosEventos.DISTRIBUCION_DEL_PRODUCTO_A_UN_ESLABON_POSTERIOR, "518");
            }
        } else if (Parametros.ComportamientoTz.DROGUERIA.equals(comportamientoTz)) {
            if (tipoEntidadTrazabilidad.getId().equals(TipoEntidadTrazabilidad.ID_DROGUERIA)) {
                codigosEventos.put(CodigosEventos.DISTRIBUCION_DEL_PRODUCTO_A_UN_ESLABON_POSTERIOR, "37");
            } else if (tipoEntidadTrazabilidad.getId().equals(TipoEntidadTrazabilidad.ID_ESTABLECIMIENTO_ASISTENCIAL)) {
                codigosEventos.put(CodigosEventos.DISTRIBUCION_DEL_PRODUCTO_A_UN_ESLABON_POSTERIOR, "38");
            } else if (tipoEntidadTrazabilidad.getId().equals(TipoEntidadTrazabilidad.ID_LAB_MEZCLA_INTRAVENOSA)) {
                codigosEventos.put(CodigosEventos.DISTRIBUCION_DEL_PRODUCTO_A_UN_ESLABON_POSTERIOR, "40");
            } else if (tipoEntidadTrazabilidad.getId().equals(TipoEntidadTrazabilidad.ID_ESTABLECIMIENTO_ESTATAL)) {
                codigosEventos.put(CodigosEventos.DISTRIBUCION_DEL_PRODUCTO_A_UN_ESLABON_POSTERIOR, "273");
            } else if (tipoEntidadTrazabilidad.getId().equals(TipoEntidadTrazabilidad.ID_BOTIQUIN_FARMACIA)) {
                codigosEventos.put(CodigosEventos.DISTRIBUCION_DEL_PRODUCTO_A_UN_ESLABON_POSTERIOR, "375");
            }
        }
    }
    private void obtenerCodigosEventosDefault(Parametros.ComportamientoTz comportamientoTz) {
        // Cleared first so that no code from a previous run or behavior remains.
        codigosEventos.clear();

        if (Parametros.ComportamientoTz.FARMACIA.equals(comportamientoTz)) {
            codigosEventos.put(CodigosEventos.CODIGO_DETERIORADO_DESTRUIDO, "110");
            codigosEventos.put(CodigosEventos.DISTRIBUCION_DEL_PRODUCTO_A_UN_ESLABON_POSTERIOR, "111");
            codigosEventos.put(CodigosEventos.PRODUCTO_ROBADO_EXTRAVIADO, "112");
            codigosEventos.put(CodigosEventos.DESTRUCCION_DE_PRODUCTO_POR_PROHIBICION, "125");
            codigosEventos.put(CodigosEventos.DESTRUCCION_DE_PRODUCTO_POR_VENCIMIENTO, "126");
            codigosEventos.put(CodigosEventos.RETIRO_MUESTRA_AUTORIDAD_SANITARIA_JURISDICCIONAL, "436");
            codigosEventos.put(CodigosEventos.RETIRO_MUESTRA_AUTORIDAD_SANITARIA_ANMAT, "446");
        } else if (Parametros.ComportamientoTz.DROGUERIA.equals(comportamientoTz)) {
            codigosEventos.put(CodigosEventos.CODIGO_DETERIORADO_DESTRUIDO, "53");
            codigosEventos.put(CodigosEventos.DISTRIBUCION_DEL_PRODUCTO_A_UN_ESLABON_POSTERIOR, "39");
            codigosEventos.put(CodigosEventos.PRODUCTO_ROBADO_EXTRAVIADO, "54");
            codigosEventos.put(CodigosEventos.DESTRUCCION_DE_PRODUCTO_POR_PROHIBICION, "71");
            codigosEventos.put(CodigosEventos.DESTRUCCION_DE_PRODUCTO_POR_VENCIMIENTO, "72");
            codigosEventos.put(CodigosEventos.RETIRO_MUESTRA_AUTORIDAD_SANITARIA_JURISDICCIONAL, "436");
            codigosEventos.put(CodigosEventos.RETIRO_MUESTRA_AUTORIDAD_SANITARIA_ANMAT, "446");
        } else if (Parametros.ComportamientoTz.LABORATORIO.equals(comportamientoTz)){
            codigosEventos.put(CodigosEventos.CODIGO_DETERIORADO_DESTRUIDO, "292");
            codigosEventos.put(CodigosEventos.DISTRIBUCION_DEL_PRODUCTO_A_UN_ESLABON_POSTERIOR, "127");
            codigosEventos.put(CodigosEventos.PRODUCTO_ROBADO_EXTRAVIADO, "145");
            codigosEventos.put(CodigosEventos.DESTRUCCION_DE_PRODUCTO_POR_PROHIBICION, "165");
            codigosEventos.put(CodigosEventos.DESTRUCCION_DE_PRODUCTO_POR_VENCIMIENTO, "166");
            codigosEventos.put(CodigosEventos.RETIRO_MUESTRA_AUTORIDAD_SANITARIA_JURISDICCIONAL, "436");
            codigosEventos.put(CodigosEventos.RETIRO_MUESTRA_AUTORIDAD_SANITARIA_ANMAT, "446");
        }
    }

    private void verificarEnviado(EventoTrazabilidad evento){
        if (evento.isEstadoEnviado() && evento.getNumeroAutorizacion() != null){
            evento.setEstado("I");
            try {
                eventoTrazabilidadManager.save(evento);
            } catch (ValidationException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<EventoTrazabilidad> getEventosRecepcionIncompletos(List<Pedido> pedidos) {
        // Collects reception events that lack a unit or a transaction id, except those whose unit
        // is traced by lot and expiry.
        List<EventoTrazabilidad> evIncompletos = new ArrayList<>();
        for (Pedido pedido : pedidos) {
            for (ItemPedido ip : pedido.getItemsPedido()) {
                for (EventoTrazabilidad et: ip.getEventosTrazabilidad()) {
                    if (et.getUnidadTrazable() == null || StringUtils.isBlank(et.getIdTransaccion())) {
                        UnidadTrazable ut = et.getUnidadTrazable();
                        // A null unit always counts as incomplete. A unit traced by lot and expiry
                        // is accepted even without a transaction id.
                        if (ut == null || !ut.isTrazaLoteVto()) {
                            evIncompletos.add(et);
                        }
                    }
                }
            }
        }
        return evIncompletos ;
    }

}
