package com.brinovik.ftpos.valores.comprobante.modelo;

/**
 * A FacturaCompra subtype that declares no members of its own.
 */
public class LiquidacionMandatoServicio extends FacturaCompra {

}
