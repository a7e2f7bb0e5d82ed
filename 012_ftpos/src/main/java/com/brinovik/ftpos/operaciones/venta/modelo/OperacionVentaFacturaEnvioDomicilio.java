/*
 * Deprecated invoice subtype that inherits all of OperacionVentaFactura's behaviour unchanged.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

@Deprecated
public class OperacionVentaFacturaEnvioDomicilio extends OperacionVentaFactura {

    private static final long serialVersionUID = 3056783743186069002L;

}
