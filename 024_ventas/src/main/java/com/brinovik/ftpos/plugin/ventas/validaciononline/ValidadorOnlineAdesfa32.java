/*
 * Extends ValidadorOnlineAdesfa so that, after the inherited authorization-code step, the points
 * reported in each bono of the recipe header are written into two concept values of the single
 * convenio. Points are stored only when the call is not a reversal, and the inherited approval
 * flag is returned unchanged.
 */
package com.brinovik.ftpos.plugin.ventas.validaciononline;

import com.brinovik.ft.adesfa.EncabezadoMensaje;
import com.brinovik.ft.adesfa.Receta;
import com.brinovik.ft.adesfa.modelo.BonoEncabezado;
import com.brinovik.ft.adesfa.modelo.ItemReceta;
import com.brinovik.ftpos.operacion.manager.OperacionValorAdapterConvenio;
import com.brinovik.ftpos.valores.convenio.modelo.Convenio;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorConcepto;

import java.util.Collection;
import java.util.List;

public class ValidadorOnlineAdesfa32 extends ValidadorOnlineAdesfa {

    /**
     * Both point constants reuse the total-bruto concept ids, so the points land in the convenio
     * values found under those ids.
     */
    private static final Long ID_CONCEPTO_PUNTOS_GANADOS = ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO;
    private static final Long ID_CONCEPTO_PUNTOS_ACUMULADOS = ConceptoBase.ID_CONCEPTO_TOTAL_BRUTO_EXENTO;

    @Override
    protected boolean setAuthorizationCodes(OperacionValorAdapterConvenio ovaConvenio, EncabezadoMensaje encabezadoMensaje, String nroReferencia,
                                            String nroReferenciaCancel, String nroReferenciaValidador, Receta encabezadoReceta, Collection<ItemReceta> detalleReceta, boolean revert) {
        // The base step runs first and its result is kept, so the points update never changes
        // whether the caller sees approved items.
        final boolean hayAprobados = super.setAuthorizationCodes(ovaConvenio, encabezadoMensaje, nroReferencia, nroReferenciaCancel, nroReferenciaValidador, encabezadoReceta, detalleReceta, revert);

        if(!revert){
            // Si no era para revertir actualizo el puntaje.
            if(encabezadoReceta.getBonos() != null)
                guardarPuntosDelBono(ovaConvenio.getConvenioUnico(), encabezadoReceta.getBonos());
        }

        return hayAprobados;
    }

    private void guardarPuntosDelBono( final Convenio convenio,  final List<BonoEncabezado> bonos){
        // Guardo el puntaje ganado y el acumulado
        for (final BonoEncabezado bono : bonos){
            // Each bono writes to the same two values, so with several bonos only the last one's
            // earned and accumulated points remain.
            final ValorConcepto vcPuntos = convenio.buscarValorConcepto(ID_CONCEPTO_PUNTOS_GANADOS);
            vcPuntos.setMonto(parseBigDecimal(bono.getPuntosCliente()));
            final ValorConcepto vcPuntosAcc = convenio.buscarValorConcepto(ID_CONCEPTO_PUNTOS_ACUMULADOS);
            vcPuntosAcc.setMonto(parseBigDecimal(bono.getPuntosAccCliente()));
        }
    }
}
