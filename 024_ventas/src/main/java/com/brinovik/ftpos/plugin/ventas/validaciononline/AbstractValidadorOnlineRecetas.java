/*
 * Sends prescription validation messages (authorization, declaration, consultation, reversal or
 * return) through the validation manager and writes the response back onto the agreement and its
 * sale items. informar() runs the forward flow: it resets or keeps the locally computed coverage,
 * sends the message, and records authorization codes and coverages in two passes, one before and
 * one after the user confirms the result dialog. A rejected confirmation, like an explicit call,
 * goes through revertir(), which clears or keeps codes and zeroes coverages from the cancellation
 * response. The per-item passes link response items to agreement items by occurrence number and
 * share the user's yes/no answers within a single pass.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ft.adesfa.AdesfaHelper;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.RecetaValidada;
import com.brinovik.ft.adesfa.modelo.Accion;
import com.brinovik.ft.adesfa.modelo.Beneficiario;
import com.brinovik.ft.adesfa.modelo.CoseguroItem;
import com.brinovik.ft.adesfa.modelo.FechaHora;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.Linea;
import com.brinovik.ftpos.commons.dialog.OptionDialog;
import com.brinovik.ftpos.commons.publisher.Publisher;
import com.brinovik.ftpos.commons.validaciononline.ValidadorHelper;
import com.brinovik.ftpos.convenio.manager.IConvenioManager;
import com.brinovik.ftpos.convenio.manager.validacion.Respuesta;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.plugin.ventas.itemvalor.event.ItemValorDelete;
import com.brinovik.ftpos.plugin.ventas.model.OperacionModel;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.convenio.modelo.ItemConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.receta.modelo.RecetaHelper;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.springframework.beans.factory.annotation.Autowired;

public class AbstractValidadorOnlineRecetas extends AbstractValidadorOnline implements IValidadorPagamentoOnline {

    /**
     * Legacy codes searched for in the additional response lines when the response carries no
     * action block; a line with the matching code makes requiereAccion() report the action as not
     * required.
     */
    private static final String COD_NO_REQUIERE_PRESENTACION_FISICA = "94";
    private static final String COD_NO_REQUIERE_DATOS_RETIRA = "95";
    /**
     * Action value that marks an action as not required; any other non-null action value counts as
     * required.
     */
    private static final String VALOR_NO_REQUERIDO = "N";

    /**
     * Every message is sent through this manager, and getIdTipoFormato() and
     * supportsPartialDevolutions() read from it; it is set through setValidacionRecetasManager().
     */
    protected IValidacionRecetasManager validacionRecetasManager;

    protected OperacionModel model;

    protected final BigDecimal CIEN = BigDecimalUtils.BD_100;

    /**
     * Parses the transaction start built from the response header's date and hora strings; the
     * joined text must follow this 14-character year-to-second pattern.
     */
    protected SimpleDateFormat fechaHoraFormatter = new SimpleDateFormat("yyyyMMddHHmmss");

    @Autowired
    protected IConvenioManager convenioManager;

    protected Logger logger = Logger.getLogger(getClass());

    /**
     * Filled by aplicaValidador() and read by getActivacion(), so getActivacion() returns DEFAULT
     * until aplicaValidador() has run on this instance.
     */
    protected NodoPorEntidad nxEv;

    @Override
    public Long getIdTipoFormato() {
        if (validacionRecetasManager != null) {
            return validacionRecetasManager.getIdTipoFormato();
        }
        return null;
    }

    @Override
    public IResultadoValidacion autorizar(final OperacionValorAdapterConvenio ovaConvenio, final Respuesta problems)
            throws Exception {
        // Authorization applies coverages in both passes and sets authorization codes from the
        // item detail of the response.
        return informar(ovaConvenio, problems, IValidacionRecetasManager.TipoMensaje.AUTORIZACION);
    }

    @Override
    public IResultadoValidacion declarar(final OperacionValorAdapterConvenio ovaConvenio, final Respuesta problems)
            throws Exception {
        // Declaration sends the local coverage percentage and covered total, sets codes without
        // item detail and skips the coverage passes.
        return informar(ovaConvenio, problems, IValidacionRecetasManager.TipoMensaje.DECLARACION);
    }

    @Override
    public IResultadoValidacion consultar(final OperacionValorAdapterConvenio ovaConvenio, final Respuesta problems)
            throws Exception {
        // Synchronises the agreement items without the flag before consulting; a consultation
        // never sets codes or coverages, it only shows the result.
        ovaConvenio.getOperacionAdapter().sincronizarItemsConvenio(false);
        return informar(ovaConvenio, problems, IValidacionRecetasManager.TipoMensaje.CONSULTA);
    }

    /**
     * Returns null when the response is empty, and also when the user confirms but the response
     * was invalid or was a consultation; when the user declines, the result of revertir() is
     * returned instead.
     */
    private IResultadoValidacion informar(final OperacionValorAdapterConvenio ovaConvenio,
            final Respuesta problems, final IValidacionRecetasManager.TipoMensaje tipoMensaje) throws Exception {

        if (!enviarPorcentajeCoberturaLocal(ovaConvenio, tipoMensaje)) {
            // Importante resetearlo después de enviarPorcentajeCoberturaLocal(), porque depende su valor
            ovaConvenio.resetearPorcentajeCobertura();
        }

        if (!enviarMontoTotalCubiertoLocal(tipoMensaje)) {
            // Importante resetearlo después de enviarMontoTotalCubiertoLocal(), porque depende su valor
            ovaConvenio.resetearMontoTotalCubierto();
        }

        final Convenio convenio = ovaConvenio.getConvenioUnico();
        boolean consulta = false;
        boolean declaracion = false;

        // Only these three types send a message; any other value leaves result null, which the
        // emptiness check below turns into a null return.
        Mensaje result = null;
        if (IValidacionRecetasManager.TipoMensaje.AUTORIZACION.equals(tipoMensaje)) {
            result = getAdesfaManager().autorizacion(ovaConvenio);
        } else if (IValidacionRecetasManager.TipoMensaje.DECLARACION.equals(tipoMensaje)) {
            result = getAdesfaManager().declaracion(ovaConvenio);
            declaracion = true;
        } else if (IValidacionRecetasManager.TipoMensaje.CONSULTA.equals(tipoMensaje)) {
            result = getAdesfaManager().consulta(ovaConvenio);
            consulta = true;
        }

        // Validated before the emptiness check so any response problems are added to problems even
        // when null is then returned.
        final boolean validResponse = validarRespuesta(result, problems);
        if (isEmptyMessage(result)) {
            return null;
        }
        boolean hayItemsAprobados = false;

        // Filled in the same order as the response's validated prescriptions, one flag per
        // prescription, so getAutorizadasNoValidar() can pair them by position.
        final List<Boolean> aprobados = new ArrayList<Boolean>();
        // The first coverage pass only updates the agreement, so the dialog shows the validator's
        // figures before the sale items are touched.
        if (validResponse && !consulta) {
            hayItemsAprobados = setAuthorizationCodes(result, false, tipoMensaje, aprobados);
            if (!declaracion) {
                aplicarResultadosARecetas(result, problems, true);
            }
        }
        // The dialog is shown for every non-empty response, including invalid ones and
        // consultations; the result may already carry the codes set above.
        final boolean confirm = showConfirmResultDialog(
                new ConfirmResultDialogData(convenio, result), hayItemsAprobados);
        if (!confirm) {
            // Declining undoes whatever the validator granted, passing every prescription in the
            // response as the previous authorization.
            return revertir(ovaConvenio, problems, ResultadoValidacion.autorizaciones(getAutorizadas(result)));
        } else if (validResponse && !consulta) {
            if (!declaracion) {
                // Second pass with soloActualizarConvenio false: this one may change prices,
                // quantities and remove rejected items from the sale, and may ask the user.
                aplicarResultadosARecetas(result, problems, false);
            }
            final List<OperacionValorAdapterConvenio> autorizadas = new ArrayList<OperacionValorAdapterConvenio>();
            final List<OperacionValorAdapterConvenio> noValidar = new ArrayList<OperacionValorAdapterConvenio>();

            getAutorizadasNoValidar(result, autorizadas, noValidar, aprobados);

            // If no item was approved the result carries no authorizations, even though the
            // response itself was valid.
            if (hayItemsAprobados) {
                return ResultadoValidacion.autorizaciones(autorizadas, noValidar);
            } else {
                return ResultadoValidacion.autorizaciones(null /*nothing*/);
            }
        }
        return null;
    }

    /**
     * Splits the prescriptions of the response into approved and not-to-be-validated lists using
     * the parallel flags; the flag list must be at least as long as the prescription list.
     */
    private void getAutorizadasNoValidar(Mensaje result, List<OperacionValorAdapterConvenio> autorizadas,
            List<OperacionValorAdapterConvenio> noValidar, List<Boolean> aprobados) {
        int index = 0;
        for (final RecetaValidada rv : result.getRecetasValidadas()) {
            if (aprobados.get(index)) {
                autorizadas.add((OperacionValorAdapterConvenio) rv.getRecetaModelo());
            } else {
                noValidar.add((OperacionValorAdapterConvenio) rv.getRecetaModelo());
            }
            index++;
        }
    }

    /**
     * Collects every prescription model in the response with no filtering; used both for a
     * declined confirmation and for a successful reversal.
     */
    private List<OperacionValorAdapterConvenio> getAutorizadas(Mensaje result) {
        final List<OperacionValorAdapterConvenio> autorizadas = new ArrayList<OperacionValorAdapterConvenio>(1);
        for (final RecetaValidada rv : result.getRecetasValidadas()) {
            autorizadas.add((OperacionValorAdapterConvenio) rv.getRecetaModelo());
        }
        return autorizadas;
    }

    /**
     * Applies, for each validated prescription, the affiliate name, extra actions, coverages and
     * the format-specific discount; stops at the first prescription whose model is missing,
     * leaving later ones untouched.
     */
    private void aplicarResultadosARecetas(Mensaje result, final Respuesta problems, boolean soloActualizarConvenio) {
        if (result.getRecetasValidadas() == null) {
            logger.error(
                    "Se esperaba que en Mensaje ADESFA esté seteada la colección transient \"recetasValidadas\"");
        }
        for (final RecetaValidada rv : result.getRecetasValidadas()) {
            if (rv.getRecetaModelo() == null) {
                logger.error("Se esperaba que en cada RecetasValidada esté seteada la \"recetaModelo\"");
                return;
            }
            // The model attached to each validated prescription is the agreement adapter that
            // produced it, so coverages are written back to the right agreement.
            OperacionValorAdapterConvenio ovaConvenio = (OperacionValorAdapterConvenio) rv.getRecetaModelo();
            aplicarDatosAfiliadoDelValidador(ovaConvenio.getConvenioUnico(), rv.getEncabezadoReceta());
            aplicarAccionesAdicionalesValidacion(ovaConvenio.getConvenioUnico(), rv.getEncabezadoReceta());
            aplicarCoberturasAConvenio(ovaConvenio,
                    rv.getDetalleReceta(),
                    problems,
                    soloActualizarConvenio
            );

            // Runs after the coverage pass, so for the supporting format the affiliate discount
            // from the response replaces the one that pass reset.
            aplicarImporteDescuento(ovaConvenio, rv.getDetalleReceta());
        }
    }

    /**
     * Variant used by reversal, which needs no per-prescription approval flags.
     */
    protected boolean setAuthorizationCodes(final Mensaje mensaje, final boolean revert,
            final IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        return setAuthorizationCodes(mensaje, revert, tipoMensaje, null);
    }

    /**
     * Sets codes on every prescription of the message and returns true if at least one had an
     * approved item; returns false when the message carries no prescription list.
     */
    private boolean setAuthorizationCodes(final Mensaje mensaje, final boolean revert,
            final IValidacionRecetasManager.TipoMensaje tipoMensaje, final List<Boolean> aprobados) {
        final List<RecetaValidada> recetasValidadas = mensaje.getRecetasValidadas();
        if (recetasValidadas == null) {
            return false;
        }
        boolean autorizado = false;
        // For declarations the item detail is withheld, so the per-agreement method takes its
        // no-detail branch and stamps the message-level code on every item.
        boolean esDeclaracion = IValidacionRecetasManager.TipoMensaje.DECLARACION.equals(tipoMensaje);
        for (final RecetaValidada recetValidada : recetasValidadas) {
            OperacionValorAdapterConvenio ovaConvenio = (OperacionValorAdapterConvenio) recetValidada.getRecetaModelo();
            if (setAuthorizationCodes(ovaConvenio,
                    mensaje.getEncabezadoMensaje(),
                    recetValidada.getNroReferencia(),
                    recetValidada.getNroReferenciaCancel(),
                    recetValidada.getNroReferenciaValidador(),
                    recetValidada.getEncabezadoReceta(),
                    esDeclaracion ? null : recetValidada.getDetalleReceta(),
                    revert
            )) {
                autorizado = true;
                if (aprobados != null) {
                    aprobados.add(true);
                }
            } else {
                if (aprobados != null) {
                    aprobados.add(false);
                }
            }
        }
        // A declaration counts as approved whatever the per-item outcome.
        return autorizado || esDeclaracion;
    }

    /**
     * Writes or clears the authorization number, date, validating entity, authorization form and
     * item codes on one agreement; returns true when some item ended with a code, or when the
     * no-detail branch applies to items or allows an empty agreement.
     */
    protected boolean setAuthorizationCodes(final OperacionValorAdapterConvenio ovaConvenio,
            final EncabezadoMensaje encabezadoMensaje, final String nroReferencia,
            final String nroReferenciaCancel, final String nroReferenciaValidador,
            final Receta encabezadoReceta, final Collection<ItemReceta> detalleReceta, final boolean revert) {
        final Convenio convenio = ovaConvenio.getConvenioUnico();
        // Si se trata de una reversión, se borran los códigos,
        // salvo que el convenio sea ANULADOR en cuyo caso tienen valor como código de anulación.
        final boolean deleteAuthCodes = revert && !convenio.isAnulador();
        // Si el convenio es ANULADOR se usa el nroReferenciaCancel, cuando viene informado
        final String codAutorizacion = convenio.isAnulador() && StringUtils.isNotBlank(nroReferenciaCancel) ? nroReferenciaCancel : nroReferencia;
        // Por defecto se usa la fecha de creación del convenio; si viene el inicio de la transacción se usa ese
        final FechaHora inicioTrx = encabezadoMensaje.getInicioTrx();
        // Cloned so that parsing the transaction start into it does not change the agreement's
        // creation date.
        final Calendar fechaAutorizacion = convenio.getFechaCreacion() != null ?
                (Calendar) convenio.getFechaCreacion().clone() : null;
        // The date and hora parts are joined without a separator; a missing header start leaves
        // the creation date as the authorization date.
        final String sFechaAutorizacion = inicioTrx != null ?
                new StringBuilder(String.valueOf(inicioTrx.getFecha())).append(inicioTrx.getHora()).toString() : null;

        // A parse failure is only logged, and the authorization date then stays as the creation
        // date.
        if (sFechaAutorizacion != null && !sFechaAutorizacion.isEmpty()) {
            try {
                fechaAutorizacion.setTime(fechaHoraFormatter.parse(sFechaAutorizacion));
            } catch (ParseException e) {
                logger.error("Error al parsear la fecha/hora de la transacción.", e);
            }
        }
        // On a reversal of a non-cancelling agreement both number and date are cleared; otherwise
        // they are overwritten even if values were already present.
        convenio.setNumeroAutorizacion(deleteAuthCodes ? null : codAutorizacion);
        convenio.setFechaAutorizacion(deleteAuthCodes ? null : fechaAutorizacion);

        // desreferenciar ev preexistente o referenciar al ente validador
        this.addEvAsEntidadTerciaria(ovaConvenio, convenio, deleteAuthCodes); // si corresponde addEV como entidad terciaria

        // Done after the third-party entity link so the manager sees the same delete flag applied
        // consistently.
        getAdesfaManager().fillEnteValidador(ovaConvenio, deleteAuthCodes);

        // Only the prescription subtype of agreement carries an authorization form and validator
        // reference number.
        if (convenio instanceof com.brinovik.ftpos.valores.receta.modelo.Receta) {
            final com.brinovik.ftpos.valores.receta.modelo.Receta recetaConvenio =
                    (com.brinovik.ftpos.valores.receta.modelo.Receta) convenio;
            // podríamos preguntar si es igual a formaAutorizacion.name() antes de actualizarla, pero con esto nos aseguramos de corregirla
            recetaConvenio.setFormaAutorizacion(deleteAuthCodes ?
                    com.brinovik.ftpos.valores.receta.modelo.Receta.FORMA_AUTORIZACION_MANUAL
                    : com.brinovik.ftpos.valores.receta.modelo.Receta.FORMA_AUTORIZACION_ONLINE
            );
            RecetaHelper.setNroReferenciaValidador(recetaConvenio, deleteAuthCodes ? null : nroReferenciaValidador);
        }

        boolean hayAprobados = false;
        // With item detail, codes are assigned only to items matched by occurrence number;
        // response items without an occurrence number or without a matching agreement item are
        // ignored.
        if (CollectionUtils.isNotEmpty(detalleReceta)) {
            for (final ItemReceta ir : detalleReceta) {
                if (ir.getNumeroOcurrencia() == null) {
                    continue;
                }
                final ItemConvenio itemConvenio = getItemConvenio(convenio, ir.getNumeroOcurrencia());
                if (itemConvenio != null) {
                    // Rejected items keep whatever code they had and do not count as approved.
                    if (AdesfaHelper.isRechazada(ir.getCodRta())) {
                        continue;
                    }
                    hayAprobados = true;
                    // An item-level code wins over the message-level one and is trimmed; for
                    // example a code of " 123 " is stored as "123".
                    if (StringUtils.isNotBlank(ir.getCodAutorizacion())) {
                        itemConvenio.setCodigoAutorizacion(deleteAuthCodes ? null : ir.getCodAutorizacion().trim());
                    } else {
                        itemConvenio.setCodigoAutorizacion(deleteAuthCodes ? null : codAutorizacion);
                    }
                }
            }
        } else {
            // Sin detalle de ítems se asigna el código de autorización a todos los ítems
            if (!revert) {
                // Without detail and outside a reversal every agreement item gets the
                // message-level code and counts as approved.
                for (final ItemConvenio itemConvenio : convenio.getItemsConvenio()) {
                    itemConvenio.setCodigoAutorizacion(deleteAuthCodes ? null : codAutorizacion);
                    hayAprobados = true;
                }
                // An agreement with no items is approved only when a subclass overrides
                // permiteAprobarSinItems() to return true.
                if (CollectionUtils.isEmpty(convenio.getItemsConvenio()) && permiteAprobarSinItems()) {
                    hayAprobados = true;
                }
            }
        }

        // When the cancellation is not itemised, the items to touch are taken from the agreement
        // being reverted: each one that had a code gets the same treatment here, cleared or given
        // the cancellation code.
        if (revert && !cancelaPorItem(detalleReceta)) {
            // The adapter to revert must be present whenever a reversal arrives without per-item
            // cancellation data.
            final OperacionValorAdapterConvenio ovaConvenioA = ovaConvenio.getOperacionValorAdapterARevertir();
            final Convenio convenioA = ovaConvenioA.getConvenioUnico();
            // Se toman los ítems que tenían código de autorización en la autorización previa
            for (final ItemConvenio icA : convenioA.getItemsConvenio()) {
                if (StringUtils.isNotBlank(icA.getCodigoAutorizacion())) {
                    final ItemConvenio itemConvenio = getItemConvenio(convenio, icA.getNumeroOcurrencia());
                    if (itemConvenio != null) {
                        itemConvenio.setCodigoAutorizacion(deleteAuthCodes ? null : codAutorizacion);
                        hayAprobados = true;
                    }
                }
            }
        }
        return hayAprobados;
    }

    /**
     * True when at least one response item carries both an original authorization code and a
     * response code, meaning the cancellation is reported item by item; false for null or an empty
     * detail.
     */
    private boolean cancelaPorItem(final Collection<ItemReceta> detalleReceta) {
        if (detalleReceta == null) {
            return false;
        }
        for (final ItemReceta ir : detalleReceta) {
            if (StringUtils.isNotBlank(ir.getCodAutOri()) && StringUtils.isNotBlank(ir.getCodRta())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hace un cast al Convenio y si es una receta completa los datos del afiliado recibidos desde el
     * ENTE VALIDADOR.
     * <p>
     * Si la rta no tiene beneficiario, deja los datos que se hayan cargado manualmente.
     *
     * @param convenio           El convenio.
     * @param rtaEncabezadoReceta Encabezado de la receta.
     */
    protected void aplicarDatosAfiliadoDelValidador(final Convenio convenio, final Receta rtaEncabezadoReceta) {
        // Non-prescription agreements are left as they are; the affiliate's first and last name
        // are replaced together from the beneficiary.
        if (convenio instanceof com.brinovik.ftpos.valores.receta.modelo.Receta) {
            com.brinovik.ftpos.valores.receta.modelo.Receta receta = (com.brinovik.ftpos.valores.receta.modelo.Receta) convenio;

            if ((rtaEncabezadoReceta == null) || rtaEncabezadoReceta.getBeneficiario() == null) {
                return;
            }

            Beneficiario beneficiario = rtaEncabezadoReceta.getBeneficiario();

            receta.setAfiliado(beneficiario.getNombre(), beneficiario.getApellido());
        }
    }

    /**
     * Hace un cast al Convenio y si es una receta completa acciones adicionales recibidos desde el
     * ENTE VALIDADOR.
     * <p>
     * Si la rta no tiene datos en acciones, deja los datos que se hayan cargado manualmente.
     *
     * @param convenio           El convenio.
     * @param rtaEncabezadoReceta Encabezado de la receta.
     */
    protected void aplicarAccionesAdicionalesValidacion(Convenio convenio, Receta rtaEncabezadoReceta) {
        // Nothing is changed for non-prescription agreements, a missing header, or a header with
        // neither an action block nor additional lines.
        if (!(convenio instanceof com.brinovik.ftpos.valores.receta.modelo.Receta) || rtaEncabezadoReceta == null) {
            return;
        }

        Accion accion = rtaEncabezadoReceta.getAccion();
        final List<Linea> rtaAdicional = rtaEncabezadoReceta.getRtaAdicional();
        if (accion == null && CollectionUtils.isEmpty(rtaAdicional)) {
            return;
        }
        // Each flag is decided separately, so an action block that omits one value falls back to
        // the legacy additional-line code for that value only.
        String valorAccionDatosRetira = accion != null ? accion.getRequiereDatosRetira() : null;
        String valorAccionPresentacionFisica = accion != null ? accion.getRequierePresentacionFisica() : null;
        boolean requiereDatosRetira = this.requiereAccion(valorAccionDatosRetira, rtaAdicional, COD_NO_REQUIERE_DATOS_RETIRA);
        boolean requierePresentacionFisica = this.requiereAccion(valorAccionPresentacionFisica, rtaAdicional, COD_NO_REQUIERE_PRESENTACION_FISICA);

        RecetaHelper.setAccionesAdicionalesValidacion((com.brinovik.ftpos.valores.receta.modelo.Receta) convenio,
                requiereDatosRetira,
                requierePresentacionFisica
        );
    }

    /**
     * An explicit action value decides alone, "N" giving false and anything else true; without it
     * the result is false only when some additional line has the legacy code, and true for a null
     * or empty list.
     */
    private boolean requiereAccion(String valorAccion, List<Linea> rtaAdicional, String codigoLegacyNoRequiere) {
        if (valorAccion != null) {
            return !VALOR_NO_REQUERIDO.equals(valorAccion);
        }
        // backward compat
        return !(rtaAdicional != null && !rtaAdicional.stream().noneMatch(linea -> codigoLegacyNoRequiere.equals(linea.getCodigo())));
    }

    /**
     * Writes the validator's approved quantity, unit price and coverage onto each matching item
     * and accumulates the covered total into the agreement's principal amount; payment-form
     * agreements and a null detail are left untouched.
     */
    protected void aplicarCoberturasAConvenio(final OperacionValorAdapterConvenio ovaConvenio,
            final List<ItemReceta> detalleReceta,
            final Respuesta problems,
            boolean soloActualizarConvenio
    ) {
        if (detalleReceta == null) {
            return;
        }
        BigDecimal montoPrincipal = BigDecimal.ZERO;

        // When true, item discrepancies are reported as errors instead of warnings.
        Boolean soloCubierto = ovaConvenio.getSoloCubierto();
        // ACA SE ACTUALIZAN LAS COBERTURAS
        final Convenio convenio = ovaConvenio.getConvenioUnico();
        if (convenio instanceof AbstractFormaDePago) {
            //Si convenio es instanceof FormaDePago entonces no validar montos pagados con AbstractFormaDePago
            return;
        }

        // Tri-state shared by every item of this pass: null means ask, and the first answer is
        // reused for later items; false from the start means never ask.
        Boolean actualizarComprobante = null;
        final StringBuffer warnings = new StringBuffer();
        if (!ovaConvenio.canEditItems()) {
            // Si no se puede editar el comprobante se asume que no se lo actualizará,
            // sólo se informará vía Problems.
            actualizarComprobante = false;
        }

        // Same tri-state as above for overwriting sale prices, taken from the entity's setting.
        Boolean pisarPrecios = getPisarPrecios(ovaConvenio);
        for (final ItemReceta ir : detalleReceta) {
            final Short nroItem = ir.getNumeroOcurrencia();
            // Items outside the operation's current occurrence numbers are skipped, so stale
            // agreement items are not changed.
            final ItemConvenio itemConvenio = ovaConvenio.getItemConvenioPrimerValor(nroItem);

            if (itemConvenio == null || !ovaConvenio.getOperacionAdapter().getNumerosDeOcurrencia().contains(nroItem)) {
                continue;
            }
            // A rejected item gets the validator message as observation, zero quantity and all
            // coverage and discount values reset.
            if (AdesfaHelper.isRechazada(ir.getCodRta())) {
                ovaConvenio.setObservacion(nroItem, ir.getMensajeRta());
                ovaConvenio.setCantidad(nroItem, BigDecimal.ZERO);
                ovaConvenio.resetearPorcentajeCobertura(nroItem);
                ovaConvenio.resetearMontoTotalCubierto(nroItem);
                ovaConvenio.resetearPorcentajeDescuento(nroItem);
                ovaConvenio.resetearDescuentoAfiliado(nroItem);

                if (!soloActualizarConvenio) {
                    // With actualizarComprobante true the item is removed; with false, or after
                    // the user answers no to the one-time question, the message is only reported
                    // and the item stays.
                    if (!BooleanUtils.isTrue(actualizarComprobante) && (actualizarComprobante != null || !(actualizarComprobante = preguntarActualizaComprobante()))) {
                        addErrorOrWarning(StringUtils.trimToEmpty(ir.getMensajeRta()), itemConvenio, soloCubierto, problems);
                        continue;
                    }
                    // Removal is published as an event so the sale view deletes the item.
                    Publisher.pushEvent(new ItemValorDelete(nroItem, true));
                    warnings.append("Se eliminó del comprobante el ítem ").append(itemConvenio.getProducto().getNombre());
                }
                continue;
            }
            // Blank strings parse to null; a non-blank value that does not parse throws a
            // RuntimeException.
            BigDecimal cantidadAprobada = parseBigDecimal(ir.getCantidadAprobada());
            BigDecimal importeUnitario = parseBigDecimal(ir.getImporteUnitario());
            // Starts from the main percentage and adds each additional coverage percentage, e.g.
            // 40 plus 10 gives 50.
            BigDecimal porcentajeCobertura = StringUtils.isNotBlank(ir.getPorcentajeCobertura()) ?
                    parseBigDecimal(ir.getPorcentajeCobertura()) : BigDecimal.ZERO;

            // Se suman los porcentajes de las coberturas adicionales del ítem
            if (ir.getCoberturaAdicionalItem() != null) {
                for (final CoseguroItem ci : ir.getCoberturaAdicionalItem()) {
                    if (StringUtils.isNotBlank(ci.getPorcentajeCobertura())) {
                        porcentajeCobertura = porcentajeCobertura.add(parseBigDecimal(ci.getPorcentajeCobertura()));
                    }
                }
            }

            // Price changes to the agreement and sale happen only in the second pass.
            if (!soloActualizarConvenio) {
                // The agreement's validated price is always replaced by the validator's price; the
                // warning only reports that they differ.
                if (BigDecimalUtils.different(ovaConvenio.getPrecioUnitarioBase(nroItem), importeUnitario)) {
                    problems.addWarning("El precio aprobado es distinto del presentado", itemConvenio);
                }
                logger.warn("Se pisó el precio del convenio " + ovaConvenio + " para el ítem " + nroItem + ": "
                        + ovaConvenio.getPrecioUnitarioBase(nroItem) + " por el que vino del validador: "
                        + importeUnitario);
                ovaConvenio.setPrecioUnitarioBaseValidado(nroItem, importeUnitario);

                // Only the first coverage may change the sale item's price; with the setting on
                // ask, the user is asked once and the answer is reused for the rest of the pass.
                if (ovaConvenio.getNumeroCobertura() == 1 && (BooleanUtils.isTrue(pisarPrecios)
                        || pisarPrecios == null && (pisarPrecios = preguntarPisaPrecioValidador()))) {
                    logger.warn("Se pisó el precio del comprobante para el ítem "
                            + itemConvenio.getItemValorModificado() + " por el que vino del validador: "
                            + importeUnitario);
                    itemConvenio.getItemValorModificado().setPrecioUnitarioYOriginal(importeUnitario);
                }
            }

            // An explicit coverage amount wins; when blank or zero it is derived from a price and
            // the percentage.
            BigDecimal importeCobertura = parseBigDecimal(ir.getImporteCobertura());
            if (BigDecimalUtils.nullOrZero(importeCobertura)) {
                BigDecimal precioParaCalcularCobertura = importeUnitario;
                // Later coverages compute from the main prescription's base price, falling back to
                // the validator's price when there is no main prescription; for example 200 at 40%
                // gives 80.00.
                if (ovaConvenio.getNumeroCobertura() > 1) {
                    OperacionValorAdapterConvenio recetaPrincipal = ovaConvenio.getRecetaPrincipal();
                    if (recetaPrincipal != null) {
                        precioParaCalcularCobertura = recetaPrincipal.getPrecioUnitarioBase(nroItem);
                    }
                }
                importeCobertura = precioParaCalcularCobertura
                        .multiply(porcentajeCobertura).divide(CIEN, 2, RoundingMode.HALF_UP);
            }

            // Para cubrir el caso en que haya más de una cobertura, implica que ya se cubrió al menos una vez
            // hay que calcular el saldo que queda para la venta
            // o sea, importe base menos la cobertura previa
            BigDecimal cobYDtosXUnidad = ovaConvenio.getCoberturasYDescuentosPrevios(nroItem, BigDecimal.ONE);
            // Remaining unit balance is the sale price minus earlier coverages and discounts per
            // unit, e.g. 200 minus 150 leaves 50, so a reported 80 is cut to 50.
            BigDecimal precioComprobante = itemConvenio.getItemValorModificado().getPrecioUnitario();
            BigDecimal saldoUnitario = precioComprobante.subtract(cobYDtosXUnidad);
            // La cobertura que me informan no puede ser mayor que el saldo que quedó luego de ser aplicadas coberturas previas
            if (BigDecimalUtils.biggerThan(importeCobertura, saldoUnitario)) {
                logger.warn("Se intentó cubrir un importe (" + importeCobertura + ") mayor que el saldo disponible ("
                        + saldoUnitario + ")." + " Se cubrirá sólo dicho saldo para no superar el 100%. "
                        + itemConvenio);
                importeCobertura = saldoUnitario;
            }

            // Si no informaron el porcentaje, se calcula según el importe cubierto y el precio aprobado por el validador
            if (BigDecimalUtils.nullOrZero(porcentajeCobertura)) {
                // Derived from the capped amount against the validator's price, e.g. 50 of 200
                // gives 25.00, rounded half up to two decimals.
                porcentajeCobertura = importeCobertura.multiply(CIEN).divide(importeUnitario, 2, RoundingMode.HALF_UP);
            }

            // Only the second pass compares the sale quantity with the approved one; the same
            // shared answer decides whether the sale quantity is overwritten or the difference is
            // reported.
            if (!soloActualizarConvenio && BigDecimalUtils.different(itemConvenio.getItemValorModificado().getCantidad(), cantidadAprobada)) {
                if (!BooleanUtils.isTrue(actualizarComprobante) && (actualizarComprobante != null || !(actualizarComprobante = preguntarActualizaComprobante()))) {
                    addErrorOrWarning("La cantidad cubierta es distinta de la cantidad solicitada.", itemConvenio, soloCubierto, problems);
                } else {
                    logger.warn("Se pisó la cantidad del comprobante para el ítem "
                            + itemConvenio.getItemValorModificado() + " por la que vino aprobada del validador: " +
                            cantidadAprobada);
                    itemConvenio.getItemValorModificado().setCantidad(cantidadAprobada);
                }
            }

            // The agreement quantity always becomes the approved quantity, whichever way the sale
            // quantity was handled.
            ovaConvenio.setCantidad(nroItem, cantidadAprobada);

            // Total per item is the unit coverage times the approved quantity, e.g. 50 times 2
            // gives 100.
            BigDecimal montoTotalCubierto = importeCobertura.multiply(cantidadAprobada);
            // The entity decides whether the amount is stored as an affiliate discount or as
            // coverage; only coverage adds to the principal amount.
            if (convenioManager.isCoverageAsDiscount(ovaConvenio.getEntidad())) {
                setCoverageAsDiscount(ovaConvenio, nroItem, importeUnitario, porcentajeCobertura, montoTotalCubierto);
            } else {
                setAsCoverage(ovaConvenio, nroItem, importeUnitario, porcentajeCobertura, montoTotalCubierto);
                montoPrincipal = montoPrincipal.add(montoTotalCubierto);
            }

        }
        // Replaces the principal amount with the sum of this pass, so rejected or discount-based
        // items contribute nothing.
        convenio.setMontoPrincipal(montoPrincipal);
    }

    /**
     * For the format checked below only, stores per item the response's unit discount times
     * approved quantity as the affiliate discount; items missing either value keep their current
     * discount.
     */
    private void aplicarImporteDescuento(final OperacionValorAdapterConvenio ovaConvenio, final List<ItemReceta> detalleReceta) {
        // respuesta de ADESFA 32

        if (!ovaConvenio.getEntidad().getNodoPorEntidadValidadora().getTipoFormato().getId().equals(TipoFormato.ADESFA_32)) {
            return;
        }

        if (detalleReceta == null) {
            return;
        }
        for (final ItemReceta ir : detalleReceta) {
            final Short nroItem = ir.getNumeroOcurrencia();
            BigDecimal importeDescuento = parseBigDecimal(ir.getImporteDescuento());
            BigDecimal cantidadAprobada = parseBigDecimal(ir.getCantidadAprobada());
            if (importeDescuento != null && cantidadAprobada != null) {
                BigDecimal montoTotalCubierto = importeDescuento.multiply(cantidadAprobada);
                ovaConvenio.setDescuentoAfiliado(nroItem, montoTotalCubierto);
            }
        }
    }

    /**
     * Stores the values as coverage and clears discount fields, so one item never holds both.
     */
    private void setAsCoverage(final OperacionValorAdapterConvenio ovaConvenio, final Short nroItem,
            final BigDecimal importeUnitario, final BigDecimal porcentajeCobertura, final BigDecimal montoTotalCubierto) {
        ovaConvenio.setMontoTotalCubiertoValidado(nroItem, montoTotalCubierto);
        ovaConvenio.setPorcentajeCobertura(nroItem, porcentajeCobertura);
        ovaConvenio.setBaseCoberturaValidada(nroItem, importeUnitario);
        ovaConvenio.resetearPorcentajeDescuento(nroItem);
        ovaConvenio.resetearDescuentoAfiliado(nroItem);
    }

    /**
     * Mirror of setAsCoverage(): stores the same figures as a discount and clears the coverage
     * fields.
     */
    private void setCoverageAsDiscount(final OperacionValorAdapterConvenio ovaConvenio, final Short nroItem,
            final BigDecimal importeUnitario, final BigDecimal porcentajeCobertura, final BigDecimal montoTotalCubierto) {
        ovaConvenio.setDescuentoAfiliado(nroItem, montoTotalCubierto);
        ovaConvenio.setPorcentajeDescuento(nroItem, porcentajeCobertura);

        ovaConvenio.setBaseDescuento(nroItem, importeUnitario);
        ovaConvenio.resetearPorcentajeCobertura(nroItem);
        ovaConvenio.resetearMontoTotalCubierto(nroItem);
    }

    /**
     * Maps the entity's setting to the tri-state used in the coverage pass: no setting gives true,
     * ask gives null, never gives false, any other gives true.
     */
    public Boolean getPisarPrecios(final OperacionValorAdapterConvenio ovaConvenio) {
        Entidad.PisarPrecioPorValidacion pisaPrecio = getAdesfaManager()
                .getPisarPreciosPorValidacion(ovaConvenio);
        if (pisaPrecio == null) {
            return true;
        } else if (pisaPrecio.isPregunta()) {
            return null;
        } else {
            return pisaPrecio.isNunca() ? false : true;
        }
    }

    public boolean preguntarPisaPrecioValidador() {
        return OptionDialog.openQuestion("Precio del Validador", "¿Desea reemplazar en el comprobante "
                + "los precios que informó el validador?");
    }

    public boolean preguntarActualizaComprobante() {
        return OptionDialog.openQuestion("Cobertura parcial", "La cantidad cubierta es distinta de la cantidad"
                + " solicitada.¿Desea actualizar las cantidades del comprobante y/o eliminar los ítems no cubiertos?");
    }

    /**
     * Returns null for blank input; a non-blank value the manager cannot parse becomes a
     * RuntimeException carrying the offending text.
     */
    public BigDecimal parseBigDecimal(final String number) {
        if (StringUtils.isBlank(number)) {
            return null;
        }
        try {
            return getAdesfaManager().parseDecimal(number);
        } catch (ParseException pe) {
            throw new RuntimeException("Formato de número inválido: " + number + ". En ADESFA se espera separador"
                    + " decimal '.' y separador de miles ',' (sistema inglés)");
        }
    }

    /**
     * Problems become errors only when soloCubierto is exactly true; null or false produce
     * warnings.
     */
    private void addErrorOrWarning(final String mensaje, ItemConvenio itemConvenio,
            Boolean soloCubierto, Respuesta problems) {
        if (BooleanUtils.isTrue(soloCubierto)) {
            problems.addError(mensaje, itemConvenio);
        } else {
            problems.addWarning(mensaje, itemConvenio);
        }
    }

    /**
     * Sends a reversal when the agreement already has a validation and a return otherwise; returns
     * null for an empty or error response, reversals of every prescription on a valid one, and the
     * previous authorizations when invalid.
     */
    @Override
    public IResultadoValidacion revertir(
            final OperacionValorAdapterConvenio ovaConvenio,
            final Respuesta problems,
            IResultadoValidacion autorizacionPrevia) {
        final Convenio convenio = ovaConvenio.getConvenioUnico();
        OperacionValorAdapterConvenio ovaConvenioARevertir = ovaConvenio;
        Mensaje result = null;
        final boolean hasValidation = ovaConvenioARevertir.existsValidation();
        // Any send failure is logged and turned into the error message so the checks below return
        // null.
        try {
            if (hasValidation) {
                result = getAdesfaManager().reverso(ovaConvenioARevertir);
            } else {
                result = getAdesfaManager().devolucion(ovaConvenioARevertir);
            }
        } catch (Exception e) {
            logger.error("Error al enviar la " + (hasValidation ? "reversión" : "devolución"), e);
            result = Mensaje.ERROR;
        }
        // Validated before the null return so the problems of an empty or error response are still
        // recorded.
        final boolean validResponse = validarRespuesta(result, problems);
        if (isEmptyMessage(result) || isErrorMessage(result)) {
            return null;
        }
        // Codes are cleared in revert mode; a cancelling agreement instead gets the cancellation
        // code.
        if (validResponse) {
            setAuthorizationCodes(result, true, IValidacionRecetasManager.TipoMensaje.AUTORIZACION);
        }
        // Must run on the display thread, since it reads the current display's active shell; the
        // result is shown before coverages are reverted.
        final Shell shell = Display.getCurrent().getActiveShell();
        final ConfirmResultDialog resultDialog = new ConfirmResultDialog(shell,
                new ConfirmResultDialogData(convenio, result), ConfirmResultDialog.TituloValidacionEnum.ANULACION);
        resultDialog.show();

        if (validResponse) {
            revertirCoberturasDeReceta(ovaConvenio, convenio, result, problems);
            resetearDescuentosBonos(ovaConvenio, result.obtenerItemsReceta());
            return ResultadoValidacion.reversiones(getAutorizadas(result));
        } else {
            // Si la respuesta no es válida se conservan las autorizaciones previas
            return ResultadoValidacion.autorizaciones(autorizacionPrevia != null ? autorizacionPrevia.getAutorizaciones() : null);
        }
    }

    /**
     * Zeroes quantity, covered total and percentage on each item named in the cancellation
     * response, and the principal amount, except for cancelling operations; rejected items only
     * get an observation and a warning.
     */
    private void revertirCoberturasDeReceta(final OperacionValorAdapterConvenio ovaConvenio,
            final Convenio convenio, final Mensaje result, final Respuesta problems) {
        // Si la cancelación (rta ADESFA) viene con datos, se tienen que borrar las coberturas de la "autorización previa"
        if (result.obtenerItemsReceta() != null) {
            for (final ItemReceta ir : result.obtenerItemsReceta()) {
                final ItemConvenio itemReceta = getItemConvenio(convenio, ir.getNumeroOcurrencia());
                if (itemReceta == null) {
                    continue;
                }
                final String codRta = ir.getCodRta();
                // Blank response codes count as not rejected, so those items are zeroed too.
                if (codRta != null && !codRta.isEmpty() && AdesfaHelper.isRechazada(codRta)) {
                    itemReceta.setObservacion(ir.getMensajeRta());
                    problems.addWarning(ir.getMensajeRta(), itemReceta);
                } else {
                    if (!ovaConvenio.isOperacionAnuladora()) {
                        itemReceta.setCantidad(BigDecimal.ZERO);
                        itemReceta.setMontoTotalCubierto(BigDecimal.ZERO);
                        itemReceta.setPorcentajeCobertura(BigDecimal.ZERO);
                    }
                }
            }
        }
        // Applied even when the response lists no items.
        if (!ovaConvenio.isOperacionAnuladora()) {
            convenio.setMontoPrincipal(BigDecimal.ZERO);
        }
    }

    /**
     * Clears every affiliate discount for the format checked below unless the operation is
     * cancelling; the detail argument is not used.
     */
    private void resetearDescuentosBonos(final OperacionValorAdapterConvenio ovaConvenio, List<ItemReceta> detalleReceta) {
        // respuesta de ADESFA 32

        if (!ovaConvenio.getEntidad().getNodoPorEntidadValidadora().getTipoFormato().getId().equals(TipoFormato.ADESFA_32)) {
            return;
        }

        if (!ovaConvenio.isOperacionAnuladora()) {
            ovaConvenio.resetearDescuentoAfiliado();
        }
    }

    /**
     * Linear search returning the first item with that occurrence number, or null when none
     * matches.
     */
    public ItemConvenio getItemConvenio(final Convenio convenio, final short nroOcurrencia) {
        for (final ItemConvenio ic : convenio.getItemsConvenio()) {
            if (ic.getNumeroOcurrencia() == nroOcurrencia) {
                return ic;
            }
        }
        return null;
    }

    @Override
    public void cancelar(final OperacionValorAdapter operacionValorAdapter) {
        getAdesfaManager().cancelar(operacionValorAdapter.getValorUnico());
    }

    /**
     * Also stores the validator node in nxEv for getActivacion(); true only when that node is
     * active and the manager enables the operation.
     */
    @Override
    public boolean aplicaValidador(final OperacionValorAdapter operacionValorAdapter) {
        nxEv = getAdesfaManager().getNodoPorEntidadAdesfa(operacionValorAdapter.getValorUnico());
        return activacion(nxEv) && getAdesfaManager().isEnabled(operacionValorAdapter);
    }

    /**
     * Declarations always send the local coverage percentage; other messages send it only when the
     * adapter asks for it.
     */
    protected boolean enviarPorcentajeCoberturaLocal(final OperacionValorAdapterConvenio ovaConvenio,
            final IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        return ovaConvenio.enviarPorcentajeCobertura() || IValidacionRecetasManager.TipoMensaje.DECLARACION.equals(tipoMensaje);
    }

    /**
     * Only declarations send the locally computed covered total.
     */
    protected boolean enviarMontoTotalCubiertoLocal(final IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        return IValidacionRecetasManager.TipoMensaje.DECLARACION.equals(tipoMensaje);
    }

    /**
     * Subclasses may return true to approve agreements with no items when the response has no item
     * detail.
     */
    protected boolean permiteAprobarSinItems() {
        return false;
    }

    public IValidacionRecetasManager getAdesfaManager() {
        return validacionRecetasManager;
    }

    public void setValidacionRecetasManager(final IValidacionRecetasManager validacionRecetasManager) {
        this.validacionRecetasManager = validacionRecetasManager;
    }

    public OperacionModel getModel() {
        return model;
    }

    public void setModel(OperacionModel model) {
        this.model = model;
    }

    /**
     * Delegates to the manager's support for returns.
     */
    @Override
    public boolean supportsPartialDevolutions() {
        return getAdesfaManager().supportsDevolutions();
    }

    /**
     * Synchronises agreement items before delegating, then runs the authorization flow; any other
     * adapter type throws.
     */
    @Override
    public IResultadoValidacion autorizar(
            OperacionValorAdapter ovaConvenio, Respuesta problems) throws Exception {
        if (ovaConvenio instanceof OperacionValorAdapterConvenio) {
            ((OperacionValorAdapterConvenio) ovaConvenio).getOperacionAdapter().sincronizarItemsConvenio(false);
            return autorizar((OperacionValorAdapterConvenio) ovaConvenio, problems);
        }
        throw new Exception("Tipo no válido, espera: OperacionValorAdapterConvenio, obtiene: OperacionValorAdapter");
    }

    /**
     * Returns null for adapters that are not agreement adapters, without sending anything.
     */
    @Override
    public IResultadoValidacion revertir(OperacionValorAdapter ovaConvenio, Respuesta problems,
            IResultadoValidacion autorizacionPrevia) {

        if (ovaConvenio instanceof OperacionValorAdapterConvenio) {
            return revertir(
                    (OperacionValorAdapterConvenio) ovaConvenio,
                    problems,
                    autorizacionPrevia
            );
        }
        return null;
    }

    /**
     * Falls back to DEFAULT when no node has been stored or the node has no activation value.
     */
    @Override
    public NodoPorEntidad.Activacion getActivacion() {
        if (nxEv != null && nxEv.getActivacion() != null) {
            return NodoPorEntidad.Activacion.getById(nxEv.getActivacion());
        }
        return NodoPorEntidad.Activacion.DEFAULT;
    }

    /**
     * Links the validating entity as third-party entity of the agreement, or unlinks it when
     * deleteEV is true.
     */
    private void addEvAsEntidadTerciaria(final OperacionValorAdapterConvenio ovaConvenio, final Convenio convenio, final boolean deleteEV) {
        Entidad ev = null;
        // The entity comes from the validating node for this format, so a missing node also clears
        // the link.
        if (!deleteEV) {
            final Entidad entidad = ValidadorHelper.getEntidadPorValor(ovaConvenio.getValorUnico(), convenioManager);
            NodoPorEntidad nxEV = ValidadorHelper.getNodoPorEntidadValidadora(entidad, this.getIdTipoFormato(), convenioManager);
            ev = nxEV != null ? nxEV.getEntidad() : null;
        }
        // Called with null on deletion or when no validating node exists, which removes any
        // earlier link.
        convenioManager.getCoreManager().getGenericEntidadManager().setEntidadTerciariaValor(convenio, ev);
    }
}
