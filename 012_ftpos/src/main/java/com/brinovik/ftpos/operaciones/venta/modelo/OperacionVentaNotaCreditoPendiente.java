/*
 * Deprecated credit-note subtype that declares only a serialization id.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

@Deprecated
public class OperacionVentaNotaCreditoPendiente extends OperacionVentaNotaCredito {

    private static final long serialVersionUID = 2489120178983186344L;

}
