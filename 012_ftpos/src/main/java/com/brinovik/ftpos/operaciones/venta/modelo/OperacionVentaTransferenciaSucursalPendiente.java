/*
 * Plain OperacionVenta subtype that, unlike OperacionVentaTransferenciaSucursal, implements no
 * rescue interface.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

public class OperacionVentaTransferenciaSucursalPendiente extends OperacionVenta {

    private static final long serialVersionUID = -5013614883892623951L;

}
