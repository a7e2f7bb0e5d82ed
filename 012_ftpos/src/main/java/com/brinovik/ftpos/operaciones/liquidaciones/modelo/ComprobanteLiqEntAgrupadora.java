/*
 * ComprobanteLiquidacion subtype whose constructor just delegates to super().
 */
package com.brinovik.ftpos.operaciones.liquidaciones.modelo;

public class ComprobanteLiqEntAgrupadora extends ComprobanteLiquidacion{
    public ComprobanteLiqEntAgrupadora() {
        super();
    }
}
