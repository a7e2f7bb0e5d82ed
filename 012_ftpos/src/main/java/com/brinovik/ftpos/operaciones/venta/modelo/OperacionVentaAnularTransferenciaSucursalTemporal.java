/*
 * Subtype of OperacionVentaAnularTransferenciaSucursal that adds only a serialization id.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

public class OperacionVentaAnularTransferenciaSucursalTemporal extends OperacionVentaAnularTransferenciaSucursal
{
	private static final long serialVersionUID = 8384979837410634892L;

}
