/*
 * Deprecated credit-note subtype that inherits all of OperacionVentaNotaCredito's behaviour.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

@Deprecated
public class OperacionVentaNotaCreditoEnvioDomicilio extends OperacionVentaNotaCredito {

    private static final long serialVersionUID = 1L;

}
