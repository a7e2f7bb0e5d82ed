/*
 * Lets a TransferenciaSucursal sale rescue Presupuesto and Remito documents with the invoice
 * states. A full take gives FACTURADO. A partial take gives PARTICIONADO for a Presupuesto and
 * FACTURADO_P_PARTES for any other type.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftpos.valores.comprobante.modelo.Remito;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.Arrays;
import java.util.List;

public class OperacionVentaTransferenciaSucursal extends OperacionVenta implements IOperacionVentaRescatable {
    private static final long serialVersionUID = 3957498825921612544L;

    @Override
    public List<Long> getIdTipoValorDondeAplican() {
        return Arrays.asList(Presupuesto.TIPO_VALOR, Remito.TIPO_VALOR);
    }

    @Override
    public Long getEstadoParcial(TipoValor tipoValor) {
        // Comparing ids means a Remito source, or any non-Presupuesto type, gets
        // FACTURADO_P_PARTES.
        if(Presupuesto.TIPO_VALOR.equals(tipoValor.getId())){
            return EstadoValor.PARTICIONADO;
        }
        return EstadoValor.FACTURADO_P_PARTES;
    }

    @Override
    public Long getEstadoTotal() {
        return EstadoValor.FACTURADO;
    }
}
