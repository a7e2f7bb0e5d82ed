/*
 * Invoice subtype whose only addition to OperacionVentaFactura is a TIPO_OPERACION constant of 30.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

public class OperacionVentaFacturaFT extends OperacionVentaFactura {

    private static final long serialVersionUID = 3056783743186069002L;

    public static final Long TIPO_OPERACION = 30L;

}
