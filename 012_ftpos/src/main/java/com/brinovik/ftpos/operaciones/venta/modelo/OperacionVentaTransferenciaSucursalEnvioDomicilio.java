/*
 * Extends OperacionVenta directly, so unlike OperacionVentaTransferenciaSucursal it implements no
 * rescue interface.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

public class OperacionVentaTransferenciaSucursalEnvioDomicilio extends OperacionVenta {

    private static final long serialVersionUID = -4928406949839220569L;

}
