/*
 * Credit-note subtype that adds a TIPO_OPERACION constant of 40, while the inherited constructor
 * still stamps 702.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

public class OperacionVentaNotaCreditoFT extends OperacionVentaNotaCredito {

    private static final long serialVersionUID = 946878433303167551L;

    public static final Long TIPO_OPERACION = 40L;

}
