/*
 * Marks an invoice sale as able to rescue Presupuesto and Remito documents, and gives the state
 * each one moves to when it is taken over. A partial take of a Presupuesto gives PARTICIONADO, a
 * partial take of any other type gives FACTURADO_P_PARTES, and a full take gives FACTURADO. The
 * IIBB perception is computed from this operation by PercepcionHelper.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftpos.valores.comprobante.modelo.Remito;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;
import com.brinovik.ftweb.operaciones.tesoreria.pago.PercepcionHelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class OperacionVentaFactura extends OperacionVenta implements IOperacionVentaRescatable {

    private static final long serialVersionUID = -3559816802221209622L;

    @Override
    public List<Long> getIdTipoValorDondeAplican() {
        return Arrays.asList(Presupuesto.TIPO_VALOR, Remito.TIPO_VALOR);
    }

    @Override
    public Long getEstadoParcial(TipoValor tipoValor) {
        // Comparing by id means every type other than Presupuesto, Remito included, falls through
        // to FACTURADO_P_PARTES.
        if(Presupuesto.TIPO_VALOR.equals(tipoValor.getId())){
            return EstadoValor.PARTICIONADO;
        }
        return EstadoValor.FACTURADO_P_PARTES;
    }

    @Override
    public Long getEstadoTotal() {
        return EstadoValor.FACTURADO;
    }

    /** PERCEPCIONES ****************************************/

    @Override
    public BigDecimal getImportePercepcionIIBB() {
        // The amount is recomputed from this operation rather than copied from a referenced
        // document, unlike the credit note.
        return PercepcionHelper.calcularImportePercepcionIIBB(this);
    }

    public BigDecimal getImportePercepcionIVA() {
        return null;
    }
}
