/*
 * Authorizes the point of sale's pending electronic-invoice events against AFIP through a web
 * service client and writes the outcome back to local data. autorizarComprobantesPendientes drives
 * the flow: it loads pending events for the session's node and point of sale, refreshes each one,
 * checks its operation with the operation manager, builds a FacturaElectronicaWS request from the
 * operation's comprobante (items, IVA and perception tributes, associated comprobantes), marks the
 * event E and sends it. actualizarEvento then stores state, CAE, number and dates on both the
 * event and the comprobante. After the loop the user gets a summary notification and a print
 * operation is copied for each authorized operation whose type is mapped. Event states are A, E,
 * I, N and R, and idsRechazados and the failure-action parameter are instance state that lasts
 * across runs.
 */
package com.brinovik.ftpos.commons.ws.facturaelectronica;

import com.ia.wf.forms.MessagesManager;
import com.ia.wf.forms.ValidationException;
import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.app.config.ApplicationConfigurationsFormatters;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.ws.AbstractAfipWSManager;
import com.brinovik.ftpos.gestion.manager.IPuestoVentaManager;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftpos.json.afip.FECredObligadoJS;
import com.brinovik.ftpos.operaciones.modelo.Operacion;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.operaciones.tipoOperacion.modelo.TipoOperacion;
import com.brinovik.ftpos.operaciones.venta.modelo.OperacionVenta;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.spool.manager.IImpresionManager;
import com.brinovik.ftpos.valores.comprobante.modelo.Anulador;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.comprobante.modelo.ItemFacturaVenta;
import com.brinovik.ftpos.valores.modelo.ItemValor;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftpos.web.service.client.AfipAutorizarComprobanteWebServiceClient;
import com.brinovik.ftweb.app.CommonDataProvider;
import com.brinovik.ftweb.app.manager.Parametros;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.domain.manager.IBasicManager;
import com.brinovik.ftweb.facturaelectronica.modelo.FacturaElectronica;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadThin;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;
import com.brinovik.ftweb.ws.model.AbstractAFipWS;
import com.brinovik.ftweb.ws.model.FacturaElectronicaWS;
import com.brinovik.ftweb.ws.model.ItemWS;
import com.brinovik.ftweb.ws.model.ResultadoFEAvailableWS;
import com.brinovik.ftweb.ws.model.ResultadoWS;
import com.brinovik.ftweb.ws.model.TributoWS;
import com.brinovik.parametro.manager.IParametroProvider;
import com.brinovik.zweb.services.helpers.AfipTransformHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.ConcurrencyFailureException;

/**
 * Manager para enviar los comprobantes pendientes a la web,
 * que se encarga de comunicarse con el WS de Afip.
 *
 */
public class AfipFacturaElectronicaWSManager extends AbstractAfipWSManager implements IAfipFacturaElectronicaWSManager {

    /**
     * Supplies the session's point of sale and node, which filter the pending query and the loop,
     * and is handed to every call on the web service client.
     */
    @Autowired
    private ILocalSession localSession;

    /**
     * Persistence for the events: evicted and reloaded per loop step, initialized with its
     * operation, saved with state E before sending and saved again with the final result.
     */
    @Autowired
    private IBasicManager<FacturaElectronica> facturaElectronicaManager;
    @Autowired
    private IImpresionManager impresionManager;
    /**
     * Only used to resolve the centro de emisión from the point-of-sale number AFIP returns for a
     * CAEA authorization.
     */
    @Autowired
    private IPuestoVentaManager puestoVentaManager;

    /**
     * All AFIP traffic goes through this client: availability check, authorization, CAEA quota and
     * the FCE amount query.
     */
    @Autowired
    private AfipAutorizarComprobanteWebServiceClient autorizarCompWSClient;

    private final Logger logger = Logger.getLogger(getClass());

    /**
     * Lives as long as this manager, so it spans successive runs. Under PARAR it holds ids of
     * rejected events whose error was already logged, so the same rejection is logged once and not
     * on every run; an id is removed once its event is no longer rejected.
     */
    private final List<Long> idsRechazados = new ArrayList<Long>();


    /**
     * The three IVA rates used both to map an item's rate to its ItemWS condition and to group
     * item IVA into one tribute per rate; any other non-zero rate is rejected by getCondicionIva.
     */
    private final BigDecimal ALICUOTA_IVA_10_5 = new BigDecimal("10.5");
    private final BigDecimal ALICUOTA_IVA_21 = new BigDecimal("21");
    private final BigDecimal ALICUOTA_IVA_27 = new BigDecimal("27");
    /**
     * Used as the factor when a perception rate is derived as 100 * importe / base.
     */
    private final BigDecimal CIEN = BigDecimalUtils.BD_100;

    /**
     * Read once when the manager is built, so a later change to the failure-action parameter is
     * not seen by this instance. It decides both the loop's handling of rejected events and
     * whether R counts as a pending state.
     */
    private final Parametros.FEAccionFallaAut accionFallaAut = Parametro.getManagerInstance().getAccionAlFallarAutorizacion();

    String URL_TEST_WS="http://localhost:8080/ftweb/zws/testFactura/";
    String URL_AUTORIZAR_FACTURA="http://localhost:8080/ftweb/zws/autorizarFactura";


    /**
     * @param autorizarCompWSClient the autorizarCompWSClient to set
     */
    @Override
    public void setAutorizarCompWSClient(AfipAutorizarComprobanteWebServiceClient autorizarCompWSClient) {
        this.autorizarCompWSClient = autorizarCompWSClient;
    }

    /**
     * Returns a new mutable list on each call (A=1, I=2, N=3), which getEstadosEventos relies on
     * to append its extra states without altering anything shared.
     */
    @Override
    public List<EstadoValor> getEstadosDestinoEventos() {

        List<EstadoValor> estados = new ArrayList<EstadoValor>();
        estados.add(createTipo("A", "A INFORMAR", Long.valueOf(1)));
        estados.add(createTipo("I", "INFORMADO", Long.valueOf(2)));
        estados.add(createTipo("N", "NO INFORMAR", Long.valueOf(3)));
        return estados;
    }

    /**
     * The one-letter code is stored as the state's nombre and the readable text as its
     * descripcion.
     */
    private EstadoValor createTipo(String codigo, String descripcion, Long id) {
        EstadoValor estado = new EstadoValor();
        estado.setId(id);
        estado.setNombre(codigo);
        estado.setDescripcion(descripcion);
        return estado;
    }

    @Override
    public List<EstadoValor> getEstadosEventos() {
        // Adds R (4) and E (5) to the destination states, giving all five codes the loop can write
        // to an event.
        List<EstadoValor> estados = getEstadosDestinoEventos();
        estados.add(createTipo("R", "RECHAZADO", Long.valueOf(4)));
        estados.add(createTipo("E", "ENVIADO", Long.valueOf(5)));
        return estados;
    }

    @Override
    public ResultadoFEAvailableWS isServiceAvailable() {
        // Only ambiente, servicio and certificate alias are set; getAmbiente and getServicio throw
        // a RuntimeException when the parameters match neither known option, so a misconfiguration
        // surfaces here before any request.
        AbstractAFipWS afipWS = new AbstractAFipWS();
        afipWS.setAmbiente(getAmbiente());
        afipWS.setServicio(getServicio());
        afipWS.setAliasCertificado(getAliasCertificado());

        return autorizarCompWSClient.isServiceAvailable(afipWS, localSession);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void autorizarComprobantesPendientes() {
        // Buscamos los registros de no autorizados (en la base local)
        List<FacturaElectronica> eventosPendientes = findPendingOperationsOrderByDate();
        // Nothing pending means no notification and no print operations are created.
        if (eventosPendientes.isEmpty()) {
            return;
        }

        logger.info("FACTURA ELECTRONICA: ¡Validando Facturas Electrónicas!");

        // Counters feed informarResultados; only outcomes that reach the success branch or the
        // plain-rejection branch are counted, not date overwrites, CAEA switches or exceptions.
        int compValidados = 0;
        int compRechazados = 0;
        List<Operacion> operacionesAutorizadas = new ArrayList<Operacion>();
        // Maps a sale or note type id to the type of the print operation copied after
        // authorization.
        Map<Long, Long> mapTipoOpValidadas = getMapTipoOpValidadas();

        // Read once per run and passed into every request build, where the helper uses it when
        // setting the customer document.
        BigDecimal importeMaximoClienteEventual = Parametro.getManagerInstance().getImporteMaximoClienteEventual();

        // Each event is handled on its own: a failure on one records its result (or only logs it)
        // and the loop moves on, except under PARAR with a rejected event, which ends the loop.
        for (FacturaElectronica fe : eventosPendientes) {
            // Se reinician los resultados para cada evento
            String cae = null;
            String numero = null;
            String estado = null;
            String mensajeRespuesta = null;
            Short numeroPuntoVenta = null;
            Long formaAutorizacion = null;
            Calendar fechaVencimientoCAE = null;
            FacturaElectronicaWS fewsAutorizada = null;

            // refrescar fe ya que puede estar obsoleto en este puesto
            facturaElectronicaManager.evict(fe);
            // Evicting first forces a fresh read, because another point of sale may have changed
            // this event since the pending query ran.
            fe = facturaElectronicaManager.findById(fe.getId());
            
            // Under PARAR the first rejected event stops the whole run with break, so later events
            // wait until it is retried; under SALTEAR_Y_SEGUIR it is skipped. For any other
            // parameter value it falls through and is processed like a pending event.
            if (fe.isEstadoRechazado()) {
                if (Parametros.FEAccionFallaAut.PARAR.equals(accionFallaAut)) {
                    if (!idsRechazados.contains(fe.getId())) {
                        logger.error("Registro de factura electronica con id : " + fe.getId()
                                + " se encuentra rechazado. Reintente para continuar con el proceso. Parametro FE_ACCION_AL_FALLAR_AUTORIZACION = PARAR");
                        idsRechazados.add(fe.getId());
                    }
                    break;
                } else if (Parametros.FEAccionFallaAut.SALTEAR_Y_SEGUIR.equals(accionFallaAut)) {
                    logger.error("Se saltea registro de factura electronica con id : " + fe.getId()
                            + " ya que se encuentra rechazado. Parametro FE_ACCION_AL_FALLAR_AUTORIZACION = SALTEAR_Y_SEGUIR");
                    continue;
                }
            } else {
                // A formerly rejected event that is now in another state is dropped from the set,
                // so a new rejection of it will be logged again.
                if (idsRechazados.contains(fe.getId())) {
                    logger.info("El registro de factura electronica con id : " + fe.getId()
                            + " ya no se encuentra rechazado");
                    idsRechazados.remove(fe.getId());
                }
            }
            
            // The refresh may show the event already informed or otherwise moved, in which case it
            // is left untouched.
            if (!getPendingStatuses().contains(fe.getEstado())) {
                logger.warn("El evento " + fe.getId() + " cambió de estado: "
                        + fe.getEstado() + " , se ignora autorización AFIP.");
                continue;
            }

            // Events whose operation belongs to a different point of sale than the session's are
            // skipped without any update.
            Operacion o = inicializarOperacionConValoresConComprobantesCorrectos(fe);
            if (o == null || !localSession.getPuestoVenta().getId().equals(o.getPuestoVenta().getId())) {
                continue;
            }

            boolean autorizar = true;
            FacturaElectronicaWS fews = null;
            Valor comprobante = o.getComprobante();
            if (comprobante.isValidadoOnline()) {
                logger.error("El comprobante " + comprobante.getCodificacion() + " ya tenía CAE "
                        + comprobante.getNumeroAutorizacion() + ", se ignora autorización AFIP.");
                mensajeRespuesta = "El comprobante ya tenía CAE, se ignora autorización AFIP.";
                autorizar = false;
            }
            if (comprobante.isEstadoIGNORADO()) {
                logger.error("El comprobante " + comprobante.getCodificacion() + " está en estado "
                        + comprobante.getEstado().getDescripcion() + ", no se autoriza en AFIP.");
                mensajeRespuesta = "El comprobante está en estado " + comprobante.getEstado().getDescripcion()
                        + ", no se autoriza en AFIP.";
                autorizar = false;
            }

            StringBuffer inconsistencias = new StringBuffer();
            StringBuffer advertencias = new StringBuffer();
            StringBuffer erroresInconsistencia = new StringBuffer();
            // getErrors returns hard errors and fills the two buffers: errors and inconsistencies
            // block authorization, while warnings alone never do.
            String errores = getCoreManager().getOperacionManager().getErrors(o, advertencias, erroresInconsistencia,
                    null, true);
            if (StringUtils.isNotBlank(errores)) {
                inconsistencias.append("ERRORES:\n").append(errores).append('\n');
                autorizar = false;
            }
            if (erroresInconsistencia.length() > 0) {
                inconsistencias.append("INCONSISTENCIAS:\n").append(erroresInconsistencia).append('\n');
                autorizar = false;
            }
            if (advertencias.length() > 0) {
                inconsistencias.append("ADVERTENCIAS:\n").append(advertencias);
            }

            // The collected text is stored only when authorization is blocked, and then it
            // replaces any message set above; warnings on an authorized event are dropped.
            if (inconsistencias.length() > 0 && !autorizar) {
                mensajeRespuesta = inconsistencias.toString();
            }

            // Set only for the invalid-date rejection, telling actualizarEvento to stamp the
            // comprobante with the current emission date.
            boolean pisarFechaEmision = false;

            try {
                if (autorizar) {
                    // Without a codificación the request is built here, before the comprobante is
                    // swapped for the event's valor; with one, autorizar builds the request itself
                    // and sends that codificación as the number.
                    if (!comprobante.hasCodificacion()) {
                        fews = createFEWS(o, importeMaximoClienteEventual);
                        o.setComprobante((Valor) fe.getOperacionValor().getValor());
                    }

                    // autorizar saves the event as E before the call, so an event whose call never
                    // returns stays in a pending state and is picked up by a later run.
                    ResultadoWS result = autorizar(o, fe, fews, importeMaximoClienteEventual);
                    // A null result leaves the event as saved by autorizar (state E) with no
                    // result written, and nothing is counted.
                    if (result == null) {
                        logger.debug("El evento que se intentó informar devolvió null");
                        continue;
                    }

                    // Kept so actualizarEvento can record on a Factura the document type and
                    // number actually sent to AFIP.
                    fewsAutorizada = result.getFacturaElectronica();
                    numeroPuntoVenta = new Short(result.getFacturaElectronica().getNumeroPuntoVenta());

                    if (result.isOk()) {
                        cae = result.getFacturaElectronica().getCae();
                        numero = result.getFacturaElectronica().getNumero();
                        fechaVencimientoCAE = result.getFacturaElectronica().getFechaVencimientoCAE();
                        formaAutorizacion = getFormaAutorizacion(result.getFacturaElectronica()
                                .getTipoCodigoAutorizacion());
                        estado = "I";
                        compValidados++;
                        operacionesAutorizadas.add(o);
                        logger.info("Autorización Comprobante " + numero + " OK. CAE " + cae);

                    } else {
                        // Errors 704 and 10016 are the ones the code treats as an invalid emission
                        // date.
                        boolean vinoErrorFechaInvalida = result.hasErrorCode("704") || result.hasErrorCode("10016");

                        // Copying the shared list of server error codes before adding z504 keeps
                        // the ResultadoWS constant unchanged between events.
                        ArrayList<String> erroresSwitchCAEA = new ArrayList<String>(ResultadoWS.Error.AFIP_SERVER_ERROR_CODES);
                        erroresSwitchCAEA.add("z504");
                        boolean vinoErrorSwitchCAEA = result.hasAnyErrorCode(erroresSwitchCAEA);

                        boolean vinoErrorNroPreasignado = result.hasErrorCode("zCAEA-prenum");

                        // With the overwrite parameter on, the event is recorded as R and the
                        // comprobante's emission date is set to now, without counting it as
                        // rejected.
                        if (vinoErrorFechaInvalida && Parametro.getManagerInstance().isPisarFechaAutorizacionAutorizar()) {
                            estado = "R";
                            logger.error("Autorización Comprobante RECHAZADA por fecha inválida (error 704 o 10016): "
                                    + result);
                            logger.warn("Se pisa la fecha de emisión del comprobante y se reintenta");
                            pisarFechaEmision = true;

                        } else {
                            int cantComprobantesCAEAPorFalla = Parametro.getManagerInstance()
                                    .getFECantComprobantesCAEAPorFalla();
                            // A server-side failure switches to CAEA mode unless AFIP reported the
                            // preassigned-number error or the configured count is zero. The event
                            // goes back to A so it stays pending, the client is given the number
                            // of comprobantes to authorize by CAEA, and the user is warned;
                            // nothing is counted.
                            if (!vinoErrorNroPreasignado && vinoErrorSwitchCAEA && cantComprobantesCAEAPorFalla > 0) {
                                estado = "A";
                                logger.error("Error de conexión con AFIP:"
                                        + result
                                        + ". Se autorizan automáticamente "
                                        + cantComprobantesCAEAPorFalla
                                        + " comprobantes por CAEA.");

                                setCantidadAutorizada(cantComprobantesCAEAPorFalla);

                                NotifierDialog.notify(MessagesManager.tra(MessagesManager.tra("@@AFIP")),
                                        MessagesManager.tra("@@TimeoutAFIPDetectedSwitchingToCAEAMode",
                                                new String[] { Integer.toString(cantComprobantesCAEAPorFalla) }),
                                        NotificationType.WARN);

                            } else {
                                // Every other failure is a plain rejection: all AFIP errors become
                                // the stored message and the counter goes up.
                                String allErrors = result.getAllErrors();
                                mensajeRespuesta = allErrors.toString();
                                estado = "R";
                                logger.error("Autorización Comprobante RECHAZADA: " + result);
                                compRechazados++;
                            }
                        }
                    }
                } else {
                    estado = "N"; //estado de no informar porque no se autoriza

                    if (comprobante.hasCodificacion() && comprobante.isValidadoOnline()
                            && comprobante.getFechaAdicional() != null && comprobante.getFormaAutorizacion() != null) {

                        //Si ya estaba autorizado, se informan número y CAE del comprobante
                        estado = "I";
                        cae = comprobante.getNumeroAutorizacion();
                        fechaVencimientoCAE = comprobante.getFechaAdicional();
                        numero = comprobante.getCodificacion();
                        formaAutorizacion = comprobante.getFormaAutorizacion();
                    }
                }

                // A failure saving the results is only logged; counters and the print-copy list
                // have already been updated for this event.
                try {
                    actualizarEvento(cae, fechaVencimientoCAE, numeroPuntoVenta, numero, formaAutorizacion, estado,
                            mensajeRespuesta, pisarFechaEmision, fe, fewsAutorizada);
                } catch (ValidationException e) {
                    logger.error("ERROR al guardar los resultados de AFIP",
                            e);
                }
            } catch (ConcurrencyFailureException e) {
                // Another point of sale saved this event first, so no result is written from here.
                logger.error("Este evento se actualizó antes desde otro puesto.", e);
            } catch (Throwable e) {
                // Any other error, including the RuntimeExceptions thrown while building the
                // request, records the event as R with the full stack trace. A failure in that
                // save is only logged, and the event is not counted as rejected.
                logger.error("Se produjo un error inesperado del ws de AFIP.", e);
                mensajeRespuesta = ExceptionUtils.getFullStackTrace(e);
                e.printStackTrace();
                estado = "R";

                try {
                    actualizarEvento(cae, fechaVencimientoCAE, numeroPuntoVenta, numero, formaAutorizacion, estado,
                            mensajeRespuesta, pisarFechaEmision, fe, fewsAutorizada);
                } catch (Throwable t) {
                    logger.error("ERROR guardando error de AFIP", t);
                }
                logger.error("ERROR autorizando contra AFIP", e);
            }
        }

        // Runs even after a PARAR break, with the counts gathered up to that point.
        informarResultados(compRechazados, compValidados);

        crearOperacionesImpresion(mapTipoOpValidadas, operacionesAutorizadas);
    }

    /**
     * Loads the event's operation with all its values and repairs the link from each
     * non-comprobante value to its comprobante. A value flagged with null comprobante counts as
     * non-comprobante, since isNotTrue treats null as false.
     */
    private Operacion inicializarOperacionConValoresConComprobantesCorrectos(FacturaElectronica fe) {
        Operacion o = null;
        OperacionValor ov = (OperacionValor) fe.getOperacionValor();
        facturaElectronicaManager.initialize(ov, ov.getOperacion());
        o = ov.getOperacion();
        getCoreManager().getOperacionManager().initializeAll(o);

        if (o != null) {
            // Verifica los Valores no comprobantes de la operación para saber si su comprobante es correcto.
            Valor comprobanteOperacionOriginal = null;
            for (OperacionValor ovNoComp : o.getOperacionesValor()) {
                if (BooleanUtils.isNotTrue(ovNoComp.getComprobante())) {
                    Valor valorNoComp = ovNoComp.getValor();

                    if (valorNoComp != null && valorNoComp.getId() != null) {
                        logger.debug("Buscando el comprobante original del valor " + valorNoComp
                                + " para verificar su validez.");
                        // The original comprobante is looked up only with the first persisted
                        // non-comprobante value and reused for the rest; if that lookup gives
                        // null, no value is changed.
                        if (comprobanteOperacionOriginal == null) { // Se busca el comprobante una sola vez
                            comprobanteOperacionOriginal = getCoreManager().getValorManager()
                                    .findComprobanteOperacionOriginal(valorNoComp);
                        }
                        // A value is reassigned when it has no comprobante or one whose id differs
                        // from the original's; a matching id leaves it alone.
                        if (comprobanteOperacionOriginal != null
                                && (valorNoComp.getComprobante() == null || !valorNoComp.getComprobante().getId()
                                        .equals(comprobanteOperacionOriginal.getId()))) {
                            // Se pisa el comprobante del valor por el original, en caso de que no tenga definido
                            // el comprobante o sea diferente al original
                            valorNoComp.setComprobante(null);
                            valorNoComp.setComprobante(comprobanteOperacionOriginal);
                            logger.warn("Se encontró que el valor "
                                    + valorNoComp
                                    + " no tenía comprobante definido o era incorrecto! Se pisa con el correcto.");
                        }
                    }
                }
            }
            return o;
        }
        return o;
    }

    /**
     * CAE and CAEA map to the Valor constants; null or any other type gives null, which
     * actualizarEvento treats as not CAEA.
     */
    private Long getFormaAutorizacion(FacturaElectronicaWS.TipoCodigoAutorizacion tipoCodigoAutorizacion) {
        if (tipoCodigoAutorizacion == null) {
            return null;
        }

        switch (tipoCodigoAutorizacion) {
            case CAE:
                return Valor.FORMA_AUTORIZACION_CAE;
            case CAEA:
                return Valor.FORMA_AUTORIZACION_CAEA;
            default:
                return null;
        }
    }

    /**
     * Several sale types share one print type: POS, home delivery and temporal invoices all map to
     * ID_POS_VALIDA_AFIP_FACTURA, and the MiPyME variants to the MiPyME target. Debit notes have
     * only the plain and MiPyME entries.
     */
    private Map<Long, Long> getMapTipoOpValidadas() {
        Map<Long, Long> mapTipoOpValidadas = new HashMap<Long, Long>();
        mapTipoOpValidadas.put(TipoOperacion.ID_VENTA_CON_FACTURA_POS, TipoOperacion.ID_POS_VALIDA_AFIP_FACTURA);
        mapTipoOpValidadas.put(TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME,
                TipoOperacion.ID_POS_VALIDA_AFIP_FACTURA_MIPYME);
        mapTipoOpValidadas.put(TipoOperacion.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_POS,
                TipoOperacion.ID_POS_VALIDA_AFIP_FACTURA);
        mapTipoOpValidadas.put(TipoOperacion.ID_VENTA_CON_FACTURA_ENVIO_DOMICILIO_MIPYME,
                TipoOperacion.ID_POS_VALIDA_AFIP_FACTURA_MIPYME);

        mapTipoOpValidadas.put(TipoOperacion.ID_VENTA_CON_FACTURA_POS_TEMPORAL,
                TipoOperacion.ID_POS_VALIDA_AFIP_FACTURA);
        mapTipoOpValidadas.put(TipoOperacion.ID_VENTA_CON_FACTURA_MIPYME_TEMPORAL,
                TipoOperacion.ID_POS_VALIDA_AFIP_FACTURA_MIPYME);

        mapTipoOpValidadas.put(TipoOperacion.ID_NOTA_DE_CREDITO_POS,
                TipoOperacion.ID_POS_VALIDA_AFIP_NOTA_DE_CREDITO);
        mapTipoOpValidadas.put(TipoOperacion.ID_NOTA_DE_CREDITO_ENVIO_DOMICILIO_POS,
                TipoOperacion.ID_POS_VALIDA_AFIP_NOTA_DE_CREDITO);
        mapTipoOpValidadas.put(TipoOperacion.ID_NOTA_DE_CREDITO_MIPYME,
                TipoOperacion.ID_POS_VALIDA_AFIP_NOTA_DE_CREDITO_MIPYME);
        mapTipoOpValidadas.put(TipoOperacion.ID_NOTA_DE_CREDITO_POS_TEMPORAL,
                TipoOperacion.ID_POS_VALIDA_AFIP_NOTA_DE_CREDITO);
        mapTipoOpValidadas.put(TipoOperacion.ID_NOTA_DE_CREDITO_MIPYME_TEMPORAL,
                TipoOperacion.ID_POS_VALIDA_AFIP_NOTA_DE_CREDITO_MIPYME);

        mapTipoOpValidadas.put(TipoOperacion.ID_NOTA_DE_DEBITO,
                TipoOperacion.ID_POS_VALIDA_AFIP_NOTA_DE_DEBITO);
        mapTipoOpValidadas.put(TipoOperacion.ID_NOTA_DE_DEBITO_MIPYME,
                TipoOperacion.ID_POS_VALIDA_AFIP_NOTA_DE_DEBITO_MIPYME);
        
        return mapTipoOpValidadas;
    }

    /**
     * Copies each authorized operation under its mapped print type and saves all copies in one
     * call at the end. An unmapped type or a type id with no record is logged and skipped; any
     * exception is only logged, and one thrown while copying stops the loop before that save, so
     * no copy from this run is saved.
     */
    private void crearOperacionesImpresion(Map<Long, Long> mapTipoOpValidadas, List<Operacion> operacionesAutorizadas) {
        if (operacionesAutorizadas.size() > 0) {
            List<Operacion> operacionesNuevas = new ArrayList<Operacion>();
            try {
                for (Operacion operacion : operacionesAutorizadas) {
                    Long tipoOp = mapTipoOpValidadas.get(operacion.getTipoOperacion().getId());
                    if (tipoOp != null) {
                        TipoOperacion tipoOperacion = getCoreManager().getOperacionManager()
                                .getTipoOperacionManager().findById(tipoOp);

                        if (tipoOperacion != null) {
                            Operacion operacionNew = getCoreManager().getOperacionManager()
                                    .obtenerCopiaOperacion(operacion, tipoOperacion, operacion.getComprobante(), true,
                                            true, false, true);
                            // Runs before the batch save, so the traceability cleanup is part of
                            // what gets persisted.
                            verificarUnidadesTrazables(operacionNew);
                            operacionesNuevas.add(operacionNew);
                        } else {
                            logger.error("No se encontró operación de impresión para: " + operacion.getTipoOperacion());
                        }
                    } else {
                        logger.error("No se encontró operación de impresión para: " + operacion.getTipoOperacion());
                    }
                }
                getCoreManager().getOperacionManager().save(operacionesNuevas);
            } catch (ValidationException e) {
                logger.error("Hubo un error al generar la operación para la impresión: ", e);
            } catch (Exception e) {
                logger.error("Hubo un error al generar la operación para la impresión: ", e);
            }
        }
    }

    /**
     * For print types that carry no traceability events, clears the single and the collected
     * traceability events on every item of the copy. An exception is logged and the copy is still
     * added to the batch.
     */
    private void verificarUnidadesTrazables(Operacion operacionNew) {
        try {
            if (operacionNew.getTipoOperacion().isOperacionSinEventosTrazabilidad()) {
                for (OperacionValor ov : operacionNew.getOperacionesValor()) {
                    Valor v = ov.getValor();
                    for (ItemValor iv : v.getItemsValor()) {
                        iv.setEventoTrazabilidad(null);
                        iv.getEventosTrazabilidad().clear();
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Eliminando Unidades Trazables de la operación " + operacionNew.getId());
            e.printStackTrace();
        }

    }

    private ResultadoWS autorizar(Operacion o, FacturaElectronica fe, FacturaElectronicaWS fews,
            BigDecimal importeMaximoClienteEventual) throws ValidationException {
        // Only reached when the comprobante already had a codificación: the request is built here
        // and that codificación is sent as the CAEA number.
        if (fews == null) {
            fews = createFEWS(o, importeMaximoClienteEventual);
            fews.setNumero(o.getComprobante().getCodificacion()); //Numeración de CAEA
        }
        
        // Saving E before the call leaves a trace that the request is travelling; E is a pending
        // state, so the event is found again if no result is ever stored.
        fe.setEstado("E");
        // Guarda fe con estado E para marcar que está viajando.
        facturaElectronicaManager.save(fe);

        logger.debug("Enviando: " + fews);

        return autorizarCompWSClient.autorizar(fews, localSession);
    }

    /**
     * Fills the request field by field from the operation's comprobante, starting with
     * environment, service and certificate alias. Each helper wraps its failure in a
     * RuntimeException with its own message, which the caller's catch turns into an R state
     * carrying that stack trace.
     */
    private FacturaElectronicaWS createFEWS(Operacion o, BigDecimal importeMaximoClienteEventual) {
        FacturaElectronicaWS fews = new FacturaElectronicaWS();

        fews.setAmbiente(getAmbiente());
        fews.setServicio(getServicio());
        fews.setAliasCertificado(getAliasCertificado());

        Valor comprobante = o.getComprobante();
        setTipoComprobante(comprobante, fews);
        setCuitEmisor(o, fews);
        setDocumentoCliente(o, fews, importeMaximoClienteEventual);
        fews.setFechaEmision(comprobante.getFechaEmision());
        fews.setFechaVencimiento(comprobante.getFechaVencimiento());
        setNumeroPuntoVenta(o, fews);
        setItemsWS(o, fews);
        setConceptosWS(o, fews);
        setTributosWS(o, fews);
        setComprobantesAsociadosWS(o, fews);
        setPeriodoAsociado(comprobante, fews);
        setFechasServicio(comprobante, fews);

        setDatosOpcionales(comprobante, fews);

        return fews;
    }

    @Override
    protected AbstractAFipWS.AmbienteEnum getAmbiente() {
        // PRODUCCION is checked first, so it wins if both flags are set; neither flag set throws.
        IParametroProvider parMan = Parametro.getManagerInstance();
        if (parMan.isFEAmbientePRODUCCION()) {
            return AbstractAFipWS.AmbienteEnum.PRODUCCION;
        } else if (parMan.isFEAmbienteHOMOLOGACION()) {
            return AbstractAFipWS.AmbienteEnum.HOMOLOGACION;
        } else {
            throw new RuntimeException("Ambiente mal configurado! " + parMan.getFEAmbiente());
        }
    }

    @Override
    protected AbstractAFipWS.ServicioEnum getServicio() {
        // MTXCA is checked before FEV1; neither set throws.
        IParametroProvider parMan = Parametro.getManagerInstance();
        if (parMan.isFEServicioWSMTXCA()) {
            return AbstractAFipWS.ServicioEnum.MTXCA;
        } else if (parMan.isFEServicioWSFEV1()) {
            return AbstractAFipWS.ServicioEnum.FEV1;
        } else {
            throw new RuntimeException("Servicio mal configurado! " + parMan.getFEAmbiente());
        }
    }

    @Override
    protected String getAliasCertificado() {
        // The certificate alias sent to the service is the configured certificate folder value.
        IParametroProvider parMan = Parametro.getManagerInstance();
        return parMan.getFECarpetaCertificado();
    }


    private void setTipoComprobante(Valor comprobante, FacturaElectronicaWS fews) {
        try {
            AfipTransformHelper.setTipoComprobante(comprobante, fews);
        } catch (Throwable t) {
            throw new RuntimeException("Error al obtener Tipo de Comprobante", t);
        }
    }

    private void setNumeroPuntoVenta(Operacion o, FacturaElectronicaWS fews) {
        try {
            // The point-of-sale number is the centro de emisión code parsed as a short, e.g.
            // "0003" gives 3. A non-numeric code or one above 32767 makes parsing fail, which is
            // wrapped.
            fews.setNumeroPuntoVenta(Short.valueOf(o.getPuestoVenta().getCentroEmisionThin().getCodigo()));
        } catch (Throwable t) {
            throw new RuntimeException("Error al obtener el Número de Punto de Venta (Centro de Emisión)", t);
        }
    }

    private void setCuitEmisor(Operacion o, FacturaElectronicaWS fews) {
        try {
            Nodo nodoOrigen = o.getNodoCreacion();
            // The emitter's commercial entity is loaded on the creation node first so the helper
            // can read the CUIT from it.
            getCoreManager().getNodoManager().fillNodoEntidadComercial(nodoOrigen, false, false, true);

            AfipTransformHelper.setCuitEmisor(o, fews);
        } catch (Throwable t) {
            throw new RuntimeException("Error al obtener CUIT del emisor", t);
        }
    }

    private void setDocumentoCliente(Operacion o, FacturaElectronicaWS facturaElectronica, BigDecimal importeMaximoClienteEventual) {
        try {
            Valor comprobante = o.getComprobante();
            // The comprobante's heavy entity is initialized first so the helper can read the
            // customer's document from it.
            getCoreManager().getGenericEntidadManager().initialize(comprobante, comprobante.getEntidadHeavy());

            AfipTransformHelper.setDocumentoCliente(comprobante, facturaElectronica, importeMaximoClienteEventual);
        } catch (Throwable t) {
            throw new RuntimeException("Error al obtener CUIT/Documento del cliente", t);
        }
    }

    /**
     * Builds one ItemWS per item of the comprobante. Whether IVA is detailed depends on the
     * invoice letter: when it is, unit price and discount go without IVA and the item's IVA is
     * always sent; when not, prices include IVA and the IVA amount is still sent for a positive
     * rate. Items that are not ItemFacturaVenta get null discount and IVA.
     */
    private void setItemsWS(Operacion o, FacturaElectronicaWS fews) {
        try {
            List<ItemWS> items = new ArrayList<ItemWS>(o.getComprobante().getItemsValor().size());
            for (ItemValor iv : o.getComprobante().getItemsValor()) {

                Producto prod = iv.getProducto();

                
				int unidadesMtx = 123456; // Dummy Value
                String codigoMtx = prod.getCodigoBarra();

                String codigo = prod.getCodigoExterno();

                String descripcion = prod.getDescripcion();
                BigDecimal cantidad = iv.getCantidad();

                boolean detallarIVA = AfipTransformHelper.detallarIVA(o.getComprobante().getLetraFactura());
                BigDecimal precioUnitario = getPrecioUnitario(iv, detallarIVA);

                BigDecimal importeBonificacion = null;
                BigDecimal importeIva = null;
                if (iv instanceof ItemFacturaVenta) {
                    ItemFacturaVenta ifv = (ItemFacturaVenta) iv;

                    if (detallarIVA) {
                        // Money values are rounded to two decimals half-up, e.g. a discount of
                        // 12.345 is sent as 12.35.
                        importeBonificacion = ifv.getDescuentoTotalSinIva().setScale(2, BigDecimal.ROUND_HALF_UP);
                    } else {
                        importeBonificacion = ifv.getSumaDescuentos().setScale(2, BigDecimal.ROUND_HALF_UP);
                    }

                    //Si no se detalla IVA, el importe va incluido en el precio unitario;
                    //igual se informa cuando la alícuota no es cero.

                    if (detallarIVA || BigDecimalUtils.positive(ifv.getAlicuota())) {
                        importeIva = ifv.getImporteIva().setScale(2, BigDecimal.ROUND_HALF_UP); 
                    }
                }

                // The item total comes from the item's monto, rounded the same way (e.g. 99.995
                // becomes 100.00), and every item is sent with unit measure UNIDADES.
                BigDecimal importeItem = iv.getMonto().setScale(2, BigDecimal.ROUND_HALF_UP);// Importe Total
                // An item rate other than 0, 10.5, 21 or 27 throws here and aborts the whole
                // request, not just this item.
                ItemWS.CondicionIvaEnum condicionIva = getCondicionIva(iv.getAlicuota());

                ItemWS.TipoItemEnum tipoItem = getTipoItem(prod);

                ItemWS item = new ItemWS(unidadesMtx, codigoMtx, codigo, descripcion, cantidad,
                        precioUnitario, importeBonificacion, importeIva, importeItem, ItemWS.UnidadMedidaEnum.UNIDADES,
                        condicionIva, tipoItem);
                items.add(item);
            }
            fews.setItems(items);
        } catch (Throwable t) {
            throw new RuntimeException("Error al obtener los ítems", t);
        }
    }

    /**
     * Detailing IVA sends the net unit price, otherwise the price with IVA, both rounded to two
     * decimals half-up.
     */
    private BigDecimal getPrecioUnitario(ItemValor iv, boolean detallarIVA) {
        if (detallarIVA) {
            return iv.getPrecioUnitarioSinIva().setScale(2, BigDecimal.ROUND_HALF_UP);
        }

        return iv.getPrecioUnitario().setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Anything other than the product or service constant throws; that exception is caught by this
     * method's own catch and wrapped a second time.
     */
    private ItemWS.TipoItemEnum getTipoItem(Producto prod) {
        try {
            if (Producto.TIPO_PRODUCTO.equals(prod.getTipoProducto())) {
                return ItemWS.TipoItemEnum.PRODUCTO;

            } else if (Producto.TIPO_SERVICIO.equals(prod.getTipoProducto())) {
                return ItemWS.TipoItemEnum.SERVICIO;

            } else {
                throw new RuntimeException("Tipo de Item inválido: " + prod.getTipoProducto());
            }
        } catch (Throwable t) {
            throw new RuntimeException("Error al obtener Tipo de Item", t);
        }
    }

    /**
     * Zero maps to EXENTO and 10.5, 21, 27 to their conditions; any other value throws and is
     * wrapped like in getTipoItem.
     */
    private ItemWS.CondicionIvaEnum getCondicionIva(BigDecimal alicuotaIva) {
        try {
            if (BigDecimalUtils.zero(alicuotaIva)) {
                return ItemWS.CondicionIvaEnum.EXENTO;

            } else if (BigDecimalUtils.equals(alicuotaIva, ALICUOTA_IVA_10_5)) {
                return ItemWS.CondicionIvaEnum.IVA_10_5;

            } else if (BigDecimalUtils.equals(alicuotaIva, ALICUOTA_IVA_21)) {
                return ItemWS.CondicionIvaEnum.IVA_21;

            } else if (BigDecimalUtils.equals(alicuotaIva, ALICUOTA_IVA_27)) {
                return ItemWS.CondicionIvaEnum.IVA_27;

            } else {
                throw new RuntimeException("Alícuota de IVA inválida: " + alicuotaIva);
            }
        } catch (Throwable t) {
            throw new RuntimeException("Error al obtener Alícuota de IVA", t);
        }
    }

    private void setConceptosWS(Operacion o, FacturaElectronicaWS fews) {
        try {
            AfipTransformHelper.setConceptos(o.getComprobante(), fews);
        } catch (Throwable t) {
            throw new RuntimeException("Error al obtener los Conceptos", t);
        }
    }

    /**
     * Tributes go in a fixed order: IIBB perception, total IVA perception, then IVA at 21, 10.5
     * and 27 only when the letter details IVA. Each one is added only when its amount is positive;
     * the sizing of the list is just a capacity hint.
     */
    private void setTributosWS(Operacion o, FacturaElectronicaWS fews) {
        try {
            List<TributoWS> tributos = new ArrayList<TributoWS>(o.getComprobante().getValoresConcepto().size());

            TributoWS tributoIIBB = crearTributoIIBB(o);
            if (tributoIIBB != null) {
                tributos.add(tributoIIBB);
            }

            TributoWS tributoPercepcionIVATotal = crearTributoPercepcionIVATotal(o);
            if (tributoPercepcionIVATotal != null) {
                tributos.add(tributoPercepcionIVATotal);
            }

            boolean detallarIVA = AfipTransformHelper.detallarIVA(o.getComprobante().getLetraFactura());
            if (detallarIVA) {
                addIVA(o, tributos, ALICUOTA_IVA_21, TributoWS.TributoEnum.IVA_21);
                addIVA(o, tributos, ALICUOTA_IVA_10_5, TributoWS.TributoEnum.IVA_10_5);
                addIVA(o, tributos, ALICUOTA_IVA_27, TributoWS.TributoEnum.IVA_27);
            }

            fews.setTributos(tributos);
        } catch (Throwable t) {
            throw new RuntimeException("Error al obtener los Conceptos", t);
        }
    }

    /**
     * Sums IVA and base over the items at the given rate, taking base as totalNeto minus IVA, and
     * rounds only the totals. For example, items of 121.00 with IVA 21.00 and 60.50 with IVA 10.50
     * at 21% give IVA 31.50 on a base of 150.00. Every item is cast to ItemFacturaVenta, so any
     * other item type throws a ClassCastException, wrapped by setTributosWS.
     */
    private void addIVA(Operacion o, List<TributoWS> tributos, BigDecimal alicuotaIVA, TributoWS.TributoEnum tributoEnum) {
        BigDecimal totalImporteIva = BigDecimal.ZERO;
        BigDecimal totalBaseIva = BigDecimal.ZERO;
        for (ItemValor iv : o.getComprobante().getItemsValor()) {// Se calcula a partir de los ítems
            ItemFacturaVenta ifv = (ItemFacturaVenta) iv;
            if (BigDecimalUtils.equals(ifv.getAlicuota(), alicuotaIVA)) {
                BigDecimal importeIva = ifv.getImporteIva();
                totalImporteIva = totalImporteIva.add(importeIva);
                totalBaseIva = totalBaseIva.add(ifv.getTotalNeto().subtract(importeIva));
            }
        }
        totalImporteIva = totalImporteIva.setScale(2, RoundingMode.HALF_UP);
        totalBaseIva = totalBaseIva.setScale(2, RoundingMode.HALF_UP);

        // No tribute is added for a rate whose summed IVA is zero or negative.
        if (BigDecimalUtils.positive(totalImporteIva)) {
            TributoWS tributo = new TributoWS(TributoWS.TipoTributoEnum.IMPUESTOS_NACIONALES, tributoEnum, totalBaseIva,
                    alicuotaIVA, totalImporteIva);
            tributos.add(tributo);
        }
    }

    /**
     * Reported only when the total IIBB perception concept is positive. Base and rate come from
     * their own concepts when those are positive; otherwise base is total gross without IVA minus
     * discounts without IVA, and the rate is 100 * importe / base at two decimals.
     */
    private TributoWS crearTributoIIBB(Operacion o) {
        ValorConcepto baseIIBB = o.getComprobante().buscarValorConcepto(ConceptoBase.ID_CONCEPTO_BASE_IIBB);
        ValorConcepto alicuotaIIBB = o.getComprobante().buscarValorConcepto(ConceptoBase.ID_CONCEPTO_ALICUOTA_IIBB);
        ValorConcepto importeIIBB = o.getComprobante().buscarValorConcepto(
                ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TOTAL);

        if (importeIIBB != null && BigDecimalUtils.positive(importeIIBB.getMonto())) {

            OperacionVenta ov = (OperacionVenta) o;

            BigDecimal importe = importeIIBB.getMonto();

            BigDecimal base;
            if (baseIIBB != null && BigDecimalUtils.positive(baseIIBB.getMonto())) {
                base = baseIIBB.getMonto();
            } else {
                base = ov.getComprobante().getTotalBrutoSinIva()
                            .subtract(ov.getTotalDescuentosSinIva());
            }

            BigDecimal alicuota;
            if (alicuotaIIBB != null && BigDecimalUtils.positive(alicuotaIIBB.getMonto())) {
                alicuota = alicuotaIIBB.getMonto();
            } else {
                // For example, importe 3.00 on a base of 100.00 gives 3.00. A zero base makes the
                // division throw an ArithmeticException, which setTributosWS wraps.
                alicuota = CIEN.multiply(importe).divide(base, 2, BigDecimal.ROUND_HALF_UP);
            }
            return new TributoWS(TributoWS.TipoTributoEnum.IMPUESTOS_NACIONALES, TributoWS.TributoEnum.PERCEPCION_IIBB, base, alicuota,
                    importe);
        }

        return null;
    }

    /**
     * Reported only when the total IVA perception concept is positive; base is always total gross
     * without IVA minus discounts without IVA, and the operation must be an OperacionVenta.
     */
    private TributoWS crearTributoPercepcionIVATotal(Operacion o) {
        ValorConcepto importeIVATotal = o.getComprobante().buscarValorConcepto(
                ConceptoBase.ID_CONCEPTO_PERCEPCION_IVA_TOTAL);

        if (importeIVATotal != null && BigDecimalUtils.positive(importeIVATotal.getMonto())) {

            OperacionVenta ov = (OperacionVenta) o;


            BigDecimal importe = importeIVATotal.getMonto();
            BigDecimal base = ov.getComprobante().getTotalBrutoSinIva()
                            .subtract(ov.getTotalDescuentosSinIva());

            // For example, importe 1.50 on a base of 50.00 gives a rate of 3.00; a zero base
            // throws an ArithmeticException.
            BigDecimal alicuota = CIEN.multiply(importe).divide(base, 2, BigDecimal.ROUND_HALF_UP);

            return new TributoWS(TributoWS.TipoTributoEnum.IMPUESTOS_NACIONALES, TributoWS.TributoEnum.PERCEPCION_IVA_TOTAL, base,
                    alicuota, importe);
        }

        return null;
    }

    /**
     * Sends at most one success and one warning notification, using the singular key for exactly
     * one comprobante and the plural key with the count otherwise; zero counts send nothing.
     */
    private void informarResultados(int compRechazados, int compValidados) {
        if (compValidados > 0) {
            if (compValidados == 1) {
                NotifierDialog.notify(MessagesManager.tra("@@AFIP"),
                        "@@AVoucherWasAuthorizedByAFIP",
                        NotificationType.SUCCESS);
            } else {
                NotifierDialog.notify(MessagesManager.tra("@@AFIP"),
                        MessagesManager.tra("@@VouchersWereAuthorizedBytheAFIP",
                                new String[] { Long.toString(compValidados) }),
                        NotificationType.SUCCESS);
            }
        }
        if (compRechazados > 0) {
            if (compRechazados == 1) {
                NotifierDialog.notify(MessagesManager.tra("@@AFIP"),
                        "@@AVoucherWasRejectedByAFIP",
                        NotificationType.WARN);
            } else {
                NotifierDialog.notify(MessagesManager.tra("@@AFIP"),
                        MessagesManager.tra("@@VouchersWereRejectedBytheAFIP",
                                new String[] { Long.toString(compRechazados) }),
                        NotificationType.WARN);
            }
        }
    }

    /**
     * Actualiza el evento AFIP y el comprobante según los resultados obtenidos.
     *
     * @param cae
     * @param fechaVencimientoCAE
     * @param numeroPuntoVenta
     * @param numero
     * @param formaAutorizacion
     * @param estado
     * @param mensajeRespuesta
     * @param pisarFechaEmision
     * @param evento
     * @param fewsAutorizada
     * @throws ValidationException
     */
    private void actualizarEvento(String cae, Calendar fechaVencimientoCAE, Short numeroPuntoVenta, String numero,
            Long formaAutorizacion, String estado, String mensajeRespuesta, boolean pisarFechaEmision,
            FacturaElectronica evento, FacturaElectronicaWS fewsAutorizada) throws ValidationException {
        evento.setEstado(estado);
        evento.setMensajeRespuesta(mensajeRespuesta);

        // A null or empty CAE stores null; any other CAE must parse as a long, or a
        // NumberFormatException ends the update before anything is saved.
        evento.setCae(cae != null && !cae.isEmpty() ? Long.valueOf(cae) : null);
        evento.setFechaVencimientoCAE(fechaVencimientoCAE);
        evento.setCodificacion(numero);
        // The authorization date is set on every update, including rejections and N states.
        evento.setFechaAutorizacion(Calendar.getInstance());

        CommonDataProvider.getInstance().setCommonData(evento);

        Valor comprobante = (Valor) evento.getOperacionValor().getValor();

        // The comprobante is changed only when a CAE is known, which happens on success and for
        // comprobantes that already had one.
        if (cae != null) {
            comprobante.setCodificacion(numero);
            comprobante.setNumeroAutorizacion(cae);
            comprobante.setFechaAdicional(fechaVencimientoCAE);

            // For a Factura, records the document type and number that were actually sent in the
            // authorized request.
            if (comprobante instanceof Factura
                    && fewsAutorizada != null
                    && fewsAutorizada.getTipoDocumento() != null) {
                ((Factura) comprobante)
                        .setDocumentoInformadoArca(fewsAutorizada.getTipoDocumento().name(),
                                fewsAutorizada.getDocumentoCliente());
            }

            getCoreManager().getOperacionManager()
                    .setCentroEmision((Operacion) evento.getOperacionValor().getOperacion(), true);

            // A CAEA authorization sets the emission date to now and, for a Factura with a
            // returned point-of-sale number, moves it to the matching centro de emisión.
            if (Valor.FORMA_AUTORIZACION_CAEA.equals(formaAutorizacion)) { // Actualiza valor según se autorizó por CAE o CAEA
                comprobante.setFechaEmision(Calendar.getInstance());
                if (numeroPuntoVenta != null && comprobante instanceof Factura) {
                    actualizarCentroEmisionPorCAEA(numeroPuntoVenta, evento, comprobante);
                }
            }

            comprobante.setFechaModificacion(Calendar.getInstance());
            // E marks the comprobante as electronic; setComprobantesAsociadosWS checks this mark
            // before an annulment can reference it.
            comprobante.setEsFiscal("E");
            comprobante.setFormaAutorizacion(formaAutorizacion);

            // Current-account values whose codification depends on this comprobante are updated
            // and saved in one call together with the comprobante.
            Collection<Valor> valoresCtaCte = getCoreManager().getOperacionManager()
                    .actualizarCodificacionCuentaCorriente((OperacionValor) evento.getOperacionValor());
            Collection<Valor> valoresAPersistir = new ArrayList<Valor>(valoresCtaCte.size() + 1);
            valoresAPersistir.add(comprobante);
            valoresAPersistir.addAll(valoresCtaCte);
            getCoreManager().getValorManager().save(valoresAPersistir);
        }

        // Used after an invalid-date rejection: the new emission date is saved on its own, since
        // no CAE means the block above did not save the comprobante.
        if (pisarFechaEmision) {
            comprobante.setFechaEmision(Calendar.getInstance());
            getCoreManager().getValorManager().save(comprobante);
        }

        // The event is saved last, so a failure in an earlier save leaves its old stored state.
        facturaElectronicaManager.save(evento);
    }

    /**
     * Finds the centro de emisión with that code closest to the creation node's hierarchical code
     * and assigns it to the Factura.
     */
    private void actualizarCentroEmisionPorCAEA(Short numeroPuntoVenta, FacturaElectronica evento, Valor comprobante)
            throws ValidationException {
        Nodo nodoCreacion = evento.getOperacionValor().getOperacion().getNodoCreacion();
        EntidadThin centroEmisionThin = puestoVentaManager.getCentroEmisionByCodigoMasCercano(numeroPuntoVenta.toString(),
                nodoCreacion.getCodigoJerarquico());
        ((Factura) comprobante).setCentroEmision(centroEmisionThin);
    }

    @Override
    public List<FacturaElectronica> findPendingOperationsOrderByDate() {
        // Oldest creation date first; events created at the same time are ordered by state
        // descending.
        return findPendingOperations("fechaCreacion", "estado", true);
    }
    /**
     * Restricts to events of the session's node, in a pending state, whose operation belongs to
     * the session's point of sale and that have no event-engine code.
     */
    private List<FacturaElectronica> findPendingOperations(String order1,String order2, boolean ascOrder1) {
        List<String> pendingStatus = getPendingStatuses();
        List<FacturaElectronica> listFE = facturaElectronicaManager.find(
                facturaElectronicaManager.map(new Object[]{
                    "nodoCreacion", localSession.getNodoSesion(),
                    "estado", pendingStatus,
                    "operacionValor.operacion.puestoVenta", localSession.getPuestoVenta(),
                    "codigoMotorDeEventos", null
                }
                )
                ,new String[]{order1,order2},
                new boolean[] {ascOrder1,false});
        return listFE;
    }

    /**
     * A and E are always pending; R is pending unless the failure action is SALTEAR_Y_SEGUIR, in
     * which case rejected events are not fetched at all and the loop's skip only catches events
     * that turned R after the query.
     */
    private List<String> getPendingStatuses() {
        List<String> pendingStatus = new ArrayList<String>();
        pendingStatus.add("A");
        pendingStatus.add("E");
        pendingStatus.add("A");
        if (!Parametros.FEAccionFallaAut.SALTEAR_Y_SEGUIR.equals(accionFallaAut)) {
            pendingStatus.add("R");
        }
        return pendingStatus;
    }

    @Override
    public void setCantidadAutorizada(int cantidad) {
        // Sets how many comprobantes the client may authorize by CAEA, as done after a server
        // failure in the authorization loop.
        autorizarCompWSClient.setCantidadAutorizada(cantidad, localSession);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCantidadAutorizada() {
        return autorizarCompWSClient.getCantidadAutorizada(localSession);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BigDecimal getMontoObligadoRecepcionFCE(String cuit) {
        // Returns null for a blank CUIT, a missing response or any error, zero when the CUIT is
        // not flagged as a large taxpayer, and the response's starting amount otherwise.
        try {
            if (StringUtils.isBlank(cuit)) {
                return null;
            }
            // Only digits are sent, so "12-345-6" becomes "123456".
            cuit = cuit.replaceAll("[^0-9]", "");
            FECredObligadoJS montoFCE = autorizarCompWSClient.getMontoObligadoRecepcionFCE(cuit, localSession);
            if (montoFCE == null) {
                return null;
            }
            if (BooleanUtils.isNotTrue(montoFCE.getGranContribuyente())) {
                logger.info(MessagesManager.tra("@@FCECUITNotObliged", new String[] { cuit }));
                return BigDecimal.ZERO;
            }
            logger.info(MessagesManager.tra("@@FCEObtainedAmountForCUIT",
                    new String[] { cuit,
                            ApplicationConfigurationsFormatters.formatDecimal(montoFCE.getMontoDesde()) }));
            return montoFCE.getMontoDesde();
        } catch (Throwable t) {
            logger.error(MessagesManager.tra("@@FCEerror"),
                    t);
            return null;
        }
    }

    /**
     * Carga los comprobantes asociados cuando la operación es una anulación.
     */
    private void setComprobantesAsociadosWS(Operacion o, FacturaElectronicaWS fews) {
        // Adds associated comprobantes only for annulments whose comprobante is an Anulador. It
        // stops when the annulled comprobante is present but not marked E; a null annulled
        // comprobante passes that check.
        if (!o.isAnulacion()) {
            return;
        }

        Valor nc = o.getComprobante();
        ValorBase compAnulado = nc.getComprobante();
        if (compAnulado != null && !"E".equals(compAnulado.getEsFiscal())) {
            logger.warn("Se recibió una operación de anulación con un valor comprobante que no es electronico");
            return;
        }

        if (!(nc instanceof Anulador)) {
            logger.warn(
                    "Se recibió una operación de anulación con un valor comprobante que no es instancia de Anulador");
            return;
        }

        // Loads the commercial entity of the annulling comprobante's creation node before the
        // helper reads it.
        getCoreManager().getNodoManager().fillNodoEntidadComercial(nc.getNodoCreacion(), false, false, true);


        AfipTransformHelper.setComprobantesAsociados(nc, fews);
    }

    /**
     * Public delegate to the helper for the period associated with the comprobante, called from
     * createFEWS.
     */
    public void setPeriodoAsociado(Valor comprobante, FacturaElectronicaWS fews) {
        AfipTransformHelper.setPeriodoAsociado(comprobante, fews);
    }

    /**
     * Public delegate to the helper that copies the comprobante's service dates into the request.
     */
    public void setFechasServicio(Valor comprobante, FacturaElectronicaWS fews) {
        AfipTransformHelper.setFechasServicio(comprobante, fews);
    }

    /**
     * Last step of createFEWS, so these optional data are added after every other field has been
     * set.
     */
    public void setDatosOpcionales(Valor comprobante, FacturaElectronicaWS fews) {
        AfipTransformHelper.setDatosOpcionales(comprobante, fews);
    }

}
