/*
 * Lets a Remito sale rescue Presupuesto documents. A full take marks the source REMITIDO. A
 * partial take marks it PARTICIONADO when it is a Presupuesto and REMITIDO_P_PARTES otherwise.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.Arrays;
import java.util.List;

public class OperacionVentaRemito extends OperacionVenta implements IOperacionVentaRescatable{

    private static final long serialVersionUID = 1809570650752343088L;

    @Override
    public List<Long> getIdTipoValorDondeAplican() {
        return Arrays.asList(Presupuesto.TIPO_VALOR);
    }

    @Override
    public Long getEstadoParcial(TipoValor tipoValor) {
        // Only Presupuesto is listed as applicable, so REMITIDO_P_PARTES is returned only when a
        // caller passes a type outside that list.
        if(Presupuesto.TIPO_VALOR.equals(tipoValor.getId())){
            return EstadoValor.PARTICIONADO;
        }
        return EstadoValor.REMITIDO_P_PARTES;
    }

    @Override
    public Long getEstadoTotal() {
        return EstadoValor.REMITIDO;
    }
}
