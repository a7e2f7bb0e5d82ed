/*
 * Lets a Presupuesto sale rescue only other Presupuesto documents. A partial take is marked
 * PARTICIONADO and a full take PREPARADO, so a full take moves the source to a different state
 * than an invoice would.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

import com.brinovik.ftpos.valores.comprobante.modelo.Presupuesto;
import com.brinovik.ftpos.valores.tipoValor.modelo.TipoValor;
import com.brinovik.ftweb.circuitosestado.modelo.EstadoValor;

import java.util.Arrays;
import java.util.List;

public class OperacionVentaPresupuesto extends OperacionVenta implements IOperacionVentaRescatable {

    private static final long serialVersionUID = 1809570650752343088L;

    @Override
    public List<Long> getIdTipoValorDondeAplican() {
        return Arrays.asList(Presupuesto.TIPO_VALOR);
    }

    @Override
    public Long getEstadoParcial(TipoValor tipoValor) {
        // tipoValor is ignored because Presupuesto is the only type listed in
        // getIdTipoValorDondeAplican.
        return EstadoValor.PARTICIONADO;
    }

    @Override
    public Long getEstadoTotal() {
        return EstadoValor.PREPARADO;
    }
}
