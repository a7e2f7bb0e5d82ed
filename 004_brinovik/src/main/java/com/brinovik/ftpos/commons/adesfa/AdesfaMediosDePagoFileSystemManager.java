/*
 * Builds the prescription validation and cancellation messages for the payment-method file format
 * on top of the inherited prescription manager, then fills in a payment block. Each
 * message-building override calls its superclass first and then adjusts the result, so values the
 * superclass set are kept unless a field is overwritten on purpose. The header overrides set
 * action codes and fill the provider and seller when they are blank. The prescription header
 * override maps the client, card and invoice onto credential, beneficiary, financer and form.
 * fillMedioPago runs last on each message and computes the amount the member pays from per-item
 * totals and earlier coverages.
 */
package com.brinovik.ftpos.commons.adesfa;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.Beneficiario;
import com.brinovik.ft.adesfa.modelo.Credencial;
import com.brinovik.ft.adesfa.modelo.Financiador;
import com.brinovik.ft.adesfa.modelo.Formulario;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.MedioPago;
import com.brinovik.ft.adesfa.modelo.Preautorizacion;
import com.brinovik.ft.adesfa.modelo.Prestador;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.comprobante.modelo.Factura;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Tarjeta;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;
import com.brinovik.ftweb.prototipos.modelo.PrototipoDatoCodificado;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

public class AdesfaMediosDePagoFileSystemManager extends ValidacionRecetasTySManager {

    /**
     * Chooses this format's identifier, which selects this manager for validations configured with
     * that format type.
     */
    @Override
    public Long getIdTipoFormato() {
        return TipoFormato.ADESFA_MEDIOS_DE_PAGO_2;
    }

    /**
     * Payment data is added after the superclass has built the message, because fillMedioPago
     * writes into the message's prescription header and needs it to exist.
     */
    @Override
    protected Mensaje crearMensajeValidacion(OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        Mensaje mensaje = super.crearMensajeValidacion(ovaConvenio, nodoPorEntidadValidadora, tipoMensaje);
        fillMedioPago(ovaConvenio, mensaje);
        return mensaje;
    }

    @Override
    protected Mensaje crearMensajeCancelacion(OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nodoPorEntidadValidadora) {

        Mensaje mensaje = super.crearMensajeCancelacion(ovaConvenio, nodoPorEntidadValidadora);
        fillMedioPago(ovaConvenio, mensaje);
        return mensaje;
    }

    /**
     * Keeps everything the superclass header holds and only replaces the action code for
     * validation requests.
     */
    @Override
    protected EncabezadoMensaje fillEncabezadoMensajeValidacion(Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        EncabezadoMensaje encabezadoMensaje = super.fillEncabezadoMensajeValidacion(convenio, nodoPorEntidadValidadora, tipoMensaje);
        encabezadoMensaje.setCodAccion("590020");
        return encabezadoMensaje;
    }

    /**
     * For cancellations the action code is replaced and the character-set field is cleared, so it
     * is left out of the cancel header.
     */
    @Override
    protected EncabezadoMensaje fillEncabezadoMensajeCancelacion(Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
        EncabezadoMensaje encabezadoMensaje = super.fillEncabezadoMensajeCancelacion(convenio, nodoPorEntidadValidadora);
        encabezadoMensaje.setCodAccion("50010");
        encabezadoMensaje.setSetCaracteres(null);
        return encabezadoMensaje;
    }

    /**
     * Creates the provider block if it is missing. The provider code and seller are filled only
     * when blank, so values already set by the superclass win. The seller comes from the closing
     * user's alias only when a closing user is present in the local session.
     */
    @Override
    protected EncabezadoMensaje fillEncabezadoMensaje(Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
        EncabezadoMensaje encabezadoMensaje = super.fillEncabezadoMensaje(convenio, nodoPorEntidadValidadora);
        String codigoNodo = convenio.getNodoCreacion().getCodigoJerarquico();
        if (encabezadoMensaje.getPrestador() == null) {
            encabezadoMensaje.setPrestador(new Prestador());
        }
        if( StringUtils.isBlank(encabezadoMensaje.getPrestador().getCodigo()) ) {
            encabezadoMensaje.getPrestador().setCodigo(notNullString(codigoNodo));
        }
        if( this.localSession.getUsuarioCierre()!=null
                && StringUtils.isBlank(encabezadoMensaje.getPrestador().getVendedor()) ) {
            encabezadoMensaje.getPrestador().setVendedor(notNullString(this.localSession.getUsuarioCierre().getAlias()));
        }
        return encabezadoMensaje;
    }

    /**
     * Always blanks the form number and ignores the value passed in.
     */
    protected void fillNumFormulario(Valor convenio, Formulario formulario) {
        formulario.setNumero("");
    }

    /**
     * Starts from the superclass prescription header. The credential plan is set to the external
     * code of the voucher's entity. When that entity is a client, the beneficiary is identified by
     * the client code instead of a document, and the header's beneficiary must already exist. When
     * the main convenio entity is a card, its code becomes the financer code, unless one was
     * already set.
     */
    @Override
    protected Receta fillEncabezadoRecetaAutorizacion(OperacionValorAdapter ovaConvenio, EnteValidador enteValidador, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        Receta encabezadoReceta = super.fillEncabezadoRecetaAutorizacion(ovaConvenio, enteValidador, tipoMensaje);
        if (encabezadoReceta.getCredencial() == null) {
            encabezadoReceta.setCredencial(new Credencial());
        }
        Entidad entidadComprobante = ovaConvenio.getOperacionAdapter().getComprobante().getEntidadHeavy();
        encabezadoReceta.getCredencial().setPlan(entidadComprobante.getCodigoExterno());
        if (entidadComprobante instanceof Cliente) {
            Cliente cliente = (Cliente) entidadComprobante;
            Beneficiario beneficiario = encabezadoReceta.getBeneficiario();
            beneficiario.setTipoDoc("Código de cliente");
            beneficiario.setNroDoc(cliente.getCodigo());
            beneficiario.setNombre(notNullString(cliente.getNombresPropios()));
            beneficiario.setApellido(notNullString(cliente.getApellido()));
            if( StringUtils.isBlank(beneficiario.getSexo()) ) {
                beneficiario.setSexo(notNullString(cliente.getSexo()));
            }
        }
        Entidad entidadConvenio = ovaConvenio.getEntidadPrincipal();
        if (encabezadoReceta.getFinanciador() == null) {
            encabezadoReceta.setFinanciador(new Financiador());
        }
        if (entidadConvenio instanceof Tarjeta && StringUtils.isBlank(encabezadoReceta.getFinanciador().getCodigo())) {
            Tarjeta tarjeta = (Tarjeta) entidadConvenio;
            encabezadoReceta.getFinanciador().setCodigo(notNullString(tarjeta.getCodigo()));
        }
        // For invoices, a form is created when missing, and its number becomes the invoice's
        // origin voucher number. An existing number is kept if the origin number is blank.
        if (ovaConvenio.getOperacionAdapter().getComprobante() instanceof Factura) {
            Factura factura = (Factura) ovaConvenio.getOperacionAdapter().getComprobante();
            Formulario formulario = encabezadoReceta.getFormulario()==null? new Formulario() : encabezadoReceta.getFormulario();
            if (StringUtils.isNotBlank(factura.getNroComprobanteOrigen())) {
                formulario.setNumero(factura.getNroComprobanteOrigen());
            }
            encabezadoReceta.setFormulario(formulario);
        }

        return encabezadoReceta;
    }

    /**
     * Replaces any existing payment block with a new one and clears the special authorization and
     * form numbers. Installments default to "1" unless a payment plan gives its installment count.
     * The member's share is summed over the items, and a forced user amount replaces that sum. The
     * credential number, security code and pre-authorization code are then copied from the
     * convenio values.
     */
    private void fillMedioPago(OperacionValorAdapterConvenio ovaConvenio, Mensaje mensaje) {
        BigDecimal totalACargoAfiliado = BigDecimal.ZERO;
        Receta encabezadoReceta = mensaje.getEncabezadoReceta();
        MedioPago medioPago = new MedioPago();
        encabezadoReceta.setMedioPago(medioPago);

        if (encabezadoReceta.getFormulario() != null) {
            encabezadoReceta.getFormulario().setNroAutEspecial("");
            encabezadoReceta.getFormulario().setNroFormulario("");
        }
        medioPago.setCantidadCuotas("1");
        PlanPago planPago = ovaConvenio.getPlanPago();
        if (planPago != null) {
            medioPago.setCantidadCuotas(planPago.getCuotas().toString());
        }

        if ( mensaje.obtenerItemsReceta() != null ) {
            // For each item, the member's share is the item total minus earlier coverages and
            // discounts, and the discount percentage is those coverages over the total, with two
            // decimals and half-up rounding. Example: total 250.00 and previous 50.00 give a share
            // of 200.00 and 100*50/250 = 20.00 percent.
            for (ItemReceta itemReceta : mensaje.obtenerItemsReceta()) {
                Short nroItem = itemReceta.getNumeroOcurrencia();
                itemReceta.setTipoBonificacion("01");
                BigDecimal totalItem = ovaConvenio.getItemConvenioPrimerValor(nroItem).getTotalItem();
                BigDecimal coberturasYDescuentosPrevios = ovaConvenio.getCoberturasYDescuentosPrevios(nroItem);
                BigDecimal aCargoAfiliadoItem = totalItem.subtract(coberturasYDescuentosPrevios);
                totalACargoAfiliado = totalACargoAfiliado.add(aCargoAfiliadoItem);
                BigDecimal porcentajeBonificado = BigDecimal.ZERO;
                // With no earlier coverage the percentage stays zero and no division is done.
                if (BigDecimal.ZERO.compareTo(coberturasYDescuentosPrevios) != 0) {
                    porcentajeBonificado = BigDecimalUtils.BD_100
                            .multiply(coberturasYDescuentosPrevios)
                            .divide(totalItem, 2, BigDecimal.ROUND_HALF_UP);
                }
                itemReceta.setValorBonificacion(formatDecimal(porcentajeBonificado));
            }
        }

        // An amount the user typed takes precedence over the per-item sum.
        if (ovaConvenio.isMontoForzadoPorUsuario()) {
            totalACargoAfiliado = ovaConvenio.getMontoPrincipal();
        }

        medioPago.setMontoTrx(formatDecimal(totalACargoAfiliado));

        Valor primerConvenio = ovaConvenio.getPrimerConvenio();
        if (encabezadoReceta.getCredencial() == null) {
            encabezadoReceta.setCredencial(new Credencial());
        }
        // The credential number is the first convenio's encoded value, and the cvc2 comes from
        // that convenio's card security code extra data.
        encabezadoReceta.getCredencial().setNumero(primerConvenio.getCodificacion());
        encabezadoReceta.getCredencial().setcvc2(primerConvenio.buscarDatoAdicional(PrototipoDatoCodificado.CODIGO_SEGURIDAD_TARJETA));

        if (encabezadoReceta.getPreautorizacion() == null) {
            encabezadoReceta.setPreautorizacion(new Preautorizacion());
        }
        // The pre-authorization code is read from the single convenio's purchase authorization
        // extra data.
        encabezadoReceta.getPreautorizacion().setCodigo(
            ovaConvenio.getConvenioUnico().buscarDatoAdicional(PrototipoDatoCodificado.CODIGO_AUTORIZACION_COMPRA));
    }

}
