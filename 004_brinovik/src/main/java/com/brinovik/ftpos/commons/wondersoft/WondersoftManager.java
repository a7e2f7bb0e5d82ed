/*
 * Runs one card payment, refund or reversal against a validating entity over a raw socket, using a
 * tagged text protocol. autorizacion drives the flow: it resolves the validator node, sends a
 * Solic request, checks the card code it gets back against the configured relation, sends a Trans
 * request only when the Solic reply is accepted, and then maps the reply into an ADESFA Mensaje
 * and onto the convenio's values. Every exchange in connect opens a socket, writes one message,
 * polls for a reply until a timeout, and closes everything. cancelar may run during an
 * authorization and marks the value in cancelFlags so that the pending Trans step is skipped.
 */
package com.brinovik.ftpos.commons.wondersoft;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.RecetaValidada;
import com.brinovik.ft.adesfa.Respuesta;
import com.brinovik.ft.adesfa.modelo.Beneficiario;
import com.brinovik.ft.adesfa.modelo.Credencial;
import com.brinovik.ft.adesfa.modelo.FechaHora;
import com.brinovik.ft.adesfa.modelo.Linea;
import com.brinovik.ft.adesfa.modelo.Terminal;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.gestion.entidad.modelo.EntidadRelacion;
import com.brinovik.ftpos.impl.parametro.manager.ParametroProvider;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.parametro.Parametro;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.domain.gestion.ITipoBasicManager;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.modelo.TipoRelacion;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.Direccion;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.net.Socket;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Collaborators are injected through the setters (and tipoRelacionManager by autowiring), and all
 * of them must be set before autorizacion or cancelar is called. The socket fields below are
 * per-instance state that each connect call overwrites.
 */
public class WondersoftManager implements IWondersoftManager {

    protected final Logger logger = Logger.getLogger(getClass());

    /**
     * These markers are literal text tags written into the message as shown, not single control
     * bytes. Requests are built as STX + header fields + GS + body fields + ETX, and the reply
     * parsers look for the same tags.
     */
    public static final String COMIENZO = "<STX>";
    public static final String DETALLE = "<GS>";
    public static final String FIN = "<ETX>";
    public static final String SEPARADOR = "<FS>";
    public static final String WONDERSOFT = "WONDERSOFT";
    public static final String VERSION = "01";
    public static final String FILLER = "";
    public static final String MODULO = "010";
    public static final String TIPO_SOLICITUD = "07";
    /**
     * Header response code that every parser and check treats as success. COD_RTA_CORRECTA_DET
     * plays the same role for the response code inside a Trans detail.
     */
    public static final String COD_RTA_CORRECTA = "2058-000";
    public static final String COD_RTA_CORRECTA_DET = "00";
    /**
     * A Solic reply whose bank code equals this value is rejected by validaDatosSolic, so no Trans
     * request is sent.
     */
    public static final String COD_BANCO_DESCONOCIDO = "00000";
    public static final String PLAN_PAGO_DEFAULT = "*";
    public static final String EQUIPO_DEFAULT = "000";
    /**
     * Both counts are matched exactly. The header is split without a limit, so a trailing empty
     * description drops out and fails the check of 2. The Trans detail is split with limit -1, so
     * it must have exactly 41 fields, including trailing empty ones.
     */
    public static final int CANTIDAD_CAMPOS_RESPUESTA_CABECERA = 2;
    public static final int CANTIDAD_CAMPOS_RESPUESTA_TRANS = 41;

    /**
     * Replaces the reply description when the card code from Solic differs from the configured
     * relation code.
     */
    public static final String TARJETA_NO_COICIDE = "El método de pago seleccionado no coincide con el leido por la terminal";
    public static final String NO_CONFIGURADO = " No Configurado";


    /**
     * No toString override here, so armarMensaje writes the constant name itself (for example
     * WCCS_PP_SOLIC) as the first body field.
     */
    public enum PROCESO {
        WCCS_PP_SOLIC,
        WCCS_PP_TRANS,
        WCCS_PP_ECO,
        WCCS_PP_CANCEL,
        WCCS_PP_VERIFACT,
        WCCS_PP_CONSULTATX
    }

    /**
     * toString returns the one-letter code, so string concatenation yields the wire code.
     * armarMensaje reads id directly, and transformarAuthWondersoftAdesfa uses desc for display.
     */
    public enum TIPO_OPERACION {
        COMPRA("C", "Compra"),
        ANULACION_COMPRA("A", "Anulación Compra"),
        DEVOLUCION("D", "Devolución"),
        ANULACION_DEVOLUCION("E", "Anulación Devolución");

        private final String id;
        private final String desc;

        TIPO_OPERACION(String id, String desc) {
            this.id = id;
            this.desc = desc;
        }

        public String toString() {
            return this.id;
        }
    }

    /**
     * Codes as they come back in the Trans reply's operation-type field. They differ from the
     * letters sent in requests, which is why a separate enum exists.
     */
    public enum TIPO_OPERACION_RTA {
        COMPRA("1", "Compra"),
        DEVOLUCION("3", "Devolución"),
        PREAUTORIZACION("9", "Preautorización");

        private final String id;
        private final String desc;

        TIPO_OPERACION_RTA(String id, String desc) {
            this.id = id;
            this.desc = desc;
        }

        public String toString() {
            return this.id;
        }
    }

    /**
     * Only ONLINE is sent, by crearRequestTrans. All three values are used to label the
     * authorization type found in a reply.
     */
    public enum TIPO_AUTORIZACION {
        SIN_AUTORIZACION("1", "Sin Autorización"),
        ONLINE("3", "On-Line"),
        OFFLINE("5", "Off-Line");


        private final String id;
        private final String desc;

        TIPO_AUTORIZACION(String id, String desc) {
            this.id = id;
            this.desc = desc;
        }

        public String toString() {
            return this.id;
        }
    }

    /**
     * Any reply currency other than "1" is shown as Dólar. A request sends "1" unless the value
     * carries its own currency id.
     */
    public enum MONEDA {
        PESOS("1", "Pesos"),
        DOLAR("2", "Dólar");

        private final String id;
        private final String desc;

        MONEDA(String id, String desc) {
            this.id = id;
            this.desc = desc;
        }

        public String toString() {
            return this.id;
        }
    }

    /**
     * Maps the numeric entry-mode field of a Trans reply to a label. Unknown ids are still shown,
     * with an empty label.
     */
    public enum INGRESO {
        AUTOMATICO("1", "Automático"),
        MANUAL("2", "Manual"),
        MANUAL_TRACK("3", "Manual con track 1"),
        PP_MANUAL("4", "PP Manual"),
        PP_AUTOMATICO("5", "PP Automático"),
        CHIP("6", "Chip");

        private final String id;
        private final String desc;

        INGRESO(String id, String desc) {
            this.id = id;
            this.desc = desc;
        }

        public String toString() {
            return this.id;
        }
    }

    /**
     * IP and PORT come from the validator node URL on each connect. socket, reader and writer stay
     * null between exchanges, because finalizeConnection clears them.
     */
    private String IP;
    private int PORT;
    private Socket socket;
    private PrintWriter writer;
    private BufferedReader reader;
    private boolean connected = false;

    protected IConvenioManager convenioManager;
    protected ICoreManager coreManager;
    protected ILocalSession localSession;
    @Autowired
    protected ITipoBasicManager<TipoRelacion> tipoRelacionManager;

    /**
     * Holds the hashCode of each Valor whose authorization was cancelled. cancelar adds to it,
     * autorizacion checks it before sending Trans, and autorizacion removes the entry on both of
     * its return paths.
     */
    protected Set<Integer> cancelFlags = Collections.synchronizedSet(new HashSet<Integer>());  //sync.set: para q sea thread safe

    /**
     * The format id that ValidadorHelper uses to locate the validator node configured for this
     * protocol.
     */
    public Long getIdTipoFormato() {
        return TipoFormato.WONDERSOFT;
    }

    /**
     * Performs up to two exchanges, Solic and then Trans, and always returns a Mensaje built by
     * transformarAuthWondersoftAdesfa. Its description carries the error text when a step fails.
     */
    @Override
    public Mensaje autorizacion(OperacionValorAdapterConvenio convenio, TIPO_OPERACION tipoOperacion) throws Exception {

        Valor valor = convenio.getValorUnico();
        // The node may be null when no validator is configured. In that case nothing is stored on
        // the convenio, but the later steps still read from nxev.
        NodoPorEntidad nxev = ValidadorHelper.getNodoPorEntidadValidadora(valor, getIdTipoFormato(), convenioManager);
        if(nxev != null){
            ValidadorHelper.guardarEnteValidadorEnConvenio(convenio.getValorUnico(), (EnteValidador) nxev.getEntidad());
        }

        // Computed before any traffic so that the Trans request carries the same equipment code
        // that was resolved from the original sale or from the point-of-sale relation.
        final String equipo = obtenerEquipo(nxev, convenio, tipoOperacion);

        // Solic only announces the amount, product line and company code. The reply returns the
        // card code, bank and merchant read by the terminal, and these drive the decisions below.
        RequestWondersoft requestSolicWondersoft = crearRequestSolic(convenio, nxev);

        String mensajeIda = armarMensaje(requestSolicWondersoft);
        logger.debug("Enviando Solic... " + mensajeIda);

        String response = connect(mensajeIda, nxev);
        logger.debug("Respuesta Solic..." + response);

        // Returns null when the reply is missing or untagged. When a header or detail count is
        // wrong, the returned result lacks the detail (or the header), which makes the checks
        // below fail.
        ResultWondersoft result = obtenerResultSolicWondersoft(response);

        // Looks up the code configured for this convenio entity and validator entity. The card
        // code from the Solic detail must equal it exactly, or the operation is cancelled on the
        // validator side.
        String codEntidadRelacion = configureEntidadesRelacion(convenio, nxev);
        if(result != null && result.getDetalleRtaWondersoft() != null && !result.getDetalleRtaWondersoft().getCodTarjeta().equals(codEntidadRelacion)){
            // On a mismatch the terminal is told to cancel first. The Solic reply is still
            // converted only to produce the response object, whose description is then overwritten
            // with TARJETA_NO_COICIDE.
            cancelar(valor);
            Mensaje mensaje = transformarAuthWondersoftAdesfa(result, convenio, true);
            mensaje.getEncabezadoMensaje().getRta().setDescripcion(TARJETA_NO_COICIDE);
            // The cancel just sent may have added this value's flag, and it is cleared here so
            // that a later attempt for the same Valor is not blocked.
            cancelFlags.remove(convenio.getValorUnico().hashCode());
            return mensaje;
        }

        // Trans runs only if the Solic header code is the success code, the bank code is present
        // and not "00000", and no cancel was acknowledged for this value while Solic was pending.
        if (result != null
                && respuestaCorrecta(result)
                && validaDatosSolic(result)
                && !cancelFlags.contains(convenio.getValorUnico().hashCode())) {

            RequestWondersoft requesTransWondersoft = crearRequestTrans(convenio, nxev, tipoOperacion, equipo);

            mensajeIda = armarMensaje(requesTransWondersoft);
            logger.debug("Enviando Trans... " + mensajeIda);

            response = connect(mensajeIda, nxev);
            logger.debug("Respuesta Trans..." + response);

            result = obtenerResultTransWondersoft(response);
        }

        // When Trans was skipped, result still holds the Solic reply. The Solic parser sets no
        // detail response code, so the conversion takes its error branch.
        Mensaje mensaje = transformarAuthWondersoftAdesfa(result, convenio, false);
        // Values are updated even when an error is reported, as long as a detail was parsed. After
        // a skipped Trans that detail is the Solic one, so only its few fields are copied.
        if (result != null && result.getDetalleRtaWondersoft() != null) {
            setValorData(result, convenio);
        }

        cancelFlags.remove(convenio.getValorUnico().hashCode());

        return mensaje;
    }

    /**
     * Finds relations of type 55 between the operation entity and the validator entity and returns
     * the first one's code. At least one relation must exist, or get(0) throws.
     */
    private String configureEntidadesRelacion(OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nodoPorEntidad) {
        List<EntidadRelacionBase> listER = coreManager.getNodoManager().findEntidadRelaciones(ovaConvenio.getEntidad(), nodoPorEntidad.getEntidad(), 55L);
        return listER.get(0).getCodigo();
    }

    private String obtenerLineaProducto() {
        return ParametroProvider.getInstance().lineaProductoWondersoft();
    }

    /**
     * Reversals and refunds reuse the equipment code stored on the original card instalment when
     * one exists. Otherwise the code comes from the point-of-sale–validator relation, and "000" is
     * used when none is found.
     */
    private String obtenerEquipo(NodoPorEntidad nxev, OperacionValorAdapterConvenio convenio, TIPO_OPERACION tipoOperacion) {

        TipoRelacion tr = tipoRelacionManager.findById(TipoRelacion.ID_NRO_EQUIPO_WONDERSOFT);
        Entidad puestoVenta = localSession.getPuestoVenta();

        // Only for non-purchase types: the comprobante of the operation is the credit note, and
        // its own comprobante is the original sale being reverted.
        if(!TIPO_OPERACION.COMPRA.equals(tipoOperacion)){
            Valor notaCredito = convenio.getOperacion().getComprobante();
            Valor ventaOriginal = notaCredito.getComprobante();
            if (ventaOriginal != null) {
                OperacionValorAdapterConvenio ovaConvenio = convenio.getOperacionValorAdapterARevertir();
                // The cast through Object lets the instanceof check compile against the declared
                // value type. The stored code is returned as is, without trimming.
                if(ovaConvenio != null && (Object) ovaConvenio.getValorUnico() instanceof CuotaTarjeta
                        && ((CuotaTarjeta) (Object) ovaConvenio.getValorUnico()).getCodigoEquipoAutorizacion() != null) {
                    return ((CuotaTarjeta) (Object) ovaConvenio.getValorUnico()).getCodigoEquipoAutorizacion();
                }
            }
        }

        // getEntidadRelacion returns null both when none and when several relations match, so an
        // ambiguous setup also falls back to the default.
        EntidadRelacion entidadRelacion = getEntidadRelacion(puestoVenta, nxev.getEntidad(), tr);

        if(entidadRelacion == null){
            logger.warn("No existe un Código de Equipo para el puesto de venta- entidad validadora, se toma valor por default " + EQUIPO_DEFAULT);
            return EQUIPO_DEFAULT;
        }

        return entidadRelacion.getCodigo().trim();
    }

    /**
     * Accepts a Solic reply only when its detail has a bank code other than COD_BANCO_DESCONOCIDO.
     * A blank code passes, because only null and "00000" are refused.
     */
    private boolean validaDatosSolic(ResultWondersoft result) {

        if(result.getDetalleRtaWondersoft() != null
                && result.getDetalleRtaWondersoft().getCodBanco() != null
                && !COD_BANCO_DESCONOCIDO.equals(result.getDetalleRtaWondersoft().getCodBanco())){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the header only, and is null-safe at every level, so it can also take the header-only
     * results produced by the cancel parser.
     */
    private boolean respuestaCorrecta(ResultWondersoft result) {

        if(result == null
                ||result.getEncabezadoRtaWondersoft() == null
                ||result.getEncabezadoRtaWondersoft().getCodRta() == null
                || !COD_RTA_CORRECTA.equals(result.getEncabezadoRtaWondersoft().getCodRta())){
            return false;
        } else {
            return true;
        }
    }

    /**
     * Always returns a fully initialised skeleton (header, prescription with credential and
     * beneficiary, detail), so callers can read getEncabezadoMensaje().getRta() without null
     * checks. isCancel keeps only the response status and skips every transaction field.
     */
    private Mensaje transformarAuthWondersoftAdesfa(ResultWondersoft result, OperacionValorAdapterConvenio convenio, boolean isCancel) {
        Mensaje msj =  new Mensaje();
        EncabezadoMensaje encabezadoMensaje = new EncabezadoMensaje();
        msj.setEncabezadoMensaje(encabezadoMensaje);
        msj.setEncabezadoReceta(new Receta());
        msj.getEncabezadoReceta().setCredencial(new Credencial());
        msj.getEncabezadoReceta().setBeneficiario(new Beneficiario());
        msj.setDetalleReceta(new DetalleReceta());
        ArrayList<Linea> rtaAdicional = new ArrayList<Linea>();

        // Success needs both levels: header code "2058-000" and detail code "00". A missing
        // result, header or detail counts as an error.
        if (result == null
                || result.getEncabezadoRtaWondersoft() == null
                || !COD_RTA_CORRECTA.equals(result.getEncabezadoRtaWondersoft().getCodRta())
                || result.getDetalleRtaWondersoft() == null
                || !COD_RTA_CORRECTA_DET.equals(result.getDetalleRtaWondersoft().getCodRta())) {

            // Error text is built in steps. Example: if the header is correct but the detail code
            // is "05" with response text R, the result is "Error: Se produjo un error 05 - R" plus
            // a newline. If the header code is wrong and has a description D, the generic text is
            // replaced with "code - D".
            String mensaje = "Se produjo un error ";

            if (result != null
                    && result.getEncabezadoRtaWondersoft() != null
                    && StringUtils.isNotBlank(result.getEncabezadoRtaWondersoft().getDescRta())
                    && !COD_RTA_CORRECTA.equals(result.getEncabezadoRtaWondersoft().getCodRta())) {
                mensaje = result.getEncabezadoRtaWondersoft().getCodRta() + " - " + result.getEncabezadoRtaWondersoft().getDescRta() + "\n";
            }

            if (result != null
                    && result.getDetalleRtaWondersoft() != null
                    && StringUtils.isNotBlank(result.getDetalleRtaWondersoft().getCodRta())
                    && !COD_RTA_CORRECTA_DET.equals(result.getDetalleRtaWondersoft().getCodRta())) {
                mensaje += result.getDetalleRtaWondersoft().getCodRta() + " - " + result.getDetalleRtaWondersoft().getRespuesta() + "\n";
            }

            encabezadoMensaje.setRta(new Respuesta("", "Error: " + mensaje, ""));
            return msj;

        } else {
            // The response code "00" marks success for callers, and the description is the header
            // text or an empty string.
            encabezadoMensaje.setRta(new Respuesta("00", result.getEncabezadoRtaWondersoft().getDescRta() != null ? result.getEncabezadoRtaWondersoft().getDescRta() : "", ""));
            // The authorization number becomes the reference number, and the reply's date and time
            // become the transaction start. A blank hour is normalised to an empty string.
            if(!isCancel && result.getDetalleRtaWondersoft() != null){
                encabezadoMensaje.setNroReferencia(result.getDetalleRtaWondersoft().getNroAutorizacion());
                String hora = "";
                if (StringUtils.isNotBlank(result.getDetalleRtaWondersoft().getHoraCompra())){
                    hora = result.getDetalleRtaWondersoft().getHoraCompra();
                }
                FechaHora fechahora = new FechaHora();
                fechahora.setFecha(result.getDetalleRtaWondersoft().getFechaCompra());
                fechahora.setHora(hora);
                encabezadoMensaje.setInicioTrx(fechahora);
                Terminal t = new Terminal();
                t.setNumero(result.getDetalleRtaWondersoft().getEquipo());
                encabezadoMensaje.setTerminal(t);

                // Each reply field becomes a label/value line in the additional response list, in
                // reply order. Null values are passed through as they are.
                rtaAdicional.add(new Linea("Línea de Producto", result.getDetalleRtaWondersoft().getLineaProducto()));
                rtaAdicional.add(new Linea("Comercio", result.getDetalleRtaWondersoft().getComercio()));
                rtaAdicional.add(new Linea("Terminal", result.getDetalleRtaWondersoft().getTerminal()));
                rtaAdicional.add(new Linea("Moneda", MONEDA.PESOS.id.equals(result.getDetalleRtaWondersoft().getMoneda()) ? MONEDA.PESOS.desc : MONEDA.DOLAR.desc));
                rtaAdicional.add(new Linea("Importe", result.getDetalleRtaWondersoft().getImporte()));
                rtaAdicional.add(new Linea("Plan de Pago", result.getDetalleRtaWondersoft().getPlanPago()));
                rtaAdicional.add(new Linea("Cuotas", result.getDetalleRtaWondersoft().getCuotas()));

                String ingresoId = result.getDetalleRtaWondersoft().getIngreso();
                String ingresoDesc = "";
                if (StringUtils.isNotBlank(ingresoId)){
                    if (INGRESO.AUTOMATICO.id.equals(ingresoId)) {
                        ingresoDesc = INGRESO.AUTOMATICO.desc;
                    } else if (INGRESO.MANUAL.id.equals(ingresoId)) {
                        ingresoDesc = INGRESO.MANUAL.desc;
                    } else if (INGRESO.MANUAL_TRACK.id.equals(ingresoId)) {
                        ingresoDesc = INGRESO.MANUAL_TRACK.desc;
                    } else if (INGRESO.PP_MANUAL.id.equals(ingresoId)) {
                        ingresoDesc = INGRESO.PP_MANUAL.desc;
                    } else if (INGRESO.PP_AUTOMATICO.id.equals(ingresoId)) {
                        ingresoDesc = INGRESO.PP_AUTOMATICO.desc;
                    } else if (INGRESO.CHIP.id.equals(ingresoId)) {
                        ingresoDesc = INGRESO.CHIP.desc;
                    }
                    // The line reads "id - label", for example "6 - Chip". Unknown ids give "7 -
                    // ", and a blank field adds no line.
                    rtaAdicional.add(new Linea("Ingreso", ingresoId + " - " + ingresoDesc));
                }

                // For codes 1 and 3 the label comes from TIPO_OPERACION and for 9 from
                // TIPO_OPERACION_RTA. Any other code adds no line.
                if (StringUtils.isNotBlank(result.getDetalleRtaWondersoft().getTipoOperacion())){
                    String tipoOperacion = result.getDetalleRtaWondersoft().getTipoOperacion();
                    if (TIPO_OPERACION_RTA.COMPRA.id.equals(tipoOperacion)) {
                        rtaAdicional.add(new Linea("Tipo de Operación", tipoOperacion + " - " + TIPO_OPERACION.COMPRA.desc));
                    } else if (TIPO_OPERACION_RTA.DEVOLUCION.id.equals(tipoOperacion)) {
                        rtaAdicional.add(new Linea("Tipo de Operación", tipoOperacion + " - " + TIPO_OPERACION.DEVOLUCION.desc));
                    } else if (TIPO_OPERACION_RTA.PREAUTORIZACION.id.equals(tipoOperacion)) {
                        rtaAdicional.add(new Linea("Tipo de Operación", tipoOperacion + " - " + TIPO_OPERACION_RTA.PREAUTORIZACION.desc));
                    }
                }

                rtaAdicional.add(new Linea("Anulación", result.getDetalleRtaWondersoft().getAnulacion()));
                rtaAdicional.add(new Linea("Nro. Factura", result.getDetalleRtaWondersoft().getNroFactura()));
                rtaAdicional.add(new Linea("Nro. Tarjeta", result.getDetalleRtaWondersoft().getNroTarjeta()));
                rtaAdicional.add(new Linea("Nro. Cupón", result.getDetalleRtaWondersoft().getNroCupon()));
                rtaAdicional.add(new Linea("Nro. Trace", result.getDetalleRtaWondersoft().getNroTrace()));
                rtaAdicional.add(new Linea("Tarjeta", result.getDetalleRtaWondersoft().getCodTarjeta() + " - " + result.getDetalleRtaWondersoft().getNombreTarjeta()));
                rtaAdicional.add(new Linea("Id Cliente", result.getDetalleRtaWondersoft().getIdCliente()));
                rtaAdicional.add(new Linea("Operador", result.getDetalleRtaWondersoft().getOperador()));
                rtaAdicional.add(new Linea("Respuesta", result.getDetalleRtaWondersoft().getRespuesta() + " - " + result.getDetalleRtaWondersoft().getCodRta()));
                rtaAdicional.add(new Linea("Retrieval", result.getDetalleRtaWondersoft().getRetrieval()));

                // Only the three known authorization codes produce a line, and unknown or blank
                // codes are left out.
                String tipoAutorizacion = result.getDetalleRtaWondersoft().getTipoAutorizacion();
                if (StringUtils.isNotBlank(tipoAutorizacion)){
                    if (TIPO_AUTORIZACION.OFFLINE.id.equals(tipoAutorizacion)){
                        rtaAdicional.add(new Linea("Tipo Autorización", tipoAutorizacion + " - " + TIPO_AUTORIZACION.OFFLINE.desc));
                    } else if (TIPO_AUTORIZACION.ONLINE.id.equals(result.getDetalleRtaWondersoft().getTipoAutorizacion())){
                        rtaAdicional.add(new Linea("Tipo Autorización", tipoAutorizacion + " - " + TIPO_AUTORIZACION.ONLINE.desc));
                    } else if (TIPO_AUTORIZACION.SIN_AUTORIZACION.id.equals(tipoAutorizacion)){
                        rtaAdicional.add(new Linea("Tipo Autorización", tipoAutorizacion + " - " + TIPO_AUTORIZACION.SIN_AUTORIZACION.desc));
                    }
                }

                rtaAdicional.add(new Linea("Nombre Titular", result.getDetalleRtaWondersoft().getNombreTitular()));
                rtaAdicional.add(new Linea("Nombre Plan Pago", result.getDetalleRtaWondersoft().getNombrePlanPago()));
                rtaAdicional.add(new Linea("Nro. Cupón Original", result.getDetalleRtaWondersoft().getNroCuponOriginal()));
                rtaAdicional.add(new Linea("Fecha Original", result.getDetalleRtaWondersoft().getFechaOriginal()));
                rtaAdicional.add(new Linea("Nro. Cuenta", result.getDetalleRtaWondersoft().getNroCuenta()));
                rtaAdicional.add(new Linea("Importe Adicional", result.getDetalleRtaWondersoft().getImporteAdicional()));
                rtaAdicional.add(new Linea("Respuesta Validación Datos Titular", result.getDetalleRtaWondersoft().getRespValidacionDatosTit()));
                rtaAdicional.add(new Linea("Lote", result.getDetalleRtaWondersoft().getLote()));
                rtaAdicional.add(new Linea("Información Auxiliar", result.getDetalleRtaWondersoft().getInfoAuxiliar()));
                rtaAdicional.add(new Linea("Datos Adicionales", result.getDetalleRtaWondersoft().getDatosAdicionales()));

                msj.getEncabezadoReceta().setRtaAdicional(rtaAdicional);

                // A single validated prescription is registered, and the coupon number is used for
                // both of its identifiers.
                msj.setItemsInformativos(new ArrayList<>());
                List<RecetaValidada> recetasValidadas = new ArrayList<RecetaValidada>(1);
                RecetaValidada rv = new RecetaValidada(result.getDetalleRtaWondersoft().getNroCupon(), result.getDetalleRtaWondersoft().getNroCupon(), msj.getEncabezadoReceta(),
                    msj.obtenerItemsReceta(), msj.getItemsInformativos(), null);
                recetasValidadas.add(rv);
                msj.setRecetasValidadas(recetasValidadas);
            }

            return msj;
        }
    }

    /**
     * Parses the Solic reply: header "code<FS>description", then exactly 9 detail fields. A wrong
     * count logs an error and returns a partial result, not null, so callers must check which
     * parts are present.
     */
    private ResultWondersoft obtenerResultSolicWondersoft(String response) {

        if (response == null || !verificarFormato(response)) {
            logger.error("Respuesta nula o formato erroneo Solic: " + response);
            return null;

        } else {
            ResultWondersoft resultSolicWondersoft = new ResultWondersoft();

            String cabeceraLinea = obtenerCabeceraRta(response);
            String detalleLinea = obtenerDetalleRta(response);

            // split takes a regular expression, and the tag has no special characters, so it
            // matches literally. Example: "2058-000<FS>OK" gives two fields.
            String[] encabezadoArray = cabeceraLinea.split(SEPARADOR);

            if (encabezadoArray.length != CANTIDAD_CAMPOS_RESPUESTA_CABECERA) {
                logger.error("Encabezado respuesta Solic incorrecto: " + cabeceraLinea);
                return resultSolicWondersoft;
            }

            ResultWondersoft.EncabezadoRtaWondersoft encabezado = new ResultWondersoft.EncabezadoRtaWondersoft();
            encabezado.setCodRta(encabezadoArray[0]);
            encabezado.setDescRta(encabezadoArray[1]);

            resultSolicWondersoft.setEncabezadoRtaWondersoft(encabezado);

            // The -1 limit keeps trailing empty fields, so a reply ending in empty fields still
            // counts 9.
            String[] detalleArray = detalleLinea.split(SEPARADOR, -1);

            if (detalleArray.length != 9) {
                    logger.error("Detalle respuesta Solic incompleto: " + detalleLinea);
                    return resultSolicWondersoft;
            }

            ResultWondersoft.DetalleRtaWondersoft detalle = new ResultWondersoft.DetalleRtaWondersoft();
                detalle.setCodTarjeta(detalleArray[0]);
                detalle.setOperador(detalleArray[1]);
                detalle.setLongitudCodSeguridad(detalleArray[2]);
                detalle.setCodBanco(detalleArray[3]);
                detalle.setBanco(detalleArray[4]);
                detalle.setComercio(detalleArray[5]);
                detalle.setLongPackCostoFinanciero(detalleArray[6]);
            detalle.setLongPackPromo(detalleArray[8]);

            resultSolicWondersoft.setDetalleRtaWondersoft(detalle);

            return resultSolicWondersoft;
        }
    }

    /**
     * Parses the Trans reply in the same way, but demands 41 detail fields and maps them by
     * position, from product line at 0 to token at 39.
     */
    private ResultWondersoft obtenerResultTransWondersoft(String response) {

        if (!verificarFormato(response)) {
            logger.error("Formato erroneo respuesta Trans" + response);
            return null;

        } else {

            ResultWondersoft resultTransWondersoft = new ResultWondersoft();

            String cabeceraLinea = obtenerCabeceraRta(response);
            String detalleLinea = obtenerDetalleRta(response);

            String[] encabezadoArray = cabeceraLinea.split(SEPARADOR);

            if (encabezadoArray.length != CANTIDAD_CAMPOS_RESPUESTA_CABECERA) {
                logger.error("Encabezado respuesta Trans incorrecto: " + cabeceraLinea);
                return resultTransWondersoft;
            }

            ResultWondersoft.EncabezadoRtaWondersoft encabezado = new ResultWondersoft.EncabezadoRtaWondersoft();
            encabezado.setCodRta(encabezadoArray[0]);
            encabezado.setDescRta(encabezadoArray[1]);

            resultTransWondersoft.setEncabezadoRtaWondersoft(encabezado);

            String[] detalleArray = detalleLinea.split(SEPARADOR, -1);

            if (detalleArray.length != CANTIDAD_CAMPOS_RESPUESTA_TRANS) {
                logger.error("Detalle respuesta Trans incompleto: " + detalleLinea);
                return resultTransWondersoft;
            }

            ResultWondersoft.DetalleRtaWondersoft detalle = new ResultWondersoft.DetalleRtaWondersoft();
            detalle.setLineaProducto(detalleArray[0]);
            detalle.setComercio(detalleArray[1]);
            detalle.setTerminal(detalleArray[2]);
            detalle.setEquipo(detalleArray[3]);
            detalle.setMoneda(detalleArray[4]);
            // The amount arrives as a fixed-width digit string with two implied decimals and is
            // converted to a dotted decimal string.
            detalle.setImporte(obtenerImporteDesdeString(detalleArray[5]));
            detalle.setPlanPago(detalleArray[6]);
            detalle.setCuotas(detalleArray[7]);
            detalle.setIngreso(detalleArray[8]);
            detalle.setTipoOperacion(detalleArray[9]);
            detalle.setAnulacion(detalleArray[10]);
            detalle.setNroFactura(detalleArray[11]);
            detalle.setNroTarjeta(detalleArray[12]);
            detalle.setFechaCompra(detalleArray[13]);
            detalle.setHoraCompra(detalleArray[14]);
            detalle.setNroCupon(detalleArray[15]);
            detalle.setNroAutorizacion(detalleArray[16]);
            detalle.setNroTrace(detalleArray[17]);
            detalle.setCodTarjeta(detalleArray[18]);
            detalle.setNombreTarjeta(detalleArray[19]);
            detalle.setIdCliente(detalleArray[20]);
            detalle.setOperador(detalleArray[21]);
            detalle.setCodRta(detalleArray[22]);
            detalle.setRespuesta(detalleArray[23]);
            detalle.setRetrieval(detalleArray[24]);
            detalle.setTipoAutorizacion(detalleArray[25]);
            detalle.setNombreTitular(detalleArray[26]);
            detalle.setNombrePlanPago(detalleArray[27]);
            detalle.setNroCuponOriginal(detalleArray[28]);
            detalle.setFechaOriginal(detalleArray[29]);
            detalle.setReservado(detalleArray[30]);
            detalle.setNroCuenta(detalleArray[31]);
            detalle.setImporteAdicional(detalleArray[32]);
            detalle.setRespValidacionDatosTit(detalleArray[33]);
            detalle.setReservado(detalleArray[34]);
            detalle.setLote(detalleArray[35]);
            detalle.setInfoAuxiliar(detalleArray[36]);
            detalle.setDatosAdicionales(detalleArray[37]);
            detalle.setToken(detalleArray[39]);

            resultTransWondersoft.setDetalleRtaWondersoft(detalle);

            return resultTransWondersoft;
        }
    }

    /**
     * A cancel reply has no GS section: it is just STX + "code<FS>description" + ETX. For that
     * reason it is checked here instead of through verificarFormato.
     */
    private ResultWondersoft obtenerResultCancelWondersoft(String response) {

        if (response == null || !response.startsWith(COMIENZO) || !response.endsWith(FIN)) {
            logger.debug("Error de formato en rta cancel " + response);
            return null;

        } else {

            response = response.replace(COMIENZO, "");
            // Cuts at the last ETX, so the ETX tag itself is excluded. Example:
            // "<STX>2058-000<FS>OK<ETX>" gives "2058-000<FS>OK".
            String cabeceraLinea = response.substring(0, response.lastIndexOf(FIN));
            ResultWondersoft resultCancelWondersoft = new ResultWondersoft();

            String[] encabezadoArray = cabeceraLinea.split(SEPARADOR);

            if (encabezadoArray.length != CANTIDAD_CAMPOS_RESPUESTA_CABECERA) {
                logger.error("Encabezado respuesta Cancel incorrecto: " + cabeceraLinea);
                return resultCancelWondersoft;
            }

            ResultWondersoft.EncabezadoRtaWondersoft encabezado = new ResultWondersoft.EncabezadoRtaWondersoft();
            encabezado.setCodRta(encabezadoArray[0]);
            encabezado.setDescRta(encabezadoArray[1]);

            resultCancelWondersoft.setEncabezadoRtaWondersoft(encabezado);

            return resultCancelWondersoft;
        }
    }

    /**
     * Takes the text from the first GS to the last ETX and then removes every GS tag. A detail
     * that contains GS again gets glued together instead of split.
     */
    private String obtenerDetalleRta(String response) {
        String detalle = response.substring(response.indexOf(DETALLE), response.lastIndexOf(FIN));
        detalle = detalle.replace(DETALLE, "");
        return detalle;
    }

    /**
     * Takes everything before the last GS after removing STX. Both helpers rely on
     * verificarFormato having confirmed the tags.
     */
    private String obtenerCabeceraRta(String response) {
        String cabecera = response.replace(COMIENZO, "");
        cabecera = cabecera.substring(0,cabecera.lastIndexOf(DETALLE));
        return cabecera;
    }

    /**
     * Checks only that the tags are present and in place (STX first, ETX last, GS anywhere), not
     * the field counts.
     */
    private boolean verificarFormato(String response) {
        if (response == null || !response.startsWith(COMIENZO) || !response.contains(DETALLE) || !response.endsWith(FIN)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a request with a fixed header (WONDERSOFT, version 01, empty filler, module 010,
     * request type 07) and then 21 body fields separated by FS. Null values become empty fields,
     * so every request has the same number of positions.
     */
    @Override
    public String armarMensaje(RequestWondersoft request) {

        StringBuffer sb = new StringBuffer();
        sb.append(COMIENZO);
        sb.append(WONDERSOFT);
        sb.append(SEPARADOR);
        sb.append(VERSION);
        sb.append(SEPARADOR);
        sb.append(FILLER);
        sb.append(SEPARADOR);
        sb.append(MODULO);
        sb.append(SEPARADOR);
        sb.append(TIPO_SOLICITUD);
        sb.append(DETALLE);

        sb.append(notNullString(request.getProceso().toString()));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getTipoOperacion() != null ? request.getTipoOperacion().id : ""));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getImporte()));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getCuotas()));
        sb.append(SEPARADOR);
        // The plan field always carries "*", so the plan name set by crearRequestTrans does not
        // reach the message.
        sb.append(notNullString(PLAN_PAGO_DEFAULT));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getLineaProducto()));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getNombreComercio()));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getCuitFormatoConGuiones()));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getDomicilio()));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getNroFactura()));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getMoneda()));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getNroCuponOriginal()));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getFechaCuponOriginal()));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getEquipo()));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getTipoAutorizacion() != null ? request.getTipoAutorizacion().id : ""));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getCodigoAutorizacion()));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getIdCliente()));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getLocalidad()));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getPuntoVenta()));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getEmpresa()));
        sb.append(SEPARADOR);
        sb.append(notNullString(request.getIdCliente2()));
        // A cancel request fills only the process, so it reads "...<GS>WCCS_PP_CANCEL" followed by
        // 20 empty FS-separated fields and ETX.
        sb.append(FIN);
        return sb.toString();
    }

    /**
     * Solic needs only the product line, pesos as currency, the validator node code as company,
     * and the principal amount.
     */
    @Override
    public RequestWondersoft crearRequestSolic(OperacionValorAdapterConvenio convenio, NodoPorEntidad nxev) {

        RequestWondersoft requestWondersoft = new RequestWondersoft();
        requestWondersoft.setProceso(PROCESO.WCCS_PP_SOLIC);
        requestWondersoft.setLineaProducto(obtenerLineaProducto());
        requestWondersoft.setMoneda(MONEDA.PESOS.id);
        requestWondersoft.setEmpresa(nxev.getCodigo());
        requestWondersoft.setImporte(obtenerImporte(convenio.getMontoPrincipal()));
        return requestWondersoft;
    }

    /**
     * Collects every Trans field from the convenio, the creating node and the session. The
     * original coupon number and date are set only for non-purchase operations.
     */
    @Override
    public RequestWondersoft crearRequestTrans(OperacionValorAdapterConvenio convenio, NodoPorEntidad nxev, TIPO_OPERACION tipoOperacion, String equipo) {
        RequestWondersoft requestWondersoft = new RequestWondersoft();
        requestWondersoft.setProceso(PROCESO.WCCS_PP_TRANS);
        requestWondersoft.setTipoOperacion(tipoOperacion);
        requestWondersoft.setImporte(obtenerImporte(convenio.getMontoPrincipal()));
        requestWondersoft.setCuotas(obtenerCuotas(convenio));
        requestWondersoft.setPlanPago(obtenerPlanPago(convenio));
        requestWondersoft.setLineaProducto(obtenerLineaProducto());
        requestWondersoft.setNombreComercio(notNullString(convenio.getValor().getNodoCreacion().getRazonSocial()));
        requestWondersoft.setCuitFormatoConGuiones(notNullString(convenio.getValor().getNodoCreacion().getCuitFormatoConGuiones()));
        Direccion direccion = obtenerDomicilioNodo(convenio);
        // The address of the creating node is cut to 36 characters. The same Direccion also
        // supplies the locality below, or null when the node has no address.
        requestWondersoft.setDomicilio(direccion != null ? StringUtils.left(direccion.toStringSimple(), 36) : "");
        requestWondersoft.setNroFactura(obtenerNroFactura(convenio));
        // Sends the value's currency id when one is set, and otherwise "1" for pesos.
        requestWondersoft.setMoneda(convenio.getValorUnico().getMoneda() != null ? convenio.getValorUnico().getMoneda().getId().toString() : MONEDA.PESOS.id);
        if(!TIPO_OPERACION.COMPRA.equals(tipoOperacion)){
            requestWondersoft.setNroCuponOriginal(obtenerNroCuponOriginal(convenio));
            requestWondersoft.setFechaCuponOriginal(getFechaCuponOriginal(convenio));
        }
        requestWondersoft.setEquipo(equipo);
        requestWondersoft.setTipoAutorizacion(TIPO_AUTORIZACION.ONLINE);
        requestWondersoft.setCodigoAutorizacion("");
        requestWondersoft.setIdCliente(obtenerIdCliente(convenio));
        requestWondersoft.setLocalidad(obtenerLocalidad(direccion != null ? direccion.getLocalidad() : null));
        requestWondersoft.setPuntoVenta(obtenerPuestoVenta());
        requestWondersoft.setEmpresa(nxev.getCodigo());
        requestWondersoft.setIdCliente2("");
        return requestWondersoft;
    }

    /**
     * Appends a space and cuts to 36 characters. Example: a 40-character name gives its first 36
     * characters with no trailing space.
     */
    private String obtenerPuestoVenta() {
        return StringUtils.left(localSession.getPuestoVenta().getNombre() + " ", 36);
    }

    /**
     * Same 36-character rule as the point of sale. A null locality becomes a single space, not an
     * empty field.
     */
    private String obtenerLocalidad(String localidad) {
        if(localidad != null){
            localidad = StringUtils.left(localidad + " ", 36);
        } else {
            localidad = StringUtils.left(" ", 36);
        }
        return localidad;
    }

    @Override
    public RequestWondersoft crearRequestCancel() {
        RequestWondersoft requestWondersoft = new RequestWondersoft();
        requestWondersoft.setProceso(PROCESO.WCCS_PP_CANCEL);

        return requestWondersoft;
    }

    /**
     * Sends the entity id of the comprobante only when its heavy entity is a Cliente, and
     * otherwise an empty string.
     */
    private String obtenerIdCliente(OperacionValorAdapterConvenio convenio) {
        if(convenio.getOperacion().getComprobante() != null
                && convenio.getOperacion().getComprobante().getEntidad() != null
                && ((Object) convenio.getOperacion().getComprobante().getEntidadHeavy() instanceof Cliente)){
            return convenio.getOperacion().getComprobante().getEntidadHeavy().getId().toString();
        } else {
            return "";
        }
    }

    /**
     * Picks the date the coupon being reverted was authorised, formatted as two-digit day, month
     * and year separated by slashes. It falls back to the current time when no authorisation date
     * is found.
     */
    private String getFechaCuponOriginal(OperacionValorAdapterConvenio convenio) {
        String fechaString = "";
        Date date = Calendar.getInstance().getTime();
        Valor notaCredito = convenio.getOperacion().getComprobante();
        Valor ventaOriginal = notaCredito.getComprobante();
        // With an original sale, the date comes from the adapter being reverted. Without one, the
        // convenio's own value date is used.
        if (ventaOriginal != null) {
            OperacionValorAdapterConvenio ovaConvenio = convenio.getOperacionValorAdapterARevertir();
            if(ovaConvenio != null && ovaConvenio.getValorUnico().getFechaAutorizacion() != null) {
                date = ovaConvenio.getValorUnico().getFechaAutorizacion().getTime();
            }
        } else if(convenio.getValor().getFechaAutorizacion() != null) {
            date = convenio.getValor().getFechaAutorizacion().getTime();
        }
        try {
            DateFormat df = new SimpleDateFormat("dd/MM/yy");
            fechaString = df.format(date);
        } catch (Exception e) {
            logger.error("Error al parsear la fecha/hora de la transacción.", e);
        }
        return fechaString;
    }

    /**
     * Uses the convenio value's codification as the original coupon number, which setValorData
     * fills with the coupon number after an approval.
     */
    private String obtenerNroCuponOriginal(OperacionValorAdapterConvenio convenio) {
        return convenio.getValor().getCodificacion();
    }

    /**
     * The value's codification is sent as the invoice number, and a lone "-" is sent as empty.
     */
    private String obtenerNroFactura(OperacionValorAdapterConvenio convenio) {

        String numFormulario = notNullString(convenio.getValorUnico().getCodificacion());
        return numFormulario.equals("-")?"":numFormulario;
    }

    private Direccion obtenerDomicilioNodo(OperacionValorAdapterConvenio convenio) {

        Nodo nodoFarmacia = convenio.getValor().getNodoCreacion();
        // The node is filled with its commercial-entity data first, so its addresses are loaded
        // before they are read.
        coreManager.getNodoManager().fillNodoEntidadComercial(nodoFarmacia, true, false, false);

        if (nodoFarmacia.getDirecciones() != null) {
            for (Direccion direccion : nodoFarmacia.getDirecciones()) {  // se toma la primera dirección del nodo
                return direccion;
            }
        }

        return null;
    }

    /**
     * Sends the plan name when it is not blank, and otherwise "*".
     */
    private String obtenerPlanPago(OperacionValorAdapterConvenio convenio) {

        PlanPago planPago = convenio.getPlanPago();
        if (planPago != null && StringUtils.isNotBlank(planPago.getNombre())) {
            return planPago.getNombre();
        } else {
            return PLAN_PAGO_DEFAULT;
        }
    }

    private String obtenerCuotas(OperacionValorAdapterConvenio convenio) {

        PlanPago planPago = convenio.getPlanPago();
        if (planPago != null && planPago.getCuotasValidar() != null) {
            // Pads to two digits from the right. Example: 3 gives "003" and then "03", while 123
            // gives "23". Without a plan or an instalment count, "01" is sent.
            return StringUtils.right("00" + planPago.getCuotasValidar().toString(), 2);   //mascara 2 digitos
        } else {
            return "01";
        }
    }

    /**
     * Example: if the rounded amount prints as 1234.50, prefixing 13 zeros and keeping the right
     * 13 characters gives "0000001234.50", and removing the dot gives "000000123450", twelve
     * digits with cents last.
     */
    private String obtenerImporte(BigDecimal importe) {
        String importeStr = StringUtils.right("0000000000000" + BigDecimalUtils.round(importe, 2), 13);
        return importeStr.replace(".", "");
    }

    private String obtenerImporteDesdeString(String importe) {
        // Inverse of obtenerImporte. The first 10 characters are integer digits with leading zeros
        // stripped (all zeros keep a single "0"), and the rest are decimals. Example:
        // "000000123450" becomes "1234.50". The input needs at least 10 characters.
        importe = importe.substring(0,10).replaceFirst("^0+(?!$)", "") + "." + importe.substring(10,importe.length());
        return importe;
    }

    /**
     * One full exchange per call: parse the node URL, connect, send, poll for the reply, close.
     * Only an exception escaping these steps, such as an unparsable URL, returns null here.
     */
    public String connect(String mensaje, NodoPorEntidad nxev) {
        try {
            URL url = new URL(nxev.getUrl());
            this.IP = url.getHost();
            this.PORT = url.getPort();
            // When the socket cannot be opened, the reader and writer stay null. The send then
            // fails and is logged, and the poll finds no reader and keeps trying until the
            // timeout.
            startCommunication();

            sendMessage(mensaje);

            String response = receiveMessages();
            finalizeConnection();
            return response;
        } catch (Exception e) {
            logger.error("No se pudo extraer IP, Puerto del Ente Validador", e);
            return null;
        }
    }

    /**
     * Wraps the socket streams with the platform default charset. The writer auto-flushes only on
     * println, so sendMessage flushes explicitly.
     */
    private void startCommunication() {
        logger.debug("Wondersoft: Starting communication");
        try {
            Socket socket = getSocket();

            if (socket == null) {
                return;
            }

            reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            writer = new PrintWriter(socket.getOutputStream(), true);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
            finalizeConnection();
        }
    }

    /**
     * Stores the socket in the field as well as returning it, so finalizeConnection can close it
     * later.
     */
    private Socket getSocket() {

        try {
            logger.debug("Wondersoft: Connecting to IP " + IP + ", Port " + PORT);
            socket = new Socket(IP, PORT);
            connected = true;
            logger.info("Connected to Wondersoft! IP: " + IP + ", PORT: " + PORT);

            return socket;

        } catch (Exception e) {
            e.printStackTrace();
            logger.error("Error trying to connect to Wondersoft", e);
            return null;
        }
    }

    /**
     * Writes the message without a line terminator and flushes. checkError reports write failures
     * that PrintWriter does not throw, and any failure tears down the connection.
     */
    protected boolean sendMessage(String mensaje) {
        boolean sent = false;

        try {
            logger.debug("Message sent to Wondersoft -> " + mensaje);

            PrintWriter wr = writer;

            wr.write(mensaje);

            wr.flush();
            if (!wr.checkError()) {
                sent = true;
            } else {
                finalizeConnection();
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
            finalizeConnection();
        }

        return sent;
    }

    /**
     * Polls readServer every 250 ms until it returns non-blank text or the parameter timeout
     * passes. The timeout is compared against milliseconds, so a value of 30000 gives about 120
     * polls. A timeout returns null or an empty string.
     */
    public String receiveMessages() {
        String response = null;
        try {

            logger.debug("Esperando respuesta...");

            long start = getTimeInMillis();
            while (StringUtils.isBlank(response) && (getTimeInMillis() - start) < getParamTimeout()) {
                response = readServer();

                // Display.getCurrent is non-null only on the SWT UI thread. There, pending events
                // are dispatched between polls so the screen stays responsive, which is also how a
                // UI-triggered cancelar can run during a wait.
                while (Display.getCurrent() != null && Display.getCurrent().readAndDispatch()) {
                }  // procesa los eventos pendientes de la UI mientras espera la respuesta
                Thread.sleep(250);   // pausa para no consumir CPU en exceso
            }
        } catch (Exception e) {
            logger.error("Imposible esperar respuesta", e);
        }

        logger.debug("Message received from Wondersoft -> " + response);
        return response;
    }

    protected long getTimeInMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Returns only what is already buffered, with no blocking. Lines are joined without their
     * terminators, so a multi-line reply arrives as one string, and an empty string means nothing
     * was ready yet.
     */
    private String readServer() {
    	StringBuffer sbMessage = new StringBuffer();
        try {
            String linea;
            logger.debug("Wondersoft client waiting for messages");
            
            if (reader == null) {
            	return null;
            }

            while (reader.ready() && (linea = reader.readLine()) != null) {
                sbMessage.append(linea);
            }

            return sbMessage.toString();

        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e);
            finalizeConnection();

            return null;
        }
    }

    /**
     * Each resource is closed in its own try, so a failure closing one still closes the others.
     * The fields are then cleared so the next connect starts from scratch.
     */
    private void finalizeConnection() {
        connected = false;
        
        try{
        	if (reader != null) {
        		reader.close();
        	}
        }catch (Exception e) {
        	logger.error("Error closing reader", e);
		}
        
        try{
	        if (writer != null) {
	        	writer.close();
	        }
        }catch (Exception e) {
        	logger.error("Error closing writer", e);
		}
        
        try{
	        if (socket != null) {
	        	socket.close();
	        }
        }catch (Exception e) {
        	logger.error("Error closing socket", e);
		}
        
        reader = null;
        writer = null;
        socket = null;
        
        logger.info("Wondersoft client finalized!");
    }

    public IConvenioManager getConvenioManager() {
        return convenioManager;
    }

    public void setConvenioManager(IConvenioManager convenioManager) {
        this.convenioManager = convenioManager;
    }

    /**
     * Maps null to an empty string so that concatenated messages never contain the text "null".
     */
    protected String notNullString(String string) {
        return string == null ? "" : string;
    }

    /**
     * Queries relations by the parent nodes, the entity, and optionally the related entity and
     * type, which are added only when non-null. A match is returned only when exactly one exists.
     * Zero matches return null silently, while several are logged and also return null.
     */
    protected EntidadRelacion getEntidadRelacion(Entidad entidad, Entidad entidadRelacion, TipoRelacion tipoRelacion) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("nodo", coreManager.getNodoManager().getParentNodes());
        map.put("entidad", entidad);
        if (entidadRelacion != null) {
            map.put("entidadRelacion", entidadRelacion);
        }
        if (tipoRelacion != null) {
            map.put("tipoRelacion", tipoRelacion);
        }
        List<EntidadRelacion> relaciones = convenioManager.getEntidadRelacionManager().find(map);
        if (relaciones != null && relaciones.size() == 1) {
            return relaciones.get(0);
        } else if (relaciones != null && relaciones.size() > 1) {
            logger.error("Se encontraron " + relaciones.size() + " relaciones para la Entidad " + entidad);
        }
        return null;
    }

    public ICoreManager getCoreManager() {
        return coreManager;
    }

    public void setCoreManager(ICoreManager coreManager) {
        this.coreManager = coreManager;
    }

    public ILocalSession getLocalSession() {
        return localSession;
    }

    public void setLocalSession(ILocalSession localSession) {
        this.localSession = localSession;
    }

    /**
     * Reuses the ADESFA timeout parameter as the reply wait limit, read on each receive.
     */
    protected long getParamTimeout() {
        return Parametro.getManagerInstance().getAdesfaTimeout();
    }

    public ITipoBasicManager<TipoRelacion> getTipoRelacionManager() {
        return tipoRelacionManager;
    }

    public void setTipoRelacionManager(ITipoBasicManager<TipoRelacion> tipoRelacionManager) {
        this.tipoRelacionManager = tipoRelacionManager;
    }

    /**
     * Sends a cancel to the validator configured for this value. Only a reply with the success
     * header code marks the value's hashCode, which makes a pending autorizacion skip Trans.
     */
    @Override
    public void cancelar(Valor valor) {
        NodoPorEntidad nxev = ValidadorHelper.getNodoPorEntidadValidadora(valor, getIdTipoFormato(), convenioManager);

        if(nxev != null){
            ValidadorHelper.guardarEnteValidadorEnConvenio(valor, (EnteValidador) nxev.getEntidad());
        }

        RequestWondersoft requesTransWondersoft = crearRequestCancel();
        String mensajeIda = armarMensaje(requesTransWondersoft);
        String response = connect(mensajeIda, nxev);
        ResultWondersoft result = obtenerResultCancelWondersoft(response);
        if (respuestaCorrecta(result)) {
            cancelFlags.add(valor.hashCode());
            logger.debug("Se cancela validacion " + valor.toString());
        } else {
            logger.warn("No pudo cancelar, mensaje obtenido: " + response);
        }
    }

    /**
     * No condition is checked, so every operation adapter is reported as enabled.
     */
    @Override
    public boolean isEnabled(OperacionValorAdapter operacionValorAdapter) {
        return true;
    }

    /**
     * Requires a parsed detail, because it dereferences it directly. The coupon, lot,
     * observations, authorization number, operation type and entry mode are copied onto every
     * value of the convenio's operations.
     */
    @Override
    public void setValorData(ResultWondersoft result, OperacionValorAdapterConvenio convenio) {
        String comercio = result.getDetalleRtaWondersoft().getComercio() != null ? result.getDetalleRtaWondersoft().getComercio() : "";
        String tarjeta = result.getDetalleRtaWondersoft().getNroTarjeta() != null ? result.getDetalleRtaWondersoft().getNroTarjeta() : "";
        String terminal = result.getDetalleRtaWondersoft().getTerminal() != null ? result.getDetalleRtaWondersoft().getTerminal() : "";
        String cuenta = result.getDetalleRtaWondersoft().getNroCuenta() != null ? result.getDetalleRtaWondersoft().getNroCuenta() : "";
        String nroCupon = result.getDetalleRtaWondersoft().getNroCupon() != null ? result.getDetalleRtaWondersoft().getNroCupon() : "";
        String lote = result.getDetalleRtaWondersoft().getLote() != null ? result.getDetalleRtaWondersoft().getLote() : "";
        String autorizacion = result.getDetalleRtaWondersoft().getNroAutorizacion() != null ? result.getDetalleRtaWondersoft().getNroAutorizacion() : "";
        // Observations are a multi-line summary such as "Com: X\nTar: Y\nTer: Z\nCta: W". The
        // original date and coupon lines are added only when present.
        String obs = "Com: " + comercio + "\nTar: " + tarjeta +  "\nTer: " + terminal + "\nCta: " + cuenta;
        Short ingreso = null;
        // The entry mode is stored as a Short, and a blank or non-numeric value leaves it null
        // instead of failing.
        try {
            ingreso = Short.valueOf(result.getDetalleRtaWondersoft().getIngreso());
        } catch (Exception e) {
            ingreso = null;
        }
        String tipoOperacion = result.getDetalleRtaWondersoft().getTipoOperacion() != null ? result.getDetalleRtaWondersoft().getTipoOperacion() : null;
        String nroCuponOriginal = result.getDetalleRtaWondersoft().getNroCuponOriginal() != null ? result.getDetalleRtaWondersoft().getNroCuponOriginal() : null;
        String fechaOriginal = result.getDetalleRtaWondersoft().getFechaOriginal() != null ? result.getDetalleRtaWondersoft().getFechaOriginal() : null;

        if(fechaOriginal != null && !fechaOriginal.isEmpty()) {
            obs += "\nF.Orig: " + fechaOriginal;
        }
        if(nroCuponOriginal != null && !nroCuponOriginal.isEmpty()) {
            obs += "\nC.Orig " + nroCuponOriginal;
        }

       // The same data is written to each operation value, so a convenio split across several
       // values keeps the same coupon and authorization everywhere.
       if(!convenio.getOperacionesValor().isEmpty()) {
           for (int i=0; i<convenio.getOperacionesValor().size(); i++) {
           convenio.getOperacionesValor().get(i).getValor().setCodificacion(nroCupon);
           convenio.getOperacionesValor().get(i).getValor().setNumeroResumen(lote);
           convenio.getOperacionesValor().get(i).getValor().setObservaciones(obs);
           convenio.getOperacionesValor().get(i).getValor().setNumeroAutorizacion(autorizacion);
           convenio.getOperacionesValor().get(i).getValor().setTipoEnvio(tipoOperacion);
           convenio.getOperacionesValor().get(i).getValor().setRubroFactura(ingreso);
           }
       }
    }
}
