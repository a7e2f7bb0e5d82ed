/*
 * Subtype of OperacionVentaAnularTransferenciaSucursal that adds only a serialization id.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

public class OperacionVentaAnularTransferenciaSucursalPendiente extends OperacionVentaAnularTransferenciaSucursal
{
	private static final long serialVersionUID = -1554049722332862308L;
}
