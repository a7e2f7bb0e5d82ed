/*
 * Runs ICard card transactions for the POS and turns each reply into a commercial Mensaje. Each
 * public operation builds a request DTO from the OVA and the habitat node, posts it through
 * ICardClient and maps the reply with ICardModelMapper. Approved compra, completarCompra and
 * devolución replies trigger a second POST, the confirmación; cancelación is posted alone. The
 * two-step purchase needs compraPaso1 first and completarCompra afterwards. The card code and both
 * voucher texts from the latest compra-type reply are kept in fields that the voucher getters read
 * back.
 */
package com.brinovik.ftpos.commons.validadores.icard;

import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardBaseRequestDTO;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardCancelacionRequestDTO;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardCancelacionResponseDTO;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardCompletarCompraRequestDTO;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardCompraRequestDTO;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardCompraResponseDTO;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardConfirmacionRequestDTO;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardConfirmacionResponseDTO;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardDevolucionRequestDTO;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardDevolucionResponseDTO;
import com.brinovik.ftpos.commons.validadores.icard.dto.ICardTransactionResponseDTO;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ICardManager {

    private static final Logger logger = Logger.getLogger(ICardManager.class);

    /**
     * URL base por defecto del servicio ICard, usada cuando
     * NodoPorEntidad.getUrl() no define una.
     */
    private static final String DEFAULT_BASE_URL = "http://localhost:8000";
    /**
     * Appended by resolveUrl to whichever base URL is chosen, so every request goes to base +
     * "/api/transacciones".
     */
    private static final String API_PATH = "/api/transacciones";
    private static final String TRANSACCION_COMPLETAR_COMPRA = "completarcompra";
    /**
     * Installment count sent when the OVA has no payment plan or the plan has no cuotasValidar.
     */
    private static final String CUOTAS_DEFAULT = "1";

    private final ILocalSession localSession;
    /**
     * Single client bound to the URL fixed at construction; every operation and its confirmación
     * go through it.
     */
    private final ICardClient iCardClient;
    /**
     * Supplies the per-node empresa, sucursal, caja and autorizador, plus the ticket, amount
     * conversion, card code and approval checks.
     */
    private final ICardHelper iCardHelper;
    private final ICardModelMapper iCardModelMapper;

    /** Datos de la última respuesta de compra/compraPaso1/completarCompra, para poblar el voucher. */
    private String responseCodigoTarjeta;
    /**
     * Both voucher fields and responseCodigoTarjeta stay null until the first compra, compraPaso1
     * or completarCompra call; devolver and cancelar never touch them.
     */
    private String responseVoucherComercio;
    private String responseVoucherCliente;

    /**
     * Here nxev only decides the service URL; each operation receives its own nxev for caja,
     * empresa and sucursal.
     */
    public ICardManager(final ICoreManager coreManager, final ILocalSession localSession, final NodoPorEntidad nxev) {
        this.localSession = localSession;
        final String url = resolveUrl(nxev);
        this.iCardClient = new ICardClient(url);
        this.iCardHelper = new ICardHelper(coreManager, localSession);
        this.iCardModelMapper = new ICardModelMapper();
    }

    /**
     * Null nxev or a blank URL falls back to DEFAULT_BASE_URL, and API_PATH is always appended, so
     * a node without URL yields DEFAULT_BASE_URL + "/api/transacciones".
     */
    private static String resolveUrl(final NodoPorEntidad nxev) {
        final String url = nxev != null ? nxev.getUrl() : null;
        final String resolvedUrl = StringUtils.isBlank(url) ? DEFAULT_BASE_URL : url;
        return resolvedUrl + API_PATH;
    }

    /** Package-private: constructor con dependencias inyectadas. */
    ICardManager(final ILocalSession localSession, final ICardClient iCardClient,
                 final ICardHelper iCardHelper, final ICardModelMapper iCardModelMapper) {
        // Skips resolveUrl entirely, so the given client is used with whatever URL it already has.
        this.localSession = localSession;
        this.iCardClient = iCardClient;
        this.iCardHelper = iCardHelper;
        this.iCardModelMapper = iCardModelMapper;
    }

    /**
     * Ejecuta una compra:
     * <ol>
     *   <li>POST compra</li>
     *   <li>Si aprobada: POST confirmación con caja (del habitat)</li>
     *   <li>Si la confirmación falla: se registra el error en el log</li>
     *   <li>Devuelve Mensaje comercial de la compra</li>
     * </ol>
     *
     * @param ova       OVA con los datos de la compra
     * @param nxev      NodoPorEntidad del hábitat — origen de la caja
     */
    public Mensaje compra(final OperacionValorAdapterConvenio ova, final NodoPorEntidad nxev) {
        // compra2Pasos 0 marks a single-step purchase, which is why this method confirms right
        // away.
        final ICardCompraRequestDTO request = buildCompraRequest(ova, nxev, 0);
        logger.info("ICard compra - inicio");
        final ICardCompraResponseDTO response =
                iCardClient.post(request, ICardCompraResponseDTO.class);
        logger.info("ICard compra - fin, codigoRespuesta=" + response.getCodigoRespuesta());

        // Captured before the approval check, so a rejected reply also overwrites the voucher data
        // of the previous transaction.
        captureResponseData(response);

        if (iCardHelper.isAprobada(response)) {
            // The confirmación reuses the autorizador sent in the request and the numeroUnico and
            // autorizador returned in the reply; a failed confirmación is only logged, so the
            // Mensaje below still reflects the compra.
            confirmar(nxev, request.getAutorizador(), response);
        }

        // The mapper turns codigoRespuesta "0" into "00" and, when approved with numeroUnico and
        // nroCupon present, sets NroReferencia to numeroUnico:nroCupon, the form devolver later
        // unpacks.
        return iCardModelMapper.toMensaje(response);
    }

    /**
     * Primera fase de compra en dos pasos: POST compra con compra2Pasos = 1,
     * sin confirmación. La compra se completa con
     * {@link #completarCompra(OperacionValorAdapterConvenio, NodoPorEntidad)}.
     *
     * @return {@link Mensaje} con la referencia ICard en {@code NroReferencia}
     *         (formato {@code numeroUnico:nroCupon}) si está aprobada.
     */
    public Mensaje compraPaso1(final OperacionValorAdapterConvenio ova, final NodoPorEntidad nxev) {
        // compra2Pasos 1 and no confirmación here; completarCompra must follow for the purchase to
        // be confirmed.
        final ICardCompraRequestDTO request = buildCompraRequest(ova, nxev, 1);
        logger.info("ICard compraPaso1 - inicio");
        final ICardCompraResponseDTO response =
                iCardClient.post(request, ICardCompraResponseDTO.class);
        logger.info("ICard compraPaso1 - fin, codigoRespuesta=" + response.getCodigoRespuesta());

        captureResponseData(response);

        return iCardModelMapper.toMensaje(response);
    }

    /**
     * Segunda fase de compra en dos pasos: POST {@code completarcompra}
     * y, si está aprobada, confirmación.
     */
    public Mensaje completarCompra(final OperacionValorAdapterConvenio ova, final NodoPorEntidad nxev) {
        // This request carries only the base fields, the amount and the installments, nothing from
        // the compraPaso1 reply.
        final ICardCompletarCompraRequestDTO request = buildCompletarCompraRequest(ova, nxev);
        logger.info("ICard completarCompra - inicio");
        final ICardCompraResponseDTO response =
                iCardClient.post(request, ICardCompraResponseDTO.class);
        logger.info("ICard completarCompra - fin, codigoRespuesta=" + response.getCodigoRespuesta());

        // Replaces the card code and vouchers captured by compraPaso1 with those of the completion
        // reply.
        captureResponseData(response);

        if (iCardHelper.isAprobada(response)) {
            confirmar(nxev, request.getAutorizador(), response);
        }

        return iCardModelMapper.toMensaje(response);
    }

    /**
     * Guarda los datos útiles de la respuesta para poblar el voucher.
     * Se sobrescribe con cada llamada (compra/compraPaso1/completarCompra), por lo que
     * el voucher siempre refleja la última transacción ejecutada.
     */
    private void captureResponseData(final ICardCompraResponseDTO response) {
        // Plain overwrite of the last values; a null in the reply clears the stored value.
        this.responseCodigoTarjeta = response.getCodigoTarjeta();
        this.responseVoucherComercio = response.getVoucherComercio();
        this.responseVoucherCliente = response.getVoucherCliente();
    }

    /**
     * Returns null if no compra-type call has run on this instance yet.
     */
    public String getCodigoTarjetaRespuesta() {
        return responseCodigoTarjeta;
    }

    public String getVoucherComercioRespuesta() {
        return responseVoucherComercio;
    }

    public String getVoucherClienteRespuesta() {
        return responseVoucherCliente;
    }

    /**
     * Ejecuta una devolución:
     * <ol>
     *   <li>POST devolucion → ICardDevolucionResponseDTO</li>
     *   <li>Si aprobada: POST confirmación con caja (del habitat)</li>
     *   <li>Si la confirmación falla: se registra el error en el log</li>
     *   <li>Devuelve Mensaje comercial de la devolución</li>
     * </ol>
     *
     * @param ovaDevolucion OVA con los datos de la devolución
     * @param ovaOriginal   OVA de la transacción original (para nroUnico y ticket original)
     * @param nxev          NodoPorEntidad del hábitat — origen de la caja
     */
    public Mensaje devolver(final OperacionValorAdapterConvenio ovaDevolucion,
                            final OperacionValorAdapterConvenio ovaOriginal,
                            final NodoPorEntidad nxev) {
        // buildDevolucionRequest reads the original purchase's reference from ovaOriginal's valor,
        // so a malformed reference throws here before anything is posted.
        final ICardDevolucionRequestDTO request = buildDevolucionRequest(ovaDevolucion, ovaOriginal, nxev);
        logger.info("ICard devolucion - inicio");
        final ICardDevolucionResponseDTO response =
                iCardClient.post(request, ICardDevolucionResponseDTO.class);
        logger.info("ICard devolucion - fin, codigoRespuesta=" + response.getCodigoRespuesta());

        // Unlike the compra paths, the devolución reply is not captured, so the voucher getters
        // keep the last purchase's data.
        if (iCardHelper.isAprobada(response)) {
            confirmar(nxev, request.getAutorizador(), response);
        }

        return iCardModelMapper.toMensaje(response);
    }

    /**
     * Cancelación is posted once, with no confirmación and no voucher capture; its Mensaje comes
     * straight from the reply.
     */
    public Mensaje cancelar(final OperacionValorAdapterConvenio ova, final NodoPorEntidad nxev) {
        final ICardCancelacionRequestDTO request = buildCancelacionRequest(ova, nxev);
        logger.info("ICard cancelacion - inicio");
        final ICardCancelacionResponseDTO response =
                iCardClient.post(request, ICardCancelacionResponseDTO.class);
        logger.info("ICard cancelacion - fin, codigoRespuesta=" + response.getCodigoRespuesta());
        return iCardModelMapper.toMensaje(response);
    }


    /**
     * Envía la confirmación al WS con la caja/empresa/sucursal del habitat.
     * Si la confirmación falla, solo se registra el error en el log.
     */
    private void confirmar(final NodoPorEntidad nxev,
                           final String autorizador, final ICardTransactionResponseDTO aprobada) {
        // Built by hand rather than through populateBaseRequest so the autorizador passed in from
        // the approved request is used instead of resolving it again.
        final ICardConfirmacionRequestDTO request = new ICardConfirmacionRequestDTO();
        request.setTransaccion("confirmacion");
        request.setAutorizador(autorizador);
        request.setEmpresa(iCardHelper.getEmpresa(nxev));
        request.setSucursal(iCardHelper.getSucursal(nxev));
        request.setCaja(iCardHelper.getCaja(nxev));
        // Null numeroUnico or autorizador in the approved reply become empty strings in the
        // confirmación.
        request.setUltimoNroUnico(aprobada.getNumeroUnico() != null ? aprobada.getNumeroUnico() : "");
        request.setUltimoAutorizador(aprobada.getAutorizador() != null ? aprobada.getAutorizador() : "");
        logger.info("ICard confirmacion - inicio");
        final ICardConfirmacionResponseDTO response =
                iCardClient.post(request, ICardConfirmacionResponseDTO.class);
        logger.info("ICard confirmacion - fin, codigoRespuesta=" + response.getCodigoRespuesta());

        // Only logged: no exception is thrown and nothing is returned, so callers cannot tell a
        // failed confirmación from the Mensaje they get.
        if (!iCardHelper.isAprobadaConfirmacion(response)) {
            logger.error("ICard: confirmación fallida, codigoRespuesta=" + response.getCodigoRespuesta()
                    + ", glosaRta=" + response.getGlosaRta());
        }
    }



    // -------------------------------------------------------------------------
    // Construcción de requests
    // -------------------------------------------------------------------------

    private void populateBaseRequest(final ICardBaseRequestDTO request, final NodoPorEntidad nxev, final String tipoTransaccion) {
        // Shared by all four request builders; the fields every ICard request needs come from the
        // helper for the given node.
        request.setTransaccion(tipoTransaccion);
        request.setAutorizador(iCardHelper.getAutorizadorName(nxev));
        request.setEmpresa(iCardHelper.getEmpresa(nxev));
        request.setSucursal(iCardHelper.getSucursal(nxev));
        request.setCaja(iCardHelper.getCaja(nxev));
    }

    private ICardCompraRequestDTO buildCompraRequest(final OperacionValorAdapterConvenio ova, final NodoPorEntidad nxev,
                                                     final Integer compra2Pasos) {
        final ICardCompraRequestDTO request = new ICardCompraRequestDTO();
        populateBaseRequest(request, nxev, "compra");
        // Same fixed moneda code "P" as devolución and cancelación.
        request.setMoneda("P");
        request.setMonto(iCardHelper.getMontoSinDecimales(ova.getMontoPrincipal()));
        request.setCompra2Pasos(compra2Pasos);
        // gui, permiteCashback and montoCashback are always sent as 0.
        request.setGui(0);
        request.setPermiteCashback(0);
        request.setTicket(iCardHelper.getTicket());
        request.setCodigoCajero(iCardHelper.getCodigoCajero(localSession));
        request.setMontoCashback(0);
        request.setCuotas(getCuotas(ova.getPlanPago()));
        final String codigoTarjeta = iCardHelper.getCodigoTarjeta(ova.getEntidad(), nxev);
        // A null card code from the helper is sent as an empty string; the same rule holds in the
        // devolución and cancelación builders.
        request.setCodigoTarjeta(codigoTarjeta != null ? codigoTarjeta : "");
        // A compra always sends blank ultimo fields; only the devolución fills ultimoNroUnico.
        request.setUltimoAutorizador("");
        request.setUltimoNroUnico("");
        return request;
    }

    private ICardCompletarCompraRequestDTO buildCompletarCompraRequest(
            final OperacionValorAdapterConvenio ova, final NodoPorEntidad nxev) {
        final ICardCompletarCompraRequestDTO request = new ICardCompletarCompraRequestDTO();
        populateBaseRequest(request, nxev, TRANSACCION_COMPLETAR_COMPRA);
        request.setMonto(iCardHelper.getMontoSinDecimales(ova.getMontoPrincipal()));
        request.setCuotas(getCuotas(ova.getPlanPago()));
        return request;
    }

    /**
     * A null plan or null cuotasValidar gives "1"; cuotasValidar 3 gives "3".
     */
    private static String getCuotas(final PlanPago planPago) {
        return (planPago == null || planPago.getCuotasValidar() == null)
                ? CUOTAS_DEFAULT : String.valueOf(planPago.getCuotasValidar());
    }

    private ICardDevolucionRequestDTO buildDevolucionRequest(final OperacionValorAdapterConvenio ovaDevolucion,
                                                             final OperacionValorAdapterConvenio ovaOriginal,
                                                             final NodoPorEntidad nxev) {
        final ICardDevolucionRequestDTO request = new ICardDevolucionRequestDTO();
        populateBaseRequest(request, nxev, "devolucion");
        request.setMonto(iCardHelper.getMontoSinDecimales(ovaDevolucion.getMontoPrincipal()));
        request.setMoneda("P");
        request.setTicket(iCardHelper.getTicket());
        request.setMontoPromo(0);
        // cajaOriginal is always blank; only the node's current caja is sent.
        request.setCajaOriginal("");
        // Installments come from the original purchase's plan, not from the devolución OVA.
        request.setCuotas(getCuotas(ovaOriginal.getPlanPago()));

        final Valor valorOriginal = ovaOriginal.getValorUnico();
        String nroUnicoOriginal = "";
        // The original reference is recovered only when the stored valor is a CuotaTarjeta, whose
        // codigoReferencia holds the numeroUnico:nroCupon string packed at purchase time.
        if (valorOriginal instanceof CuotaTarjeta) {
            final CuotaTarjeta cuotaOriginal = (CuotaTarjeta) valorOriginal;
            final ICardModelMapper.ICardReferencia ref =
                    ICardModelMapper.unpackReferencia(cuotaOriginal.getCodigoReferencia());
            nroUnicoOriginal = ref.getNroUnicoOriginal();
            request.setNroUnicoOriginal(nroUnicoOriginal);
            request.setTicketOriginal(ref.getTicketOriginal());
            request.setCodigoAutorizacion(cuotaOriginal.getCodigoAutorizacion() != null
                    ? cuotaOriginal.getCodigoAutorizacion() : "");
        } else {
            // For any other Valor type the original número único, ticket and authorization code
            // are sent blank.
            logger.warn("ICard devolucion - valorOriginal no es CuotaTarjeta: "
                    + valorOriginal.getClass().getSimpleName());
            request.setNroUnicoOriginal("");
            request.setTicketOriginal("");
            request.setCodigoAutorizacion("");
        }

        // La fecha de autorización del valor original se envía como
        // fecha/hora de la transacción original.
        request.setFechaOriginal(iCardHelper.formatFechaOriginal(valorOriginal.getFechaAutorizacion()));
        request.setHoraOriginal(iCardHelper.formatHoraOriginal(valorOriginal.getFechaAutorizacion()));

        // Card code is taken from the original operation's entity, not the devolución's.
        final String codigoTarjeta = iCardHelper.getCodigoTarjeta(ovaOriginal.getEntidad(), nxev);
        request.setCodigoTarjeta(codigoTarjeta != null ? codigoTarjeta : "");
        // Repeats the original número único, or "" when the valor was not a CuotaTarjeta.
        request.setUltimoNroUnico(nroUnicoOriginal);
        request.setUltimoAutorizador("");
        return request;
    }

    private ICardCancelacionRequestDTO buildCancelacionRequest(final OperacionValorAdapterConvenio ova, final NodoPorEntidad nxev) {
        // The cancelación references no original transaction: fecha, hora and ultimoNroUnico are
        // blank, and no autorización or cuotas are set.
        final ICardCancelacionRequestDTO request = new ICardCancelacionRequestDTO();
        populateBaseRequest(request, nxev, "cancelacion");
        request.setMonto(iCardHelper.getMontoSinDecimales(ova.getMontoPrincipal()));
        request.setMoneda("P");
        request.setTicket(iCardHelper.getTicket());
        final String codigoTarjeta = iCardHelper.getCodigoTarjeta(ova.getEntidad(), nxev);
        request.setCodigoTarjeta(codigoTarjeta != null ? codigoTarjeta : "");
        request.setFechaOriginal("");
        request.setHoraOriginal("");
        request.setUltimoNroUnico("");
        return request;
    }

}
