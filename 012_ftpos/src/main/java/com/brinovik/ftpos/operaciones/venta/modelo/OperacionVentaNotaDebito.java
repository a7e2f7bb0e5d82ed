/*
 * Models a debit-note sale, and its constructor stamps operation type 240. Its IIBB perception is
 * copied from the referenced original sale when one exists. Otherwise PercepcionHelper computes it
 * from this operation.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.operaciones.tesoreria.pago.PercepcionHelper;
import com.brinovik.ftweb.operaciones.venta.modelo.IOperacionVentaPerceptibleDeIIBB;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.math.BigDecimal;

public class OperacionVentaNotaDebito extends OperacionVenta implements IOperacionVentaPerceptibleDeIIBB {

    private static final long serialVersionUID = 1L;

    public static final Long TIPO_OPERACION = new Long(240L);

    public OperacionVentaNotaDebito() {
        super();
        this.setIdTipoOperacion(TIPO_OPERACION);
    }

    /** PERCEPCIONES ****************************************/

    @Override
    public BigDecimal getImportePercepcionIIBB() {
        Valor nc = this.getComprobante();
        ValorBase ventaOriginal = nc.getComprobante();

        // With no original sale there is nothing to copy, so the amount is computed here;
        // otherwise the original's stored IIBB total is returned.
        if(ventaOriginal == null) {
            return PercepcionHelper.calcularImportePercepcionIIBB(this);
        }

        return ventaOriginal.getMontoConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TOTAL);
    }
}
