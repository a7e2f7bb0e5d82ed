/*
 * Subtype of OperacionVentaAnularTransferenciaSucursal that adds only a serialization id.
 */
package com.brinovik.ftpos.operaciones.venta.modelo;

public class OperacionVentaAnularTransferenciaSucursalEnvioDomicilio extends OperacionVentaAnularTransferenciaSucursal
{
	private static final long serialVersionUID = 2529720917715496000L;

}
