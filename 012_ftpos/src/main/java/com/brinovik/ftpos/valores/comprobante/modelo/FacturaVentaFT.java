/*
 * Sales invoice subtype adding no state or behaviour to FacturaVenta.
 */
package com.brinovik.ftpos.valores.comprobante.modelo;

public class FacturaVentaFT extends FacturaVenta {
}
