/*
 * Drives online validation of agreement payments through the Wondersoft manager. aplicaValidador
 * decides from the entity's node configuration whether this validator handles a payment, and
 * remembers that node in nxev, which getActivacion reads later. autorizar sends a purchase, copies
 * the returned reference number, terminal and transaction time onto the payment, and asks the user
 * to confirm; an approval the user declines is undone through revertir. revertir chooses between a
 * same-day cancellation and a return, retries once with the other kind, and shows the outcome. A
 * response counts as approved only when its general response code is "00".
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.modelo.FechaHora;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.commons.wondersoft.IWondersoftManager;
import com.brinovik.ftpos.commons.wondersoft.WondersoftManager;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.core.manager.ICoreManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.CuotaTarjeta;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Validador online para Wondersoft.
 *
 */
public class ValidadorWondersoft extends AbstractValidadorOnline implements IValidadorOnline {

    protected IConvenioManager convenioManager;
    private ICoreManager coreManager;
    private IWondersoftManager wondersoftManager;

    protected Logger logger = Logger.getLogger(getClass());

    /**
     * Full 14-digit timestamp pattern. obtenerFechaAutorizacion builds an eight-digit date,
     * appends the response's time and parses the result with this, so the time text must be six
     * digits, HHmmss.
     */
    protected SimpleDateFormat fechaHoraFormatter = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Node configuration found by the last call to aplicaValidador, kept even when that call
     * returned false. getActivacion depends on it, so aplicaValidador must run first.
     */
    protected NodoPorEntidad nxev;

    public ValidadorWondersoft() { }

    @Override
    public Long getIdTipoFormato() {
        return TipoFormato.WONDERSOFT;
    }

    @Override
    public boolean aplicaValidador(OperacionValorAdapter operacionValorAdapter) {
        Valor valor = operacionValorAdapter.getValorUnico();

        // Stored before the checks below, so getActivacion sees this lookup whatever the outcome.
        this.nxev = ValidadorHelper.getNodoPorEntidadValidadora(valor, this.getIdTipoFormato(), this.convenioManager);

        //los datos de configuración
        if (this.nxev != null && this.nxev.getTipoFormato() != null
                && this.getIdTipoFormato().equals(this.nxev.getTipoFormato().getId())
                && this.activacion(this.nxev) && this.wondersoftManager.isEnabled(operacionValorAdapter)) {

            // The node's entity is recorded on the agreement as its validating entity only when
            // every condition above holds; the cast through Object turns it into an EnteValidador.
            ValidadorHelper.guardarEnteValidadorEnConvenio(operacionValorAdapter.getValorUnico(),
                    (EnteValidador) (Object) this.nxev.getEntidad());
            return true;
        }
        return false;
    }

    /**
     *
     * @return convenioManager
     */
    public IConvenioManager getConvenioManager() {
        return convenioManager;
    }

    /**
     *
     * @param convenioManager ConvenioManager
     */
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
    public IValidadorOnline.IResultadoValidacion autorizar(OperacionValorAdapter ova, Respuesta problems) throws Exception {

        // Authorization is always sent as a purchase; cancellations and returns go through
        // revertir.
        WondersoftManager.TIPO_OPERACION tipoOperacion = WondersoftManager.TIPO_OPERACION.COMPRA;

        Mensaje result = this.getWondersoftManager().autorizacion((OperacionValorAdapterConvenio) ova, tipoOperacion);
        List<OperacionValorAdapter> ovas = null;
        ovas = new LinkedList<>();
        ovas.add(ova);
        // The reference number and transaction time are written onto the payment before the user
        // sees the dialog, even when the response is a rejection.
        this.setAuthorizationCodes(ova, result, false);

        // The dialog is shown for every response, approved or not; the returned boolean tells
        // whether the user accepted.
        boolean confirm = this.showConfirmResultDialog(new ConfirmResultDialogData(((OperacionValorAdapterConvenio) ova).getConvenioUnico(), result), true);

        boolean ok = false;
        if (result != null && result.getEncabezadoMensaje() != null
                && result.getEncabezadoMensaje().getRta().getCodRtaGeneral() != null
                && "00".equals(result.getEncabezadoMensaje().getRta().getCodRtaGeneral())) {
            ok = true;
        }

        // An approval the user declines is reversed at once, and revertir's result is returned
        // instead. A rejection needs no reversal and returns a null list.
        if (ok && !confirm) {
            // Deshacer la validacion porque el usuario no confirmo.
            return this.revertir(ova, problems, ResultadoValidacion.autorizaciones(null));
        } else {
            return ResultadoValidacion.autorizaciones(ok ? ovas : null);
        }
    }

    // Este método es para la reversion pura y simple.

    @Override
    public IValidadorOnline.IResultadoValidacion revertir(OperacionValorAdapter ova, Respuesta problems, IValidadorOnline.IResultadoValidacion autorizacionPrevia) throws Exception {

        OperacionValorAdapterConvenio ovaConvenioARevertir = (OperacionValorAdapterConvenio) ova;

        Mensaje result = null;
        // Starts from this operation's own online-validation flag; it is replaced below by the
        // original operation's flag when one is linked.
        boolean hasValidation = ovaConvenioARevertir.isValidadoOnline();

        boolean esAnulacion = false;
        try {
            //Obtenemos el comprobante
            Valor notaCredito = ovaConvenioARevertir.getOperacion().getComprobante();
            Valor ventaOriginal = notaCredito.getComprobante();
            // Authorization data is cleared at the end only when the credit note has no original
            // sale. A null operation or credit note throws here and ends in the catch.
            boolean deleteAuthCodes = ventaOriginal == null;

            OperacionValorAdapterConvenio ovaConvenioOrig = ovaConvenioARevertir
                    .getOperacionValorAdapterARevertir();
            if (ovaConvenioOrig != null) {
                hasValidation = ovaConvenioOrig.isValidadoOnline();
            }

            // Antes de revertir, fijarme si es para una autorización que todavia no fue cerrada.
            if (ovaConvenioOrig != null
                    && ovaConvenioOrig.getValorUnico().getFechaAutorizacion() != null
                    && DateUtils.isSameDay(ovaConvenioOrig.getValorUnico().getFechaAutorizacion(),
                    Calendar.getInstance())) {
                esAnulacion = true;
            }

            // A cancellation is sent only for a validated original that was authorized on today's
            // calendar day. Anything older, or not validated online, is sent as a return.
            if (hasValidation && esAnulacion) {
                result = this.getWondersoftManager().autorizacion((OperacionValorAdapterConvenio) ova, WondersoftManager.TIPO_OPERACION.ANULACION_COMPRA);
                esAnulacion = true;
            } else {
                result = this.getWondersoftManager().autorizacion((OperacionValorAdapterConvenio) ova, WondersoftManager.TIPO_OPERACION.DEVOLUCION);
                esAnulacion = false;
            }

            boolean ok = false;
            if (result != null && result.getEncabezadoMensaje() != null
                    && result.getEncabezadoMensaje().getRta().getCodRtaGeneral() != null
                    && "00".equals(result.getEncabezadoMensaje().getRta().getCodRtaGeneral())) {
                ok = true;
            }

            // On any answer other than "00", the other operation type is tried exactly once, with
            // esAnulacion picking the opposite of what was sent. The second answer is kept
            // whatever it is.
            if (!ok) {
//Reintentar unavez.
                //logueo no ok
                if (esAnulacion) {
                    logger.debug("Se intento Anular, se prueba con devolucion");
                } else {
                    logger.debug("Se intento Devolucion, se prueba Anular");
                }

                result = this.getWondersoftManager().autorizacion((OperacionValorAdapterConvenio) ova, esAnulacion ? WondersoftManager.TIPO_OPERACION.DEVOLUCION : WondersoftManager.TIPO_OPERACION.ANULACION_COMPRA);
            }

            // Uses whichever answer was kept, so the final attempt's reference number and time
            // overwrite earlier ones unless deleteAuthCodes clears them.
            this.setAuthorizationCodes(ova, result, deleteAuthCodes);
        } catch (Exception e) {
            logger.error("Error al enviar la reversion", e);
            // Any failure while building or sending the reversal becomes the Mensaje.ERROR
            // response, so the dialog and the result check below still run.
            result = Mensaje.ERROR;
        }

        // Needs an SWT display on the calling thread. The dialog always carries the cancellation
        // title, even after a return, and is shown before the result is checked.
        Shell shell = Display.getCurrent().getActiveShell();
        ConfirmResultDialog resultDialog = new ConfirmResultDialog(shell, new ConfirmResultDialogData(((OperacionValorAdapterConvenio) ova).getConvenioUnico(), result), ConfirmResultDialog.TituloValidacionEnum.ANULACION);

        resultDialog.show();

        boolean ok = false;
        if (result != null && result.getEncabezadoMensaje() != null
                && result.getEncabezadoMensaje().getRta().getCodRtaGeneral() != null
                && "00".equals(result.getEncabezadoMensaje().getRta().getCodRtaGeneral())) {
            ok = true;
        }

        // Success yields a list holding only this operation; failure yields null.
        return ResultadoValidacion.reversiones(ok ? Arrays.asList(ova) : null);
    }

    /**
     * Setea el numero de autorizacion a la operacion de valor y sus items de convenio.
     *
     * @param ova            OperacionValorAdapter
     * @param mensaje        Mensaje
     * @param deleteAuthCode True para eliminar el codigo de autorizacion, false en otro caso.
     */
    protected void setAuthorizationCodes(OperacionValorAdapter ova, Mensaje mensaje, boolean deleteAuthCode) {
        // Guardar el codigo de autorización a nivel item, para todos los pagos.
        if (mensaje != null && mensaje.getEncabezadoMensaje() != null) {
            // The response's reference number serves as the authorization code. A blank one leaves
            // existing codes untouched, even when deleteAuthCode is true.
            if (StringUtils.isNotBlank(mensaje.getEncabezadoMensaje().getNroReferencia())) {
                String codAutorizacion = mensaje.getEncabezadoMensaje().getNroReferencia();
                // Guardar el código a nivel valor.
                for (int i = 0; i < ova.getOperacionesValor().size(); i++) {
                    ova.getOperacionesValor().get(i).getValor().setNumeroAutorizacion(deleteAuthCode ? null : codAutorizacion);
                    // Every value is cast to Convenio, so each must be an agreement, and each of
                    // its items gets the same code as the value.
                    Convenio con = (Convenio) ova.getOperacionesValor().get(i).getValor();
                    for (ItemConvenio ic : con.getItemsConvenio()) {
                        ic.setCodigoAutorizacion(deleteAuthCode ? null : codAutorizacion);
                    }
                }
            }
// Guardar el numero de terminal en la cuota.
            if (mensaje.getEncabezadoMensaje().getTerminal() != null
                    && mensaje.getEncabezadoMensaje().getTerminal().getNumero() != null
                    && ova.getValorUnico() instanceof CuotaTarjeta) {
                ((CuotaTarjeta) ova.getValorUnico()).setCodigoEquipoAutorizacion(mensaje.getEncabezadoMensaje()
                        .getTerminal().getNumero());
            }
        }
        // Runs even when mensaje is null, and then the date is null. The date is set, or cleared,
        // only on the single value, not on each value of the loop above.
        Calendar fechaAutorizacion = obtenerFechaAutorizacion(mensaje);
// Setear la fecha de autorización.
        ova.getValorUnico().setFechaAutorizacion(deleteAuthCode ? null : fechaAutorizacion);
    }

    /**
     * Retorna la fecha de autorizacion.
     *
     * @param result Mensaje
     * @return Calendar fecha de autorizacion
     */
    private Calendar obtenerFechaAutorizacion(Mensaje result) {
        // Returns null with no response or header, and also when the header has no start date.
        if (result == null || result.getEncabezadoMensaje() == null) {
            return null;
        }
        // Defaults to now: if parsing fails below, the current time is returned instead of null.
        Calendar fechaAutorizacion = Calendar.getInstance();
        FechaHora inicioTrx = result.getEncabezadoMensaje().getInicioTrx();
        if (inicioTrx != null && inicioTrx.getFecha() != null) {
            try {
// La fecha viene con formato dd/MM/yy, donde ahora hay que saber en que siglo estamos.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
                SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
                Calendar cal = Calendar.getInstance();
                // Two-digit years are placed within the hundred years ending now, so a parsed year
                // never lands in the future.
                cal.add(Calendar.YEAR, -100);
                sdf.set2DigitYearStart(cal.getTime());
                // The dd/MM/yy date is rewritten as yyyyMMdd and the time text appended unchanged,
                // giving the 14 digits fechaHoraFormatter expects.
                String fechaFormateada = "" + fmt.format(sdf.parse(inicioTrx.getFecha())) + inicioTrx.getHora();
                fechaAutorizacion.setTime(fechaHoraFormatter.parse(fechaFormateada));
            } catch (ParseException e) {
                logger.error("Error al parsear la fecha/hora de la transacción.", e);
            }
            return fechaAutorizacion;
        }
        return null;
    }

    @Override
    public boolean supportsPartialDevolutions() {
        return true;
    }

    @Override
    public void cancelar(OperacionValorAdapter operacion) {
        // The manager receives only the operation's single value.
        this.getWondersoftManager().cancelar(operacion.getValorUnico());
    }

    /**
     * Each of these three response checks always answers false; approval is judged instead by the
     * "00" general code inside autorizar and revertir.
     */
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

    public IWondersoftManager getWondersoftManager() {
        return wondersoftManager;
    }

    public void setWondersoftManager(IWondersoftManager wondersoftManager) {
        this.wondersoftManager = wondersoftManager;
    }

    @Override
    public NodoPorEntidad.Activacion getActivacion() {
        // Maps the activation id stored in the node found by aplicaValidador; without a node or an
        // id, DEFAULT applies.
        if (this.nxev != null && this.nxev.getActivacion() != null) {
            return NodoPorEntidad.Activacion.getById(this.nxev.getActivacion());
        }
        return NodoPorEntidad.Activacion.DEFAULT;
    }
}
