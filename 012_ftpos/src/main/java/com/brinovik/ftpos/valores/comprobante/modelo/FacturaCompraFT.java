/*
 * Purchase invoice subtype adding no state or behaviour to FacturaCompra.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class FacturaCompraFT extends FacturaCompra {
}
