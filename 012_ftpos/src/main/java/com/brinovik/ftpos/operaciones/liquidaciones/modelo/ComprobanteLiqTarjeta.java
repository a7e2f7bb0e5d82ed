/*
 * ComprobanteLiquidacion subtype with an empty constructor and nothing else.
 */
package com.brinovik.ftpos.operaciones.liquidaciones.modelo;

public class ComprobanteLiqTarjeta extends ComprobanteLiquidacion{

    public ComprobanteLiqTarjeta() {
    }
}
