/*
 * Sale operation subtype that adds nothing to OperacionVenta beyond a serialization id.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

public class OperacionVentaRetirarVale extends OperacionVenta {

    private static final long serialVersionUID = 1145555861753341858L;

}
