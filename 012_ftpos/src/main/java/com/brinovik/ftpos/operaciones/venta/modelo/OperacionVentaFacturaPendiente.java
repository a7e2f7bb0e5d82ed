/*
 * Deprecated invoice subtype that declares only its own serialization id.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

@Deprecated
public class OperacionVentaFacturaPendiente extends OperacionVentaFactura {

    private static final long serialVersionUID = 4901779918187405223L;

}
