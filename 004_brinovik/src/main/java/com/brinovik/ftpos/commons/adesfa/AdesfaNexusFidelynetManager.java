/*
 * Builds prescription validation messages for a loyalty-network variant of the ADESFA 3.2 format
 * and rewrites the validation response. The validation message is built by the superclass. A
 * prescription built from the voucher is then added as the main header or as an extra coverage,
 * but only when it carries coverage amounts or the header is missing. A payment type, a payment
 * block holding a single bonus, and a member amount are then added. Coverage numbering counts the
 * non-prescription convenios that come before the current one in the operation. The item overrides
 * set each item's coverage amount, and hayDescuentos reads that amount to decide whether to add
 * the voucher prescription.
 */
package com.brinovik.ftpos.commons.adesfa;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ft.adesfa.DetalleReceta;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.BonoEncabezado;
import com.brinovik.ft.adesfa.modelo.CoberturaAdicional;
import com.brinovik.ft.adesfa.modelo.Financiador;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ft.adesfa.modelo.MedioPago;
import com.brinovik.ft.adesfa.modelo.TipoPago;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.formaPago.modelo.AbstractFormaDePago;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.PlanPago;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AdesfaNexusFidelynetManager extends Adesfa32Manager {

    @Override
    public Long getIdTipoFormato() {
        return TipoFormato.ADESFA_NEXUS_FIDELYNET;
    }

    /**
     * Returns false when the convenio being sent is the very one being validated. Otherwise a
     * prescription is generated if the superclass asks for one or the convenio has non-zero total
     * discounts.
     */
    @Override
    protected boolean generaRecetaAdesfa( OperacionValorAdapterConvenio ovaConvenioAEnviar, OperacionValorAdapterConvenio ovaConvenioAValidar ) {

        if (ovaConvenioAValidar != null && ovaConvenioAEnviar == ovaConvenioAValidar) {
            return false;
        }

        if(!super.generaRecetaAdesfa( ovaConvenioAEnviar, ovaConvenioAValidar ) && !BigDecimalUtils.nonZero(ovaConvenioAEnviar.getTotalDescuentos())){
            return false;
        }

        return true;
    }

    /**
     * Validates every convenio of the operation, whatever the validating entity is.
     */
    @Override
    protected List<OperacionValorAdapterConvenio > findConveniosAValidar(OperacionAdapter ovaConvenio, EnteValidador enteValidador) {


        return ovaConvenio.getConvenios();
    }

    /**
     * A null convenio gets 0, and a prescription convenio reuses the last prescription coverage
     * number. Otherwise numbering starts one past the last prescription number, or at 2 when that
     * number is 0. It then adds one for each earlier non-prescription convenio. Counting stops at
     * this convenio or at the first one that generates no ADESFA prescription. Example: last 0
     * with two earlier qualifying convenios gives 2+2 = 4.
     */
    @Override
    protected int obtenerNumeroCobertura( OperacionValorAdapterConvenio ovaConvenio ) {
        if (ovaConvenio == null) {
            return 0;
        }
        if (ovaConvenio.isReceta()) {
            return super.getUltimoNumeroCoberturaReceta(ovaConvenio.getOperacion());
        } else {
            int ultNroCoberturaReceta = getUltimoNumeroCoberturaReceta(ovaConvenio.getOperacion());
            int nroCobertura = ultNroCoberturaReceta + (ultNroCoberturaReceta == 0 ? 2 : 1);
            for (OperacionValorAdapterConvenio ovac : ovaConvenio.getOperacionAdapter().getConvenios()) {
                if(ovac == ovaConvenio || !generaRecetaAdesfa(ovac)){
                    break;
                }

                if (ovac.isReceta()) {
                    continue;
                }
                nroCobertura++;
            }
            return nroCobertura;
        }
    }

    @Override
    protected Mensaje crearMensajeValidacion(OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje tipoMensaje ) {

        // The voucher-level prescription and its items are built from the operation's voucher
        // value, not from the convenio, so they reflect every item of the sale.
        Mensaje mensaje = super.crearMensajeValidacion(ovaConvenio, nodoPorEntidadValidadora, tipoMensaje);

        EnteValidador ev = (EnteValidador) nodoPorEntidadValidadora.getEntidad();
        OperacionValorAdapter ovaComprobante = ovaConvenio.getOperacionAdapter().getOperacionValorComprobante();

        Receta receta = this.fillEncabezadoRecetaAutorizacion(ovaComprobante, ev, tipoMensaje);
        ArrayList<ItemReceta> detReceta = this.crearDetalleRecetaValidacion(ovaComprobante,ev, receta, IValidacionRecetasManager.TipoMensaje.AUTORIZACION );

        boolean hayDescuentos = false;
        // Coverage is detected by comparing each item's formatted coverage amount with formatted
        // zero, so the check depends on formatDecimal producing the same text both times.
        for( ItemReceta ir: detReceta ) {
            if( !this.formatDecimal(BigDecimal.ZERO).equals(ir.getImporteCobertura()) ) {
                hayDescuentos = true;
                break;}
        }

        if( hayDescuentos || mensaje.getEncabezadoReceta() == null ) {
            if( mensaje.getEncabezadoReceta() == null ) {
                mensaje.setEncabezadoReceta(receta);
                DetalleReceta detalleReceta = new DetalleReceta();
                mensaje.setDetalleReceta(detalleReceta);
                mensaje.getDetalleReceta().setItems(detReceta);
            } else {
                // The first extra coverage is numbered 1. With n existing entries the new one gets
                // n+2, for example 3 when one is already present.
                int nroCobertura = 1;
                if (mensaje.getCoberturasAdicionales() == null) {
                    mensaje.setCoberturasAdicionales(new ArrayList<CoberturaAdicional>(1));
                } else {
                    nroCobertura = mensaje.getCoberturasAdicionales().size() + 2;
                }
                CoberturaAdicional coberturaAdicional = this.crearCoberturaAdicionalAutorizacion(nroCobertura, receta, detReceta);
                mensaje.getCoberturasAdicionales().add(coberturaAdicional);
            }
        }

        // Clears the validator's ADESFA code on every extra coverage, and later on the main header
        // too.
        if (mensaje.getCoberturasAdicionales() != null) {
            for(CoberturaAdicional ca: mensaje.getCoberturasAdicionales()) {
                ca.getEncabezadoReceta().getValidador().setCodigoADESFA("");
            }
        }

        // The two-argument fillMedioPago must run before the three-argument one, because the
        // latter writes the amount into the payment block the former creates. The header is never
        // null here, since it was assigned above when missing.
        fillTipoPago(ovaConvenio, mensaje.getEncabezadoReceta());
        fillMedioPago(ovaConvenio, mensaje.getEncabezadoReceta());
        fillMedioPago(ovaConvenio, mensaje.obtenerItemsReceta(), mensaje.getEncabezadoReceta());
        mensaje.getEncabezadoReceta().getValidador().setCodigoADESFA("");

        fillDesdeDatosCodificados(ovaConvenio, mensaje);

        return mensaje;
    }

    /**
     * Left empty, so this format adds no prototype data through this hook.
     */
    @Override
    protected void configureDatosPrototipoXApi(OperacionValorAdapterConvenio ovaConvenio, Mensaje mensaje) {


    }

    @Override
    protected boolean respuestaIncluyeCoberturasAdicionales(){
        return false;
    }

    /**
     * Keeps the superclass financer but sets its code to the entity code for health-insurance
     * entities, and blanks it for every other entity type.
     */
    @Override
    protected Financiador fillFinanciador( Receta recetaADESFA, Entidad entidadFinanciador, EnteValidador enteValidador ) {
        Financiador financiador = super.fillFinanciador(recetaADESFA, entidadFinanciador, enteValidador);
        financiador.setCodigo(entidadFinanciador.getCodigo());
        if (!entidadFinanciador.isTipoEntidadObraSocial()) {
            financiador.setCodigo("");
        }

        return financiador;
    }

    /**
     * An item counts as one approved unit only when it has coverages or discounts, otherwise zero.
     * That total is sent as the coverage amount and the discount amount is left null.
     */
    @Override
    protected ItemReceta crearItemRecetaValidacion( Short nroItem, OperacionValorAdapter ovaConvenio, EnteValidador enteValidador, Receta receta, IValidacionRecetasManager.TipoMensaje tipoMensaje ) {
        ItemReceta ir = super.crearItemRecetaValidacion(nroItem, ovaConvenio, enteValidador, receta, tipoMensaje);
        BigDecimal coberturasYDescuentos = ovaConvenio.getCoberturasYDescuentos(nroItem);
        ir.setCantidadAprobada(formatInteger(BigDecimalUtils.zero(coberturasYDescuentos) ? BigDecimal.ZERO : BigDecimal.ONE));
        ir.setImporteCobertura(formatDecimal(coberturasYDescuentos));
        ir.setImporteDescuento(null);

        return ir;
    }

    /**
     * Empty because bonuses are set by the two-argument fillMedioPago instead.
     */
    @Override
    protected void fillBonos(OperacionValorAdapterConvenio ovaConvenio, Mensaje mensaje) {

    }

    /**
     * Looks at the operation's payment forms, skipping the convenio's own first value by identity.
     * The first other form sets the code from its value type, with "VS" for any type not listed. A
     * second other form switches to the multiple code and stops the loop. If there is no other
     * form, the payment type keeps a null code.
     */
    private void fillTipoPago(OperacionValorAdapter ova, Receta encabezadoReceta) {
        TipoPago tipoPago = new TipoPago();
        encabezadoReceta.setTipoPago(tipoPago);

        for (AbstractFormaDePago fdp : ova.getOperacionAdapter().getOperacion().getFormasDePago()) {
            if (ova.getPrimerValor() == fdp) {
                continue;
            }
            if (tipoPago.getCodigo() != null) {
                tipoPago.setCodigo("PM");
                tipoPago.setNombre("MULTIPLES");
                break;
            }
            Long idTV = fdp.getTipoValor().getId();
            if (TipoValor.ID_BILLETE.equals(idTV)) {
                tipoPago.setCodigo("EF");
                tipoPago.setNombre("EFECTIVO");
            } else if (TipoValor.ID_CUOTA_TARJETA.equals(idTV)) {
                tipoPago.setCodigo("TA");
                tipoPago.setNombre("TARJETA");
            } else if (TipoValor.ID_CUENTA_CORRIENTE.equals(idTV)) {
                tipoPago.setCodigo("CC");
                tipoPago.setNombre("CTA.CTE.");
            } else if (TipoValor.ID_CHEQUE_TERCEROS.equals(idTV)) {
                tipoPago.setCodigo("CH");
                tipoPago.setNombre("CHEQUE");
            } else  {
                tipoPago.setCodigo("VS");
                tipoPago.setNombre("VARIOS");
            }
        }
    }

    /**
     * Always builds exactly one bonus, numbered with the encoded value of the convenio's single
     * value. It is marked as used without consuming points, and it replaces any existing bonus
     * list.
     */
    private void fillMedioPago(OperacionValorAdapterConvenio ova, Receta encabezadoReceta) {
        if (encabezadoReceta.getFormulario() != null) {
            encabezadoReceta.getFormulario().setNroAutEspecial("");
            encabezadoReceta.getFormulario().setNroFormulario("");
        }

        MedioPago medioPago = new MedioPago();
        encabezadoReceta.setMedioPago(medioPago);
        medioPago.setCantidadCuotas("1");

        PlanPago planPago = ova.getPlanPago();
        if (planPago != null) {
            medioPago.setCantidadCuotas(planPago.getCuotas().toString());
        }

        ArrayList<BonoEncabezado> bonos = new ArrayList<> ();


        BonoEncabezado bono = new BonoEncabezado();
        bono.setNumero(ova.getValorUnico().getCodificacion());
        bono.setUso("1");
        bono.setConsumePuntos("0");
        bono.setPuntosAConsumir("");
        bono.setReqFabricantes(null);
        bono.setProveedoresPosibles(null);
        bonos.add(bono);



        encabezadoReceta.setBonos(bonos);

    }

    /**
     * Sums, per item, the total minus the coverages of this convenio and of the other convenios.
     * Example: total 300, own 40 and others 60 give 200. A user-forced amount replaces the sum.
     * The payment block must already exist.
     */
    private void fillMedioPago(OperacionValorAdapterConvenio ovaConvenioAEnviar, List<ItemReceta> detalleReceta, Receta encabezadoReceta) {

        BigDecimal totalACargoAfiliado = BigDecimal.ZERO;

        for (ItemReceta itemReceta : detalleReceta) {
            Short nroItem = itemReceta.getNumeroOcurrencia();
            BigDecimal totalItem = ovaConvenioAEnviar.findItemPrimerValor(nroItem).getTotalItem();
            BigDecimal coberturasYDescuentosTotales = ovaConvenioAEnviar.getCoberturasYDescuentos(nroItem);
            if (ovaConvenioAEnviar instanceof OperacionValorAdapterConvenio) {
                coberturasYDescuentosTotales = coberturasYDescuentosTotales.add(ovaConvenioAEnviar.getCoberturasYDescuentosOtrosConvenios(nroItem));
            }
            BigDecimal aCargoAfiliadoItem = totalItem.subtract(coberturasYDescuentosTotales);
            totalACargoAfiliado = totalACargoAfiliado.add(aCargoAfiliadoItem);
        }

        if (ovaConvenioAEnviar.isMontoForzadoPorUsuario()) {
            totalACargoAfiliado = ovaConvenioAEnviar.getMontoPrincipal();
        }

        encabezadoReceta.getMedioPago().setMontoTrx(formatDecimal(totalACargoAfiliado));
    }

    @Override
    protected Mensaje postProcesoRespuesta(OperacionValorAdapterConvenio ovaConvenio, Mensaje respuesta, NodoPorEntidad nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje tipoMensaje) {

        // Recetas validated by the superclass are discarded and replaced by a single entry. That
        // entry is built from the response's reference and cancel-reference numbers, its header,
        // its items and its informational items.
        Mensaje rta = super.postProcesoRespuesta(ovaConvenio, respuesta, nodoPorEntidadValidadora, tipoMensaje);
        rta.setRecetasValidadas(null);

        addRecetaValidada(rta,rta.getEncabezadoMensaje().getNroReferencia(), rta.getEncabezadoMensaje().getNroReferenciaCancel(),rta.getEncabezadoReceta(),rta.obtenerItemsReceta(), rta.getItemsInformativos(),ovaConvenio);

        return rta;
    }

}
