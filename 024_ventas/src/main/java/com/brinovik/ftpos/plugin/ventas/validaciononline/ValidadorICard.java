/*
 * Runs ICard card payments through ICardManager and picks one of three flows: a one-shot purchase,
 * a two-step purchase (read the card, swap the payment method, then authorize), or the completion
 * of a purchase left pending. The pending flag on CuotaTarjeta values carries state between the
 * two steps. aplicaValidador must succeed first, because it resolves nxev and creates the
 * iCardManager that the purchase, reversal and cancel flows use. An approved response (general
 * code "00") copies authorization data into the values and asks the operator to confirm. If the
 * operator refuses, the sale is reversed through revertir.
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
import com.brinovik.ftpos.commons.validadores.icard.ICardManager;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.operaciones.modelo.OperacionValor;
import com.brinovik.ftpos.plugin.ventas.totales.TotalesController;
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
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;

public class ValidadorICard extends AbstractValidadorOnline implements IValidadorPagamentoOnline {

    private static final String WAIT_DIALOG_TITLE = "ICard";
    private static final String WAIT_DIALOG_PAYMENT_MESSAGE = "Procesando pago...";
    private static final String WAIT_DIALOG_REVERSAL_MESSAGE = "Procesando reversión...";
    private static final String WAIT_DIALOG_CARD_READ_MESSAGE = "Esperando la lectura de la tarjeta...";
    private static final String WAIT_DIALOG_COMPLETE_PAYMENT_MESSAGE = "Autorizando el pago con la tarjeta leída...";

    protected IConvenioManager convenioManager;
    private ICoreManager coreManager;
    private ILocalSession localSession;
    private ReemplazadorFormaDePagoTarjeta reemplazadorFormaDePago;

    protected Logger logger = Logger.getLogger(getClass());
    /**
     * Reassigned on every aplicaValidador call and set to null when no validating node is found,
     * so later calls use the node from the most recent check.
     */
    protected NodoPorEntidad nxev;
    /**
     * Null until aplicaValidador returns true, so autorizar, revertir and cancelar depend on that
     * call having succeeded before them.
     */
    private ICardManager iCardManager;

    @Override
    public Long getIdTipoFormato() {
        return TipoFormato.ICARD;
    }

    @Override
    public boolean aplicaValidador(OperacionValorAdapter operacionValorAdapter) {
        Valor valor = operacionValorAdapter.getValorUnico();
        // Resolves the validating node configured for this value's payment entity and the ICARD
        // format.
        nxev = ValidadorHelper.getNodoPorEntidadValidadora(valor, getIdTipoFormato(), convenioManager);
        //Verifico el tipo de formato del validador
        if (nxev != null && nxev.getTipoFormato() != null && getIdTipoFormato().equals(nxev.getTipoFormato().getId()) && activacion(nxev)) {
            // Records the node's entity, as an EnteValidador, on the value before the manager is
            // built.
            ValidadorHelper.guardarEnteValidadorEnConvenio(operacionValorAdapter.getValorUnico(), (EnteValidador) nxev.getEntidad());
			iCardManager = new ICardManager(coreManager, localSession, nxev);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public IResultadoValidacion autorizar(OperacionValorAdapter ova, Respuesta problems) throws Exception {
        // The adapter must be an OperacionValorAdapterConvenio, or the cast throws
        // ClassCastException. The pending check comes first, so a card read in step one goes on to
        // completion instead of being read again.
        OperacionValorAdapterConvenio ovaConvenio = (OperacionValorAdapterConvenio) ova;
        if (isPendienteCompletarCompra(ovaConvenio)) {
            return completarCompra(ova, problems);
        } else if (isTarjetaDosPasos(ovaConvenio.getEntidad())) {
            return compraPaso1(ova, problems);
        } else {
            return compra(ova, problems);
        }
    }

    private IResultadoValidacion compra(OperacionValorAdapter ova, Respuesta problems) throws Exception {
        // The wait dialog is closed in finally, so it is closed even when the terminal call
        // throws.
        WaitDialog waitDialog = WaitDialog.show(WAIT_DIALOG_TITLE, WAIT_DIALOG_PAYMENT_MESSAGE);
        OperacionValorAdapterConvenio ovaConvenio = (OperacionValorAdapterConvenio) ova;
        boolean ok;
        boolean confirm;
        try {
            Mensaje result = iCardManager.compra(ovaConvenio, nxev);
            // Codes are copied before approval is known; setAuthorizationCodes writes card fields
            // only when the response carries a reference number.
            setAuthorizationCodes(ova, result, false);
            ok = validarAprobacion(result);
            // The result dialog is shown for every outcome, but its answer is used only when the
            // purchase was approved.
            confirm = showConfirmResultDialog(new ConfirmResultDialogData(ovaConvenio.getConvenioUnico(), result), true);
        } finally {
            waitDialog.close();
        }
        if (ok) {
            if (!confirm) {
                // The operator refused an approved sale, so it is reversed at once and nothing is
                // returned as authorized.
                return revertir(ova, problems, ResultadoValidacion.autorizaciones(null));
            }
            // The card is replaced before the vouchers are stored; both happen only for an
            // approved and confirmed sale.
            overrideCardFromResponse(ovaConvenio);
            guardarVouchers(ovaConvenio);
        }
        return ok ? ResultadoValidacion.autorizaciones(Collections.singletonList(ova)) : ResultadoValidacion.autorizaciones(null);
    }

    /**
     * First step of a two-step card: only reads the card and always returns no authorizations. On
     * success the payment method is swapped and marked pending, so the next autorizar call goes to
     * completarCompra.
     */
    private IResultadoValidacion compraPaso1(OperacionValorAdapter ova, Respuesta problems) {
        WaitDialog waitDialog = WaitDialog.show(WAIT_DIALOG_TITLE, WAIT_DIALOG_CARD_READ_MESSAGE);
        OperacionValorAdapterConvenio ovaConvenio = (OperacionValorAdapterConvenio) ova;
        Mensaje result;
        boolean ok;
        try {
            result = iCardManager.compraPaso1(ovaConvenio, nxev);
            ok = validarAprobacion(result);
            if (!ok) {
                // Only a decline shows its dialog here; a success shows its own message in
                // reemplazarTarjetaLeida.
                showConfirmResultDialog(new ConfirmResultDialogData(ovaConvenio.getConvenioUnico(), result), true);
            }
        } finally {
            waitDialog.close();
        }
        if (ok) {
            reemplazarTarjetaLeida(ovaConvenio, result);
        }
        return ResultadoValidacion.autorizaciones(null);
    }

    private IResultadoValidacion completarCompra(OperacionValorAdapter ova, Respuesta problems) {
        WaitDialog waitDialog = WaitDialog.show(WAIT_DIALOG_TITLE, WAIT_DIALOG_COMPLETE_PAYMENT_MESSAGE);
        OperacionValorAdapterConvenio ovaConvenio = (OperacionValorAdapterConvenio) ova;
        boolean ok;
        boolean confirm;
        try {
            Mensaje result = iCardManager.completarCompra(ovaConvenio, nxev);
            setAuthorizationCodes(ova, result, false);
            ok = validarAprobacion(result);
            confirm = showConfirmResultDialog(new ConfirmResultDialogData(ovaConvenio.getConvenioUnico(), result), true);
        } finally {
            waitDialog.close();
        }
        if (ok) {
            // The pending flag is cleared on approval before the confirmation check, so a reversed
            // purchase is not completed again.
            setPendienteCompletarCompra(ovaConvenio, false);
            if (!confirm) {
                return revertir(ova, problems, ResultadoValidacion.autorizaciones(null));
            }
            guardarVouchers(ovaConvenio);
            return ResultadoValidacion.autorizaciones(Collections.singletonList(ova));
        } else {
            return ResultadoValidacion.autorizaciones(null);
        }
    }

    private void reemplazarTarjetaLeida(OperacionValorAdapterConvenio ovaConvenio, Mensaje result) {
        // The card code comes from the last terminal response held by the manager; without it the
        // swap is dropped with a warning.
        String responseCodigoTarjeta = iCardManager.getCodigoTarjetaRespuesta();
        if (StringUtils.isBlank(responseCodigoTarjeta)) {
            String detalle = "La terminal no informó el código de la tarjeta leída";
            logger.warn(detalle);
            NotifierDialog.notify(WAIT_DIALOG_TITLE, detalle, NotificationType.WARN);
            return;
        }
        Collection<Entidad> tarjetas = findTarjetasByCodigo(responseCodigoTarjeta);
        // Zero matches or more than one match both stop the swap, and notificarTarjetaNoResuelta
        // tells the two cases apart.
        if (tarjetas.size() != 1) {
            notificarTarjetaNoResuelta(responseCodigoTarjeta, tarjetas);
            return;
        }
        Entidad tarjetaLeida = tarjetas.iterator().next();
        // Reemplazo el mensaje de la respuesta por el nombre de la tarjeta leída
        result.getEncabezadoMensaje().getRta()
                .setMensaje("Se cargó la tarjeta " + tarjetaLeida.getNombre());
        // The response text is overwritten with the card name so that this dialog names the card
        // that was read.
        showConfirmResultDialog(new ConfirmResultDialogData(ovaConvenio.getConvenioUnico(), result), false);
        // Copied into a local so the lambda below captures a fixed value.
        ReemplazadorFormaDePagoTarjeta reemplazador = reemplazadorFormaDePago;
        // A one-slot array lets the lambda hand its result back out of syncExec.
        OperacionValorAdapter[] resultado = new OperacionValorAdapter[1];
        // syncExec runs the swap on the SWT UI thread and blocks until it ends, so resultado[0] is
        // set before it is read.
        Display.getDefault().syncExec(() -> {
            if (reemplazador != null) {
                resultado[0] = reemplazador.reemplazar(ovaConvenio, tarjetaLeida);
            } else {
                // With no injected replacer, the swap goes through the TotalesController
                // singleton.
                resultado[0] = TotalesController.getInstance().reemplazarFormaDePagoTarjeta(ovaConvenio, tarjetaLeida);
            }
        });
        OperacionValorAdapter ovaNueva = resultado[0];
        // A null adapter means the swap failed; the warning points the operator to the card's
        // payment plans.
        if (ovaNueva == null) {
            String detalle = "No se pudo cambiar la forma de pago a " + tarjetaLeida.getNombre()
                    + ": verifique los planes de pago configurados para la tarjeta";
            logger.warn(detalle);
            NotifierDialog.notify(WAIT_DIALOG_TITLE, detalle, NotificationType.WARN);
            return;
        }
        // The new adapter is marked pending, not the original one, because the next autorizar call
        // receives the new one.
        setPendienteCompletarCompra(ovaNueva, true);
        logger.info("Se cambió la forma de pago a " + tarjetaLeida.getNombre()
                + " (código " + responseCodigoTarjeta + "), pendiente de completar la compra");
    }

    private boolean isPendienteCompletarCompra(OperacionValorAdapterConvenio ovaConvenio) {
        // Returns true as soon as any CuotaTarjeta value is marked pending; values of other types
        // are ignored.
        for (OperacionValor ov : ovaConvenio.getOperacionesValor()) {
            if (ov.getValor() instanceof CuotaTarjeta && ((CuotaTarjeta) ov.getValor()).isPendienteCompletarCompra()) {
                return true;
            }
        }
        return false;
    }

    private void setPendienteCompletarCompra(OperacionValorAdapter ova, boolean pendiente) {
        // Sets the flag on every CuotaTarjeta value of the adapter and leaves other value types
        // untouched.
        for (OperacionValor ov : ova.getOperacionesValor()) {
            if (ov.getValor() instanceof CuotaTarjeta) {
                ((CuotaTarjeta) ov.getValor()).setPendienteCompletarCompra(pendiente);
            }
        }
    }

    // Se guardan los vouchers del comercio y el cliente (si vinieron) en las
    // observaciones del valor.
    private void guardarVouchers(OperacionValorAdapterConvenio ovaConvenio) {
        String voucherComercio = iCardManager.getVoucherComercioRespuesta();
        String voucherCliente = iCardManager.getVoucherClienteRespuesta();
        // The merchant voucher comes first, then a blank line, then the customer voucher. For
        // example, observations "X" with vouchers "A" and "B" become "X\n\nA\n\nB". A blank
        // voucher is skipped along with its separator.
        StringBuilder vouchers = new StringBuilder();
        if (StringUtils.isNotBlank(voucherComercio)) {
            vouchers.append(voucherComercio);
        }
        if (StringUtils.isNotBlank(voucherCliente)) {
            if (vouchers.length() > 0) {
                vouchers.append("\n\n");
            }
            vouchers.append(voucherCliente);
        }
        if (vouchers.length() == 0) {
            return;
        }
        Valor valor = ovaConvenio.getValorUnico();
        String observaciones = valor.getObservaciones();
        valor.setObservaciones(StringUtils.isBlank(observaciones) ? vouchers.toString() : observaciones + "\n\n" + vouchers);
    }

    // Reemplaza la tarjeta de la venta por la informada por la terminal
    // en la respuesta de la compra.
    private void overrideCardFromResponse(OperacionValorAdapterConvenio ovaConvenio) {
        // Only cards whose relation code is "*" may be replaced. "*2" does not match here, so
        // two-step cards are never overridden.
        if (!isTarjetaEditable(ovaConvenio.getEntidad())) {
            return;
        }
        String responseCodigoTarjeta = iCardManager.getCodigoTarjetaRespuesta();
        if (StringUtils.isBlank(responseCodigoTarjeta)) {
            return;
        }
        Collection<Entidad> tarjetas = findTarjetasByCodigo(responseCodigoTarjeta);
        // Only a single match replaces the card; no match or several matches only produce a
        // warning.
        if (tarjetas.size() == 1) {
            Entidad tarjetaOriginal = ovaConvenio.getEntidad();
            Entidad tarjetaEncontrada = tarjetas.iterator().next();
            ovaConvenio.setEntidad(tarjetaEncontrada);
            for (OperacionValor ov : ovaConvenio.getOperacionesValor()) {
                // The convenio value keeps its entity, and every other payment value gets the new
                // card.
                if (ov.getValor() != ovaConvenio.getConvenioUnico()) {
                    coreManager.getGenericEntidadManager().setEntidadValor(ov.getValor(), tarjetaEncontrada);
                }
            }
            String detalle = "Se reemplazó la tarjeta " + tarjetaOriginal.getNombre()
                    + " por " + tarjetaEncontrada.getNombre() + " (código " + responseCodigoTarjeta + ")";
            logger.info(detalle);
            NotifierDialog.notify(WAIT_DIALOG_TITLE, detalle, NotificationType.INFO);
        } else {
            notificarTarjetaNoResuelta(responseCodigoTarjeta, tarjetas);
        }
    }

    // Busca la/s tarjeta/s del validador con el código dado, sin repetir.
    private Collection<Entidad> findTarjetasByCodigo(String codigoTarjeta) {
        // Looks up the validator entity's relations of type 55, then keeps those whose code
        // matches.
        List<EntidadRelacionBase> relaciones = coreManager.getNodoManager().findEntidadRelacionesEntidadRelacion(
                nxev.getEntidad(), 55L);
        return relaciones.stream()
                .filter(rel -> codigoTarjeta.equals(rel.getCodigo()))
                .map(rel -> (Entidad) rel.getEntidad())
                .collect(Collectors.toMap(BasicId::getId, tarjeta -> tarjeta, (primera, repetida) -> primera,
                        LinkedHashMap::new))
                .values();
    }

    private void notificarTarjetaNoResuelta(String codigoTarjeta, Collection<Entidad> tarjetas) {
        // Called only when the match count is not one, so a non-empty collection means more than
        // one card matched.
        String detalle = tarjetas.isEmpty()
                ? "Tarjeta con código " + codigoTarjeta + " no encontrada en el sistema"
                : "Se encontró más de una tarjeta para el código " + codigoTarjeta;
        logger.warn(detalle);
        NotifierDialog.notify(WAIT_DIALOG_TITLE, detalle, NotificationType.WARN);
    }

    // Tarjetas con código de relación "*": se reemplazan por la que informa la terminal
    private boolean isTarjetaEditable(Entidad tarjeta) {
        return hasCodigoRelacion(tarjeta, "*");
    }

    // Tarjetas de "dos pasos" (código de la relación = "*2"): primero se lee la
    // tarjeta y después se autoriza por separado
    private boolean isTarjetaDosPasos(Entidad tarjeta) {
        return hasCodigoRelacion(tarjeta, "*2");
    }

    private boolean hasCodigoRelacion(Entidad tarjeta, String codigo) {
        List<EntidadRelacionBase> relaciones = coreManager.getNodoManager().findEntidadRelaciones(tarjeta,
                nxev.getEntidad(), Long.valueOf(55L));
        // Compares only the first relation's code; a null or empty result gives false.
        return relaciones != null && !relaciones.isEmpty() && codigo.equals(relaciones.get(0).getCodigo());
    }

    @Override
    public IResultadoValidacion revertir(OperacionValorAdapter ova, Respuesta problems, IResultadoValidacion autorizacionPrevia) {
        WaitDialog waitDialog = WaitDialog.show(WAIT_DIALOG_TITLE, WAIT_DIALOG_REVERSAL_MESSAGE);
        OperacionValorAdapterConvenio ovaConvenioARevertir = (OperacionValorAdapterConvenio) ova;
        Mensaje result = null;
        try {
            Valor notaCredito = ovaConvenioARevertir.getOperacion().getComprobante();
            // When the operation's comprobante has no comprobante of its own, the reversal clears
            // the authorization fields instead of writing its own data into them.
            boolean deleteAuthCodes = notaCredito.getComprobante() == null;

            // The devolution sends both the adapter being reversed and the original one it refers
            // to.
            OperacionValorAdapterConvenio ovaConvenioOrig = ovaConvenioARevertir.getOperacionValorAdapterARevertir();
            result = iCardManager.devolver(ovaConvenioARevertir, ovaConvenioOrig, nxev);
            if (validarAprobacion(result)) {
                setAuthorizationCodes(ova, result, deleteAuthCodes);
            }
        } catch (Exception e) {
            logger.error("Error al enviar la reversión", e);
            result = Mensaje.ERROR;
        }
        boolean ok = validarAprobacion(result);
        showCancelResultDialog(new ConfirmResultDialogData(((OperacionValorAdapterConvenio) ova).getConvenioUnico(), result), true);
        waitDialog.close();
        List<OperacionValorAdapter> ovas = Collections.singletonList(ova);
        // An approved reversal is reported as a reversal; otherwise the adapter is returned as
        // still authorized.
        return ok ? ResultadoValidacion.reversiones(ovas) : ResultadoValidacion.autorizaciones(ovas);
    }

    @Override
    public void cancelar(OperacionValorAdapter operacion) {
        iCardManager.cancelar((OperacionValorAdapterConvenio) operacion, nxev);
    }

    @Override
    public boolean supportsPartialDevolutions() {
        // Always true: partial devolutions are declared as supported.
        return true;
    }

    @Override
    public NodoPorEntidad.Activacion getActivacion() {
        // Falls back to DEFAULT when no node was resolved or the node has no activation id.
        if (nxev != null && nxev.getActivacion() != null) {
            return NodoPorEntidad.Activacion.getById(nxev.getActivacion());
        } else {
            return NodoPorEntidad.Activacion.DEFAULT;
        }
    }

    @Override
    public IResultadoValidacion autorizar(OperacionValorAdapterConvenio ovaConvenio, Respuesta problems) throws Exception {
        // This overload always throws. Java picks it whenever the argument's static type is
        // OperacionValorAdapterConvenio, so callers must pass a reference typed as
        // OperacionValorAdapter to reach the supported flow.
        throw new UnsupportedOperationException("ValidadorICard no implementa este flujo");
    }

    @Override
    public IResultadoValidacion revertir(OperacionValorAdapterConvenio ovaConvenio, Respuesta problems,
            IResultadoValidacion autorizacionPrevia) {
        // Like the autorizar overload, this throws for any argument whose static type is
        // OperacionValorAdapterConvenio.
        throw new UnsupportedOperationException("ValidadorICard no implementa este flujo");
    }

    @Override
    public boolean isErrorMessage(Mensaje response) {
        // Returns a fixed false; this class judges responses with validarAprobacion instead.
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

    private boolean validarAprobacion(Mensaje result) {
        // A null anywhere in the chain from message to general response code counts as not
        // approved.
        if (result == null || result.getEncabezadoMensaje() == null || result.getEncabezadoMensaje().getRta() == null
                || result.getEncabezadoMensaje().getRta().getCodRtaGeneral() == null) {
            return false;
        }
        // Only the exact code "00" counts as approval; any other code, including an empty one, is
        // a decline.
        if ("00".equals(result.getEncabezadoMensaje().getRta().getCodRtaGeneral())) {
            return true;
        }
        return false;
    }

    /**
     * Reads header fields as follows: nroReferenciaCancel holds the authorization code, versionMsj
     * the batch number, tipoMsj the masked card number and nroReferencia the reference. With
     * deleteAuthCodes set, the card codes and the date are cleared instead of written.
     */
    protected void setAuthorizationCodes(OperacionValorAdapter ova, Mensaje mensaje, boolean deleteAuthCodes) {
        if (mensaje == null || mensaje.getEncabezadoMensaje() == null) {
            return;
        }
        EncabezadoMensaje encabezado = mensaje.getEncabezadoMensaje();
        String authorizationCode = encabezado.getNroReferenciaCancel();
        String batchNumber = encabezado.getVersionMsj();
        String maskedCardNumber = encabezado.getTipoMsj();
        // Without a reference number, no card or convenio item is touched; only the terminal and
        // the date below are written.
        if (StringUtils.isNotBlank(encabezado.getNroReferencia())) {
            String codReferencia = encabezado.getNroReferencia();
            for (int i = 0; i < ova.getOperacionesValor().size(); i++) {
                Valor valor = ova.getOperacionesValor().get(i).getValor();
                if (valor instanceof CuotaTarjeta) {
                    CuotaTarjeta cuota = (CuotaTarjeta) valor;
                    cuota.setCodigoAutorizacion(deleteAuthCodes ? null : authorizationCode);
                    cuota.setNumeroLote(deleteAuthCodes ? null : batchNumber);
                    cuota.setCodigoReferencia(deleteAuthCodes ? null : codReferencia);
                    // On deletion the card number that is already stored is kept, and a blank
                    // masked number never overwrites it.
                    if (!deleteAuthCodes && StringUtils.isNotBlank(maskedCardNumber)) {
                        cuota.setNumeroTarjeta(maskedCardNumber);
                    }
                }
                if (valor instanceof Convenio) {
                    Convenio con = (Convenio) valor;
                    for (ItemConvenio ic : con.getItemsConvenio()) {
                        // Convenio items get the reference number as their authorization code, not
                        // the card's authorization code.
                        ic.setCodigoAutorizacion(deleteAuthCodes ? null : codReferencia);
                    }
                }
            }
        }
        // The terminal number is written even when deleting codes, and only when the single value
        // is a CuotaTarjeta.
        if (encabezado.getTerminal() != null && encabezado.getTerminal().getNumero() != null &&
            ova.getValorUnico() instanceof CuotaTarjeta) {
            ((CuotaTarjeta) ova.getValorUnico()).setCodigoEquipoAutorizacion(encabezado.getTerminal().getNumero());
        }

        Calendar fechaAutorizacion = obtenerFechaAutorizacion(mensaje);
        // A date that could not be parsed arrives as null and also clears the stored date.
        ova.getValorUnico().setFechaAutorizacion(deleteAuthCodes ? null : fechaAutorizacion);
    }

    private Calendar obtenerFechaAutorizacion(Mensaje result) {
        FechaHora inicioTrx = result.getEncabezadoMensaje().getInicioTrx();
        if (inicioTrx != null && inicioTrx.getFecha() != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
                SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
                Calendar cal = Calendar.getInstance();
                // The two-digit year window starts 100 years before now, so a yy value always
                // resolves to a year that is not in the future.
                cal.add(Calendar.YEAR, -100);

                sdf.set2DigitYearStart(cal.getTime());
                // Normalizes the yyMMdd date to yyyyMMdd so the time can be appended to it.
                String fechaBase = fmt.format(sdf.parse(inicioTrx.getFecha()));

                String hora = inicioTrx.getHora();
                // When a time is present it is expected as HHmmss and parsed with the full
                // pattern; otherwise the result is midnight of that date.
                String patron = StringUtils.isBlank(hora) ? "yyyyMMdd" : "yyyyMMddHHmmss";
                String fechaFormateada = StringUtils.isBlank(hora) ? fechaBase : fechaBase + hora;

                Calendar fechaAutorizacion = Calendar.getInstance();
                fechaAutorizacion.setTime(new SimpleDateFormat(patron).parse(fechaFormateada));
                return fechaAutorizacion;
            } catch (ParseException e) {
                logger.error("Error al parsear la fecha/hora de la transacción.", e);
            }
        }
        return null;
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

    public ILocalSession getLocalSession() {
        return localSession;
    }

    public void setLocalSession(ILocalSession localSession) {
        this.localSession = localSession;
    }

    /**
     * Optional; when it is unset, reemplazarTarjetaLeida swaps the payment method through
     * TotalesController.
     */
    public void setReemplazadorFormaDePago(ReemplazadorFormaDePagoTarjeta reemplazadorFormaDePago) {
        this.reemplazadorFormaDePago = reemplazadorFormaDePago;
    }

}
