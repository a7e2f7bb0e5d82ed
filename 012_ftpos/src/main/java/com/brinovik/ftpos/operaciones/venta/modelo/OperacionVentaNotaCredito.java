/*
 * Models a credit-note sale whose IIBB and IVA perception amounts are copied from the original
 * sale it references, or are zero when it references none. Its comprobante is a Valor, and that
 * Valor's own comprobante is the original sale. esNotaCreditoDirecta tests this link, and both
 * getters call it first so they never read a concept amount through a null original.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

import com.brinovik.ftpos.valores.modelo.Valor;
import com.brinovik.ftweb.operaciones.venta.modelo.IOperacionVentaPerceptibleDeIIBB;
import com.brinovik.ftweb.valores.conceptos.modelo.ConceptoBase;
import com.brinovik.ftweb.valores.modelo.ValorBase;

import java.math.BigDecimal;

public class OperacionVentaNotaCredito extends OperacionVenta implements IOperacionVentaPerceptibleDeIIBB {

    private static final long serialVersionUID = -5356846193515656345L;

    public static final Long TIPO_OPERACION = new Long(702L);

    public OperacionVentaNotaCredito() {
        super();
        // Stamps every instance with 702, including subclass instances that don't set another id
        // afterwards.
        this.setIdTipoOperacion(TIPO_OPERACION);
    }

    /** PERCEPCIONES ****************************************/
    @Override
    public BigDecimal getImportePercepcionIIBB() {
        if (esNotaCreditoDirecta()) {
            return BigDecimal.ZERO;
        }

        Valor nc = this.getComprobante();
        ValorBase ventaOriginal = nc.getComprobante();
        // Returns the original sale's stored IIBB total concept amount rather than recomputing it
        // for this note.
        return ventaOriginal.getMontoConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IIBB_TOTAL);
    }

    public BigDecimal getImportePercepcionIVA() {
        if (esNotaCreditoDirecta()) {
            return BigDecimal.ZERO;
        }

        Valor nc = this.getComprobante();
        ValorBase ventaOriginal = nc.getComprobante();
        return ventaOriginal.getMontoConcepto(ConceptoBase.ID_CONCEPTO_PERCEPCION_IVA_TOTAL);
    }

    /** Una nota de credito es directa cuando no referencia a un comprobante de venta original */
    protected boolean esNotaCreditoDirecta(){

        ValorBase nc = this.getComprobante();
        // A null reference to the original sale is the only case that counts as direct.
        if (nc.getComprobante() == null) {
            return true;
        }
        return false;
    }
}
