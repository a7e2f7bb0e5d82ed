/*
 * Lets a ticket sale rescue Presupuesto and Remito documents with the same states an invoice uses.
 * A partial Presupuesto take gives PARTICIONADO, any other partial take gives FACTURADO_P_PARTES,
 * and a full take gives FACTURADO. It also fixes the event id reported for tracing.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftpos.valores.comprobante.modelo.Remito;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.Arrays;
import java.util.List;

public class OperacionVentaTicket extends OperacionVenta implements IOperacionVentaRescatable {

    private static final long serialVersionUID = -9167977897935067668L;

    public OperacionVentaTicket() {
        super();
    }

    @Override
    public List<Long> getIdTipoValorDondeAplican() {
        return Arrays.asList(Presupuesto.TIPO_VALOR, Remito.TIPO_VALOR);
    }

    @Override
    public Long getEstadoParcial(TipoValor tipoValor) {
        // Matching by id sends a Remito, or any other non-Presupuesto type, to FACTURADO_P_PARTES.
        if(Presupuesto.TIPO_VALOR.equals(tipoValor.getId())){
            return EstadoValor.PARTICIONADO;
        }
        return EstadoValor.FACTURADO_P_PARTES;
    }

    @Override
    public Long getEstadoTotal() {
        return EstadoValor.FACTURADO;
    }

    @Override
    public String getIdEventoTrazable() {
        // Constant event id shared by this class and every subclass shown, since none of them
        // override it.
        return "111";
    }

}
