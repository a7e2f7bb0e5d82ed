/*
 * Empty ComprobanteLiquidacion subtype; every member and behaviour is inherited.
 */
package com.brinovik.ftpos.operaciones.liquidaciones.modelo;

public class ComprobanteLiqCobroProveedor extends ComprobanteLiquidacion{
}
