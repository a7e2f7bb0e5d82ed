/*
 * Validates card payments online against an API PM service from the point of sale. aplicaValidador
 * looks up the validating node for the payment value and keeps it in nxev, which getActivacion,
 * the card override and isTarjetaEditable read later. autorizar, consultar and declarar each build
 * an ApiPmManager, show a wait dialog while the request runs and ask the user to confirm the
 * result; a response counts as approved only when its general response code is "00". Approved
 * responses copy header data onto the card installments and convenio items and may swap the card
 * entity for the one matching the brand the service returned. revertir sends a reversal and leaves
 * the operation authorized when it fails.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.app.manager.BasicId;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.modelo.FechaHora;
import com.brinovik.ftpos.app.manager.ILocalSession;
import com.brinovik.ftpos.commons.dialog.WaitDialog;
import com.brinovik.ftpos.commons.notifier.NotificationType;
import com.brinovik.ftpos.commons.notifier.NotifierDialog;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.commons.validadores.api.pm.ApiPmManager;
import com.brinovik.ftpos.commons.validadores.api.pm.token.IApiPmTokenCache;
import com.brinovik.ftpos.commons.wondersoft.WondersoftManager;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.EntidadRelacionBase;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ValidadorApiPm extends AbstractValidadorOnline implements IValidadorPagamentoOnline {

    private static final String WAIT_DIALOG_TITLE = "Validación Integrada";
    private static final String WAIT_DIALOG_PAYMENT_MESSAGE = "Se cargó el pago en la terminal, esperando confirmación";
    private static final String WAIT_DIALOG_REVERSAL_MESSAGE = "Se cargó el reintegro en la terminal, esperando confirmación";
    private static final String WAIT_DIALOG_GET_MESSAGE = "Se consultó el estado del pago, esperando respuesta";

    /**
     * Brand code for a payment made from account money; when the service returns it, the card
     * entity is left unchanged.
     */
    private static final String DINERO_EN_CUENTA = "PI";

    protected IConvenioManager convenioManager;
    private ICoreManager coreManager;
    private ILocalSession localSession;
    private IApiPmTokenCache apiPmTokenCache;
    protected Logger logger = Logger.getLogger(this.getClass());
    /**
     * Parses the date and time joined by obtenerFechaAutorizacion, so it must match a yyyyMMdd
     * date followed by an HHmmss time; replacing it through the setter changes how authorization
     * times are read.
     */
    protected SimpleDateFormat fechaHoraFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Validating node found by the last aplicaValidador call (or set through setNxev);
     * overrideCardFromResponse and isTarjetaEditable call nxev.getEntidad() on it, so it must be
     * set before an approved authorization or query reaches them.
     */
    protected NodoPorEntidad nxev;

    @Override
    public Long getIdTipoFormato() {
        return TipoFormato.API_PM;
    }

    @Override
    public boolean aplicaValidador(OperacionValorAdapter operacionValorAdapter) {
        // Reassigns nxev on every call, including calls that return false, so a rejected lookup
        // can leave it null or pointing at a node of another format.
        final Valor valor = operacionValorAdapter.getValorUnico();
        // buscar nxev
        nxev = ValidadorHelper.getNodoPorEntidadValidadora(valor, getIdTipoFormato(), convenioManager);
        // The node applies only when its format id equals API_PM and activacion accepts it; both
        // conditions guard against nodes found for other formats.
        if (nxev != null && nxev.getTipoFormato() != null && getIdTipoFormato().equals(nxev.getTipoFormato().getId()) && activacion(nxev)) {

            // Side effect: the node's entity is stored as the validating entity on the payment
            // value, so a true result also changes the value.
            ValidadorHelper.guardarEnteValidadorEnConvenio(operacionValorAdapter.getValorUnico(), (EnteValidador) nxev.getEntidad());
            return true;
        }
        return false;
    }

    @Override
    public boolean isErrorMessage(Mensaje response) {
        return false;
    }

    @Override
    public boolean isEmptyMessage(Mensaje response) {
        return false;
    }

    @Override
    public boolean validarRespuesta(Mensaje response, Respuesta problems) {
        return false;
    }

    @Override
    public NodoPorEntidad.Activacion getActivacion() {
        // Falls back to DEFAULT when no node has been found yet or the node has no activation id.
        if (nxev != null && nxev.getActivacion() != null) {
            return NodoPorEntidad.Activacion.getById(nxev.getActivacion());
        }
        return NodoPorEntidad.Activacion.DEFAULT;
    }

    public IConvenioManager getConvenioManager() {
        return convenioManager;
    }

    public void setConvenioManager(IConvenioManager convenioManager) {
        this.convenioManager = convenioManager;
    }

    public ICoreManager getCoreManager() {
        return coreManager;
    }

    public void setCoreManager(ICoreManager coreManager) {
        this.coreManager = coreManager;
    }

    @Override
    public IResultadoValidacion autorizar(OperacionValorAdapterConvenio ova, Respuesta problems) throws Exception {
        return null;
    }

    @Override
    public void cancelar(OperacionValorAdapter ovaADevolver) {
    }

    @Override
    public IResultadoValidacion revertir(OperacionValorAdapterConvenio ova, Respuesta problems, IResultadoValidacion autorizacionPrevia) {
        return null;
    }

    @Override
    public IResultadoValidacion autorizar(OperacionValorAdapter ova, Respuesta problems) throws Exception {
        OperacionValorAdapterConvenio ovaConvenio = (OperacionValorAdapterConvenio) ova;
        // A new manager is created for each call; the same instance is later passed to
        // overrideCardFromResponse, which reads the card brand from it after the request.
        ApiPmManager apiPmManager = new ApiPmManager(coreManager, localSession, apiPmTokenCache);
        // The wait dialog is closed in the finally block, so it disappears even when the request
        // or the confirmation dialog throws.
        final WaitDialog waitDialog = WaitDialog.show(WAIT_DIALOG_TITLE, WAIT_DIALOG_PAYMENT_MESSAGE);
        final boolean confirm;
        final boolean ok;
        try {
            final Mensaje result = apiPmManager.autorizacion(ovaConvenio, WondersoftManager.TIPO_OPERACION.COMPRA);
            // Codes are written before the approval check, so a rejected response that carries a
            // reference number still fills the installment fields.
            setAuthorizationCodes(ova, result, false);
            // The user's answer is only used for approved responses: an approved payment that is
            // not confirmed gets reversed.
            confirm = showConfirmResultDialog(new ConfirmResultDialogData(ovaConvenio.getConvenioUnico(), result), true);
            ok = isRespuestaAprobada(result);
        } finally {
            waitDialog.close();
        }

        if (ok) {
            if (!confirm) {
                // Revertir
                return this.revertir(ova, problems, ResultadoValidacion.autorizaciones(null));
            }
            // The card is swapped only after the user confirms, so a reversed payment keeps its
            // original card.
            overrideCardFromResponse(apiPmManager, ovaConvenio);
            return ResultadoValidacion.autorizaciones(Collections.singletonList(ova));
        } else {
            return ResultadoValidacion.autorizaciones(null);
        }
    }

    private void overrideCardFromResponse(ApiPmManager apiPmManager, OperacionValorAdapterConvenio ovaConvenio) {
        // The card is replaced only when the current card is marked as editable for the validating
        // entity.
        if (!isTarjetaEditable(ovaConvenio.getEntidad())) {
            return;
        }
        final String responseCardBrand = apiPmManager.getCardBrand();
        if (responseCardBrand == null) {
            return;
        }
        if (DINERO_EN_CUENTA.equals(responseCardBrand)) {
            String detalle = "Se pagó con dinero en cuenta (código " + responseCardBrand + "), no se cambia la forma de pago";
            logger.info(detalle);
            NotifierDialog.notify(WAIT_DIALOG_TITLE, detalle, NotificationType.INFO);
            return;
        }
        // Relations of the validating entity are filtered by the brand code the service returned;
        // several relations can lead to the same card.
        final List<EntidadRelacionBase> relaciones = coreManager.getNodoManager().findEntidadRelacionesEntidadRelacion(nxev.getEntidad(), 55L);
        // Matches are deduplicated by entity id, keeping the first one in encounter order; for
        // example, two relations with the same code that point to the same card id count as one
        // match, while two different ids count as two.
        final Collection<Entidad> tarjetas = relaciones.stream()
                .filter(rel -> responseCardBrand.equals(rel.getCodigo()))
                .map(rel -> (Entidad) rel.getEntidad())
                .collect(Collectors.toMap(BasicId::getId, tarjeta -> tarjeta, (primera, repetida) -> primera, LinkedHashMap::new))
                .values();

        // The card is replaced only on an exact single match; no match or several distinct cards
        // only raise a warning.
        if (tarjetas.size() != 1) {
            String detalle;
            if (tarjetas.isEmpty()) {
                detalle = "Tarjeta con código " + responseCardBrand + " no encontrada en el sistema";
            } else {
                detalle = "Se encontró más de una tarjeta para el código " + responseCardBrand;
            }
            logger.warn(detalle);
            NotifierDialog.notify(WAIT_DIALOG_TITLE, detalle, NotificationType.WARN);
            return;
        }
        final Entidad tarjetaOriginal = ovaConvenio.getEntidad();
        final Entidad tarjetaEncontrada = tarjetas.iterator().next();
        ovaConvenio.setEntidad(tarjetaEncontrada);
        for (final OperacionValor ov : ovaConvenio.getOperacionesValor()) {
            // The convenio value is skipped by reference comparison; every other value of the
            // operation gets the new card entity.
            if (ov.getValor() != ovaConvenio.getConvenioUnico()) {
                coreManager.getGenericEntidadManager().setEntidadValor(ov.getValor(), tarjetaEncontrada);
            }
        }
        final String detalle = "Se reemplazó la tarjeta " + tarjetaOriginal.getNombre() + " por " + tarjetaEncontrada.getNombre() + " (código "
                + responseCardBrand + ")";
        logger.info(detalle);
        NotifierDialog.notify(WAIT_DIALOG_TITLE, detalle, NotificationType.INFO);
    }

    private boolean isTarjetaEditable(Entidad tarjeta) {
        // The first relation between the card and the validating entity decides: it must exist and
        // its code must be "*", otherwise the card keeps its current entity.
        final List<EntidadRelacionBase> relaciones = coreManager.getNodoManager().findEntidadRelaciones(tarjeta, nxev.getEntidad(), 55L);
        if (relaciones == null || relaciones.isEmpty() || !"*".equals(relaciones.get(0).getCodigo())) {
            return false;
        }
        return true;
    }

    private boolean isRespuestaAprobada(final Mensaje result) {
        // A null message or header yields false; any general response code other than "00" counts
        // as not approved.
        return result != null && result.getEncabezadoMensaje() != null && result.getEncabezadoMensaje().getRta().getCodRtaGeneral() != null
                && "00".equals(result.getEncabezadoMensaje().getRta().getCodRtaGeneral());
    }

    @Override
    public boolean supportsPartialDevolutions() {
        return true;
    }

    @Override
    public IResultadoValidacion consultar(OperacionValorAdapterConvenio ovaConvenio, Respuesta problems) throws Exception {
        final WaitDialog waitDialog = WaitDialog.show(WAIT_DIALOG_TITLE, WAIT_DIALOG_GET_MESSAGE);
        final ApiPmManager apiPmManager = new ApiPmManager(coreManager, localSession, apiPmTokenCache);
        final boolean confirm;
        final boolean ok;
        try {
            // Same flow as autorizar, but it queries the status of an existing payment instead of
            // starting a new one.
            final Mensaje result = apiPmManager.consulta(ovaConvenio);
            setAuthorizationCodes(ovaConvenio, result, false);
            confirm = showConfirmResultDialog(new ConfirmResultDialogData(ovaConvenio.getConvenioUnico(), result), true);
            ok = isRespuestaAprobada(result);
        } finally {
            waitDialog.close();
        }

        if (ok) {
            if (!confirm) {
                // Revertir
                return this.revertir(ovaConvenio, problems, ResultadoValidacion.autorizaciones(null));
            }
            overrideCardFromResponse(apiPmManager, ovaConvenio);
            return ResultadoValidacion.autorizaciones(Collections.singletonList(ovaConvenio));
        } else {
            return ResultadoValidacion.autorizaciones(null);
        }
    }

    @Override
    public IResultadoValidacion revertir(OperacionValorAdapter ova, Respuesta problems, IResultadoValidacion autorizacionPrevia) {
        final WaitDialog waitDialog = WaitDialog.show(WAIT_DIALOG_TITLE, WAIT_DIALOG_REVERSAL_MESSAGE);
        OperacionValorAdapterConvenio ovaConvenioARevertir = (OperacionValorAdapterConvenio) ova;
        ApiPmManager apiPmManager = new ApiPmManager(coreManager, localSession, apiPmTokenCache);
        Mensaje result = null;
        try {
            // The credit note is the operation's voucher, and the original sale is the voucher
            // that credit note points to.
            final Valor notaCredito = ovaConvenioARevertir.getOperacion().getComprobante();
            final Valor ventaOriginal = notaCredito.getComprobante();
            // Without an original sale the authorization data is cleared instead of overwritten
            // with the reversal's data.
            final boolean deleteAuthCodes = (ventaOriginal == null);
            OperacionValorAdapterConvenio ovaConvenioOrig = ovaConvenioARevertir.getOperacionValorAdapterARevertir();
            // Both the reversal operation and the operation it reverses go to the service; an
            // exception from here is logged and turned into Mensaje.ERROR, so the user still sees
            // a result dialog.
            result = apiPmManager.revertir(ovaConvenioARevertir, ovaConvenioOrig, WondersoftManager.TIPO_OPERACION.COMPRA);
            // Codes are touched only when the reversal is approved, so a failed reversal keeps the
            // previous authorization data.
            if (isRespuestaAprobada(result)) {
                setAuthorizationCodes(ova, result, deleteAuthCodes);
            }
        } catch (Exception e) {
            logger.error("Error al enviar la reversion", e);
            result = Mensaje.ERROR;
        }
        showCancelResultDialog(new ConfirmResultDialogData(((OperacionValorAdapterConvenio) ova).getConvenioUnico(), result), true);
        final boolean ok = isRespuestaAprobada(result);

        // The wait dialog is closed only after the result dialog has returned.
        waitDialog.close();
        // si hubo error, queda como autorizada
        final List<OperacionValorAdapter> ovas = Collections.singletonList(ova);
        // On success the operation is reported as reversed; on failure or error it is reported as
        // still authorized.
        return ok ? ResultadoValidacion.reversiones(ovas) : ResultadoValidacion.autorizaciones(ovas);
    }

    @Override
    public IResultadoValidacion declarar(OperacionValorAdapterConvenio ova, Respuesta problems) throws Exception {
        final WaitDialog waitDialog = WaitDialog.show(WAIT_DIALOG_TITLE, WAIT_DIALOG_PAYMENT_MESSAGE);
        ApiPmManager apiPmManager = new ApiPmManager(coreManager, localSession, apiPmTokenCache);
        final Mensaje result;
        final boolean confirm;
        try {
            // Unlike autorizar and consultar, no authorization codes are written to the values
            // here and the card is never replaced.
            result = apiPmManager.declaracion(ova);
            confirm = showConfirmResultDialog(new ConfirmResultDialogData(ova.getConvenioUnico(), result), true);
        } finally {
            waitDialog.close();
        }
        List<OperacionValorAdapter> ovas = null;
        ovas = new LinkedList<>();
        ovas.add(ova);
        boolean ok = false;
        // Approval uses the same rule as isRespuestaAprobada: a non-null header whose general
        // response code is "00".
        if (result != null && result.getEncabezadoMensaje() != null && result.getEncabezadoMensaje().getRta().getCodRtaGeneral() != null
                && "00".equals(result.getEncabezadoMensaje().getRta().getCodRtaGeneral())) {
            ok = true;
        }
        if (ok && !confirm) {
            return this.revertir(ova, problems, ResultadoValidacion.autorizaciones(null));
        }

        // A rejected declaration returns an authorization result with no operations.
        return ResultadoValidacion.autorizaciones(ok ? ovas : null);
    }

    protected void setAuthorizationCodes(final OperacionValorAdapter ova, Mensaje mensaje, boolean deleteAuthCodes) {
        if (mensaje == null || mensaje.getEncabezadoMensaje() == null) {
            return;
        }

        final EncabezadoMensaje encabezado = mensaje.getEncabezadoMensaje();
        // Each authorization field is read from a specific header field: the authorization code
        // from NroReferenciaCancel, the batch from VersionMsj and the masked card number from
        // TipoMsj.
        final String authorizationCode = encabezado.getNroReferenciaCancel();
        final String batchNumber = encabezado.getVersionMsj();
        final String maskedCardNumber = encabezado.getTipoMsj();

        // Installment and item codes change only when the header carries a non-blank reference
        // number; otherwise only the terminal number and the date are updated.
        if (StringUtils.isNotBlank(encabezado.getNroReferencia())) {
            final String codReferencia = encabezado.getNroReferencia();
            for (int i = 0; i < ova.getOperacionesValor().size(); i++) {
                final Valor valor = ova.getOperacionesValor().get(i).getValor();
                if (valor instanceof CuotaTarjeta) {
                    final CuotaTarjeta cuota = (CuotaTarjeta) valor;
                    // With deleteAuthCodes the authorization code, batch and reference are set to
                    // null; the masked card number is never cleared, only left untouched.
                    cuota.setCodigoAutorizacion(deleteAuthCodes ? null : authorizationCode);
                    cuota.setNumeroLote(deleteAuthCodes ? null : batchNumber);
                    cuota.setCodigoReferencia(deleteAuthCodes ? null : codReferencia);
                    if (!deleteAuthCodes && StringUtils.isNotBlank(maskedCardNumber)) {
                        cuota.setNumeroTarjeta(maskedCardNumber);
                    }
                }

                // Every value in the operation is cast to Convenio here, including ones handled as
                // CuotaTarjeta just above.
                Convenio con = (Convenio) valor;
                for (ItemConvenio ic : con.getItemsConvenio()) {
                    // Convenio items get the reference number as their authorization code, not the
                    // header's authorization code.
                    ic.setCodigoAutorizacion(deleteAuthCodes ? null : codReferencia);
                }

            }
        }

        // The terminal number is written even when deleteAuthCodes is true, and only when the
        // single value is a card installment.
        if (encabezado.getTerminal() != null && encabezado.getTerminal().getNumero() != null && ova.getValorUnico() instanceof CuotaTarjeta) {
            ((CuotaTarjeta) ova.getValorUnico()).setCodigoEquipoAutorizacion(encabezado.getTerminal().getNumero());
        }
        // adicionalmente se guarda la fecha del response
        Calendar fechaAutorizacion = obtenerFechaAutorizacion(mensaje);
        // The date is cleared when deleting; otherwise it may still be null when the header has no
        // start-of-transaction date.
        ova.getValorUnico().setFechaAutorizacion(deleteAuthCodes ? null : fechaAutorizacion);
    }

    private Calendar obtenerFechaAutorizacion(final Mensaje result) {
        // Defaults to the current time, and that default is what gets returned when parsing fails
        // after the error is logged.
        Calendar fechaAutorizacion = Calendar.getInstance();
        FechaHora inicioTrx = result.getEncabezadoMensaje().getInicioTrx();
        if (inicioTrx != null && inicioTrx.getFecha() != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
                Calendar cal = Calendar.getInstance();
                // Setting the two-digit year start to one hundred years ago maps each two-digit
                // year into the hundred years that end now, so recent years are never pushed into
                // the future.
                cal.add(Calendar.YEAR, -100);
                sdf.set2DigitYearStart(cal.getTime());
                // The dd/MM/yy date is rewritten as yyyyMMdd and the hour text is appended, so the
                // hour must be HHmmss for fechaHoraFormatter to parse the result.
                String fechaFormateada = fmt.format(sdf.parse(inicioTrx.getFecha())) + inicioTrx.getHora();
                fechaAutorizacion.setTime(fechaHoraFormatter.parse(fechaFormateada));
            } catch (ParseException e) {
                logger.error("Error al parsear la fecha/hora de la transacción.", e);
            }
            return fechaAutorizacion;
        }
        // Without a start-of-transaction date there is no authorization date at all, not the
        // current time.
        return null;
    }

    public ILocalSession getLocalSession() {
        return localSession;
    }

    public void setLocalSession(ILocalSession localSession) {
        this.localSession = localSession;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public SimpleDateFormat getFechaHoraFormatter() {
        return fechaHoraFormatter;
    }

    public void setFechaHoraFormatter(SimpleDateFormat fechaHoraFormatter) {
        this.fechaHoraFormatter = fechaHoraFormatter;
    }

    public NodoPorEntidad getNxev() {
        return nxev;
    }

    public void setNxev(NodoPorEntidad nxev) {
        this.nxev = nxev;
    }

    public void setApiPmTokenCache(IApiPmTokenCache apiPmTokenCache) {
        this.apiPmTokenCache = apiPmTokenCache;
    }

}
