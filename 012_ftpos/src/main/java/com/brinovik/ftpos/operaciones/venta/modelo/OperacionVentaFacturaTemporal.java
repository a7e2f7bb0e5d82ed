/*
 * Deprecated invoice subtype whose only member is a serialization id.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

@Deprecated
public class OperacionVentaFacturaTemporal extends OperacionVentaFactura {

    private static final long serialVersionUID = -2350870624758800L;
}
