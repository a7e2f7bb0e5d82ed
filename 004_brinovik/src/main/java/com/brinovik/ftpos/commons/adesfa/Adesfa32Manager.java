/*
 * Extends the 3.1 manager for version 3.2. It adds a per-item discount, lets a Bono generate a
 * prescription, and falls back to the Bono's validator. It also sets action codes in the
 * validation and cancellation headers and restores the terminal that 3.1 clears. Validation
 * messages that have a prescription header get a single bono, then prototype data read from the
 * convenio's additional data. Both are written to the header of the coverage this convenio
 * occupies, which is found by counting the operation's prescription-generating convenios up to it.
 */
package com.brinovik.ftpos.commons.adesfa;

import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Mensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.BonoEncabezado;
import com.brinovik.ft.adesfa.modelo.CoberturaAdicional;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ftpos.domain.validaciononline.recetas.IValidacionRecetasManager;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapter;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftpos.valores.formaPago.modelo.Bono;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;
import com.brinovik.ftweb.gestion.entidad.obraSocial.modelo.EnteValidador;
import com.brinovik.ftweb.gestion.modelo.TipoFormato;

import java.math.BigDecimal;
import java.util.ArrayList;

public class Adesfa32Manager extends Adesfa31Manager {

    @Override
    public Long getIdTipoFormato() {
        return TipoFormato.ADESFA_32;
    }

    @Override
    protected String getVersion() {
        return "3.2.0";
    }


    @Override
    protected ItemReceta crearItemRecetaValidacion(Short nroItem, OperacionValorAdapter ovaConvenio, EnteValidador enteValidador, Receta receta, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        ItemReceta ir = super.crearItemRecetaValidacion(nroItem, ovaConvenio, enteValidador, receta, tipoMensaje);

        // Adapters that are not OperacionValorAdapterConvenio get a zero discount, so the discount
        // tag always carries a formatted value.
        BigDecimal descuento = BigDecimal.ZERO;
        if (ovaConvenio instanceof OperacionValorAdapterConvenio) {
            OperacionValorAdapterConvenio ovaConvenioAdapter = (OperacionValorAdapterConvenio) ovaConvenio;
            descuento = ovaConvenioAdapter.getDescuentoAfiliadoUnitario(nroItem);
        }
        ir.setImporteDescuento(formatDecimal(descuento));

        return ir;
    }

    @Override
    protected boolean generaRecetaAdesfa(OperacionValorAdapterConvenio ovaConvenioAEnviar, OperacionValorAdapterConvenio ovaConvenioAValidar) {
        // A Bono as the first convenio makes a prescription even when the superclass rule alone
        // would not.
        return super.generaRecetaAdesfa(ovaConvenioAEnviar, ovaConvenioAValidar) || ovaConvenioAEnviar.getPrimerConvenio() instanceof Bono;
    }

    @Override
    protected EnteValidador obtenerEnteValidador(Convenio convenio) {
        EnteValidador ev = super.obtenerEnteValidador(convenio);
        // The Bono's validator is used only when the superclass found none.
        if(ev == null && convenio instanceof Bono) {
            Bono bono = (Bono)convenio;
            ev = bono.getEnteValidadorHeavy();
        }
        return ev;
    }

    @Override
    protected int obtenerNumeroCobertura(OperacionValorAdapterConvenio ovaConvenio) {
        if(ovaConvenio == null)
            return 0;

        // Walks the operation's convenios in order and counts those the one-argument
        // generaRecetaAdesfa accepts, stopping at this adapter (identity comparison). Example: [A
        // generates, B does not, C generates] gives 2 for C and 1 for B. An adapter not in the
        // list, or a null one, gives 0.
        int nroCobertura = 0;
        for(OperacionValorAdapterConvenio ovac : ovaConvenio.getOperacionAdapter().getConvenios()){
            if(generaRecetaAdesfa(ovac))
                nroCobertura++;
            if(ovac == ovaConvenio)
                return nroCobertura;
        }
        return 0;
    }

    @Override
    protected Mensaje crearMensajeValidacion(OperacionValorAdapterConvenio ovaConvenio, NodoPorEntidad nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        Mensaje mensaje = super.crearMensajeValidacion(ovaConvenio, nodoPorEntidadValidadora, tipoMensaje);
        // fillBonos must run before configureDatosPrototipoXApi, because the latter writes into
        // the first bono of the list that fillBonos sets.
        if(mensaje.getEncabezadoReceta() != null){
            fillBonos(ovaConvenio, mensaje);
            configureDatosPrototipoXApi(ovaConvenio, mensaje);
        }
        return mensaje;
    }

    @Override
    protected EncabezadoMensaje fillEncabezadoMensajeValidacion(Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora, IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        EncabezadoMensaje encabezadoMensaje = super.fillEncabezadoMensajeValidacion(convenio, nodoPorEntidadValidadora, tipoMensaje);
        encabezadoMensaje.setCodAccion(getCodAccionMensajeValidacion(tipoMensaje));
        return encabezadoMensaje;
    }

    @Override
    protected EncabezadoMensaje fillEncabezadoMensajeCancelacion(Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
        EncabezadoMensaje encabezadoMensaje = super.fillEncabezadoMensajeCancelacion(convenio, nodoPorEntidadValidadora);
        encabezadoMensaje.setCodAccion("20510");
        return encabezadoMensaje;
    }

    @Override
    protected EncabezadoMensaje fillEncabezadoMensaje(Convenio convenio, NodoPorEntidad nodoPorEntidadValidadora) {
        EncabezadoMensaje encabezadoMensaje = super.fillEncabezadoMensaje(convenio, nodoPorEntidadValidadora);
        // The 3.1 header clears the terminal, so it is filled again here after the superclass
        // call.
        fillTerminal(encabezadoMensaje);
        return encabezadoMensaje;
    }

    protected String getCodAccionMensajeValidacion(IValidacionRecetasManager.TipoMensaje tipoMensaje) {
        // Only authorization and query messages get an action code; any other message type leaves
        // it null.
        if(IValidacionRecetasManager.TipoMensaje.AUTORIZACION.equals(tipoMensaje)) {
            return "290520";
        } else if (IValidacionRecetasManager.TipoMensaje.CONSULTA.equals(tipoMensaje)){
            return "790020";
        }
        return null;
    }


    protected void fillBonos(OperacionValorAdapterConvenio ovaConvenio, Mensaje mensaje){
        ArrayList<BonoEncabezado> bonos = new ArrayList<>();

        // Exactly one bono, built from the value's codificacion with use "1", replaces any bono
        // list already on the resolved header.
        BonoEncabezado bono = new BonoEncabezado();
        bono.setNumero(ovaConvenio.getValorUnico().getCodificacion());
        bono.setUso("1");
        bonos.add(bono);


        Receta encabezadoReceta = obtenerEncabezadoRecetaDeCobertura(ovaConvenio, mensaje);
        if(encabezadoReceta != null)
            encabezadoReceta.setBonos(bonos);
        else
            logger.warn("No se pudo resolver la cobertura para asignar bonos en ADESFA 3.2");
    }


    /**
     * Agregados para utilizar el prototipo X por API.
     **/
    protected void configureDatosPrototipoXApi(OperacionValorAdapterConvenio ovaConvenio, Mensaje mensaje) {
        // The three values are read by additional-data id; each one changes the message only when
        // it is present.
        final String adesfa32Points = ovaConvenio.getConvenioUnico().buscarDatoAdicional(100100000000000030L);
        final String adesfa32ClientId = ovaConvenio.getConvenioUnico().buscarDatoAdicional(12L);
        final String points32Action = ovaConvenio.getConvenioUnico().buscarDatoAdicional(100100000000000038L);

        Receta encabezadoReceta = obtenerEncabezadoRecetaDeCobertura(ovaConvenio, mensaje);
        if(encabezadoReceta == null){
            logger.warn("No se pudo resolver la cobertura para configurar datos de prototipo X en ADESFA 3.2");
            return;
        }

        // Only the first bono is changed; the null checks on bonos and beneficiario keep a missing
        // list or beneficiary from failing the message.
        if(adesfa32Points != null && encabezadoReceta.getBonos() != null)
            encabezadoReceta.getBonos().get(0).setPuntosAConsumir(adesfa32Points);
        if(adesfa32ClientId != null && encabezadoReceta.getBeneficiario() != null)
            encabezadoReceta.getBeneficiario().setNroDoc(adesfa32ClientId);
        if(points32Action != null && encabezadoReceta.getBonos() != null)
            encabezadoReceta.getBonos().get(0).setConsumePuntos(null);
    }

    private Receta obtenerEncabezadoRecetaDeCobertura(OperacionValorAdapterConvenio ovac, Mensaje mensaje){
        int nroCobertura = obtenerNumeroCobertura(ovac);
        // Coverage 1 maps to the main header. Coverage n > 1 maps to additional coverage index n -
        // 2; for example 3 gives ordenCobertura 2, which needs at least two entries and reads
        // index 1. Coverage 0, or a list that is too short, returns null.
        if (nroCobertura == 1) {
            return mensaje.getEncabezadoReceta();
        } else if (nroCobertura > 1 && mensaje.getCoberturasAdicionales() != null) {

            // La primer cobertura no genera el nodo <CoberturaAdicional>.
            int ordenCobertura = nroCobertura - 1;
            if( ordenCobertura <= mensaje.getCoberturasAdicionales().size())
                return mensaje.getCoberturasAdicionales().get(ordenCobertura - 1).getEncabezadoReceta();
        }
        return null;
    }
}
